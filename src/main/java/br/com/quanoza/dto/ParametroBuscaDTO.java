/*
 * Holds the filters of one search, which SessaoUtil stores as JSON between screens: category,
 * payment form, free content, guide, a text term, and whether filters are kept.
 */
package br.com.quanoza.dto;

/**
 * The filters of a search; a null or 0 id filters nothing.
 */
public class ParametroBuscaDTO {

    /**
     * Long rather than long, so an id can be null as well as 0.
     */
    private Long idCategoria;
    private Long idFormaPagamento;
    private Long idConteudoLivre;
    private Long idGuia;
    private String termo;
    /**
     * Has only a getter here, so its value comes in with the object.
     */
    private boolean manterFiltros;

    public Long getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(Long idCategoria) {
        this.idCategoria = idCategoria;
    }

    public Long getIdFormaPagamento() {
        return idFormaPagamento;
    }

    public Long getIdConteudoLivre() {
        return idConteudoLivre;
    }

    public Long getIdGuia() {
        return idGuia;
    }

    public void setIdGuia(Long idGuia) {
        this.idGuia = idGuia;
    }

    public String getTermo() {
        return termo;
    }

    public void setTermo(String termo) {
        this.termo = termo;
    }

    public boolean isManterFiltros() {
        return manterFiltros;
    }
}

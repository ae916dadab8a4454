/*
 * Two plain mutable fields; a fresh instance reads as not reviewed and never asked, since they
 * default to false and 0.
 */
package br.com.quanoza.to;

/**
 * Whether the store review was asked for, and when last (milliseconds; 0 for never).
 */
public class AppReviewTO {

    private boolean avaliado;
    private long ultimaPergunta;

    public boolean isAvaliado() {
        return avaliado;
    }

    public void setAvaliado(boolean avaliado) {
        this.avaliado = avaliado;
    }

    public long getUltimaPergunta() {
        return ultimaPergunta;
    }

    public void setUltimaPergunta(long ultimaPergunta) {
        this.ultimaPergunta = ultimaPergunta;
    }
}

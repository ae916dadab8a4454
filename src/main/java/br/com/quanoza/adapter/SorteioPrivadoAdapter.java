/*
 * Lists each coupon by its coupon text. It keeps ListaAdapter's empty abrir, so a tap on a coupon
 * does nothing.
 */
package br.com.quanoza.adapter;

import br.com.quanoza.dto.SorteioPrivadoDTO;

import java.util.List;

/**
 * The member's coupons.
 */
public class SorteioPrivadoAdapter extends ListaAdapter<SorteioPrivadoDTO> {

    public SorteioPrivadoAdapter(List<SorteioPrivadoDTO> cupons) {
        super(cupons);
    }

    @Override
    protected CharSequence texto(SorteioPrivadoDTO cupom) {
        return cupom.getCupom();
    }
}

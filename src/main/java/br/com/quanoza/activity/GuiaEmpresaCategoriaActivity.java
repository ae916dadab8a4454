/*
 * Copies the guide held in the static idGuia into the search parameters stored in the session,
 * then opens the company list. idGuia must be set before this screen starts, because onCreate
 * reads it only once.
 */
package br.com.quanoza.activity;

import android.content.Intent;
import android.os.Bundle;

import br.com.quanoza.activity.empresa.EmpresaListaActivity;
import br.com.quanoza.components.TotelBaseActivity;
import br.com.quanoza.dto.ParametroBuscaDTO;
import br.com.quanoza.util.SessaoUtil;

/**
 * Entry to a company guide: filters the search by the guide that the home button chose and
 * opens the guide's company list.
 */
public class GuiaEmpresaCategoriaActivity extends TotelBaseActivity {

    public static Long idGuia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ParametroBuscaDTO parametros = SessaoUtil.getParametrosBusca(this);
        parametros.setIdGuia(idGuia);
        SessaoUtil.setParametrosBusca(this, parametros);

        startActivity(new Intent(this, EmpresaListaActivity.class));
        // Finishing here keeps this screen off the back stack, so Back from the company list skips
        // past it.
        finish();
    }
}

package br.com.quanoza.activity.conta;

import br.com.quanoza.components.TotelBaseActivity;

/**
 * A screen that the app opens; what it shows is not part of this source.
 */
public class ContaAtualizarDadosActivity extends TotelBaseActivity {
}

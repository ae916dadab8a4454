/*
 * Drives the guide's company list against the server that Apoio starts. The guide's own screen
 * opens the list, which loads in pages of 20 and grows as it scrolls. Searches go through the
 * screen's query listener, and tapping a row opens the details screen. The details screen's tabs
 * depend on the company, and its posted log depends on the log action stored in the session.
 */
package br.com.quanoza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.activity.GuiaEmpresaCategoriaActivity;
import br.com.quanoza.activity.empresa.EmpresaDetalhesActivity;
import br.com.quanoza.activity.empresa.EmpresaListaActivity;
import br.com.quanoza.enums.TipoLogAcaoEnum;
import br.com.quanoza.util.SessaoUtil;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EmpresaTest extends Apoio {

    private EmpresaListaActivity tela;
    private RecyclerView lista;

    /** The guide's list, reached as the home's guide button reaches it. */
    private void abrirGuia(long idGuia) {
        // Clears the stored guide filters so the list starts without any, then sets the static
        // idGuia before the guide screen is built.
        SessaoUtil.setParametrosBusca(app, null);
        GuiaEmpresaCategoriaActivity.idGuia = idGuia;
        Robolectric.buildActivity(GuiaEmpresaCategoriaActivity.class).setup();
        // proxima takes the intent that the guide screen started, so the list opens with that
        // intent's extras.
        tela = Robolectric.buildActivity(EmpresaListaActivity.class, proxima()).setup().get();
        lista = tela.findViewById(R.id.lista_recyclerView);
        esperar(() -> lista.getAdapter().getItemCount() == 20);
    }

    private void buscar(String termo) {
        tela.onQueryTextSubmit(termo);
        esperar(() -> !textos(lista).isEmpty());
    }

    @Test
    public void guiaListaVintePorPaginaEBuscaOResto() {
        abrirGuia(10);
        assertEquals("Padaria Central", textos(lista).get(0));

        // Reaching row 19, the last of the first page, loads the next page; 23 means the second
        // page brought 3 rows.
        lista.scrollToPosition(19);
        esperar(() -> lista.getAdapter().getItemCount() == 23);
        // Scrolling to the last row lays it out, so its text appears among the laid-out rows.
        lista.scrollToPosition(22);
        esperar(() -> textos(lista).contains("Bicicletaria Pedal"));
    }

    @Test
    public void buscaPorTermoMantemOGuia() {
        abrirGuia(10);
        // Two characters are rejected with an alert, and the list stays at 20 rows.
        tela.onQueryTextSubmit("pa");
        assertEquals("Digite pelo menos 3 caracteres para pesquisar.", mensagem());
        assertEquals(20, lista.getAdapter().getItemCount());

        // Searched while the second page is on its way: only the search's companies are listed
        lista.scrollBy(0, 100000);
        // One row more than the page, for the page that is still on its way.
        assertEquals(21, lista.getAdapter().getItemCount());
        // The upper-case term matches "Padaria Central", so matching ignores case.
        buscar("PAD");
        assertEquals(Collections.singletonList("Padaria Central"), textos(lista));

        // Condomínio is in the residential guide, not in this one
        buscar("condomínio");
        assertEquals(Collections.singletonList(app.getString(R.string.nenhum_registro)), textos(lista));
    }

    @Test
    public void empresaAbreComAbasDoSeuConteudoERegistraOLog() {
        abrirGuia(10);
        buscar("farmácia");
        achar(lista, "Farmácia Bem Estar").performClick();
        Intent detalhes = proxima();
        // The row's company id travels in the "id" extra, and opening from the guide list stores
        // GC in the session.
        assertEquals(102, detalhes.getLongExtra("id", 0));
        assertEquals(TipoLogAcaoEnum.GC, SessaoUtil.getLogAcao(app));

        // Company 102 has no hours tab: only info and payment.
        assertEquals(Arrays.asList(R.drawable.ic_info, R.drawable.ic_pagamento), abas(detalhes));
        assertEquals(Collections.singletonList("GC:102"), api.logs);

        // With ME stored, the next details screens log as reached from a home button.
        SessaoUtil.setLogAcao(app, TipoLogAcaoEnum.ME);
        assertEquals(Arrays.asList(R.drawable.ic_info, R.drawable.ic_time, R.drawable.ic_pagamento),
                abas(new Intent(app, EmpresaDetalhesActivity.class).putExtra("id", 101L)));
        assertEquals(Collections.singletonList(R.drawable.ic_info), abas(new Intent(app, EmpresaDetalhesActivity.class).putExtra("id", 106L)));
        // The later logs arrive asynchronously, so the test waits before comparing all three in
        // order.
        esperar(() -> api.logs.size() == 3);
        assertEquals(Arrays.asList("GC:102", "ME:101", "ME:106"), api.logs);
    }

    /** The icons of the details screen's tabs, in order. */
    private java.util.List<Integer> abas(Intent intent) {
        // Tabs appear only after the company's data arrives, hence the wait; each icon's resource
        // id comes from its Robolectric shadow.
        TabLayout abas = Robolectric.buildActivity(EmpresaDetalhesActivity.class, intent).setup().get().findViewById(R.id.tabs);
        esperar(() -> abas.getTabCount() > 0);
        Integer[] icones = new Integer[abas.getTabCount()];
        for (int i = 0; i < icones.length; i++) {
            icones[i] = shadowOf(abas.getTabAt(i).getIcon()).getCreatedFromResId();
        }
        return Arrays.asList(icones);
    }
}

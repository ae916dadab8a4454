/*
 * Robolectric tests of the benefits club on VantagemListaActivity: the category list, the city
 * switch, search with paging, the step back from benefits to categories, and the use of a benefit
 * with its amount, validation and error dialogs. Each test opens the club through abrirClube,
 * which logs in with a token and replaces the tela field, so lista, listados, buscar and
 * escolherCidade always act on the latest screen. listados is the wait every step relies on. Tests
 * that change api.dados or stop the server undo it in finally.
 */
package br.com.quanoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.activity.VantagemListaActivity;
import br.com.quanoza.fragment.VantagemListaFragment;
import br.com.quanoza.util.SessaoUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ServidorApi;

public class VantagemTest extends Apoio {

    private static final List<String> CATEGORIAS = Arrays.asList("Alimentação", "Saúde", "Serviços");
    private static final String COM_VALOR = "5% de desconto - Padaria Central";

    /**
     * Replaced by each abrirClube call; the helpers read it rather than holding a screen of their
     * own.
     */
    private VantagemListaActivity tela;

    private void abrirClube(String token) {
        entrar(token);
        tela = Robolectric.buildActivity(VantagemListaActivity.class).setup().get();
    }

    private RecyclerView lista() {
        return tela.findViewById(R.id.lista_opcoes);
    }

    private List<String> listados(int quantos) {
        // The list has settled when its adapter holds the expected count with no update pending
        // and each laid-out row gives exactly one text; lista() is looked up each time because the
        // list may not exist yet.
        esperar(() -> lista() != null && lista().getAdapter().getItemCount() == quantos && !lista().hasPendingAdapterUpdates()
                && !textos(lista()).isEmpty() && textos(lista()).size() == lista().getChildCount());
        return textos(lista());
    }

    /**
     * The fragment in the content area is the SearchView's listener, so its submit handler is
     * called directly with the term, as if the term had been typed and submitted.
     */
    private void buscar(String termo) {
        ((SearchView.OnQueryTextListener) tela.getSupportFragmentManager().findFragmentById(android.R.id.content)).onQueryTextSubmit(termo);
    }

    /** The benefits of a category, chosen on the categories screen. */
    private void abrirCategoria(String categoria, int quantas) {
        abrirClube("token-associado");
        // The three categories must be shown before the click, or achar could not find the row.
        listados(3);
        achar(lista(), categoria).performClick();
        listados(quantas);
    }

    private void escolherCidade(int indice) {
        // The city button opens a list dialog, and the item click passes the index as both the
        // position and the id.
        tela.findViewById(R.id.trocar_cidade).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, indice, indice);
    }

    @Test
    public void categoriasDaAreaETrocaDeCidade() {
        abrirClube("token-associado");
        assertEquals(CATEGORIAS, listados(3));
        View trocar = tela.findViewById(R.id.trocar_cidade);
        // The button only shows once the cities have arrived, and the one-city case below shows it
        // stays GONE with a single city.
        esperar(() -> trocar.getVisibility() == View.VISIBLE);

        // Another city chosen before the first one's categories come: only its categories are listed
        escolherCidade(0);
        escolherCidade(1);
        assertEquals(Arrays.asList("Lazer", "Educação"), listados(2));
        // The button then shows the chosen city's name.
        assertEquals("Jundiaí", ((android.widget.Button) trocar).getText().toString());

        JsonElement todas = api.dados.get("cidades");
        JsonArray uma = new JsonArray();
        uma.add(todas.getAsJsonArray().get(0));
        // JsonObject.add replaces the cities with a list that holds only the first one.
        api.dados.add("cidades", uma);
        try {
            abrirClube("token-associado");
            listados(3);
            assertEquals(View.GONE, tela.findViewById(R.id.trocar_cidade).getVisibility());
        } finally {
            api.dados.add("cidades", todas);
        }
    }

    @Test
    public void categoriaEscolhidaListaSoAsSuasVantagensEVoltar() {
        abrirCategoria("Saúde", 7);
        assertTrue(tela.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VantagemListaFragment);
        assertEquals("10% de desconto - Farmácia Bem Estar", textos(lista()).get(0));

        // Back on the benefits list returns to the categories fragment.
        tela.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(CATEGORIAS, listados(3));
    }

    @Test
    public void buscaListaAsVantagensDoTermoEmPaginas() {
        abrirClube("token-associado");
        listados(3);
        // The term is in upper case and still matches, since ServidorApi compares names in lower
        // case.
        buscar("DESCONTO");
        listados(20);
        lista().scrollToPosition(19);
        // Reaching the 20th row loads the next page, which brings the list to 22.
        esperar(() -> lista().getAdapter().getItemCount() == 22);

        // Searched again while the second page is on its way: only the last search's benefits are listed
        buscar("DESCONTO");
        listados(20);
        // Scrolling far past the end asks for the second page, and the next search overtakes it.
        lista().scrollBy(0, 100000);
        buscar("farmácia");
        assertEquals(Collections.singletonList("10% de desconto - Farmácia Bem Estar"), listados(1));

        tela.getOnBackPressedDispatcher().onBackPressed();
        // Going back shows only the categories that hold a match for the term, and a new club
        // screen keeps that filter.
        assertEquals(Collections.singletonList("Saúde"), listados(1));
        abrirClube("token-associado");
        assertEquals(Collections.singletonList("Saúde"), listados(1));
    }

    @Test
    public void usoComValorDigitadoAbreACarteirinha() {
        abrirCategoria("Alimentação", 8);
        achar(lista(), COM_VALOR).performClick();
        AlertDialog valor = dialogo();
        EditText campo = valor.findViewById(R.id.edit_text);
        campo.setText("1234");
        // The field reads the digits as cents, so 1234 shows as 12,34 reais, with a non-breaking
        // space after the currency sign.
        assertEquals("R$\u00a012,34", campo.getText().toString());
        assertEquals("ContaCarteirinhaActivity", tela(abertaAo(() -> valor.getButton(AlertDialog.BUTTON_POSITIVE).performClick())));
        // The use is recorded once, with the amount sent as 12.34.
        assertEquals(Collections.singletonList("201:token-associado:12.34"), api.usos);
    }

    @Test
    public void valorVazioOuZeroMostraOErroENaoEnvia() {
        abrirCategoria("Alimentação", 8);
        // Empty input and all-zero input both mean no amount.
        for (String digitado : new String[] {"", "000"}) {
            achar(lista(), COM_VALOR).performClick();
            AlertDialog valor = dialogo();
            ((EditText) valor.findViewById(R.id.edit_text)).setText(digitado);
            valor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(app.getString(R.string.digite_valor_desconto), mensagem());
        }
        // No use reached the server in either case.
        assertTrue(api.usos.isEmpty());
    }

    @Test
    public void cadastroIncompletoMostraAMensagemEAbreAAtualizacao() {
        abrirCategoria("Alimentação", 8);
        // The token is switched after the list has loaded, so the click is made with an account
        // whose registration is incomplete.
        entrar("token-cadastro-incompleto");
        achar(lista(), "20% de desconto - Ótica Visão").performClick();
        // The message text is the one the server sends back in answer to the use.
        esperar(() -> "Complete o seu cadastro para usar as vantagens do clube.".equals(mensagem()));

        assertEquals("ContaAtualizarDadosActivity", tela(abertaAo(() -> dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick())));
    }

    @Test
    public void semApiOUsoDaTelaDeixadaNaoDerrubaEAsCategoriasTiramOCarregando() throws Exception {
        abrirCategoria("Alimentação", 8);
        api.parar();
        try {
            achar(lista(), "20% de desconto - Ótica Visão").performClick();
            // The benefits fragment is popped at once, so the screen has been left before the use
            // fails.
            tela.getSupportFragmentManager().popBackStackImmediate();

            abrirClube("token-associado");
            // With the server stopped the categories fail: the error toast shows and the list is
            // left empty.
            esperar(() -> app.getString(R.string.ocorreu_erro).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, lista().getAdapter().getItemCount());
        } finally {
            api = new ServidorApi(porta());
        }
    }

    @Test
    public void tokenRecusadoLevaAoAvisoDeSair() {
        abrirCategoria("Alimentação", 8);
        // Switched to a token the server refuses, after the list has loaded.
        entrar("token-vencido");
        achar(lista(), "20% de desconto - Ótica Visão").performClick();
        esperar(() -> app.getString(R.string.sessao_expirada).equals(mensagem()));

        assertEquals("ContaLoginActivity", tela(abertaAo(() -> dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick())));
        // Leaving through the dialog clears the stored token.
        assertNull(SessaoUtil.getContaTokenAuth(app));
        assertTrue(api.usos.isEmpty());
    }
}

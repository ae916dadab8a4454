/*
 * Robolectric tests of the app's startup and home screen, run against the ServidorApi held in the
 * inherited api field. They cover the splash screen, the menu of grouped buttons, the screen and
 * extras each button opens, the login warning, the app review prompt and the handling of menu and
 * network failures. Most tests build InicioActivity through inicio(), which waits for the menu to
 * arrive before anything is read. Tests that change api.dados put the entry back in a finally
 * block, and tests that stop the server start a new one on porta() the same way, because later
 * tests reuse that data and that port.
 */
package br.com.quanoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.activity.GuiaEmpresaCategoriaActivity;
import br.com.quanoza.activity.InicioActivity;
import br.com.quanoza.activity.utils.ConexaoActivity;
import br.com.quanoza.activity.utils.SplashScreenActivity;
import br.com.quanoza.adapter.MenuSecaoAdapter;
import br.com.quanoza.enums.SessaoKeys;
import br.com.quanoza.enums.TipoLogAcaoEnum;
import br.com.quanoza.to.AppReviewTO;
import br.com.quanoza.util.SessaoUtil;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.ServidorApi;

/**
 * The 4000dp screen height keeps every row of the menu laid out at once, since a RecyclerView only
 * has child views for rows inside its visible area; the text lists and botoes walk those child
 * views, so a shorter screen would miss rows.
 */
@Config(qualifiers = "h4000dp")
public class InicioTest extends Apoio {

    /** The home screen once its menu has come. */
    private RecyclerView inicio() {
        // setup() takes the screen to the resumed state and the list is looked up at once, while
        // its content still comes later from the API.
        RecyclerView menu = Robolectric.buildActivity(InicioActivity.class).setup().get().findViewById(R.id.lista_opcoes);
        // Ready means either the section adapter with more than one text shown, or the empty-list
        // text; the second case is what lets semConexaoAbreConexaoEMenuVazioMostraNenhum use this
        // helper with an empty menu.
        esperar(() -> menu.getAdapter() instanceof MenuSecaoAdapter && textos(menu).size() > 1
                || textos(menu).contains(app.getString(R.string.nenhum_registro)));
        return menu;
    }

    @Test
    public void startupGuardaParceiroEAbreInicio() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The empty action means the intent checked is the one the splash started by itself, with
        // no click.
        Intent aberta = abertaAo(() -> { });

        assertEquals("InicioActivity", tela(aberta));
        assertEquals("Associação Comercial e Empresarial de Itatiba", SessaoUtil.getParceiro(app).getNome());
        // The splash finishes itself once it has opened the home screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startupSemApiAbreConexaoQueTentaDeNovo() throws Exception {
        // With the server stopped nothing listens on the port, so every request of the splash
        // fails.
        api.parar();
        try {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            Intent conexao = abertaAo(() -> { });
            assertEquals("ConexaoActivity", tela(conexao));
            // The startup extra is true when the splash opens the connection screen;
            // semConexaoAbreConexaoEMenuVazioMostraNenhum checks that it is false when
            // InicioActivity does.
            assertTrue(conexao.getBooleanExtra("startup", false));

            ConexaoActivity tela = Robolectric.buildActivity(ConexaoActivity.class, conexao).setup().get();
            // On a screen opened with startup true, the retry button goes back to the splash and
            // finishes the connection screen.
            assertEquals("SplashScreenActivity", tela(abertaAo(() -> tela.findViewById(R.id.tentar_novamente).performClick())));
            assertTrue(tela.isFinishing());
        } finally {
            // A stopped HttpServer cannot be started again, so a new ServidorApi is made on the
            // same port for the tests that follow; it also reloads dados.json.
            api = new ServidorApi(porta());
        }
    }

    @Test
    public void inicioMostraOsGruposEOsBotoesDoMenu() {
        List<String> textos = textos(inicio());

        // textos gives the texts in row order, so this checks how the menu starts, not only which
        // texts it holds.
        assertEquals(Arrays.asList("Associação", "Institucional", "Cartão do associado"), textos.subList(0, 3));
        assertTrue(textos.contains("Clube e campanhas"));
        assertTrue(textos.contains("Melhores do ano"));
        assertEquals(2 + 27, textos.size());
        // Some entries of the API's menu data never become rows; these two are among them.
        assertFalse(textos.contains("Novidade"));
        assertFalse(textos.contains("Link sem endereço"));
        // FUNCIONALIDADES_MAP may reach the session later than the menu rows, so it is awaited
        // before being read.
        esperar(() -> SessaoUtil.getObjetoJson(app, SessaoKeys.FUNCIONALIDADES_MAP, Map.class) != null);
        Map<?, ?> porTipo = SessaoUtil.getObjetoJson(app, SessaoKeys.FUNCIONALIDADES_MAP, Map.class);
        // The map is keyed by type code and each value is a list; the LI type holds three entries.
        assertEquals(26, porTipo.size());
        assertEquals(3, ((List<?>) porTipo.get("LI")).size());
    }

    @Test
    public void cadaBotaoAbreSuaTelaComSeusExtras() {
        // Logged in with an account token, so buttons that need an account open their screens
        // instead of the login warning checked in botaoQuePedeContaSemTokenMostraOAvisoDeLogin.
        entrar("token-associado");
        RecyclerView menu = inicio();
        // Each case holds the button text, the screen expected and, for some, the name and value
        // of a long extra; for example Guia comercial must open GuiaEmpresaCategoriaActivity with
        // id 10.
        String[][] casos = {
                {"Institucional", "ModuloActivity", "id_modulo", "1"}, {"Cartão do associado", "GesconLoginActivity", "id_modulo", "2"},
                {"Associe-se", "AssocieActivity"}, {"Fale conosco", "FormularioActivity", "id", "5"},
                {"Quem somos", "TextoLivreActivity", "id", "6"}, {"Associado em destaque", "AssociadoDestaqueActivity", "id_modulo", "7"},
                {"Festival gastronômico", "FestivalDetalhesActivity", "id", "8"}, {"Revista", "RevistaActivity"},
                {"Guia comercial", "GuiaEmpresaCategoriaActivity", "id", "10"}, {"Guia residencial", "ResidenciaActivity"},
                {"Padaria Central", "EmpresaDetalhesActivity", "id", "101"}, {"Notícias", "LinkActivity", "id_modulo", "13"},
                {"Telefones úteis", "TelefonesUteisActivity"}, {"Eventos", "ConteudoLivreListaActivity", "id_modulo", "23"},
                {"Pesquisa de satisfação", "PesquisaInicioActivity"}, {"Campanhas", "CampanhaListaActivity"},
                {"Campanha de Natal", "CampanhaDetalhesActivity", "id", "16"}, {"Fidelidade", "FidelidadeListaActivity"},
                {"Promoções", "PromocaoListaActivity"}, {"Clube de vantagens", "VantagemListaActivity"},
                {"Sorteios", "SorteioListaActivity"}, {"Sorteio de fim de ano", "SorteioDetalhesActivity", "id", "21"},
                {"Cashback", "CashbackActivity"}, {"Votações", "VotacaoListaActivity"},
                {"Melhores do ano", "VotacaoDetalhesActivity", "id", "26"}};
        // GC is stored first, so the check after the loop shows that the button clicks set the log
        // action to ME.
        SessaoUtil.setLogAcao(app, TipoLogAcaoEnum.GC);

        for (String[] caso : casos) {
            Intent aberta = abertaAo(() -> achar(menu, caso[0]).performClick());
            // The button text is the assertion message, so a failure names the button.
            assertEquals(caso[0], caso[1], tela(aberta));
            if (caso.length > 2) {
                // getLongExtra falls back to 0, and no case here expects 0, so a missing extra
                // fails.
                assertEquals(caso[0], Long.parseLong(caso[3]), aberta.getLongExtra(caso[2], 0));
            }
        }
        assertEquals(TipoLogAcaoEnum.ME, SessaoUtil.getLogAcao(app));
        // Opening the commercial guide also leaves its id in a static field of
        // GuiaEmpresaCategoriaActivity.
        assertEquals(Long.valueOf(10), GuiaEmpresaCategoriaActivity.idGuia);
        // Eventos is clicked again only to read its boolean usar_gps extra, which the case table
        // has no column for.
        assertTrue(abertaAo(() -> achar(menu, "Eventos").performClick()).getBooleanExtra("usar_gps", false));

        Intent portal = abertaAo(() -> achar(menu, "Portal da associação").performClick());
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://associacao.example/portal", portal.getDataString());
        // The portal opens as a Custom Tabs intent, which the session extra marks; the other site
        // opens without that extra.
        assertTrue(portal.hasExtra("android.support.customtabs.extra.SESSION"));
        Intent site = abertaAo(() -> achar(menu, "Site da prefeitura").performClick());
        assertEquals("https://prefeitura.example/", site.getDataString());
        assertFalse(site.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void botaoQuePedeContaSemTokenMostraOAvisoDeLogin() {
        RecyclerView menu = inicio();
        // No entrar call here, so no account token is held when this button, which needs one, is
        // clicked.
        achar(menu, "Clube de vantagens").performClick();
        AlertDialog dialogo = dialogo();

        // The click started no screen; only the dialog is shown.
        assertNull(proxima());
        assertEquals(app.getString(R.string.necessario_conta_login), mensagem());
        assertEquals("ContaLoginActivity", tela(abertaAo(() -> dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick())));
    }

    @Test
    public void avaliacaoPedidaPassadoOMinimoDeDiasEUmaVezSo() {
        // Fetched and activated so the home screen reads the fetched remote values rather than the
        // defaults alone.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.fetch(0);
        config.activate();
        long agora = System.currentTimeMillis();

        AppReviewTO cedo = new AppReviewTO();
        // Asked 3 days ago is too soon, so opening the home screen leaves the stored time as it
        // was.
        cedo.setUltimaPergunta(agora - TimeUnit.DAYS.toMillis(3));
        SessaoUtil.setObjetoJson(app, SessaoKeys.APP_REVIEW, cedo);
        inicio();
        assertEquals(cedo.getUltimaPergunta(), SessaoUtil.getObjetoJson(app, SessaoKeys.APP_REVIEW, AppReviewTO.class).getUltimaPergunta());

        AppReviewTO passado = new AppReviewTO();
        // Asked 8 days ago, the request is made and isAvaliado becomes true; with the previous
        // case this puts the minimum above 3 days and at most 8.
        passado.setUltimaPergunta(agora - TimeUnit.DAYS.toMillis(8));
        SessaoUtil.setObjetoJson(app, SessaoKeys.APP_REVIEW, passado);
        inicio();
        esperar(() -> SessaoUtil.getObjetoJson(app, SessaoKeys.APP_REVIEW, AppReviewTO.class).isAvaliado());
        long pedida = SessaoUtil.getObjetoJson(app, SessaoKeys.APP_REVIEW, AppReviewTO.class).getUltimaPergunta();
        // The new time is stamped after agora was taken, so it cannot be earlier.
        assertTrue(pedida >= agora);

        // A third opening, with isAvaliado already set, does not ask again and the time stays at
        // pedida.
        inicio();
        assertEquals(pedida, SessaoUtil.getObjetoJson(app, SessaoKeys.APP_REVIEW, AppReviewTO.class).getUltimaPergunta());
    }

    @Test
    public void falhasDoMenuTiramOCarregandoEMantemOMenuMostrado() throws Exception {
        // Without the menu entry, dados.getAsJsonArray returns null and the loop in
        // ServidorApi.menu throws; atender catches the RuntimeException and answers with status
        // 400.
        JsonElement grupos = api.dados.remove("menu");
        try {
            RecyclerView vazio = Robolectric.buildActivity(InicioActivity.class).setup().get().findViewById(R.id.lista_opcoes);
            esperar(() -> app.getString(R.string.indisponivel).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, vazio.getAdapter().getItemCount());
        } finally {
            // JsonObject.add replaces the entry under the same name, putting the original array
            // back.
            api.dados.add("menu", grupos);
        }

        RecyclerView menu = inicio();
        List<String> mostrados = textos(menu);
        int botoes = botoes(menu);
        // Toasts are reset so the count below only sees the failure of the refresh.
        ShadowToast.reset();
        api.dados.remove("menu");
        try {
            puxar(menu);
            esperar(() -> ShadowToast.shownToastCount() == 1);
            // Exactly one toast for the failed refresh, while the rows and the button count match
            // what was shown before it.
            assertEquals(mostrados, textos(menu));
            assertEquals(botoes, botoes(menu));
        } finally {
            api.dados.add("menu", grupos);
        }

        // The screen left before the failure of its menu comes: the failure still shows its message
        api.parar();
        try {
            puxar(menu);
            // The menu lives in a fragment; commitNow removes it at once, before the refresh fails
            // on the stopped server.
            Fragment inicio = FragmentManager.findFragment(menu);
            inicio.getParentFragmentManager().beginTransaction().remove(inicio).commitNow();
            // Two toasts: the one from the refresh of the previous block and this one.
            esperar(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(app.getString(R.string.indisponivel), ShadowToast.getTextOfLatestToast());
        } finally {
            api = new ServidorApi(porta());
        }
    }

    /** How many buttons the lists of the menu's sections hold. */
    private static int botoes(RecyclerView menu) {
        int botoes = 0;
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Each child of the menu is a section whose second child is the RecyclerView of its
            // buttons, and the item counts of those adapters are summed; only sections that are
            // laid out are counted.
            botoes += ((RecyclerView) ((ViewGroup) menu.getChildAt(i)).getChildAt(1)).getAdapter().getItemCount();
        }
        return botoes;
    }

    @Test
    public void semConexaoAbreConexaoEMenuVazioMostraNenhum() {
        // The previous network info is kept so it can be put back after the shadow reports no
        // active network.
        ConnectivityManager redes = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo rede = redes.getActiveNetworkInfo();
        shadowOf(redes).setActiveNetworkInfo(null);
        // Here InicioActivity itself opens the connection screen, so the startup extra is false.
        Robolectric.buildActivity(InicioActivity.class).setup();
        Intent conexao = abertaAo(() -> { });
        assertEquals("ConexaoActivity", tela(conexao));
        assertFalse(conexao.getBooleanExtra("startup", false));
        // The network is restored before the menu part, which needs it to reach the API.
        shadowOf(redes).setActiveNetworkInfo(rede);

        JsonElement menu = api.dados.get("menu");
        // An empty menu array gives no groups, and inicio() returns once the empty-list text
        // shows.
        api.dados.add("menu", new JsonArray());
        try {
            assertEquals(Arrays.asList(app.getString(R.string.nenhum_registro)), textos(inicio()));
        } finally {
            api.dados.add("menu", menu);
        }
    }
}

/*
 * Shows the coupons of one vote as a paged list that loads more pages on scroll and restarts on
 * pull-to-refresh. refresh clears the list and asks for page 0. The scroll listener asks for the
 * next page once the bottom is reached and no request is running. executarBusca puts a null row at
 * the end as the loading indicator, sends the request, then removes that row and appends the
 * results. listaRegistro and adapter are created lazily and shared by all of these paths.
 */
package br.com.quanoza.activity.votacao;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.quanoza.R;
import br.com.quanoza.adapter.MensagemNenhumAdapter;
import br.com.quanoza.adapter.SorteioPrivadoAdapter;
import br.com.quanoza.client.ClientApi;
import br.com.quanoza.components.TotelBaseActivity;
import br.com.quanoza.dto.ResultadoPaginavelDTO;
import br.com.quanoza.dto.SorteioPrivadoDTO;
import br.com.quanoza.util.AppUtils;
import br.com.quanoza.util.CallbackNoError;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class VotacaoHistoricoCupomActivity extends TotelBaseActivity {

    private Context mContext;
    private RecyclerView recyclerViewRegistro;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true once the server says there are no more pages, which stops further scroll
     * loading until the next refresh.
     */
    private boolean isLastPage = false;
    /**
     * Set before each request so the scroll listener can't start a second request while one is
     * running.
     */
    private boolean isLoading = false;
    /**
     * Zero-based page index sent to the server; refresh resets it and each bottom-of-list scroll
     * adds one.
     */
    private int paginaAtual = 0;
    private List<SorteioPrivadoDTO> listaRegistro;
    private SorteioPrivadoAdapter adapter;
    private Long idVotacao;
    /** The page request last made; a refresh cancels it, so its answer doesn't reach the new list. */
    private Call<ResultadoPaginavelDTO<SorteioPrivadoDTO>> busca;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_votacao_historico_cupom);

        mContext = getApplicationContext();

        //Setando o botão de voltar e nome da página
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Falls back to 0 when the launching intent carries no "id" extra.
        idVotacao = getIntent().getLongExtra("id", 0L);

        recyclerViewRegistro = findViewById(R.id.lista_recyclerView);
        recyclerViewRegistro.setHasFixedSize(true);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(this::refresh);

        // Sinaliza colocar o listener do scroll
        initScrollListener();

        // Atualiza a pesquisa
        refresh();
    }

    private void refresh() {
        isLastPage = false;
        paginaAtual = 0;
        if (busca != null) {
            busca.cancel();
        }

        // The removed count is read before the list is cleared, so the adapter is told about every
        // row that was shown.
        getAdapter().notifyItemRangeRemoved(0, getListaRegistro().size());
        getListaRegistro().clear();

        // Faz requisição ao servidor para pegar novos itens
        executarBusca();
    }

    private void initScrollListener() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerViewRegistro.setLayoutManager(layoutManager);

        recyclerViewRegistro.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isLoading) {
                    if (!isLastPage) {
                        // Chegou ao final da lista
                        if (!recyclerView.canScrollVertically(1)) {
                            // The page index is raised before the request so the next page is
                            // fetched. A scroll that still reaches the bottom while a request runs
                            // is ignored because isLoading is true.
                            paginaAtual++;
                            executarBusca();
                        }
                    }
                }
            }
        });
    }

    /**
     * The appended null row is the loading placeholder the adapter draws. Scrolling to it shows
     * the user that more data is coming.
     */
    synchronized private void executarBusca() {
        // Marca para não fazer duas requisições juntas
        isLoading = true;

        // Item nulo representa o loading
        getListaRegistro().add(null);

        // Chama para preencher o loading no final da lista
        int position = getListaRegistro().size() - 1;
        getAdapter().notifyItemInserted(position);

        recyclerViewRegistro.scrollToPosition(position);

        Map<String, Object> filtros = new HashMap<>();
        filtros.put("paginaAtual", paginaAtual);
        // Each request asks for at most 20 items for the current page.
        filtros.put("paginaLimite", 20);

        // Kept in busca so that refresh can cancel this request.
        busca = ClientApi.getAuthCached(mContext).votacaoCupons(idVotacao, filtros);
        busca.enqueue(new CallbackNoError<ResultadoPaginavelDTO<SorteioPrivadoDTO>>() {
            @Override
            public void onResponse(Response<ResultadoPaginavelDTO<SorteioPrivadoDTO>> response) {
                // remove o loading da lista
                AppUtils.removeLoading(getListaRegistro(), getAdapter());

                // verifica se teve algum problema no login
                if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    // A 403 response means the login has a problem, so the user is warned and
                    // signed out instead of getting a list.
                    avisoSair();
                } else if (response.isSuccessful()) {
                    ResultadoPaginavelDTO<SorteioPrivadoDTO> paginavel = response.body();

                    if (paginavel != null) {
                        if (paginavel.getTotal() == 0) {
                            // não retornou registros nenhum, seta o adapter para nenhum registro
                            setAdapter(null);
                            // With zero results, the adapter field is nulled and a message adapter
                            // takes its place. The next getAdapter call builds a fresh list
                            // adapter and puts it back on the view.
                            recyclerViewRegistro.setAdapter(new MensagemNenhumAdapter());
                        } else {
                            // The placeholder row is already gone, so with 20 rows shown and 20
                            // new ones, inicio is 20, fim is 40, and rows 20 to 39 are announced.
                            int inicio = getListaRegistro().size();
                            getListaRegistro().addAll(paginavel.getResultados());
                            int fim = getListaRegistro().size();
                            getAdapter().notifyItemRangeInserted(inicio, fim - inicio);
                        }

                        // define se é a última página
                        isLastPage = !paginavel.isMais();

                        // desligar o indicador de loading
                        isLoading = false;
                    }
                } else {
                    // Any other failed status only shows a short error message.
                    Toast.makeText(mContext, getString(R.string.ocorreu_erro), Toast.LENGTH_SHORT).show();
                }

                // desligar o indicador de carregando
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Built on first use, so refresh and the adapter always work on the same list object.
     */
    public List<SorteioPrivadoDTO> getListaRegistro() {
        if (listaRegistro == null) {
            listaRegistro = new ArrayList<>();
        }

        return listaRegistro;
    }

    /**
     * The adapter wraps the shared list and is attached to the RecyclerView when it is created, so
     * a change to the list becomes visible after a notify call.
     */
    public SorteioPrivadoAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SorteioPrivadoAdapter(getListaRegistro());

            recyclerViewRegistro.setAdapter(adapter);
        }

        return adapter;
    }

    public void setAdapter(SorteioPrivadoAdapter adapter) {
        this.adapter = adapter;
    }
}

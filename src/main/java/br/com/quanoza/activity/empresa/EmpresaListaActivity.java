/*
 * Shows a paged, searchable list of companies. onCreate reads the stored search parameters and
 * location, sets up the list and its scroll listener, and requests page 0. Each request appends a
 * null loading row, builds query parameters, cancels any earlier call, and on its answer removes
 * the row and appends the results. If the total is zero, it swaps in a no-results adapter instead.
 * Reaching the bottom of the list requests the next page. Submitting a query of three or more
 * characters resets paging, saves the term, clears the list and searches again. Tapping a company
 * opens its detail screen with its id.
 */
package br.com.quanoza.activity.empresa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.R;
import br.com.quanoza.adapter.EmpresaAdapter;
import br.com.quanoza.adapter.MensagemNenhumAdapter;
import br.com.quanoza.client.ClientApi;
import br.com.quanoza.components.TotelBaseActivity;
import br.com.quanoza.dto.EmpresaResumidoVO;
import br.com.quanoza.dto.GeoLocalizacaoDTO;
import br.com.quanoza.dto.ParametroBuscaDTO;
import br.com.quanoza.dto.ResultadoPaginavelDTO;
import br.com.quanoza.enums.TipoLogAcaoEnum;
import br.com.quanoza.util.AppUtils;
import br.com.quanoza.util.SessaoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmpresaListaActivity extends TotelBaseActivity implements SearchView.OnQueryTextListener {

    private Context mContext;
    private ParametroBuscaDTO parametros;
    private GeoLocalizacaoDTO geo;
    private RecyclerView recyclerViewRegistro;
    private String uuid;

    private List<EmpresaResumidoVO> listaRegistro;
    private EmpresaAdapter adapter;
    /** The page request last made; a new search cancels it, so its answer doesn't reach the new list. */
    private Call<ResultadoPaginavelDTO<EmpresaResumidoVO>> busca;
    /**
     * Copied only once in onCreate. A later search that replaces parametros leaves it set, so the
     * guide filter survives new searches.
     */
    private Long idGuia;

    /**
     * Set from the server's "more" flag after each answer. Together with isLoading, it stops the
     * scroll listener from requesting further pages.
     */
    private boolean isLastPage = false;
    private boolean isLoading = false;

    /**
     * Zero-based index of the page to request. It is reset to 0 by a new search.
     */
    private int paginaAtual = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empresa_lista);

        mContext = getApplicationContext();
        parametros = SessaoUtil.getParametrosBusca(mContext);
        geo = SessaoUtil.getGeoLocalizacao(mContext);

        uuid = "APP_UUID_PLACEHOLDER";

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (parametros.getIdGuia() != null) {
            idGuia = parametros.getIdGuia();
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerViewRegistro = findViewById(R.id.lista_recyclerView);
        recyclerViewRegistro.setHasFixedSize(true);
        recyclerViewRegistro.requestFocus();

        // The layout manager is installed before the first search, because getAdapter attaches the
        // adapter during that search.
        initScrollListener();
        executarBusca();
    }

    private void initScrollListener() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewRegistro.setLayoutManager(layoutManager);

        recyclerViewRegistro.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isLoading && !isLastPage) {
                    // Returns false once the list cannot scroll further down. Example: after page
                    // 0 shows 20 items and the user reaches the end, paginaAtual becomes 1 and
                    // page 1 is requested.
                    if (!recyclerView.canScrollVertically(1)) {
                        paginaAtual++;
                        executarBusca();
                    }
                }
            }
        });
    }

    private void buscar(final String query) {
        // StringUtils.length treats null as length 0, so null, "" or "ab" shows the warning dialog
        // and no search is made.
        if (StringUtils.length(query) < 3) {
            if (!isFinishing()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TotelAlertDialog);
                builder.setMessage(String.format("Digite pelo menos %s caracteres para pesquisar.", 3)).setTitle("Aviso").setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                });
                builder.create().show();
            }
        } else {
            AppUtils.hideKeyboard(EmpresaListaActivity.this);
            paginaAtual = 0;
            isLastPage = false;
            Bundle bundle = new Bundle();
            bundle.putString("search_term", query);
            mFirebaseAnalytics.logEvent("search", bundle);

            // Without "keep filters", a new parameter object drops the content, category and
            // payment filters, leaving only the term.
            if (!parametros.isManterFiltros()) {
                parametros = new ParametroBuscaDTO();
            }
            parametros.setTermo(query);
            SessaoUtil.setParametrosBusca(mContext, parametros);
            // The count is read before clearing so the removal covers every row, including a
            // pending loading row.
            this.getAdapter().notifyItemRangeRemoved(0, getListaRegistro().size());
            this.getListaRegistro().clear();
            executarBusca();
        }
    }

    private synchronized void executarBusca() {
        isLoading = true;

        // A null item is shown as the loading indicator
        getListaRegistro().add(null);
        // Index of the loading row just added. Example: with 20 items it is 20, and the list
        // scrolls so the row is visible.
        int position = getListaRegistro().size() - 1;
        getAdapter().notifyItemInserted(position);
        recyclerViewRegistro.scrollToPosition(position);

        Map<String, Object> params = new HashMap<>();
        params.put("paginaAtual", paginaAtual);
        // Every page asks for at most 20 companies.
        params.put("paginaLimite", 20);
        if (geo != null && geo.isValid()) {
            params.put("lat", geo.getLatitude());
            params.put("lng", geo.getLongitude());
        }

        // Zero ids are treated the same as null and are left out of the query.
        if (parametros.getIdConteudoLivre() != null && parametros.getIdConteudoLivre() != 0L) {
            params.put("idConteudoLivre", parametros.getIdConteudoLivre());
        }

        if (parametros.getIdCategoria() != null && parametros.getIdCategoria() != 0L) {
            params.put("idCategoria", parametros.getIdCategoria());
        }

        if (parametros.getIdFormaPagamento() != null && parametros.getIdFormaPagamento() != 0L) {
            params.put("idFormaPagamento", parametros.getIdFormaPagamento());
        }

        if (idGuia != null && idGuia != 0L) {
            params.put("idGuia", idGuia);
        }

        if (StringUtils.isNotBlank(parametros.getTermo())) {
            params.put("termo", parametros.getTermo());
        }

        // A cancelled call ends in onFailure, which returns early. The cancelled call therefore
        // never removes the loading row that belongs to this new request.
        if (busca != null) {
            busca.cancel();
        }
        busca = ClientApi.getCached(mContext).findCategoriaEmpresaTermo(uuid, params);
        busca.enqueue(new Callback<ResultadoPaginavelDTO<EmpresaResumidoVO>>() {
            @Override
            public void onResponse(final Call<ResultadoPaginavelDTO<EmpresaResumidoVO>> call, final Response<ResultadoPaginavelDTO<EmpresaResumidoVO>> response) {
                // The loading row is removed first, so itemCount below does not count it and
                // results append after the real items.
                AppUtils.removeLoading(getListaRegistro(), getAdapter());

                if (response.isSuccessful()) {
                    final ResultadoPaginavelDTO<EmpresaResumidoVO> dto = response.body();
                    if (dto != null) {
                        // setAdapter(null) drops the reference. The next getAdapter call then
                        // builds a fresh adapter and reattaches it, replacing the no-results
                        // adapter.
                        if (dto.getTotal() == 0) {
                            setAdapter(null);
                            recyclerViewRegistro.setAdapter(new MensagemNenhumAdapter());
                        } else {
                            final int itemCount = getListaRegistro().size();
                            getListaRegistro().addAll(dto.getResultados());

                            final int newItemCount = getListaRegistro().size();
                            // Example: with 20 rows and 20 new results, this notifies 20 items
                            // inserted starting at position 20.
                            getAdapter().notifyItemRangeInserted(itemCount, newItemCount - itemCount);
                        }

                        // Both flags change only when a body was returned. isLoading is cleared
                        // here, which lets scrolling trigger the next page.
                        isLastPage = !dto.isMais();
                        isLoading = false;
                    }

                } else {
                    Toast.makeText(mContext, getString(R.string.ocorreu_erro), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(final Call<ResultadoPaginavelDTO<EmpresaResumidoVO>> call, final Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                // Only failures that were not cancelled remove the loading row and show an error.
                AppUtils.removeLoading(getListaRegistro(), getAdapter());
                Toast.makeText(mContext, getString(R.string.ocorreu_erro), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created lazily, and the same instance is handed to the adapter. The list is therefore
     * changed in place and never reassigned.
     */
    public List<EmpresaResumidoVO> getListaRegistro() {
        if (listaRegistro == null) {
            listaRegistro = new ArrayList<>();
        }
        return listaRegistro;
    }

    /**
     * Built lazily and attached to the recycler on first use. After a no-results answer clears the
     * reference, this call reattaches a new adapter.
     */
    public EmpresaAdapter getAdapter() {
        if (adapter == null) {
            adapter = new EmpresaAdapter(mContext,
                    getListaRegistro()) {
                @Override
                public void abrir(final EmpresaResumidoVO empresa) {
                    // Records the GC action in the session. The detail screen reads it back when
                    // it sends its log.
                    SessaoUtil.setLogAcao(mContext, TipoLogAcaoEnum.GC);
                    final Intent intent = new Intent(mContext, EmpresaDetalhesActivity.class);
                    intent.putExtra("id", empresa.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            };
            recyclerViewRegistro.setAdapter(adapter);
        }
        return adapter;
    }

    public void setAdapter(final EmpresaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filtro, menu);

        final MenuItem searchMenuItem = menu.findItem(R.id.icone_busca);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(this);

            final ImageView searchButton = searchView.findViewById(R.id.search_button);
            searchButton.setColorFilter(getResources().getColor(R.color.yellow_light));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.icone_busca) {
            // The search item is consumed here so its action view handles it without any further
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        buscar(query);
        // Returning false leaves the SearchView's default submit behaviour in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Typing alone never searches. Only a submitted query does.
        return false;
    }
}

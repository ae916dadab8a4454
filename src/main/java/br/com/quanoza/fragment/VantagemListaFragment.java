/*
 * Shows a paged, searchable list of club advantages for one city and lets the user redeem one.
 * onCreateView reads the saved location and search parameters, starts loading the city list, and
 * requests page 0; reaching the bottom of the list requests the next page, while a submitted
 * search or a new city clears the list and starts again from page 0. Every page request goes
 * through executarBusca, which shares paginaAtual, isLastPage, isLoading, parametros and uuid with
 * the scroll listener and the reset paths. Tapping an advantage either asks for a discount amount
 * first or posts the use straight away.
 */
package br.com.quanoza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.R;
import br.com.quanoza.activity.conta.ContaCarteirinhaActivity;
import br.com.quanoza.adapter.MensagemNenhumAdapter;
import br.com.quanoza.adapter.VantagemAdapter;
import br.com.quanoza.client.ClientApi;
import br.com.quanoza.components.MoneyTextWatcher;
import br.com.quanoza.components.TotelBaseFragment;
import br.com.quanoza.dto.AbrangenciaDTO;
import br.com.quanoza.dto.GeoLocalizacaoDTO;
import br.com.quanoza.dto.MensagemDTO;
import br.com.quanoza.dto.ParametroBuscaDTO;
import br.com.quanoza.dto.ResultadoPaginavelDTO;
import br.com.quanoza.dto.VantagemDTO;
import br.com.quanoza.enums.ErroActions;
import br.com.quanoza.rb.VantagemUsoRB;
import br.com.quanoza.util.AppUtils;
import br.com.quanoza.util.GeralUtil;
import br.com.quanoza.util.SessaoUtil;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the SearchView's query listener in onCreateOptionsMenu, so submitted text reaches
 * buscar.
 */
public class VantagemListaFragment extends TotelBaseFragment implements SearchView.OnQueryTextListener {

    private RecyclerView recyclerViewRegistro;

    private AppCompatButton trocarCidade;
    private VantagemAdapter adapter;
    /** The page request last made; a new search or city cancels it, so its answer doesn't reach the new list. */
    private Call<ResultadoPaginavelDTO<VantagemDTO>> busca;
    private List<VantagemDTO> listaRegistro;
    private List<AbrangenciaDTO> listaCidades;
    /**
     * Zero-based page index sent as paginaAtual; reset to 0 whenever the list is cleared for a new
     * search or city.
     */
    private int paginaAtual;
    /**
     * Set from the server's isMais flag; while true the scroll listener stops asking for pages.
     */
    private boolean isLastPage;
    /**
     * True from the moment a request is queued until a successful answer arrives, which keeps the
     * scroll listener from firing a second request for the same page.
     */
    private boolean isLoading;

    private GeoLocalizacaoDTO geo;
    /**
     * Holds the search term and category sent with each page request; it is replaced by a fresh
     * object on every new search or city change.
     */
    private ParametroBuscaDTO parametros;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Key of the selected city; it is sent with every page request and used to preselect the
     * current entry in the city dialog.
     */
    private String uuid;

    public VantagemListaFragment() {
        // Required empty public constructor
    }

    /**
     * Work is ordered: the scroll listener installs the LinearLayoutManager before executarBusca
     * first calls getAdapter and attaches the adapter to the RecyclerView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vantagem_lista, container, false);

        if (!getListaRegistro().isEmpty()) {
            getListaRegistro().clear();
            getAdapter().notifyItemRangeRemoved(0, getListaRegistro().size());
            setAdapter(null);
        }

        geo = SessaoUtil.getGeoLocalizacao(mContext);
        parametros = SessaoUtil.getParametrosBuscaClube(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Starting city key until the user picks another one in trocarCidade.
        uuid = "c6948b49-6117-4f34-a406-8195d34b5497";

        recyclerViewRegistro = rootView.findViewById(R.id.lista_opcoes);
        trocarCidade = rootView.findViewById(R.id.trocar_cidade);
        // Stays hidden unless carregarCidades later finds more than one city.
        trocarCidade.setVisibility(View.GONE);
        trocarCidade.setOnClickListener(v -> trocarCidade());

        carregarCidades();

        initScrollListener();
        executarBusca();

        return rootView;
    }


    private void initScrollListener() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewRegistro.setLayoutManager(layoutManager);

        recyclerViewRegistro.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: while page 0 is shown, isLoading is false, and the list cannot scroll
                // further down, paginaAtual goes from 0 to 1 and page 1 is requested.
                if (!isLoading && !isLastPage) {
                    if (!recyclerView.canScrollVertically(1)) {
                        paginaAtual++;
                        executarBusca();
                    }
                }
            }
        });
    }

    /**
     * Posts the use of an advantage; valor is null when the advantage needs no amount. A 403
     * answer triggers avisoSair, 200 opens the card screen, and any other code shows the server's
     * parsed message.
     */
    private synchronized void registrarUso(VantagemDTO vantagem, BigDecimal valor) {
        showDialogProgress();

        final VantagemUsoRB rb = new VantagemUsoRB();
        rb.setValor(valor);

        ClientApi.getAuth(mContext).vantagemUsar(vantagem.getId(), rb).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Activity activity = getActivity();

                // Answers that arrive after the screen has gone away are dropped, so no dialog is
                // shown on a finishing activity.
                if (activity != null && !activity.isFinishing()) {
                    dismissDialogProgress();

                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                        avisoSair(activity);
                    }

                    else if (response.code() == HttpURLConnection.HTTP_OK) {
                        final Intent intent = new Intent(mContext, ContaCarteirinhaActivity.class);
                        // This flag lets startActivity work even when mContext is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }

                    else {
                        final MensagemDTO msg = AppUtils.parseMsg(response);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.TotelAlertDialog);
                        builder.setMessage(msg.getText())
                                .setTitle(msg.getTitle())
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, (dialog, id) -> {
                                    // Only the incomplete-registration error leads on to the
                                    // update-data screen once OK is pressed; other errors just
                                    // close.
                                    if (msg.getId() == ErroActions.CADASTRO_INCOMPLETO.getId()) {
                                        exibeAtualizarDados(mContext);
                                    }
                                });
                        builder.create().show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Activity activity = getActivity();

                if (activity != null && !activity.isFinishing()) {
                    dismissDialogProgress();
                    Toast.makeText(mContext, getString(R.string.erro_enviar), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks for the purchase amount before registering use; MoneyTextWatcher formats the typed text
     * as money and GeralUtil.parseBigDecimal reads it back.
     */
    private synchronized void pedirValorDesconto(VantagemDTO vantagem) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.TotelAlertDialog);
        final View view = getLayoutInflater().inflate(R.layout.dialog_vantagem_valor, null);

        builder.setView(view);
        builder.setTitle(R.string.titulo_valor_desconto);
        builder.setMessage(R.string.carteirinha_info_valor);

        final EditText editText = view.findViewById(R.id.edit_text);
        editText.addTextChangedListener(new MoneyTextWatcher(editText));

        builder.setNegativeButton(R.string.cancelar, (dialog,which) -> {});

        builder.setPositiveButton(R.string.ok, (dialog,which) -> {
            final BigDecimal valor = GeralUtil.parseBigDecimal(editText.getText().toString());

            // A null or non-positive amount, for example zero, never reaches the server; the input
            // dialog still closes on OK, so the user has to tap the advantage again.
            if (valor == null || valor.doubleValue() <= 0) {
                Activity activity = getActivity();

                if (activity == null) {
                    dialog.dismiss();
                } else {
                    AppUtils.showAlertError(activity,getString(R.string.oops),
                            getString(R.string.digite_valor_desconto));
                }
            } else {
                registrarUso(vantagem, valor);
            }
        });

        builder.create().show();
    }

    /**
     * Uses the cached client; if the request fails, the list stays empty and the change-city
     * button stays hidden.
     */
    private void carregarCidades() {
        ClientApi.getAuthCached(mContext).cidadesAbrangencia().enqueue(new Callback<List<AbrangenciaDTO>>() {
            @Override
            public void onResponse(@NonNull Call<List<AbrangenciaDTO>> call, @NonNull Response<List<AbrangenciaDTO>> response) {
                if (response.isSuccessful()) {
                    final List<AbrangenciaDTO> cidades = response.body();

                    if (cidades != null) {
                        // The list is cleared and refilled rather than replaced, so trocarCidade
                        // always reads the latest answer from the same object.
                        getListaCidades().clear();
                        getListaCidades().addAll(cidades);

                        if (getListaCidades().size() > 1) {
                            trocarCidade.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<AbrangenciaDTO>> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Builds the dialog labels in the same order as getListaCidades, so a chosen position indexes
     * straight back into that list.
     */
    private void trocarCidade() {
        final List<CharSequence> lista = new ArrayList<>();
        int indice = -1;

        for (int i = 0; i < getListaCidades().size(); i++) {
            final AbrangenciaDTO dto = getListaCidades().get(i);
            lista.add(dto.getNome());

            // If no city matches uuid, indice stays -1 and the dialog opens with nothing
            // preselected.
            if (uuid.equals(dto.getUuid())) {
                indice = i;
            }
        }

        final CharSequence[] cidades = lista.toArray(new CharSequence[lista.size()]);

        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.TotelAlertDialog);
        dialog.setTitle(R.string.trocar_cidade);
        dialog.setSingleChoiceItems(cidades, indice, (din, pos) -> {
            alterarAbrangencia(getListaCidades().get(pos));
            din.dismiss();
        });

        dialog.setNegativeButton(getString(R.string.cancelar), (din,pos) -> {});
        dialog.show();
    }

    /**
     * A city change also drops any search term and category, because a new ParametroBuscaDTO is
     * created and saved to the session before page 0 is requested again.
     */
    private void alterarAbrangencia(AbrangenciaDTO abrangencia) {
        this.uuid = abrangencia.getUuid();

        trocarCidade.setText(abrangencia.getNome());

        paginaAtual = 0;
        isLastPage = false;
        parametros = new ParametroBuscaDTO();
        SessaoUtil.setParametrosBuscaClube(mContext, parametros);

        getAdapter().notifyItemRangeRemoved(0, getListaRegistro().size());
        getListaRegistro().clear();

        executarBusca();
    }

    /**
     * Created lazily so the city callbacks and the dialog never see null.
     */
    public List<AbrangenciaDTO> getListaCidades() {
        if (listaCidades == null) {
            listaCidades = new ArrayList<>();
        }

        return listaCidades;
    }

    /**
     * The adapter is built over this same list instance, so it is only ever cleared or extended,
     * never reassigned.
     */
    public List<VantagemDTO> getListaRegistro() {
        if (listaRegistro == null) {
            listaRegistro = new ArrayList<>();
        }

        return listaRegistro;
    }

    /**
     * Builds the adapter on first use and attaches it to the RecyclerView. After setAdapter(null),
     * the next call builds a new one and puts it back in place of the empty-result adapter.
     */
    private VantagemAdapter getAdapter() {
        if (adapter == null) {
            adapter = new VantagemAdapter(mContext, getListaRegistro()) {
                @Override
                protected void abrir(VantagemDTO vantagem) {
                    // The advantage's own flag chooses the path: ask for an amount first, or
                    // register the use with no amount.
                    if (vantagem.isPedirValorDesconto()) {
                        pedirValorDesconto(vantagem);
                    } else {
                        registrarUso(vantagem, null);
                    }
                }
            };

            recyclerViewRegistro.setAdapter(adapter);
        }

        return adapter;
    }

    public void setAdapter(VantagemAdapter adapter) {
        this.adapter = adapter;
    }

    private void buscar(String termo) {
        // StringUtils.length returns 0 for null, so a null or short term such as "ab" (length 2)
        // only shows the warning and sends no request.
        if (StringUtils.length(termo) < 3) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) return;

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.TotelAlertDialog);
            builder.setMessage(String.format("Digite pelo menos %s caracteres para pesquisar.", 3))
                    .setTitle("Aviso")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> {});
            builder.create().show();
        }
        else {
            AppUtils.hideKeyboard(getActivity());

            // A new term restarts paging at page 0, and isLastPage is cleared so scrolling can
            // load more pages again.
            paginaAtual = 0;
            isLastPage = false;

            Bundle p = new Bundle();
            p.putString(FirebaseAnalytics.Param.SEARCH_TERM, termo);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, p);

            // The category is not carried over: only the term is set on the new parameters, which
            // are saved to the session for later visits.
            parametros = new ParametroBuscaDTO();
            parametros.setTermo(termo);
            SessaoUtil.setParametrosBuscaClube(mContext, parametros);

            // Removes the old rows so the new results start at position 0.
            getAdapter().notifyItemRangeRemoved(0, getListaRegistro().size());
            getListaRegistro().clear();

            executarBusca();
        }
    }

    /**
     * Requests the page paginaAtual for the current city using the saved search parameters and
     * appends the results.
     */
    private void executarBusca() {
        isLoading = true;
        // A null entry is added as the loading row at the end of the list, and the list scrolls to
        // it so it stays visible.
        getListaRegistro().add(null);
        int ultimaPosicao = getListaRegistro().size() - 1;
        getAdapter().notifyItemInserted(ultimaPosicao);
        recyclerViewRegistro.scrollToPosition(ultimaPosicao);

        final Map<String, Object> opcoes = new HashMap<>();
        opcoes.put("paginaAtual", paginaAtual);
        // Page size is fixed at 20 items per request.
        opcoes.put("paginaLimite", 20);

        // Coordinates are sent only when a location was saved and reports itself valid.
        if (geo != null && geo.isValid()) {
            opcoes.put("lat", geo.getLatitude());
            opcoes.put("lng", geo.getLongitude());
        }

        // A category id of 0 counts as no category, the same as null.
        if (parametros.getIdCategoria() != null && parametros.getIdCategoria() != 0) {
            opcoes.put("idCategoria", parametros.getIdCategoria());
        }

        if (StringUtils.isNotBlank(parametros.getTermo())) {
            opcoes.put("termo", parametros.getTermo());
        }

        // Cancelling the earlier request lets its callback end in onFailure with isCanceled true,
        // so an old page cannot land in the new list.
        if (busca != null) {
            busca.cancel();
        }
        busca = ClientApi.getAuthCached(mContext).findEmpresaClube(uuid, opcoes);
        busca.enqueue(new Callback<ResultadoPaginavelDTO<VantagemDTO>>() {
            @Override
            public void onResponse(@NonNull Call<ResultadoPaginavelDTO<VantagemDTO>> call, @NonNull Response<ResultadoPaginavelDTO<VantagemDTO>> response) {
                // Handed the list and adapter on every answer that reaches onResponse, before any
                // results are appended.
                AppUtils.removeLoading(getListaRegistro(), getAdapter());

                if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    avisoSair();
                }

                else if (response.isSuccessful()) {
                    final ResultadoPaginavelDTO<VantagemDTO> lista = response.body();

                    if (lista != null) {
                        // When the server reports zero results, the list adapter is swapped for
                        // MensagemNenhumAdapter, and the reference is cleared so getAdapter
                        // rebuilds and reattaches the real adapter on the next search.
                        if (lista.getTotal() == 0) {
                            setAdapter(null);
                            recyclerViewRegistro.setAdapter(new MensagemNenhumAdapter());
                        } else {
                            // Example: with 20 rows already shown and 20 more arriving, qtde is 20
                            // and rows 20 to 39 are announced as inserted.
                            int qtde = getListaRegistro().size();
                            getListaRegistro().addAll(lista.getResultados());
                            getAdapter().notifyItemRangeInserted(qtde, getListaRegistro().size() - qtde);
                        }

                        // When the server sets isMais to false, the scroll listener stops paging.
                        isLastPage = !lista.isMais();
                        isLoading = false;
                    }
                } else {
                    Toast.makeText(mContext, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultadoPaginavelDTO<VantagemDTO>> call, @NonNull Throwable t) {
                // Cancelled calls come from a newer search replacing this one, so they leave the
                // list and the loading row alone.
                if (call.isCanceled()) {
                    return;
                }
                AppUtils.removeLoading(getListaRegistro(), getAdapter());
                Toast.makeText(mContext, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked and the search field would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filtro, menu);

        MenuItem searchItem = menu.findItem(R.id.icone_busca);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);

        ImageView icon = searchView.findViewById(R.id.search_button);
        // Tints the SearchView's collapsed search icon.
        icon.setColorFilter(getResources().getColor(R.color.yellow_light));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Clicks on the search icon are consumed here so the SearchView expands on its own.
        switch (menuItem.getItemId()) {
            case R.id.icone_busca:
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        buscar(s);
        // Returning false lets the SearchView carry out its default submit action after buscar
        // runs.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone never searches; only a submitted query does.
        return false;
    }

}

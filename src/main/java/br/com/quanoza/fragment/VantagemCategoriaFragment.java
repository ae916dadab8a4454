/*
 * Shows the loyalty-club categories for one coverage area in a RecyclerView, fetched from the
 * server and filtered by the session's location and search term. onCreateView reads the session
 * values, loads the city list in the background and starts the category request at the same time.
 * Picking another city swaps the area id, clears the stored search parameters and fetches again.
 * Tapping a category or submitting a search only writes new parameters to the session and posts an
 * EventBus event, leaving the next screen to whoever listens. While a request is pending, a null
 * entry in the list stands for the loading row.
 */
package br.com.quanoza.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.R;
import br.com.quanoza.adapter.CategoriaAdapter;
import br.com.quanoza.adapter.MensagemNenhumAdapter;
import br.com.quanoza.client.ClientApi;
import br.com.quanoza.components.TotelBaseFragment;
import br.com.quanoza.dto.AbrangenciaDTO;
import br.com.quanoza.dto.CategoriaDTO;
import br.com.quanoza.dto.GeoLocalizacaoDTO;
import br.com.quanoza.dto.ParametroBuscaDTO;
import br.com.quanoza.events.FidelidadeCategoriaEvent;
import br.com.quanoza.events.VantagemCategoriaEvent;
import br.com.quanoza.util.AppUtils;
import br.com.quanoza.util.SessaoUtil;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VantagemCategoriaFragment extends TotelBaseFragment implements SearchView.OnQueryTextListener {

    private RecyclerView recyclerViewRegistro;
    private AppCompatButton trocarCidade;
    /**
     * Backing list shared with the adapter, so every change here must be followed by a notify call
     * on the adapter to reach the screen.
     */
    private List<CategoriaDTO> listaRegistro;
    /**
     * Built lazily by getAdapter; set back to null when the screen is recreated or the result is
     * empty, so the next getAdapter builds a fresh one and attaches it.
     */
    private CategoriaAdapter adapter;
    /** The request last made; a new city cancels it, so its answer doesn't reach the new list. */
    private Call<List<CategoriaDTO>> busca;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Filled by carregarCidades; the city dialog's positions map one-to-one onto this list.
     */
    private List<AbrangenciaDTO> listaCidades;
    private ParametroBuscaDTO parametros;
    private GeoLocalizacaoDTO geo;
    /**
     * Coverage-area id sent with the category request and used to preselect the current city in
     * the dialog; it starts as a fixed value until the user picks a city.
     */
    private String uuid;

    public VantagemCategoriaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_vantagem_categoria, container, false);

        //Recria a lista no retorno ou inclusão do fragment
        if (!getListaRegistro().isEmpty()) {

            //Remover todos os itens
            getListaRegistro().clear();
            getAdapter().notifyItemRangeRemoved(0, getListaRegistro().size());
            // The view was just inflated again, so dropping the old adapter makes getAdapter
            // attach a new one to the new RecyclerView.
            setAdapter(null);

        } //END IF

        geo = SessaoUtil.getGeoLocalizacao(mContext);
        // executarBusca calls getTermo on this object without a null check, so it has to be read
        // before that call.
        parametros = SessaoUtil.getParametrosBuscaClube(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        uuid = "c6948b49-6117-4f34-a406-8195d34b5497";

        recyclerViewRegistro = v.findViewById(R.id.lista_opcoes);

        trocarCidade = v.findViewById(R.id.trocar_cidade);
        // Stays hidden unless carregarCidades finds more than one city.
        trocarCidade.setVisibility(View.GONE);
        trocarCidade.setOnClickListener(v1 -> trocarCidade());

        // Asynchronous, so it runs alongside the category request started below and does not hold
        // it up.
        carregarCidades();

        // The layout manager must be in place before executarBusca inserts the loading row.
        initScrollListener();
        executarBusca();

        return v;

    }

    //------------------------ METHOD INIT SCROLL LISTENER
    private void initScrollListener() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerViewRegistro.setLayoutManager(layoutManager);

    }//END METHOD

    private void carregarCidades() {

        // A failed call or an empty answer leaves the button hidden, so the user keeps the
        // starting area.
        ClientApi.getAuthCached(mContext).cidadesAbrangencia().enqueue(new Callback<List<AbrangenciaDTO>>() {
            @Override
            public void onResponse(Call<List<AbrangenciaDTO>> call, Response<List<AbrangenciaDTO>> response) {

                if (response.isSuccessful()) {
                    List<AbrangenciaDTO> body = response.body();
                    if (body != null) {
                        // Clearing first means a repeated load replaces the cities instead of
                        // adding duplicates.
                        getListaCidades().clear();
                        getListaCidades().addAll(body);

                        if (getListaCidades().size() > 1) {
                            trocarCidade.setVisibility(View.VISIBLE);
                        }

                    }//END IF
                }//END IF

            }//END METHOD

            @Override
            public void onFailure(Call<List<AbrangenciaDTO>> call, Throwable t) {
            }
        });

    }//END METHOD

    private void trocarCidade() {

        List<CharSequence> nomes = new ArrayList<>();
        // If no city matches the current uuid, -1 opens the dialog with nothing checked.
        int indexAtu = -1;
        for (int i = 0; i < getListaCidades().size(); i++) {
            AbrangenciaDTO abg = getListaCidades().get(i);
            nomes.add(abg.getNome());

            if (uuid.equals(abg.getUuid())) {
                indexAtu = i;
            }
        }

        // Names keep the list's order, so the clicked position can index listaCidades directly.
        CharSequence[] cidades = nomes.toArray(new CharSequence[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.TotelAlertDialog);
        builder.setTitle(R.string.trocar_cidade);
        builder.setSingleChoiceItems(cidades, indexAtu,
                (dialog, which) -> {

                    alterarAbrangencia(getListaCidades().get(which));

                    dialog.dismiss();

                });
        builder.setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
        });

        builder.show();

    }//END METHOD

    private void alterarAbrangencia(AbrangenciaDTO a) {

        uuid = a.getUuid();
        trocarCidade.setText(a.getNome());

        //limpar todos os parametros
        parametros = new ParametroBuscaDTO();
        // Saved to the session so later reads see an empty filter; with the term now blank, the
        // next request sends no "termo".
        SessaoUtil.setParametrosBuscaClube(mContext, parametros);

        //remover registros e buscar novamente
        getAdapter().notifyItemRangeRemoved(0, getListaRegistro().size());
        getListaRegistro().clear();

        executarBusca();

    }//END METHOD

    public List<AbrangenciaDTO> getListaCidades() {
        if (listaCidades == null) {
            listaCidades = new ArrayList<>();
        }
        return listaCidades;
    }

    public List<CategoriaDTO> getListaRegistro() {
        if (listaRegistro == null) {
            listaRegistro = new ArrayList<>();
        }
        return listaRegistro;
    }

    private CategoriaAdapter getAdapter() {
        if (adapter == null) {

            // The adapter receives the same list instance, so the additions in executarBusca show
            // up through the notify calls.
            adapter = new CategoriaAdapter(mContext, getListaRegistro()) {
                @Override
                protected void abrir(CategoriaDTO c) {

                    // A new parameter object holding only the category id, so any earlier search
                    // term is dropped.
                    ParametroBuscaDTO parametroBusca = new ParametroBuscaDTO();
                    parametroBusca.setIdCategoria(c.getId());
                    SessaoUtil.setParametrosBuscaClube(mContext, parametroBusca);

                    EventBus.getDefault().post(new VantagemCategoriaEvent());
                }
            };

            // Attached only when the adapter is created; later calls just return it.
            recyclerViewRegistro.setAdapter(adapter);
        }

        return adapter;
    }

    public void setAdapter(CategoriaAdapter adapter) {
        this.adapter = adapter;
    }

    private void buscar(String termo) {

        // StringUtils.length counts null as 0, so null, "" or "ab" (length 2) all show the warning
        // and nothing is searched.
        if (StringUtils.length(termo) < 3) {

            Activity a = this.getActivity();
            // Skips the dialog when the fragment has no activity or the activity is closing.
            if (a != null && !a.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.TotelAlertDialog);
                builder.setMessage(String.format("Digite pelo menos %s caracteres para pesquisar.", 3)).setTitle("Aviso").setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                    //ok - OPÇÃO NÃO NECESSITA REALIZAR OPERAÇÃO
                });

                builder.create().show();

            }

        } else {

            AppUtils.hideKeyboard(getActivity());

            Bundle analytic = new Bundle();
            analytic.putString(FirebaseAnalytics.Param.SEARCH_TERM, termo);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, analytic);

            // A new object holds only the term and replaces any stored category choice.
            parametros = new ParametroBuscaDTO();
            parametros.setTermo(termo);

            SessaoUtil.setParametrosBuscaClube(mContext, parametros);

            EventBus.getDefault().post(new FidelidadeCategoriaEvent());

        }

    }//END METHOD

    private void executarBusca() {

        //-- Adiciona um item nulo na lista para exibir a animação de carregamento
        getListaRegistro().add(null);
        // Position of the placeholder just added; on an empty list it is 0.
        int index = getListaRegistro().size() - 1;
        getAdapter().notifyItemInserted(index);
        recyclerViewRegistro.scrollToPosition(index);

        Map<String, Object> filtros = new HashMap<>();
        // Coordinates are sent only when a location exists and reports itself valid.
        if (geo != null && geo.isValid()) {
            filtros.put("lat", geo.getLatitude());
            filtros.put("lng", geo.getLongitude());
        }

        //Se termo de pesquisa não está em branco
        if (StringUtils.isNotBlank(parametros.getTermo())) {
            filtros.put("termo", parametros.getTermo());
        }

        if (busca != null) {
            busca.cancel();
        }
        // Kept in the field so the next call, for example after a city change, can cancel this
        // one.
        busca = ClientApi.getAuthCached(mContext).findEmpresaClubeCategoria(uuid, filtros);
        busca.enqueue(new Callback<List<CategoriaDTO>>() {

            @Override
            public void onFailure(Call<List<CategoriaDTO>> call, Throwable ex) {
                // Retrofit reports a cancelled call through onFailure; returning here keeps the
                // newer request's loading row and avoids a false error toast.
                if (call.isCanceled()) {
                    return;
                }
                // Takes the loading row away before the error toast, so the spinner does not stay
                // on screen.
                AppUtils.removeLoading(getListaRegistro(), getAdapter());
                Toast.makeText(mContext, mContext.getString(R.string.ocorreu_erro), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<List<CategoriaDTO>> call, Response<List<CategoriaDTO>> response) {

                //Sempre que a resposta for recebida o "Loading" é removido da lista
                AppUtils.removeLoading(getListaRegistro(), getAdapter());

                //se a sessao está expirada!
                if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    avisoSair();

                } else if (response.isSuccessful()) {

                    List<CategoriaDTO> listaCategoria = response.body();
                    // Read after the loading row is removed, so it is where new items begin; for
                    // example, an empty list and 4 categories give an insertion at 0 with a count
                    // of 4.
                    int inicio = getListaRegistro().size();

                    //Se a lista não é nula
                    if (listaCategoria != null) {
                        getListaRegistro().addAll(listaCategoria);
                    }

                    //Se a lista está vazia
                    if (getListaRegistro().isEmpty()) {

                        //zera o adapter
                        setAdapter(null);

                        //Define que a nova lista será o card nenhum conteudo e exibe na tela
                        recyclerViewRegistro.setAdapter(new MensagemNenhumAdapter());

                    } else {

                        //Informa o adapter da inserção no final da lista de itens
                        getAdapter().notifyItemRangeInserted(inicio, getListaRegistro().size() - inicio);

                    }

                }//END IF
            }//END METHOD
        });

    }//END METHOD

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the search field appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_filtro, menu);

        MenuItem menuItem = menu.findItem(R.id.icone_busca);

        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));

        // Submitting text goes to onQueryTextSubmit and from there to buscar.
        searchView.setOnQueryTextListener(this);

        ImageView search = searchView.findViewById(R.id.search_button);
        search.setColorFilter(getResources().getColor(R.color.yellow_light));

    }//END METHOD

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.icone_busca) {
            // The search icon's click is consumed here, since its action view handles the typing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        buscar(query);
        // Returning false leaves the SearchView's own submit handling in place after buscar runs.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone starts no search; only a submit does.
        return false;
    }

}//END CLASS

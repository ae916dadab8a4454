/*
 * Builds and runs the app's home screen: a vertical RecyclerView of module buttons grouped into
 * sections, with pull-to-refresh. On view creation it fetches the module catalogue and partner
 * data into the session, then loads the home menu and app parameters. The swipe gesture repeats
 * only the menu and parameter loads. Each menu module becomes a BotaoModuloTO whose click opens a
 * screen, and some clicks first require a login token. The fragment may also ask the Play review
 * API for an in-app review, gated by remote config, a stored AppReviewTO and a minimum day count.
 */
package br.com.quanoza.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.quanoza.R;
import br.com.quanoza.activity.AssociadoDestaqueActivity;
import br.com.quanoza.activity.AssocieActivity;
import br.com.quanoza.activity.ConteudoLivreListaActivity;
import br.com.quanoza.activity.FormularioActivity;
import br.com.quanoza.activity.GesconLoginActivity;
import br.com.quanoza.activity.GuiaEmpresaCategoriaActivity;
import br.com.quanoza.activity.LinkActivity;
import br.com.quanoza.activity.ModuloActivity;
import br.com.quanoza.activity.PesquisaInicioActivity;
import br.com.quanoza.activity.ResidenciaActivity;
import br.com.quanoza.activity.TelefonesUteisActivity;
import br.com.quanoza.activity.TextoLivreActivity;
import br.com.quanoza.activity.VantagemListaActivity;
import br.com.quanoza.activity.campanha.CampanhaDetalhesActivity;
import br.com.quanoza.activity.campanha.CampanhaListaActivity;
import br.com.quanoza.activity.cashback.CashbackActivity;
import br.com.quanoza.activity.conta.ContaLoginActivity;
import br.com.quanoza.activity.empresa.EmpresaDetalhesActivity;
import br.com.quanoza.activity.festival.FestivalDetalhesActivity;
import br.com.quanoza.activity.fidelidade.FidelidadeListaActivity;
import br.com.quanoza.activity.promocao.PromocaoListaActivity;
import br.com.quanoza.activity.revista.RevistaActivity;
import br.com.quanoza.activity.sorteio.SorteioDetalhesActivity;
import br.com.quanoza.activity.sorteio.SorteioListaActivity;
import br.com.quanoza.activity.utils.ConexaoActivity;
import br.com.quanoza.activity.votacao.VotacaoDetalhesActivity;
import br.com.quanoza.activity.votacao.VotacaoListaActivity;
import br.com.quanoza.adapter.MensagemNenhumAdapter;
import br.com.quanoza.adapter.MenuSecaoAdapter;
import br.com.quanoza.adapter.ModuloAdapter;
import br.com.quanoza.client.ClientApi;
import br.com.quanoza.components.TotelBaseFragment;
import br.com.quanoza.dto.ModuloDTO;
import br.com.quanoza.dto.ModuloGrupoDTO;
import br.com.quanoza.dto.ParametroAppDTO;
import br.com.quanoza.dto.ParceiroDTO;
import br.com.quanoza.dto.SeparadorModel;
import br.com.quanoza.enums.SessaoKeys;
import br.com.quanoza.enums.TipoLogAcaoEnum;
import br.com.quanoza.enums.TipoModuloEnum;
import br.com.quanoza.exceptions.NoConnectivityException;
import br.com.quanoza.to.AppReviewTO;
import br.com.quanoza.to.BotaoModuloTO;
import br.com.quanoza.util.AppUtils;
import br.com.quanoza.util.SessaoUtil;

import com.bugsnag.android.Bugsnag;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment behind the home menu; mContext, mFirebaseRemoteConfig and mFirebaseAnalytics come from
 * TotelBaseFragment and are used here as already set.
 */
public class InicioFragment extends TotelBaseFragment {

    /**
     * Hosts first the ModuloAdapter, which carries the loading row, and then either a
     * MenuSecaoAdapter or a MensagemNenhumAdapter once the menu arrives.
     */
    private RecyclerView recyclerViewRegistro;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created lazily by getAdapter(). After a non-empty menu it stays set while the view shows a
     * MenuSecaoAdapter, so a later getAdapter() returns it without attaching it again.
     */
    private ModuloAdapter adapter;
    /**
     * Buttons being built; carregarMenuOrdenado points it at a fresh list for each section, and
     * every criaBotao method appends to whichever list it holds at that moment.
     */
    private List<BotaoModuloTO> listaRegistro;

    /**
     * Keeps the context in mContext, which every later request, intent and dialog here relies on;
     * the fragment lifecycle runs this before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Order matters: the layout manager is set before refresh() first attaches the adapter. The
     * catalogue and partner loads run once per view creation, while refresh() also runs on each
     * swipe. The review check runs last and does not wait for any request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inicio, container, false);
        recyclerViewRegistro = view.findViewById(R.id.lista_opcoes);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // getColor(int) resolves the primary color against the fragment's theme-less resources.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
        initScrollListener();
        defineFuncionalidades();
        carregarConteudoParceiro();

        refresh();

        tentarSolicitarReviewApp();

        return view;
    }

    /**
     * Reloads the menu and the app parameters; called once from onCreateView and again by the
     * swipe listener.
     */
    private void refresh() {
        carregarConteudoMenu();
        carregarParametros();
    }

    /**
     * Despite its name it adds no scroll listener; it only gives the list a vertical
     * LinearLayoutManager.
     */
    private void initScrollListener() {
        LinearLayoutManager layout = new LinearLayoutManager(mContext);
        layout.setOrientation(RecyclerView.VERTICAL);
        recyclerViewRegistro.setLayoutManager(layout);
        recyclerViewRegistro.setHasFixedSize(true);
        // With nested scrolling off, the list does not hand its scroll to a scrolling parent.
        recyclerViewRegistro.setNestedScrollingEnabled(false);
    }

    /**
     * Fetches app parameters and stores them in the session. A failed request or non-success code
     * is ignored, so the stored value stays as it was.
     */
    private void carregarParametros() {
        ClientApi.getCached(mContext).parametros().enqueue(new Callback<ParametroAppDTO>() {
            @Override
            public void onResponse(Call<ParametroAppDTO> call, Response<ParametroAppDTO> response) {
                if (response.isSuccessful()) {
                    ParametroAppDTO parametro = response.body();
                    SessaoUtil.setParametro(mContext, parametro);
                }
            }

            @Override
            public void onFailure(Call<ParametroAppDTO> call, Throwable t) {
            }
        });
    }

    /**
     * Stores partner data in the session only for exactly HTTP 200 with a non-null body; a 204 or
     * other 2xx code is dropped, and failures are silent.
     */
    private void carregarConteudoParceiro() {
        ClientApi.getCached(mContext).parceiro().enqueue(new Callback<ParceiroDTO>() {
            @Override
            public void onResponse(Call<ParceiroDTO> call, Response<ParceiroDTO> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    ParceiroDTO parceiro = response.body();
                    if (parceiro != null) {
                        SessaoUtil.setParceiro(mContext, parceiro);
                    }
                }
            }

            @Override
            public void onFailure(Call<ParceiroDTO> call, Throwable t) {
            }
        });
    }

    /**
     * Shows a loading row, then requests the home menu groups. A success goes to
     * carregarMenuOrdenado, while a failure removes the loading row and either opens the
     * connectivity screen or shows a short toast.
     */
    private void carregarConteudoMenu() {
        // A loaded menu leaves listaRegistro holding its last section's buttons, so the loading
        // row goes in a new list and the shown menu stays until the new one comes. Calling
        // getAdapter() here also creates the ModuloAdapter and attaches it to the view the first
        // time.
        listaRegistro = null;
        getAdapter().notifyItemRangeRemoved(0, getListaRegistro().size());
        getListaRegistro().clear();
        // A null entry is the loading placeholder that AppUtils.removeLoading takes out later.
        getListaRegistro().add(null);

        ClientApi.getAuthCached(mContext).moduloMenuInicio().enqueue(new Callback<List<ModuloGrupoDTO>>() {
            @Override
            public void onResponse(Call<List<ModuloGrupoDTO>> call, Response<List<ModuloGrupoDTO>> response) {
                if (response.isSuccessful()) {
                    List<ModuloGrupoDTO> modulos = response.body();
                    // A null body is treated as an empty menu, which leads to the "nothing here"
                    // adapter rather than a NullPointerException.
                    modulos = modulos == null ? new ArrayList<>() : modulos;
                    carregarMenuOrdenado(modulos);
                } else {
                    AppUtils.removeLoading(getListaRegistro(), getAdapter());
                    Toast.makeText(mContext, mContext.getString(R.string.indisponivel), Toast.LENGTH_SHORT).show();
                }

                // The spinner stops for any response. On a non-success code the shown list is left
                // as it is and carregarMenuOrdenado is not called.
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<List<ModuloGrupoDTO>> call, Throwable t) {
                // Unlike onResponse, failures stop the spinner before deciding how to tell the
                // user.
                AppUtils.removeLoading(getListaRegistro(), getAdapter());
                swipeRefreshLayout.setRefreshing(false);

                // No connectivity and socket timeouts send the user to ConexaoActivity; any other
                // throwable only shows the toast.
                if (t instanceof NoConnectivityException || t instanceof SocketTimeoutException) {
                    Intent it = new Intent(mContext, ConexaoActivity.class);
                    mContext.startActivity(it);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.indisponivel), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Fetches the full module catalogue and saves it twice in the session: as the raw list and as
     * a map from module type to its modules, in server order. Example: modules A (type X), B (no
     * known type), C (type X) give the map {X: [A, C]}, while the saved list still holds A, B and
     * C.
     */
    private void defineFuncionalidades() {
        ClientApi.getCached(mContext).modulos().enqueue(new Callback<List<ModuloDTO>>() {
            @Override
            public void onResponse(Call<List<ModuloDTO>> call, Response<List<ModuloDTO>> response) {
                if (response.isSuccessful()) {
                    List<ModuloDTO> modulos = response.body();
                    if (modulos != null) {
                        Map<TipoModuloEnum, List<ModuloDTO>> listaMap = new HashMap<>();

                        for (ModuloDTO m : modulos) {
                            TipoModuloEnum tipo = TipoModuloEnum.of(m);
                            // Modules whose type TipoModuloEnum.of cannot resolve are left out of
                            // the map only.
                            if(tipo != null){
                                List<ModuloDTO> modulosPorTipo = listaMap.get(tipo);
                                if(modulosPorTipo == null){
                                    modulosPorTipo = new ArrayList<>();
                                }
                                modulosPorTipo.add(m);

                                // Putting the list back is needed only for a new key; for an
                                // existing one it stores the same list again.
                                listaMap.put(tipo, modulosPorTipo);
                            }
                        }

                        SessaoUtil.setFuncionalidadesMap(mContext, listaMap);
                        SessaoUtil.setFuncionalidades(mContext, modulos);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ModuloDTO>> call, Throwable t) {

            }
        });
    }


    /**
     * Turns the menu groups into sections. For each group, listaRegistro is replaced with a new
     * list, every module of a known type is turned into a button appended there, and a
     * SeparadorModel pairs the group with that list. Example: groups G1 (two known modules, one
     * unknown) and G2 (one module) give two sections with 2 and 1 buttons.
     */
    private void carregarMenuOrdenado(List<ModuloGrupoDTO> modulos) {
        // Takes the loading row out of the current list before listaRegistro is replaced below.
        AppUtils.removeLoading(getListaRegistro(), getAdapter());
        List<SeparadorModel> separadores = new ArrayList<>();
        for (ModuloGrupoDTO g : modulos) {
            listaRegistro = new ArrayList<>();
            for (ModuloDTO m : g.getModulos()) {
                TipoModuloEnum tipoModulo = TipoModuloEnum.of(m);
                if (tipoModulo != null) {
                    identificarModulo(tipoModulo, m);
                }
            }
            // getListaRegistro() returns the list made for this group, so each section keeps only
            // its own buttons even if none were added.
            separadores.add(new SeparadorModel(g, getListaRegistro()));
        }

        // No groups at all: the ModuloAdapter reference is dropped so the next refresh creates and
        // attaches a new one, and the list shows the empty-state adapter. A group with zero
        // buttons still counts as a section.
        if(separadores.isEmpty()){
            setAdapter(null);
            recyclerViewRegistro.setAdapter(new MensagemNenhumAdapter());
        }else{

            // Every menu load with at least one group builds a new MenuSecaoAdapter and layout
            // manager and replaces whatever the view held.
            recyclerViewRegistro.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            MenuSecaoAdapter registroAdapter = new MenuSecaoAdapter(separadores, mContext);

            recyclerViewRegistro.setLayoutManager(layoutManager);
            recyclerViewRegistro.setAdapter(registroAdapter);
            // The adapter is brand new and already has all sections, so this notification only
            // signals the last position.
            registroAdapter.notifyItemInserted(separadores.size() - 1);
        }

    }

    /**
     * Maps each known module type to its button builder. Types with no case fall into default and
     * add no button, so they are skipped silently.
     */
    private void identificarModulo(TipoModuloEnum tipoModulo, ModuloDTO m) {
        switch (tipoModulo){
            case ME:
                criaBotaoMenu(m);
                break;
            case CAGE:
                criaBotaoCartaoGescon(m);
                break;
            case LI:
                criaBotaoLinkInterno(m);
                break;
            case AS:
                criaBotaoAssocie(m);
                break;
            case FO:
                criaBotaoFormulario(m);
                break;
            case TU:
                criaBotaoTextoLivre(m);
                break;
            case ED:
                criaBotaoAssociadoDestaque(m);
                break;
            case FG:
                criaBotaoFestival(m);
                break;
            case RV:
                criaBotaoRevista(m);
                break;
            case GE:
                criaBotaoGuiaEmpresa(m);
                break;
            case GR:
                criaBotaoGuiaResidencial(m);
                break;
            case EI:
                criaBotaoEmpresa(m);
                break;
            case LL:
                criaBotaoLink(m);
                break;
            case PE:
                criaBotaoPesquisa(m);
                break;
            case CVC:
                criaBotaoCampanha(m);
                break;
            case CAI:
                criaBotaoCampanhaItem(m);
                break;
            case CVF:
                criaBotaoFidelidade(m);
                break;
            case CVPR:
                criaBotaoPromocao(m);
                break;
            case CVV:
                criaBotaoVantagem(m);
                break;
            case CVS:
                criaBotaoSorteio(m);
                break;
            case SOI:
                criaBotaoSorteioItem(m);
                break;
            case TE:
                criaBotaoTelefonesUteis(m);
                break;
            case CL:
                criaBotaoConteudoLivre(m);
                break;
            case CSH:
                criaBotaoCashback(m);
                break;
            case VO:
                criaBotaoVotacao(m);
                break;
            case VOI:
                criaBotaoVotacaoItem(m);
                break;
            default:
                break;
        }
    }

    /**
     * Each criaBotao method wraps the module in an anonymous BotaoModuloTO whose onClick captures
     * m and opens a screen, then appends it to the current section list. Here the click passes the
     * module id as "id" to the campaign details screen.
     */
    private void criaBotaoCampanhaItem(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                // When no login token exists, continuarSeLogado shows the login dialog and returns
                // false, so the click opens nothing.
                if(continuarSeLogado()){
                    Intent it = new Intent(getActivity(), CampanhaDetalhesActivity.class);
                    it.putExtra("id", m.getId());
                    exibeTela(it);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    /**
     * Opens a generic module screen, passing the module id under "id_modulo" rather than "id".
     */
    private void criaBotaoMenu(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                Intent it = new Intent(getActivity(), ModuloActivity.class);
                it.putExtra("id_modulo", m.getId());
                exibeTela(it);
            }
        };
        getListaRegistro().add(registro);
    }

    /**
     * Opens GesconLoginActivity with the module id under "id_modulo", with no app login check.
     */
    private void criaBotaoCartaoGescon(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                Intent it = new Intent(getActivity(), GesconLoginActivity.class);
                it.putExtra("id_modulo", m.getId());
                exibeTela(it);
            }
        };
        getListaRegistro().add(registro);
    }

    private void criaBotaoLinkInterno(ModuloDTO m) {
        // A blank or null URL produces no button at all, so the section may end up shorter than
        // the module list.
        if (StringUtils.isNotBlank(m.getUrl())) {
            BotaoModuloTO registro = new BotaoModuloTO(m) {
                @Override
                public void onClick() {
                    // The module's interno flag, read at click time, picks the in-app browser over
                    // the external one.
                    if(m.isInterno()) {
                        abrirNavegadorInterno(m.getUrl(), mContext);
                    } else {
                        abrirNavegadorExterno(m.getUrl());
                    }
                }
            };
            getListaRegistro().add(registro);
        }
    }

    /**
     * Opens TelefonesUteisActivity with no extras and no login check.
     */
    private void criaBotaoTelefonesUteis(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                exibeTela(getActivity(), TelefonesUteisActivity.class);
            }
        };
        getListaRegistro().add(registro);
    }


    /**
     * Campaign, cashback, voting, loyalty, promotion, advantage, draw and survey list buttons all
     * open their list screen only after the login check passes.
     */
    private void criaBotaoCampanha(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    exibeTela(getActivity(), CampanhaListaActivity.class);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    private void criaBotaoCashback(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    exibeTela(getActivity(), CashbackActivity.class);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    private void criaBotaoVotacao(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    exibeTela(getActivity(), VotacaoListaActivity.class);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    /**
     * Item variant of voting: like the campaign item, it passes the module id as "id" to the
     * details screen after the login check.
     */
    private void criaBotaoVotacaoItem(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    Intent it = new Intent(getActivity(), VotacaoDetalhesActivity.class);
                    it.putExtra("id", m.getId());
                    exibeTela(it);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    private void criaBotaoFidelidade(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    exibeTela(getActivity(), FidelidadeListaActivity.class);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    private void criaBotaoPromocao(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    exibeTela(getActivity(), PromocaoListaActivity.class);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    private void criaBotaoVantagem(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    exibeTela(getActivity(), VantagemListaActivity.class);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    private void criaBotaoSorteio(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    exibeTela(getActivity(), SorteioListaActivity.class);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    /**
     * Same as the other item buttons, but the intent is built from mContext instead of
     * getActivity().
     */
    private void criaBotaoSorteioItem(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    Intent it = new Intent(mContext, SorteioDetalhesActivity.class);
                    it.putExtra("id", m.getId());
                    exibeTela(it);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    private void criaBotaoPesquisa(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                if(continuarSeLogado()) {
                    exibeTela(getActivity(), PesquisaInicioActivity.class);
                }
            }
        };
        getListaRegistro().add(registro);
    }

    /**
     * Besides the id, the festival screen receives the module name as "nome".
     */
    private void criaBotaoFestival(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                Intent it = new Intent(getActivity(), FestivalDetalhesActivity.class);
                it.putExtra("id", m.getId());
                it.putExtra("nome", m.getNome());
                exibeTela(it);
            }
        };
        getListaRegistro().add(registro);
    }

    /**
     * Opens LinkActivity with the module id under "id_modulo"; unlike criaBotaoLinkInterno, it has
     * no URL check.
     */
    private void criaBotaoLink(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                Intent it = new Intent(getActivity(), LinkActivity.class);
                it.putExtra("id_modulo", m.getId());
                exibeTela(it);
            }
        };
        getListaRegistro().add(registro);
    }


    /**
     * Association, magazine and residential guide buttons open their screens with no extras and no
     * login check.
     */
    private void criaBotaoAssocie(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                exibeTela(getActivity(), AssocieActivity.class);
            }
        };

        getListaRegistro().add(registro);
    }

    private void criaBotaoRevista(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                exibeTela(getActivity(), RevistaActivity.class);
            }
        };

        getListaRegistro().add(registro);
    }

    /**
     * Passes the module's usaGps flag as "usar_gps" together with the module id.
     */
    private void criaBotaoConteudoLivre(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                Intent it = new Intent(getActivity(), ConteudoLivreListaActivity.class);
                it.putExtra("id_modulo", m.getId());
                it.putExtra("usar_gps", m.isUsaGps());
                exibeTela(it);
            }
        };

        getListaRegistro().add(registro);
    }

    /**
     * Opens AssociadoDestaqueActivity with the module id under "id_modulo".
     */
    private void criaBotaoAssociadoDestaque(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                Intent it = new Intent(getActivity(), AssociadoDestaqueActivity.class);
                it.putExtra("id_modulo", m.getId());
                exibeTela(it);
            }
        };

        getListaRegistro().add(registro);
    }

    private void criaBotaoGuiaResidencial(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                exibeTela(getActivity(), ResidenciaActivity.class);
            }
        };

        getListaRegistro().add(registro);
    }

    /**
     * Records a TipoLogAcaoEnum.ME action in the session before opening the company details.
     */
    private void criaBotaoEmpresa(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                SessaoUtil.setLogAcao(mContext, TipoLogAcaoEnum.ME);
                Intent it = new Intent(mContext, EmpresaDetalhesActivity.class);
                it.putExtra("id", m.getId());
                exibeTela(it);
            }
        };

        getListaRegistro().add(registro);
    }

    /**
     * Clears any saved search parameters and sets the static GuiaEmpresaCategoriaActivity.idGuia
     * before starting it. The id is also sent as an extra, so the screen has it both ways.
     */
    private void criaBotaoGuiaEmpresa(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                SessaoUtil.setParametrosBusca(mContext, null);
                GuiaEmpresaCategoriaActivity.idGuia = m.getId();
                Intent it = new Intent(mContext, GuiaEmpresaCategoriaActivity.class);
                it.putExtra("id", m.getId());
                exibeTela(it);
            }
        };
        getListaRegistro().add(registro);
    }

    /**
     * Form and free-text buttons pass only the module id as "id", with no login check.
     */
    private void criaBotaoFormulario(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                Intent it = new Intent(getActivity(), FormularioActivity.class);
                it.putExtra("id", m.getId());
                exibeTela(it);
            }
        };
        getListaRegistro().add(registro);
    }


    private void criaBotaoTextoLivre(ModuloDTO m) {
        BotaoModuloTO registro = new BotaoModuloTO(m) {
            @Override
            public void onClick() {
                Intent it = new Intent(getActivity(), TextoLivreActivity.class);
                it.putExtra("id", m.getId());
                exibeTela(it);
            }
        };
        getListaRegistro().add(registro);
    }

    /**
     * Decides whether to ask for a review. It needs API 21 or higher, the "review_habilitado" flag
     * on, no earlier completed request, and enough whole days since the last request, or since
     * install when none was stored. Example: minimum 3 is raised to 7; with no earlier request and
     * an APK modified 10 days ago, 10 ≥ 7, so the request goes ahead.
     */
    private void tentarSolicitarReviewApp(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return;
        }

        if(mFirebaseRemoteConfig.getBoolean("review_habilitado")){
            // A missing stored object is replaced by a fresh AppReviewTO, so the first check falls
            // back to the install time.
            AppReviewTO appReview = SessaoUtil.getObjetoJson(mContext, SessaoKeys.APP_REVIEW, AppReviewTO.class);
            if(appReview == null){
                appReview = new AppReviewTO();
            }

            if(appReview.isAvaliado()){
                return;
            }

            DateTime installTime = new DateTime();

            // the APK file's modification time stands in for the install date
            try {
                // Looks up a fixed package name. If the lookup fails, the exception goes to
                // Bugsnag and installTime stays at now, which gives 0 days and skips the prompt
                // this time.
                String sourceDir = mContext.getPackageManager().getApplicationInfo("br.com.quanoza.associacao.sp.itatiba", 0).sourceDir;
                long time = new File(sourceDir).lastModified();
                installTime = new DateTime(time);
            } catch (Exception e) {
                Bugsnag.notify(e);
            }

            // Days.daysBetween counts whole days only, so 6 days and 23 hours count as 6. A stored
            // last-request time above 0 takes priority over the install time.
            int diasParaInstalacao = Days.daysBetween(appReview.getUltimaPergunta() > 0 ? new DateTime(appReview.getUltimaPergunta()) : installTime, new DateTime()).getDays();

            long diasConfig = mFirebaseRemoteConfig.getLong("review_dias_minimo");

            // The remote minimum is floored at 7 days, so a config of 0 or a negative value still
            // waits a week.
            if(diasConfig < 7) {
                diasConfig = 7;
            }

            if(diasParaInstalacao < diasConfig){
                return;
            }


            exibeTelaReview(appReview);
        }
    }

    /**
     * Saves the request time first, so a later check counts from now even if the flow never
     * completes. It then requests a ReviewInfo.
     */
    private void exibeTelaReview(AppReviewTO appReview) {
        appReview.setUltimaPergunta(new Date().getTime());
        SessaoUtil.setObjetoJson(mContext, SessaoKeys.APP_REVIEW, appReview);

        ReviewManager reviewManager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> managerInfoTask = reviewManager.requestReviewFlow();
        managerInfoTask.addOnCompleteListener(task -> {
            // The completion listener runs on success and on failure alike, marking the review
            // done in both cases, so tentarSolicitarReviewApp returns early from then on.
            appReview.setAvaliado(true);
            SessaoUtil.setObjetoJson(mContext, SessaoKeys.APP_REVIEW, appReview);
            Bundle eventData = new Bundle();
            // The outcome is logged as a boolean param on Firebase's APP_OPEN event.
            eventData.putBoolean("review_made", task.isSuccessful());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, eventData);
        });
    }

    /**
     * Returns true only when a non-blank account token is stored. Otherwise it shows a
     * non-cancelable dialog and returns false at once, without waiting for the user. The cast
     * requires mContext to be an Activity, or a ClassCastException is thrown.
     */
    private boolean continuarSeLogado() {
        boolean sucesso = StringUtils.isNotBlank(SessaoUtil.getContaTokenAuth(mContext));
        if(!sucesso) {
            // No dialog is built while the host activity is finishing; the method still returns
            // false.
            if(!((Activity)mContext).isFinishing()){

                new AlertDialog.Builder(mContext, R.style.TotelAlertDialog)
                        .setTitle(getText(R.string.aviso))
                        .setMessage(getText(R.string.necessario_conta_login))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            // OK opens the account login screen; the original click is not
                            // repeated after logging in.
                            if (dialog != null) {
                                abrirLogin();
                            }
                        })
                        .show();
            }
        }

        return sucesso;
    }

    private void abrirLogin(){
        exibeTela(mContext, ContaLoginActivity.class);
    }

    /**
     * Lazily creates the list, so callers never see null even right after carregarConteudoMenu
     * resets the field.
     */
    public List<BotaoModuloTO> getListaRegistro() {
        if (listaRegistro == null) {
            listaRegistro = new ArrayList<>();
        }
        return listaRegistro;
    }

    /**
     * On first use it creates the adapter over the current list and attaches it to the
     * RecyclerView. Later calls return the same instance without attaching it again.
     */
    public ModuloAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ModuloAdapter(mContext, getListaRegistro());
            recyclerViewRegistro.setAdapter(adapter);
        }
        return adapter;
    }

    /**
     * Passing null makes the next getAdapter() build and attach a new ModuloAdapter.
     */
    public void setAdapter(ModuloAdapter adapter) {
        this.adapter = adapter;
    }

}

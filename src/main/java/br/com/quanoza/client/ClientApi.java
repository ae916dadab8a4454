/*
 * Builds Retrofit clients for the app's server on top of one shared OkHttpClient. The four getters
 * call criar with different pairs of flags: cached adds a shared on-disk cache, and auth adds the
 * stored account token. Every request first checks for an active network and throws
 * NoConnectivityException when there is none. Answers reach their callbacks on the main thread.
 */
package br.com.quanoza.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import br.com.quanoza.R;
import br.com.quanoza.dto.AbrangenciaDTO;
import br.com.quanoza.dto.CategoriaDTO;
import br.com.quanoza.dto.EmpresaDTO;
import br.com.quanoza.dto.EmpresaResumidoVO;
import br.com.quanoza.dto.ModuloDTO;
import br.com.quanoza.dto.ModuloGrupoDTO;
import br.com.quanoza.dto.ParametroAppDTO;
import br.com.quanoza.dto.ParceiroDTO;
import br.com.quanoza.dto.ResultadoPaginavelDTO;
import br.com.quanoza.dto.SorteioPrivadoDTO;
import br.com.quanoza.dto.VantagemDTO;
import br.com.quanoza.exceptions.NoConnectivityException;
import br.com.quanoza.rb.VantagemUsoRB;
import br.com.quanoza.util.SessaoUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The app's server, at the address of R.string.api_url. The cached clients keep answers in an
 * OkHttp cache; the auth clients send the stored account token.
 */
public final class ClientApi {

    /**
     * Retrofit requires the base URL to end with a slash. These paths have no leading slash, so
     * they are appended to the base URL's path.
     */
    public interface Servicos {
        @GET("parceiro")
        Call<ParceiroDTO> parceiro();

        @GET("parametros")
        Call<ParametroAppDTO> parametros();

        @GET("modulos")
        Call<List<ModuloDTO>> modulos();

        @GET("modulos/inicio")
        Call<List<ModuloGrupoDTO>> moduloMenuInicio();

        @GET("{uuid}/empresas/{id}")
        Call<EmpresaDTO> findEmpresaDetalhes(@Path("uuid") String uuid, @Path("id") long id, @QueryMap Map<String, Object> params);

        @POST("{uuid}/empresas/{id}/log/{acao}")
        Call<Void> empresaLog(@Path("uuid") String uuid, @Path("acao") String acao, @Path("id") long id);

        @GET("{uuid}/empresas")
        Call<ResultadoPaginavelDTO<EmpresaResumidoVO>> findCategoriaEmpresaTermo(@Path("uuid") String uuid, @QueryMap Map<String, Object> params);

        @GET("votacoes/{id}/cupons")
        Call<ResultadoPaginavelDTO<SorteioPrivadoDTO>> votacaoCupons(@Path("id") Long idVotacao, @QueryMap Map<String, Object> params);

        @GET("clube/cidades")
        Call<List<AbrangenciaDTO>> cidadesAbrangencia();

        @GET("clube/{uuid}/categorias")
        Call<List<CategoriaDTO>> findEmpresaClubeCategoria(@Path("uuid") String uuid, @QueryMap Map<String, Object> params);

        @GET("clube/{uuid}/vantagens")
        Call<ResultadoPaginavelDTO<VantagemDTO>> findEmpresaClube(@Path("uuid") String uuid, @QueryMap Map<String, Object> params);

        @POST("clube/vantagens/{id}/uso")
        Call<ResponseBody> vantagemUsar(@Path("id") Long id, @Body VantagemUsoRB rb);
    }

    /**
     * Base for every client that is built. newBuilder shares its connection pool and dispatcher,
     * so building a client on each getter call stays cheap.
     */
    private static final OkHttpClient CLIENTE = new OkHttpClient();
    /**
     * One Cache object for the whole process, replaced only when the cache folder changes. OkHttp
     * expects one Cache instance per directory.
     */
    private static Cache cache;

    private ClientApi() {
    }

    public static Servicos get(Context context) {
        return criar(context, false, false);
    }

    public static Servicos getCached(Context context) {
        return criar(context, true, false);
    }

    public static Servicos getAuth(Context context) {
        return criar(context, false, true);
    }

    public static Servicos getAuthCached(Context context) {
        return criar(context, true, true);
    }

    private static Servicos criar(Context context, boolean cached, boolean auth) {
        // The application context keeps the interceptor and the cache from holding on to the
        // calling activity.
        final Context app = context.getApplicationContext();
        OkHttpClient.Builder builder = CLIENTE.newBuilder().addInterceptor(chain -> {
            // Checked before every request, including cached ones, so with no active network the
            // call fails at once.
            if (!conectado(app)) {
                throw new NoConnectivityException();
            }
            Request request = chain.request();
            // The token is read on each request, so a login or logout also affects clients built
            // earlier. With no token, or with auth off, the request goes out unchanged.
            String token = auth ? SessaoUtil.getContaTokenAuth(app) : null;
            if (token != null) {
                request = request.newBuilder().header("Authorization", token).build();
            }
            return chain.proceed(request);
        });
        if (cached) {
            builder.cache(cache(app));
        }

        // Answers are handled on the main thread, as Retrofit does on a device.
        Handler principal = new Handler(Looper.getMainLooper());
        // No Servicos is cached: every getter call builds a new Retrofit instance and a new OkHttp
        // client.
        return new Retrofit.Builder()
                .baseUrl(app.getString(R.string.api_url))
                .client(builder.build())
                .callbackExecutor(principal::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Servicos.class);
    }

    /**
     * synchronized, so two threads can't create two Cache objects for the same folder. The size
     * limit is 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static synchronized Cache cache(Context app) {
        File pasta = new File(app.getCacheDir(), "http");
        if (cache == null || !cache.directory().equals(pasta)) {
            cache = new Cache(pasta, 10L * 1024 * 1024);
        }
        return cache;
    }

    private static boolean conectado(Context app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        return rede != null && rede.isConnected();
    }
}

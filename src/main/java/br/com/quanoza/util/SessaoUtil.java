/*
 * Persists app state across launches in a private SharedPreferences file named "sessao". Every
 * typed getter and setter goes through getObjetoJson and setObjetoJson, which convert with one
 * shared Gson. Each read builds a new object from the stored JSON, so changing a returned object
 * stores nothing until it is passed to the matching setter. Writes use apply: a read right after
 * already sees the new value, while the disk write finishes in the background.
 */
package br.com.quanoza.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.quanoza.dto.GeoLocalizacaoDTO;
import br.com.quanoza.dto.ModuloDTO;
import br.com.quanoza.dto.ParametroAppDTO;
import br.com.quanoza.dto.ParametroBuscaDTO;
import br.com.quanoza.dto.ParceiroDTO;
import br.com.quanoza.enums.SessaoKeys;
import br.com.quanoza.enums.TipoLogAcaoEnum;
import br.com.quanoza.enums.TipoModuloEnum;
import br.com.quanoza.to.ContaLoginTO;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * The session kept between launches: each value is stored as JSON under its SessaoKeys name.
 */
public final class SessaoUtil {

    /**
     * A single Gson instance is reused for every read and write.
     */
    private static final Gson GSON = new Gson();

    private SessaoUtil() {
    }

    private static SharedPreferences preferencias(Context context) {
        return context.getSharedPreferences("sessao", Context.MODE_PRIVATE);
    }

    public static <T> T getObjetoJson(Context context, SessaoKeys chave, Class<T> classe) {
        // A missing key gives null without calling Gson; a String such as a token is stored as a
        // quoted JSON string and read back the same way.
        String json = preferencias(context).getString(chave.name(), null);
        return json == null ? null : GSON.fromJson(json, classe);
    }

    /**
     * A null value removes the key.
     */
    public static void setObjetoJson(Context context, SessaoKeys chave, Object valor) {
        preferencias(context).edit().putString(chave.name(), valor == null ? null : GSON.toJson(valor)).apply();
    }

    public static ParceiroDTO getParceiro(Context context) {
        return getObjetoJson(context, SessaoKeys.PARCEIRO, ParceiroDTO.class);
    }

    public static void setParceiro(Context context, ParceiroDTO parceiro) {
        setObjetoJson(context, SessaoKeys.PARCEIRO, parceiro);
    }

    public static void setParametro(Context context, ParametroAppDTO parametro) {
        setObjetoJson(context, SessaoKeys.PARAMETRO, parametro);
    }

    public static void setFuncionalidades(Context context, List<ModuloDTO> modulos) {
        setObjetoJson(context, SessaoKeys.FUNCIONALIDADES, modulos);
    }

    public static void setFuncionalidadesMap(Context context, Map<TipoModuloEnum, List<ModuloDTO>> modulos) {
        setObjetoJson(context, SessaoKeys.FUNCIONALIDADES_MAP, modulos);
    }

    public static void setTokenFirebase(Context context, String token) {
        setObjetoJson(context, SessaoKeys.TOKEN_FIREBASE, token);
    }

    public static String getContaTokenAuth(Context context) {
        return getObjetoJson(context, SessaoKeys.CONTA_TOKEN_AUTH, String.class);
    }

    public static void setContaTokenAuth(Context context, String token) {
        setObjetoJson(context, SessaoKeys.CONTA_TOKEN_AUTH, token);
    }

    public static ContaLoginTO getClubeLogin(Context context) {
        return getObjetoJson(context, SessaoKeys.CLUBE_LOGIN, ContaLoginTO.class);
    }

    public static GeoLocalizacaoDTO getGeoLocalizacao(Context context) {
        return getObjetoJson(context, SessaoKeys.GEO_LOCALIZACAO, GeoLocalizacaoDTO.class);
    }

    /**
     * Stored as the enum constant's name, for example GC, so renaming a constant means older
     * stored values no longer match it.
     */
    public static TipoLogAcaoEnum getLogAcao(Context context) {
        return getObjetoJson(context, SessaoKeys.LOG_ACAO, TipoLogAcaoEnum.class);
    }

    public static void setLogAcao(Context context, TipoLogAcaoEnum acao) {
        setObjetoJson(context, SessaoKeys.LOG_ACAO, acao);
    }

    /**
     * Never null: fresh parameters when none are stored.
     */
    private static ParametroBuscaDTO getParametros(Context context, SessaoKeys chave) {
        // The fresh object is not stored, so a caller's changes persist only after
        // setParametrosBusca or setParametrosBuscaClube.
        ParametroBuscaDTO parametros = getObjetoJson(context, chave, ParametroBuscaDTO.class);
        return parametros == null ? new ParametroBuscaDTO() : parametros;
    }

    public static ParametroBuscaDTO getParametrosBusca(Context context) {
        return getParametros(context, SessaoKeys.PARAMETROS_BUSCA);
    }

    /**
     * Passing null clears the guide search, so the next getParametrosBusca returns fresh filters.
     */
    public static void setParametrosBusca(Context context, ParametroBuscaDTO parametros) {
        setObjetoJson(context, SessaoKeys.PARAMETROS_BUSCA, parametros);
    }

    /**
     * Guide and club searches use separate keys, so setting one leaves the other's filters intact.
     */
    public static ParametroBuscaDTO getParametrosBuscaClube(Context context) {
        return getParametros(context, SessaoKeys.PARAMETROS_BUSCA_CLUBE);
    }

    public static void setParametrosBuscaClube(Context context, ParametroBuscaDTO parametros) {
        setObjetoJson(context, SessaoKeys.PARAMETROS_BUSCA_CLUBE, parametros);
    }
}

/*
 * Stand-in for the app's backend API, which can't be had here: the routes that ClientApi declares,
 * served from dados.json (stubs/api) on the JDK's HTTP server. Lists are filtered and paged here;
 * the club and voting calls check the Authorization token against the accounts of the data; the
 * benefit uses and the company log calls are recorded in memory.
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=stub.ServidorApi -Dexec.classpathScope=test
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class ServidorApi {

    /** The id of ErroActions.CADASTRO_INCOMPLETO in the app. */
    static final int CADASTRO_INCOMPLETO = 1;

    private final HttpServer servidor;
    /** What the server serves; a test may change it while it runs. */
    public final JsonObject dados;

    /** Each company log call, as "action:company id". */
    public final List<String> logs = new CopyOnWriteArrayList<>();
    /** Each benefit use, as "benefit id:token:amount". */
    public final List<String> usos = new CopyOnWriteArrayList<>();

    public ServidorApi(int porta) throws IOException {
        try (Reader leitor = new InputStreamReader(ServidorApi.class.getResourceAsStream("/dados.json"), StandardCharsets.UTF_8)) {
            dados = JsonParser.parseReader(leitor).getAsJsonObject();
        }
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public void parar() {
        servidor.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new ServidorApi(porta);
        System.out.println("API stand-in on http://localhost:" + porta + "/");
    }

    private void atender(HttpExchange troca) throws IOException {
        String[] p = troca.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> q = parametros(troca.getRequestURI().getRawQuery());
        JsonObject conta = conta(troca.getRequestHeaders().getFirst("Authorization"));
        try {
            if (p.length == 1 && List.of("parceiro", "parametros", "modulos").contains(p[0])) {
                responder(troca, 200, dados.get(p[0]));
            } else if (p.length == 2 && p[0].equals("modulos") && p[1].equals("inicio")) {
                responder(troca, 200, menu());
            } else if (p.length == 3 && p[0].equals("votacoes") && p[2].equals("cupons")) {
                if (conta == null) {
                    responder(troca, 403, null);
                    return;
                }
                String token = conta.get("token").getAsString();
                responder(troca, 200, pagina(filtrar("cupons", c -> igual(c, "idVotacao", p[1]) && igual(c, "token", token)), q));
            } else if (p[0].equals("clube")) {
                clube(troca, p, q, conta);
            } else if (p.length == 2 && p[1].equals("empresas")) {
                responder(troca, 200, pagina(empresas(p[0], q), q));
            } else if (p.length == 3 && p[1].equals("empresas")) {
                JsonArray empresa = filtrar("empresas", e -> igual(e, "uuid", p[0]) && igual(e, "id", p[2]));
                responder(troca, empresa.size() == 0 ? 404 : 200, empresa.size() == 0 ? null : empresa.get(0));
            } else if (p.length == 5 && p[1].equals("empresas") && p[3].equals("log") && troca.getRequestMethod().equals("POST")) {
                logs.add(p[4] + ":" + p[2]);
                responder(troca, 204, null);
            } else {
                responder(troca, 404, null);
            }
        } catch (RuntimeException e) {
            responder(troca, 400, mensagem(0, "Ops!", String.valueOf(e.getMessage())));
        }
    }

    private void clube(HttpExchange troca, String[] p, Map<String, String> q, JsonObject conta) throws IOException {
        if (conta == null) {
            responder(troca, 403, null);
        } else if (p.length == 2 && p[1].equals("cidades")) {
            responder(troca, 200, dados.get("cidades"));
        } else if (p.length == 3 && p[2].equals("categorias")) {
            responder(troca, 200, filtrar("categorias", c -> igual(c, "uuid", p[1]) && (q.get("termo") == null
                    || filtrar("vantagens", v -> igual(v, "uuid", p[1]) && igual(v, "idCategoria", c.get("id").getAsString())
                    && contem(v, q.get("termo"))).size() > 0)));
        } else if (p.length == 3 && p[2].equals("vantagens")) {
            responder(troca, 200, pagina(filtrar("vantagens", v -> igual(v, "uuid", p[1])
                    && (q.get("idCategoria") == null || igual(v, "idCategoria", q.get("idCategoria")))
                    && contem(v, q.get("termo"))), q));
        } else if (p.length == 4 && p[3].equals("uso") && troca.getRequestMethod().equals("POST")) {
            usar(troca, p[2], conta);
        } else {
            responder(troca, 404, null);
        }
    }

    private void usar(HttpExchange troca, String id, JsonObject conta) throws IOException {
        JsonArray vantagem = filtrar("vantagens", v -> igual(v, "id", id));
        JsonElement valor;
        try (Reader leitor = new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement corpo = JsonParser.parseReader(leitor);
            valor = corpo.isJsonObject() ? corpo.getAsJsonObject().get("valor") : null;
        }
        if (vantagem.size() == 0) {
            responder(troca, 404, mensagem(0, "Ops!", "Vantagem não encontrada."));
        } else if (!conta.get("cadastroCompleto").getAsBoolean()) {
            responder(troca, 422, mensagem(CADASTRO_INCOMPLETO, "Cadastro incompleto", "Complete o seu cadastro para usar as vantagens do clube."));
        } else if (vantagem.get(0).getAsJsonObject().get("pedirValorDesconto").getAsBoolean()
                && (valor == null || valor.isJsonNull() || valor.getAsBigDecimal().compareTo(BigDecimal.ZERO) <= 0)) {
            responder(troca, 400, mensagem(0, "Valor inválido", "Informe o valor da compra."));
        } else {
            usos.add(id + ":" + conta.get("token").getAsString() + ":" + (valor == null || valor.isJsonNull() ? "" : valor.getAsBigDecimal().toPlainString()));
            responder(troca, 200, new JsonObject());
        }
    }

    private JsonArray menu() {
        JsonArray grupos = new JsonArray();
        for (JsonElement g : dados.getAsJsonArray("menu")) {
            JsonObject grupo = g.getAsJsonObject().deepCopy();
            JsonArray ids = grupo.getAsJsonArray("modulos");
            grupo.add("modulos", filtrar("modulos", m -> ids.contains(m.get("id"))));
            grupos.add(grupo);
        }
        return grupos;
    }

    private JsonArray empresas(String uuid, Map<String, String> q) {
        JsonArray resumidas = new JsonArray();
        for (JsonElement e : filtrar("empresas", e -> igual(e, "uuid", uuid) && contem(e, q.get("termo"))
                && (q.get("idGuia") == null || igual(e, "idGuia", q.get("idGuia")))
                && (q.get("idCategoria") == null || igual(e, "idCategoria", q.get("idCategoria")))
                && (q.get("idFormaPagamento") == null || tem(e.getAsJsonArray("cartoes"), q.get("idFormaPagamento")))
                && (q.get("idConteudoLivre") == null || tem(e.getAsJsonArray("idsConteudoLivre"), q.get("idConteudoLivre"))))) {
            JsonObject resumida = new JsonObject();
            resumida.add("id", e.getAsJsonObject().get("id"));
            resumida.add("nome", e.getAsJsonObject().get("nome"));
            resumidas.add(resumida);
        }
        return resumidas;
    }

    private JsonObject conta(String token) {
        JsonArray contas = filtrar("contas", c -> token != null && igual(c, "token", token));
        return contas.size() == 0 ? null : contas.get(0).getAsJsonObject();
    }

    private JsonArray filtrar(String lista, Predicate<JsonObject> filtro) {
        JsonArray resultado = new JsonArray();
        for (JsonElement item : dados.getAsJsonArray(lista)) {
            if (filtro.test(item.getAsJsonObject())) {
                resultado.add(item);
            }
        }
        return resultado;
    }

    /** A page of a list: paginaAtual counts from 0. */
    private static JsonObject pagina(JsonArray lista, Map<String, String> q) {
        int atual = Integer.parseInt(q.getOrDefault("paginaAtual", "0"));
        int limite = Integer.parseInt(q.getOrDefault("paginaLimite", "20"));
        JsonArray resultados = new JsonArray();
        for (int i = atual * limite; i < Math.min(lista.size(), (atual + 1) * limite); i++) {
            resultados.add(lista.get(i));
        }
        JsonObject pagina = new JsonObject();
        pagina.addProperty("total", lista.size());
        pagina.addProperty("mais", (atual + 1) * limite < lista.size());
        pagina.add("resultados", resultados);
        return pagina;
    }

    private static boolean igual(JsonObject item, String campo, String valor) {
        return item.has(campo) && item.get(campo).getAsString().equals(valor);
    }

    /** Whether the item's name holds the term, case aside; no term holds always. */
    private static boolean contem(JsonObject item, String termo) {
        return termo == null || item.get("nome").getAsString().toLowerCase().contains(termo.toLowerCase());
    }

    /** Whether a list holds the id, as a number or as the id of an object. */
    private static boolean tem(JsonArray lista, String id) {
        if (lista != null) {
            for (JsonElement e : lista) {
                JsonElement valor = e.isJsonObject() ? e.getAsJsonObject().get("id") : e;
                if (valor.getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject mensagem(int id, String titulo, String texto) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", id);
        msg.addProperty("title", titulo);
        msg.addProperty("text", texto);
        return msg;
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] kv = par.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void responder(HttpExchange troca, int codigo, JsonElement corpo) throws IOException {
        byte[] bytes = corpo == null ? new byte[0] : new Gson().toJson(corpo).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, codigo == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}

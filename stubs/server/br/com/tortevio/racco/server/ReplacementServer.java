// Stand-in for the shop backend, ViaCEP and the navigation log: one loopback HTTP server (okhttp
// mockwebserver) that keeps its data in memory, loaded from a seed file (stubs/server/seed.json).
package br.com.tortevio.racco.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.MACVerifier;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okio.Buffer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer extends Dispatcher {
    /**
     * The seed, changed in place. Lists: usuarios, enderecos, marcas, categorias, linhas, produtos,
     * promocoes, bancos, revendedores, cupons, ceps, pedidos, propostas, conta (dealer ledger),
     * dispositivos, navegacao (navigation logs), emails (new passwords sent); maps tokens
     * (token -> user id) and facebook (access token -> user id); aplicativo, chavePedido,
     * cartoesRecusados. Orders keep the client in idCliente, users their brands in marcas and their
     * password in senha, which the profile hands back as the app compares it.
     */
    public final JsonObject data;
    /** Each request but images' as method, path and body, in the order they came in. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded profile photos by user id. */
    public final Map<Long, byte[]> photos = new HashMap<>();
    private static final long DAY = 86400000L;
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");
    private static final List<String> CANCELLABLE = Arrays.asList("ABERTO", "AGUARDANDO_RETORNO_REPRESENTANTE",
            "AGUARDANDO_RETORNO_CLIENTE", "AGUARDANDO_ENTREGA", "EM_ANALISE");
    private static final String[] PROFILE = {"email", "nome", "celular", "cpf", "banco", "id_banco", "agencia", "conta",
            "operacao", "titularConta", "nomeTitular", "cpfTitular", "codigoRacco"};
    private static final String[] ORDER = {"idEndereco", "dataPrazoEntregaMin", "dataPrazoEntrega", "obs", "cpf", "cupom",
            "bandeiraCard", "entregaFrete", "tipoFrete", "dsTransp", "dsMetodo", "cdTransp", "cdMetodo", "prazo", "idRepresentante"};
    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    private String url;
    private long seq = 10000;
    private byte[] png;

    private ReplacementServer(JsonObject seed) {
        data = seed;
    }

    public static ReplacementServer start(int port, File seed) {
        try {
            ReplacementServer s = new ReplacementServer(new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), UTF_8)).getAsJsonObject());
            synchronized (s) {
                LOG.setLevel(Level.WARNING);
                s.server.setDispatcher(s);
                s.server.start(InetAddress.getByName("127.0.0.1"), port);
                s.url = "http://127.0.0.1:" + s.server.getPort();
                s.load();
            }
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println("Replacement server at " + start(Integer.parseInt(args[0]), new File(args[1])).url());
    }

    public String url() {
        return url;
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load() throws IOException {
        absolute(data);
        for (JsonObject p : objs(a("produtos"))) {
            if (!p.has("ativo")) p.addProperty("ativo", true);
            if (d(p, "valorAnterior") > d(p, "valor")) p.addProperty("desconto", r2(100 * (1 - d(p, "valor") / d(p, "valorAnterior"))));
        }
        for (JsonObject e : objs(a("propostas"))) window(e, "dataEntregaMin", "dataEntrega");
        JsonArray seeded = a("pedidos");
        data.add("pedidos", new JsonArray());
        for (JsonObject so : objs(seeded)) {
            window(so, "dataPrazoEntregaMin", "dataPrazoEntrega");
            JsonObject o = newOrder(find("usuarios", "id", l(so, "idCliente")), so, l(so, "id"));
            for (String k : new String[]{"status", "pin", "tipoRecebimento", "codigoRastreio"}) if (so.has(k)) o.add(k, so.get(k));
            a("pedidos").add(o);
            if ("FECHADO".equals(s(o, "status"))) deliver(o, l(o, "dataPrazoEntrega"));
            if ("CANCELADO".equals(s(o, "status"))) cancel(o);
        }
        BufferedImage i = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 256; x++) i.setRGB(x % 16, x / 16, 0xC8A2C8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(i, "png", out);
        png = out.toByteArray();
    }

    /** Image paths of the seed ("caminho..." starting with "/") become URLs of this server. */
    private void absolute(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) absolute(x);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (x.getKey().startsWith("caminho") && x.getValue().isJsonPrimitive() && x.getValue().getAsString().startsWith("/")) x.setValue(new JsonPrimitive(url + x.getValue().getAsString()));
            else absolute(x.getValue());
        }
    }

    /** "dia" (days from today) and "horas" [from, to] of a seed entry become epoch milliseconds. */
    private static void window(JsonObject o, String from, String to) {
        if (!o.has("dia")) return;
        LocalDate day = LocalDate.now(ZONE).plusDays(l(o, "dia"));
        JsonArray h = o.has("horas") ? o.getAsJsonArray("horas") : null;
        o.addProperty(from, day.atTime(h == null ? 9 : h.get(0).getAsInt(), 0).atZone(ZONE).toInstant().toEpochMilli());
        o.addProperty(to, day.atTime(h == null ? 18 : h.get(1).getAsInt(), 0).atZone(ZONE).toInstant().toEpochMilli());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest r) {
        String path = r.getPath().replaceAll("\\?.*", "");
        try {
            if (path.endsWith(".png")) {
                Matcher m = Pattern.compile("/usuario/foto/(\\d+)/").matcher(path);
                byte[] b = m.lookingAt() ? photos.get(Long.parseLong(m.group(1))) : null;
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(b == null ? png : b));
            }
            byte[] raw = r.getBody().readByteArray();
            asked.add(r.getMethod() + " " + path + " " + new String(raw, UTF_8));
            String type = r.getHeader("Content-Type");
            JsonElement b = type != null && type.startsWith("application/json") ? new JsonParser().parse(new String(raw, UTF_8)) : null;
            List<Long> n = new ArrayList<>();
            Matcher m = Pattern.compile("/(-?\\d+)(?=/|$)").matcher(path);
            while (m.find()) n.add(Long.parseLong(m.group(1)));
            JsonElement res = handle(r, r.getMethod() + " " + path.replaceAll("/-?\\d+(?=/|$)", "/*"), path.split("/"),
                    b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject(), b, raw, n);
            MockResponse ok = new MockResponse();
            return res == null ? ok : ok.setHeader("Content-Type", "application/json; charset=UTF-8").setBody(res.toString());
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            return error(500, String.valueOf(e));
        }
    }

    private static MockResponse error(int code, String msg) {
        return new MockResponse().setStatus("HTTP/1.1 " + code + " ")
                .setHeader("Content-Type", "application/json; charset=UTF-8").setBody(obj("msg", msg, "retorno", msg).toString());
    }

    private JsonElement handle(RecordedRequest r, String key, String[] seg, JsonObject body, JsonElement bare, byte[] raw, List<Long> n) {
        if (key.startsWith("GET /cupom/")) return coupon(decode(seg[2]));
        if (key.startsWith("GET /produtos/promocao/pagina/")) return content(sales(n.get(2)), n.get(0).intValue(), n.get(1).intValue());
        switch (key) {
            case "POST /auth/login": {
                String[] p = new String(Base64.getDecoder().decode(s(body, "hash")), UTF_8).split("\\|\\|", 2);
                JsonObject u = byEmail(p[0]);
                if (u == null || p.length < 2 || !p[1].equals(s(u, "senha"))) throw new Fail(401, "E-mail ou senha incorretos");
                return login(u, newToken(u));
            }
            case "GET /auth": {
                String h = r.getHeader("Authorization");
                return login(user(r), h.substring(h.lastIndexOf(' ') + 1));
            }
            case "POST /auth/facebook": {
                String code = s(body, "code");
                if (code == null) throw new Fail(400, "Token do Facebook ausente");
                JsonObject fb = data.getAsJsonObject("facebook"), u = fb.has(code) ? find("usuarios", "id", l(fb, code)) : null;
                if (u == null) {
                    u = new JsonObject();
                    put(u, "id", ++seq, "perfil", "CLIENTE", "idFacebook", code, "dataCadastro", System.currentTimeMillis(),
                            "recebepush", true);
                    a("usuarios").add(u);
                    fb.addProperty(code, l(u, "id"));
                }
                return login(u, newToken(u));
            }
            case "POST /auth/signup": {
                JsonObject u = body.getAsJsonObject("usuario"), e = body.getAsJsonObject("endereco");
                if (s(u, "email") == null || s(u, "senha") == null) throw new Fail(400, "Informe e-mail e senha");
                if (byEmail(s(u, "email")) != null) throw new Fail(409, "E-mail já cadastrado");
                put(u, "id", ++seq, "dataCadastro", System.currentTimeMillis(), "recebepush", true);
                if ("REPRESENTANTE".equals(s(u, "perfil"))) {
                    u.add("marcas", brands(body.get("marcas")));
                    for (JsonObject x : objs(a("revendedores")))
                        if (digits(s(x, "cpf")).equals(digits(s(u, "cpf")))) u.addProperty("codigoRacco", s(x, "cdCliente"));
                }
                a("usuarios").add(u);
                if (e != null && s(e, "cep") != null) saveAddress(u, e);
                return login(u, newToken(u));
            }
            case "POST /auth/lost": {
                JsonObject u = byEmail(s(body, "login"));
                if (u == null) throw new Fail(406, "E-mail não encontrado");
                String pw = String.format("%06d", random.nextInt(1000000));
                u.addProperty("senha", pw);
                a("emails").add(obj("para", s(u, "email"), "senha", pw));
                return obj("status", true);
            }
            case "GET /aplicativo":
                return data.get("aplicativo");
            case "POST /dispositivo": {
                JsonObject u = user(r);
                for (Iterator<JsonElement> i = a("dispositivos").iterator(); i.hasNext(); )
                    if (String.valueOf(s(i.next().getAsJsonObject(), "token")).equals(s(body, "token"))) i.remove();
                body.addProperty("idUsuario", l(u, "id"));
                a("dispositivos").add(body);
                return body;
            }
            case "POST /logNavegacao": {
                String h = r.getHeader("Authorization");
                JsonElement id = h == null ? null : data.getAsJsonObject("tokens").get(h.substring(h.lastIndexOf(' ') + 1));
                a("navegacao").add(put(body, "idUsuario", id, "data", System.currentTimeMillis()));
                return null;
            }
            case "GET /marcas":
                return a("marcas");
            case "GET /marcas/rand": {
                List<JsonElement> l = new ArrayList<>();
                a("marcas").forEach(l::add);
                Collections.shuffle(l, random);
                return array(l);
            }
            case "GET /categorias":
                return a("categorias");
            case "GET /produtos/genero": {
                Set<String> g = new LinkedHashSet<>();
                for (JsonObject e : objs(a("produtos"))) if (bool(e, "ativo")) g.add(s(e, "sexoIndicado"));
                g.remove(null);
                JsonArray l = new JsonArray();
                g.forEach(l::add);
                return l;
            }
            case "GET /linhas":
            case "GET /linhas/":
                return a("linhas");
            case "GET /linhas/*":
                return need("linhas", n.get(0));
            case "GET /bancos":
                return a("bancos");
            case "POST /produtos/pagina":
            case "POST /produtos/loja/paginacao":
            case "POST /busca/loja/produtos":
                return products(body);
            case "GET /produtos/promocao":
                return array(sales(0));
            // Only an all-digit CEP segment reaches this case, as numeric segments become * in the
            // key, so a CEP with letters falls to the default 404 here, while ViaCEP answers a
            // malformed CEP with 400.
            case "GET /ws/*/json": {
                String c = seg[2];
                JsonObject v = find("ceps", "cep", c);
                // A CEP that is not eight digits, or is absent from the seed's ceps, gets an empty
                // 200 reply here, unlike ViaCEP, which answers a wrong-length CEP with 400 and an
                // unknown well-formed one with a JSON object whose erro field is set.
                if (v == null || c.length() != 8) return null;
                v = put(v.deepCopy(), "cep", c.substring(0, 5) + "-" + c.substring(5));
                v.remove("lat");
                v.remove("lon");
                return v;
            }
            case "GET /usuario/perfil":
                return user(r).deepCopy();
            case "POST /usuario/perfil": {
                JsonObject u = user(r), other = byEmail(s(body, "email"));
                if (s(body, "email") == null) throw new Fail(400, "Informe o e-mail");
                if (other != null && other != u) throw new Fail(409, "E-mail já cadastrado");
                for (String k : PROFILE) if (body.has(k)) u.add(k, body.get(k)); else u.remove(k);
                if (body.has("perfil")) u.add("perfil", body.get("perfil"));
                String pw = s(body, "senha");
                if (pw != null && !pw.isEmpty() && !pw.equals(s(u, "senha"))) u.addProperty("senha", pw);
                if ("REPRESENTANTE".equals(s(u, "perfil")) && !u.has("marcas")) u.add("marcas", brands(new JsonPrimitive(50719)));
                return u.deepCopy();
            }
            case "POST /usuario/foto": {
                JsonObject u = user(r);
                String t = new String(raw, ISO_8859_1), ct = r.getHeader("Content-Type");
                int from = t.indexOf("\r\n\r\n") + 4, to = t.indexOf("\r\n--" + ct.substring(ct.indexOf("boundary=") + 9), from);
                photos.put(l(u, "id"), Arrays.copyOfRange(raw, from, to));
                u.addProperty("imagem", url + "/usuario/foto/" + l(u, "id"));
                return obj("retorno", s(u, "imagem"));
            }
            case "POST /usuario/marca":
            case "GET /usuario/marca": {
                JsonObject u = user(r);
                if (key.startsWith("POST")) u.add("marcas", brands(body.get("marcas")));
                JsonArray l = new JsonArray();
                for (JsonElement m : array(u, "marcas")) l.add(obj("id", l.size() + 1, "idUsuario", l(u, "id"), "idMarca", m));
                return l;
            }
            case "GET /usuario/recebepush":
                return obj("ativar", bool(user(r), "recebepush"));
            case "POST /usuario/recebepush": {
                JsonObject u = user(r);
                u.addProperty("recebepush", bool(body, "ativar"));
                return u.deepCopy();
            }
            case "POST /usuario/carregarDadosRevendedor": {
                JsonObject v = bare == null ? null : find("revendedores", "cdCliente", bare.getAsLong());
                if (v == null) throw new Fail(404, "Código Racco não encontrado");
                String c = digits(s(v, "cpf"));
                return put(v.deepCopy(), "cpf", c.substring(0, 3) + ".***.***-" + c.substring(9));
            }
            case "GET /endereco": {
                JsonArray l = new JsonArray();
                long id = l(user(r), "id");
                for (JsonObject e : objs(a("enderecos"))) if (l(e, "idUsuario") == id) l.add(e);
                return l;
            }
            case "POST /endereco":
                return saveAddress(user(r), body);
            case "DELETE /endereco/*": {
                JsonObject e = find("enderecos", "id", n.get(0));
                if (e == null || l(e, "idUsuario") != l(user(r), "id")) throw new Fail(404, "Endereço não encontrado");
                a("enderecos").remove(e);
                return obj("retorno", "ok");
            }
            case "POST /pedido/calcularFrete":
                return shipping(s(body, "cepDestino"), array(body, "produtos"));
            case "GET /pedido/buscarevendedor/*": {
                for (JsonObject u : objs(a("usuarios"))) {
                    if ("REPRESENTANTE".equals(s(u, "perfil")) && (String.valueOf(n.get(0)).equals(s(u, "codigoRacco")) || l(u, "id") == n.get(0)))
                        return party(u);
                }
                throw new Fail(404, "Revendedor não encontrado");
            }
            case "POST /pedido/novo": {
                JsonObject u = user(r);
                if ("CARTAO".equals(s(body.getAsJsonObject("pagamento"), "tipo"))) card(s(body, "hashpedido"));
                JsonObject o = newOrder(u, body, ++seq);
                a("pedidos").add(o);
                return obj("retorno", s(o, "id"));
            }
            case "GET /pedido/transacaocartao": {
                JsonObject u = user(r);
                for (JsonObject o : orders("idCliente", l(u, "id")))
                    if ("CARTAO".equals(s(o.getAsJsonObject("pagamento"), "formaPagamento")))
                        return obj("id", l(o, "id"), "idPedido", l(o, "id"), "idUsuario", l(u, "id"), "data", l(o, "dataPedido"));
                throw new Fail(404, "Nenhuma transação");
            }
            case "GET /pedido/cliente":
            case "GET /pedido/cliente/*": {
                JsonObject u = user(r);
                JsonArray l = new JsonArray();
                for (JsonObject o : orders("idCliente", l(u, "id"))) l.add(view(o, u));
                return l;
            }
            case "GET /pedido/representante": {
                JsonObject u = dealer(r);
                JsonArray l = new JsonArray();
                for (JsonObject o : orders("idRepresentante", l(u, "id")))
                    if (!"AGUARDANDO_RETORNO_REPRESENTANTE".equals(s(o, "status"))) l.add(view(o, u));
                return l;
            }
            case "GET /pedido/*": {
                JsonObject u = user(r), o = order(n.get(0));
                long id = l(u, "id");
                boolean proposed = false;
                for (JsonObject p : objs(a("propostas"))) proposed |= l(p, "idPedido") == l(o, "id") && l(p, "idRepresentante") == id;
                if (l(o, "idCliente") != id && l(o, "idRepresentante") != id && !proposed && !pool(o, u)) throw new Fail(404, "Pedido não encontrado");
                return view(o, u);
            }
            case "GET /pedido/listaabertos":
            case "GET /pedido/listaabertosAPP/*": {
                JsonObject u = dealer(r);
                if (firstAddress(u) == null) throw new Fail(417, "Cadastre um endereço para receber pedidos");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : objs(a("pedidos"))) if (pool(o, u)) l.add(open(o, u));
                l.sort(Comparator.comparingLong(x -> l(x, "distancia")));
                return array(l);
            }
            case "GET /pedido/aberto/*": {
                JsonObject u = dealer(r), o = order(n.get(0));
                if (!pool(o, u) && l(o, "idRepresentante") != l(u, "id")) throw new Fail(404, "Pedido não encontrado");
                return open(o, u);
            }
            case "POST /pedido/aceite": {
                JsonObject u = dealer(r), o = order(l(body, "idPedido")), c = body.getAsJsonObject("condicaoRecebimentoVO");
                if (!pool(o, u) || "AGUARDANDO_RETORNO_CLIENTE".equals(s(o, "status"))) throw new Fail(406, "Pedido já foi aceito por outro revendedor");
                if (l(body, "dataPrazoEntregaMin") > 0 && l(body, "dataPrazoEntrega") > l(body, "dataPrazoEntregaMin"))
                    put(o, "dataPrazoEntregaMin", body.get("dataPrazoEntregaMin"), "dataPrazoEntrega", body.get("dataPrazoEntrega"));
                assign(o, l(u, "id"), c == null ? null : s(c, "tipo"));
                return body;
            }
            case "POST /pedido/entregafutura/proposta": {
                JsonObject u = dealer(r), o = order(l(body, "idPedido")), c = body.getAsJsonObject("condicaoRecebimentoVO");
                if (!pool(o, u) || l(body, "dataEntregaMin") >= l(body, "dataEntrega")) throw new Fail(406, "Não foi possível enviar a proposta");
                JsonObject old = pending(o), p = obj("id", ++seq, "idPedido", l(o, "id"), "idRepresentante", l(u, "id"), "dataEntregaMin",
                        body.get("dataEntregaMin"), "dataEntrega", body.get("dataEntrega"), "tipoRecebimento", c == null ? null : c.get("tipo"),
                        "condicaoRecebimentoVO", c, "status", "PENDENTE");
                if (old != null) old.addProperty("status", "SUBSTITUIDA");
                a("propostas").add(p);
                o.addProperty("status", "AGUARDANDO_RETORNO_CLIENTE");
                return p;
            }
            case "GET /pedido/entregafutura/*": {
                JsonObject u = user(r), o = order(n.get(0)), p = pending(o);
                if (p == null) for (JsonObject x : objs(a("propostas"))) if (l(x, "idPedido") == l(o, "id")) p = x;
                if (p == null || l(o, "idCliente") != l(u, "id") && l(p, "idRepresentante") != l(u, "id")) throw new Fail(404, "Nenhuma proposta");
                return p;
            }
            case "DELETE /pedido/entregafutura/*": {
                JsonObject p = need("propostas", n.get(0)), o = order(l(p, "idPedido"));
                if (l(o, "idCliente") != l(user(r), "id") || !"PENDENTE".equals(s(p, "status"))) throw new Fail(406, "Proposta não pode ser recusada");
                p.addProperty("status", "REJEITADA");
                o.addProperty("status", l(o, "idRepresentante") > 0 ? "AGUARDANDO_RETORNO_REPRESENTANTE" : "ABERTO");
                return p;
            }
            case "POST /pedido/entregafutura/aceite": {
                JsonObject u = user(r), p = need("propostas", l(body, "idproposta")), o = order(l(p, "idPedido"));
                if (l(o, "idCliente") != l(u, "id") || !"PENDENTE".equals(s(p, "status")) || !"AGUARDANDO_RETORNO_CLIENTE".equals(s(o, "status")))
                    throw new Fail(406, "Proposta não pode ser aceita");
                p.addProperty("status", "ACEITA");
                put(o, "dataPrazoEntregaMin", p.get("dataEntregaMin"), "dataPrazoEntrega", p.get("dataEntrega"));
                assign(o, l(p, "idRepresentante"), s(p, "tipoRecebimento"));
                return view(o, u);
            }
            case "POST /pedido/cancelamento": {
                JsonObject u = user(r), o = order(l(body, "id"));
                boolean open = CANCELLABLE.contains(s(o, "status"));
                if (open && l(o, "idCliente") == l(u, "id")) cancel(o);
                else if (open && l(o, "idRepresentante") == l(u, "id")) {
                    for (String k : new String[]{"idRepresentante", "pin", "tipoRecebimento", "valorRecebimento"}) o.remove(k);
                    if (!o.has("recusadoPor")) o.add("recusadoPor", new JsonArray());
                    o.getAsJsonArray("recusadoPor").add(l(u, "id"));
                    o.addProperty("status", "ABERTO");
                } else throw new Fail(406, "Pedido não pode ser cancelado");
                return view(o, u);
            }
            case "POST /pedido/validapin": {
                JsonObject u = dealer(r), o = order(l(body, "idPedido"));
                if (l(o, "idRepresentante") != l(u, "id")) throw new Fail(403, "Pedido de outro revendedor");
                if (!"AGUARDANDO_ENTREGA".equals(s(o, "status")) || s(body, "pin") == null || !s(body, "pin").trim().equals(s(o, "pin")))
                    throw new Fail(406, "PIN inválido");
                deliver(o, System.currentTimeMillis());
                return view(o, u);
            }
            case "POST /pedido/marcarentregue": {
                JsonObject u = user(r), o = order(l(body, "id"));
                if (l(o, "idCliente") != l(u, "id") || !"AGUARDANDO_ENTREGA".equals(s(o, "status"))) throw new Fail(406, "Pedido não está aguardando entrega");
                deliver(o, System.currentTimeMillis());
                return view(o, u);
            }
            case "GET /conta": {
                JsonObject u = dealer(r);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : objs(a("conta"))) {
                    if (l(c, "idRepresentante") != l(u, "id")) continue;
                    if (l(c, "dataPagamento") == 0 && l(c, "dataVencimento") <= System.currentTimeMillis()) c.add("dataPagamento", c.get("dataVencimento"));
                    l.add(c);
                }
                l.sort(Comparator.comparingLong(x -> -l(x, "dataVencimento")));
                return array(l);
            }
            default:
                throw new Fail(404, "Caminho desconhecido: " + key);
        }
    }

    private JsonObject login(JsonObject u, String token) {
        return obj("usuario", u.deepCopy(), "token", token, "perfil", s(u, "perfil"));
    }

    private String newToken(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        data.getAsJsonObject("tokens").addProperty(t, l(u, "id"));
        return t;
    }

    /** The caller: the token is the text after the last space of Authorization. */
    private JsonObject user(RecordedRequest r) {
        String h = r.getHeader("Authorization");
        JsonElement id = h == null ? null : data.getAsJsonObject("tokens").get(h.substring(h.lastIndexOf(' ') + 1));
        if (id == null) throw new Fail(401, "Sessão inválida");
        return find("usuarios", "id", id.getAsLong());
    }

    private JsonObject dealer(RecordedRequest r) {
        JsonObject u = user(r);
        if (!"REPRESENTANTE".equals(s(u, "perfil"))) throw new Fail(403, "Apenas para revendedores");
        return u;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject e : objs(a("usuarios"))) if (email != null && email.equalsIgnoreCase(s(e, "email"))) return e;
        return null;
    }

    /** What other parties of an order (and the dealer lookup) see of a user. */
    private static JsonObject party(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "nome", "celular", "imagem", "perfil"}) if (u.has(k)) v.add(k, u.get(k));
        return v;
    }

    /** The distinct known brand ids of a list. */
    private JsonArray brands(JsonElement ids) {
        JsonArray l = new JsonArray();
        for (String id : set(ids)) if (find("marcas", "id", id) != null) l.add(Long.parseLong(id));
        return l;
    }

    private JsonObject saveAddress(JsonObject u, JsonObject b) {
        JsonObject e = s(b, "id") == null ? null : find("enderecos", "id", s(b, "id"));
        if (s(b, "id") != null && (e == null || l(e, "idUsuario") != l(u, "id"))) throw new Fail(404, "Endereço não encontrado");
        if (e == null) {
            e = obj("id", String.valueOf(++seq), "idUsuario", l(u, "id"));
            a("enderecos").add(e);
        }
        for (String k : new String[]{"cep", "rua", "numero", "complemento", "cidade", "estado", "bairro"}) e.add(k, b.get(k));
        return e;
    }

    private JsonObject firstAddress(JsonObject u) {
        for (JsonObject e : objs(a("enderecos"))) if (l(e, "idUsuario") == l(u, "id")) return e;
        return null;
    }

    private JsonObject coupon(String code) {
        for (JsonObject c : objs(a("cupons"))) if (s(c, "cupom").equalsIgnoreCase(code) && l(c, "validade") > System.currentTimeMillis()) return c;
        throw new Fail(510, "Cupom inválido");
    }

    /** Filters, searches, sorts and pages the catalogue as a Pagination body asks. */
    private JsonObject products(JsonObject p) {
        JsonObject f = p.has("filter") ? p.getAsJsonObject("filter") : new JsonObject();
        String q = norm(s(p, "pesquisa"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : objs(a("produtos"))) if (matches(e, f, q)) l.add(e);
        Comparator<JsonObject> c = (x, y) -> 0;
        for (JsonObject o : objs(array(p, "ordenacao"))) c = c.thenComparing(by(s(o, "campo"), "DESC".equalsIgnoreCase(s(o, "tipo"))));
        if (bool(f, "maisVendidos")) c = c.thenComparing(by("vendidos", true));
        l.sort(c.thenComparing(by("id", false)));
        return content(l, (int) l(p, "pagina"), (int) l(p, "quantidade"));
    }

    private boolean matches(JsonObject o, JsonObject f, String q) {
        if (!bool(o, "ativo")) return false;
        if (q != null) {
            StringBuilder t = new StringBuilder(s(o, "nome") + " " + s(o, "codigo") + " " + s(o, "descricao"));
            for (JsonObject x : objs(array(o, "subprodutos"))) t.append(' ').append(s(x, "nome")).append(' ').append(s(x, "codigo"));
            for (String w : q.split("\\s+")) if (!norm(t.toString()).contains(w)) return false;
        }
        Set<String> m = set(f.get("marcas"));
        if (!m.isEmpty() && !m.contains(s(o, "idMarca"))) return false;
        String cat = s(o, "idCategoria");
        JsonObject c = find("categorias", "id", cat);
        for (String k : new String[]{"categorias", "subcategorias", "categoria"}) {
            Set<String> cs = set(f.get(k));
            if (!cs.isEmpty() && !cs.contains(cat) && (c == null || !cs.contains(s(c, "idPai")))) return false;
        }
        Set<String> g = set(f.get("generos"));
        g.addAll(set(f.get("sexoIndicado")));
        if (!g.isEmpty() && !g.contains(String.valueOf(s(o, "sexoIndicado")).toLowerCase())) return false;
        Set<String> ls = set(f.get("linhas"));
        ls.addAll(set(f.get("linha")));
        JsonObject lin = find("linhas", "id", l(o, "idLinha"));
        if (!ls.isEmpty() && !ls.contains(s(o, "idLinha")) && (lin == null || !ls.contains(s(lin, "nome").toLowerCase()))) return false;
        boolean price = array(f, "valores").size() == 0;
        for (JsonObject v : objs(array(f, "valores"))) price |= d(v, "min") <= d(o, "valor") && d(o, "valor") <= d(v, "max");
        return price && (!bool(f, "promocao") || d(o, "desconto") > 0) && (!bool(f, "maisVendidos") || l(o, "vendidos") > 0);
    }

    private static Comparator<JsonObject> by(String k, boolean desc) {
        Comparator<JsonObject> c = (x, y) -> {
            JsonElement a = x.get(k), b = y.get(k);
            if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
            return a.getAsJsonPrimitive().isNumber() ? Double.compare(a.getAsDouble(), b.getAsDouble()) : a.getAsString().compareToIgnoreCase(b.getAsString());
        };
        return desc ? c.reversed() : c;
    }

    private static JsonObject content(List<? extends JsonElement> l, int page, int size) {
        if (size <= 0) size = 40;
        JsonArray c = new JsonArray();
        for (int i = page * size; i < Math.min(l.size(), (page + 1) * size); i++) c.add(l.get(i));
        return obj("content", c, "last", (page + 1) * size >= l.size());
    }

    /** Promotion banners whose product is on sale; brand filters when it is a known brand id. */
    private List<JsonObject> sales(long brand) {
        List<JsonObject> l = new ArrayList<>();
        boolean byBrand = find("marcas", "id", brand) != null;
        for (JsonObject e : objs(a("promocoes"))) {
            JsonObject s = e.deepCopy(), p = find("produtos", "id", l(s, "idProduto"));
            if (p == null || !bool(p, "ativo") || d(p, "desconto") <= 0 || byBrand && l(p, "idMarca") != brand) continue;
            l.add(put(s, "produto", p, "desconto", (int) d(p, "desconto"), "valor", p.get("valor"), "valorAnterior", p.get("valorAnterior")));
        }
        return l;
    }

    /** Freight quote from the destination region and the weight of the items (each {id, quantidade?}). */
    private JsonObject shipping(String cep, JsonArray items) {
        JsonArray ops = new JsonArray();
        JsonObject r = obj("opcoes", ops);
        String c = digits(cep);
        if (c.length() != 8) {
            r.addProperty("msg", "CEP inválido");
            return r;
        }
        double w = 0, sub = 0;
        for (JsonObject x : objs(items)) {
            JsonObject p = find("produtos", "id", l(x, "id"));
            long q = Math.max(1, l(x, "quantidade"));
            if (p != null) {
                w += d(p, "pesoGramas") * q;
                sub += d(p, "valor") * q;
            }
        }
        int region = c.charAt(0) - '0';
        double pac = sub >= 300 ? 0 : r2(12 + 1.5 * region + w / 100), sedex = r2(20 + 3 * region + w / 50);
        String[][] names = {{"Correios PAC", "PAC"}, {"Correios SEDEX", "SEDEX"}};
        double[] values = {pac, sedex};
        int[] days = {5 + region, 2 + region / 3};
        for (int i = 0; i < 2; i++)
            ops.add(obj("dsTransp", names[i][0], "cdTransp", 1, "cdMetodo", i + 1, "dsMetodo", names[i][1], "prazo", days[i], "vlTotal", values[i],
                    "idFreteGratis", values[i] == 0));
        put(r, "cdCalculo", ++seq, "msg", "ok", "prazoPac", days[0], "valorPac", pac, "prazoSedex", days[1], "valorSedex", sedex);
        return r;
    }

    /** Checks the card order's hashpedido: Base64 of an HS256 JWS signed with chavePedido. */
    private void card(String hash) {
        String number;
        try {
            JWSObject jws = JWSObject.parse(new String(Base64.getDecoder().decode(hash), UTF_8));
            if (!jws.verify(new MACVerifier(Base64.getDecoder().decode(s(data, "chavePedido"))))) throw new IllegalArgumentException();
            number = s(new JsonParser().parse(jws.getPayload().toString()).getAsJsonObject(), "number");
        } catch (Exception e) {
            throw new Fail(406, "Dados do cartão inválidos");
        }
        for (JsonElement x : array(data, "cartoesRecusados")) if (x.getAsString().equals(number)) throw new Fail(406, "Pagamento não autorizado");
    }

    /** Builds an order from an Order body: prices, coupon, freight, fees and payment are computed here. */
    private JsonObject newOrder(JsonObject u, JsonObject b, long id) {
        JsonObject e = find("enderecos", "id", s(b, "idEndereco")), pb = b.getAsJsonObject("pagamento"), o = obj("id", id);
        if (e == null || l(e, "idUsuario") != l(u, "id")) throw new Fail(406, "Endereço inválido");
        put(o, "idCliente", l(u, "id"), "dataPedido", System.currentTimeMillis());
        for (String k : ORDER) if (b.has(k)) o.add(k, b.get(k));
        o.add("endereco", e.deepCopy());
        JsonArray lines = new JsonArray();
        double sub = 0;
        for (JsonObject x : objs(array(b, "produtos"))) {
            JsonObject pr = x.getAsJsonObject("produto");
            JsonObject p = find("produtos", "id", pr == null ? l(x, "id") : l(pr, "id"));
            if (p == null) throw new Fail(406, "Produto inválido");
            long q = Math.max(1, l(x, "quantidade"));
            lines.add(obj("id", l(p, "id"), "idPedido", id, "produto", p.deepCopy(), "quantidade", q, "valorProduto", p.get("valor"),
                    "idSubProduto", l(x, "idSubProduto")));
            sub += d(p, "valor") * q;
        }
        if (lines.size() == 0) throw new Fail(406, "Pedido sem produtos");
        o.add("produtos", lines);
        double off = 0, freight = 0;
        if (s(b, "cupom") != null) {
            JsonObject c = coupon(s(b, "cupom"));
            off = Math.min(sub, c.has("valorDesconto") ? d(c, "valorDesconto") : r2(sub * d(c, "porcentagemDesconto") / 100));
        }
        if (bool(b, "entregaFrete")) {
            freight = -1;
            for (JsonObject x : objs(array(shipping(s(e, "cep"), lines), "opcoes"))) if (l(x, "cdMetodo") == l(b, "cdMetodo")) freight = d(x, "vlTotal");
            if (freight < 0) throw new Fail(406, "Frete inválido");
        }
        boolean card = "CARTAO".equals(s(pb, "tipo"));
        double products = r2(sub - off), fee = card && bool(b, "entregaFrete") ? 0 : 1.99, total = r2(products + freight + fee);
        put(o, "valorProdutos", products, "frete", freight, "valorTaxa", fee, "valor", total, "valorTotal", total,
                "valorTaxaRevendedor", r2(products * 0.1));
        int n = Math.max(1, Math.min(3, array(pb, "parcelas").size()));
        JsonObject pg = obj("id", id, "formaPagamento", card ? "CARTAO" : "DINHEIRO", "qtaParcelas", n + "x", "valorPagamento", total);
        JsonArray parts = new JsonArray();
        for (int i = 0; i < n; i++)
            parts.add(obj("vencimento", System.currentTimeMillis() + 30 * DAY * i, "valor", i < n - 1 ? r2(total / n) : r2(total - r2(total / n) * (n - 1))));
        o.add("pagamento", put(pg, "parcelas", parts));
        JsonObject target = l(b, "idRepresentante") > 0 ? find("usuarios", "id", l(b, "idRepresentante")) : null;
        if (l(b, "idRepresentante") > 0 && (target == null || !"REPRESENTANTE".equals(s(target, "perfil")))) throw new Fail(406, "Revendedor inválido");
        o.addProperty("status", bool(b, "entregaFrete") ? "EM_ANALISE" : target != null ? "AGUARDANDO_RETORNO_REPRESENTANTE" : "ABERTO");
        return o;
    }

    private JsonObject order(long id) {
        return need("pedidos", id);
    }

    /** A field's orders, newest first. */
    private List<JsonObject> orders(String k, long id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : objs(a("pedidos"))) if (l(e, k) == id) l.add(0, e);
        return l;
    }

    /** An order as a party sees it: with cliente and representante; the PIN only for the client. */
    private JsonObject view(JsonObject o, JsonObject viewer) {
        JsonObject v = o.deepCopy();
        if (l(o, "idCliente") != l(viewer, "id")) v.remove("pin");
        v.add("cliente", party(find("usuarios", "id", l(o, "idCliente"))));
        if (l(o, "idRepresentante") > 0) v.add("representante", party(find("usuarios", "id", l(o, "idRepresentante"))));
        return v;
    }

    private JsonObject open(JsonObject o, JsonObject dealer) {
        JsonObject v = obj("pedido", view(o, dealer), "listaRecebimento", conditions(o));
        JsonObject a = firstAddress(dealer), x = a == null ? null : find("ceps", "cep", digits(s(a, "cep")));
        JsonObject y = find("ceps", "cep", digits(s(o.getAsJsonObject("endereco"), "cep")));
        if (x != null && y != null) {
            double la1 = Math.toRadians(d(x, "lat")), la2 = Math.toRadians(d(y, "lat")), dl = Math.toRadians(d(y, "lon") - d(x, "lon"));
            v.addProperty("distancia", Math.round(6371000 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)))));
        }
        return v;
    }

    /** Whether the order waits for this dealer: open to him, targeted at him, or his proposal pending. */
    private boolean pool(JsonObject o, JsonObject u) {
        long id = l(u, "id");
        switch (s(o, "status")) {
            case "ABERTO":
                Set<String> brands = new LinkedHashSet<>();
                for (JsonObject x : objs(array(o, "produtos"))) brands.add(s(x.getAsJsonObject("produto"), "idMarca"));
                return "REPRESENTANTE".equals(s(u, "perfil")) && l(o, "idRepresentante") == 0
                        && !set(o.get("recusadoPor")).contains(String.valueOf(id)) && set(u.get("marcas")).containsAll(brands);
            case "AGUARDANDO_RETORNO_REPRESENTANTE":
                return l(o, "idRepresentante") == id;
            case "AGUARDANDO_RETORNO_CLIENTE":
                JsonObject p = pending(o);
                return p != null && l(p, "idRepresentante") == id;
            default:
                return false;
        }
    }

    private JsonObject pending(JsonObject o) {
        for (JsonObject p : objs(a("propostas"))) if (l(p, "idPedido") == l(o, "id") && "PENDENTE".equals(s(p, "status"))) return p;
        return null;
    }

    /** The receiving conditions offered to the dealer: cash AVISTA, or card instalments and anticipation. */
    private static JsonArray conditions(JsonObject o) {
        JsonArray l = new JsonArray();
        long t = l(o, "dataPrazoEntrega");
        double products = d(o, "valorProdutos"), fee = d(o, "valorTaxaRevendedor");
        JsonObject pg = o.getAsJsonObject("pagamento");
        if ("DINHEIRO".equals(s(pg, "formaPagamento"))) {
            l.add(condition("AVISTA", r2(products + d(o, "valorTaxa")), fee, d(o, "valorTaxa"), 1, t, 0));
        } else {
            int n = array(pg, "parcelas").size();
            l.add(condition(n == 1 ? "CREDITOAVISTA" : n == 2 ? "CREDITOEM3060DIAS" : "CREDITOEM306090DIAS", r2(products - fee), fee, 0, n, t + 30 * DAY, 30 * DAY));
            double fee2 = r2(fee + products * 0.035);
            l.add(condition("ANTECIPADO", r2(products - fee2), fee2, 0, 1, t + DAY, 0));
        }
        return l;
    }

    private static JsonObject condition(String type, double net, double fee, double clientFee, int n, long first, long step) {
        JsonObject c = obj("tipo", type, "valorLiquido", net, "valorTaxa", fee, "valorTaxaCliente", clientFee, "dataVencimento", first);
        JsonArray parts = new JsonArray();
        for (int i = 0; i < n; i++) parts.add(obj("valor", i < n - 1 ? r2(net / n) : r2(net - r2(net / n) * (n - 1)), "dataPagamento", first + step * i));
        return put(c, "parcelas", parts);
    }

    /** The dealer takes the order: receiving condition, PIN, waiting for delivery. */
    private void assign(JsonObject o, long dealer, String type) {
        JsonObject c = null;
        for (JsonObject x : objs(conditions(o))) if (c == null || s(x, "tipo").equals(type)) c = x;
        if (type != null && !s(c, "tipo").equals(type)) throw new Fail(406, "Condição de recebimento inválida");
        put(o, "idRepresentante", dealer, "tipoRecebimento", s(c, "tipo"), "valorRecebimento", d(c, "valorLiquido"),
                "pin", String.format("%04d", random.nextInt(10000)), "status", "AGUARDANDO_ENTREGA");
        close(o, "REJEITADA");
    }

    /** Pending proposals of the order get this status. */
    private void close(JsonObject o, String status) {
        for (JsonObject p : objs(a("propostas"))) if (l(p, "idPedido") == l(o, "id") && "PENDENTE".equals(s(p, "status"))) p.addProperty("status", status);
    }

    private void cancel(JsonObject o) {
        o.addProperty("status", "CANCELADO");
        close(o, "CANCELADA");
        JsonObject pg = o.getAsJsonObject("pagamento");
        if ("CARTAO".equals(s(pg, "formaPagamento")))
            put(pg, "estorno", true, "estornoData", System.currentTimeMillis(), "valorEstorno", pg.get("valorPagamento"), "motivoEstorno", "Pedido cancelado");
    }

    /** Delivered: closes the order and books the dealer's ledger (fees to pay for cash, parcels to receive for card). */
    private void deliver(JsonObject o, long at) {
        put(o, "status", "FECHADO", "dataEntregue", at);
        for (JsonObject x : objs(array(o, "produtos"))) {
            JsonObject p = find("produtos", "id", l(x, "id"));
            p.addProperty("vendidos", l(p, "vendidos") + l(x, "quantidade"));
        }
        if ("DINHEIRO".equals(s(o.getAsJsonObject("pagamento"), "formaPagamento"))) entry(o, "PAGAR", r2(d(o, "valorTaxaRevendedor") + d(o, "valorTaxa")), at + 7 * DAY);
        else for (JsonObject c : objs(conditions(o)))
            if (s(c, "tipo").equals(s(o, "tipoRecebimento"))) for (JsonObject p : objs(array(c, "parcelas"))) entry(o, "RECEBER", d(p, "valor"), l(p, "dataPagamento"));
    }

    private void entry(JsonObject o, String type, double value, long due) {
        a("conta").add(obj("id", ++seq, "idRepresentante", l(o, "idRepresentante"), "idPedido", l(o, "id"), "tipo", type, "valor", value, "dataVencimento", due,
                "formaPagamento", s(o.getAsJsonObject("pagamento"), "formaPagamento"), "descricao", "Pedido #" + l(o, "id")));
    }

    private JsonArray a(String k) {
        if (!data.has(k)) data.add(k, new JsonArray());
        return data.getAsJsonArray(k);
    }

    private JsonObject find(String list, String k, Object v) {
        for (JsonObject e : objs(a(list))) if (String.valueOf(v).equals(s(e, k))) return e;
        return null;
    }

    private JsonObject need(String list, Object id) {
        JsonObject o = find(list, "id", id);
        if (o == null) throw new Fail(404, "Não encontrado");
        return o;
    }

    /** Lower-case ids (of objects) or texts of a list or single value. */
    private static Set<String> set(JsonElement e) {
        Set<String> r = new LinkedHashSet<>();
        if (e == null || e.isJsonNull()) return r;
        for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : Collections.singletonList(e)) {
            JsonElement v = x.isJsonObject() ? x.getAsJsonObject().get("id") : x;
            if (v != null && !v.isJsonNull()) r.add(v.getAsString().toLowerCase());
        }
        return r;
    }

    private static JsonArray array(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private static JsonArray array(List<? extends JsonElement> l) {
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    /** Sets key/value pairs (JsonElement, Number, Boolean or String values) and returns o. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement || v == null ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive((String) v));
        }
        return o;
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long l(JsonObject o, String k) {
        String v = s(o, k);
        return v == null ? 0 : (long) Double.parseDouble(v);
    }

    private static double d(JsonObject o, String k) {
        String v = s(o, k);
        return v == null ? 0 : Double.parseDouble(v);
    }

    private static boolean bool(JsonObject o, String k) {
        return Boolean.parseBoolean(s(o, k));
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String digits(String v) {
        return v == null ? "" : v.replaceAll("\\D", "");
    }

    private static String norm(String v) {
        return v == null || v.trim().isEmpty() ? null : Normalizer.normalize(v, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}

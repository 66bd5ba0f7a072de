// Stand-in for the app's PHP backend (the scripts under app/movil/ and the uploads under
// app/adjuntos/), for tests and the start only; see README.md, "Stand-ins". It keeps everything in
// memory, seeded from stubs/server/seed.json, and answers with the keys the app's Pojos read.
// process_payment.php charges through a billing service, which is not rebuilt: it declines every
// payment unless a test's own call to setAcceptPayments(true) lets it through.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    static final String[] BUSINESS_FIELDS = {"nombre", "tipo", "tel", "calle", "numero", "colonia", "cp", "pais",
            "estado", "municipio", "hi1", "hf1", "hi2", "hf2", "hh", "longitud", "latitud", "descripcion"};
    static final double DEFAULT_RADIUS_KM = 5;

    private static StubServer instance;
    private static boolean acceptPayments = false;
    private static boolean down = false;

    private final HttpServer server;
    private JsonObject seed;
    private Map<String, JsonObject> users, businesses;
    private Map<String, JsonArray> articles;
    private Map<String, byte[]> images;
    public final List<JsonObject> orders = new ArrayList<>();
    private int nextId;

    /** The one server of this JVM, started on a free port of 127.0.0.1 at the first call. */
    public static synchronized StubServer get() throws IOException {
        if (instance == null) instance = new StubServer(0);
        return instance;
    }

    /** For tests only: lets process_payment.php accept (true) or decline (false) payments. */
    public static void setAcceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    /** For tests only: while down (true), every request answers 503, as a backend out of service. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    StubServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
    }

    /** Forgets every change and loads the seed data again. */
    public synchronized void reset() throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        users = new LinkedHashMap<>();
        businesses = new LinkedHashMap<>();
        articles = new HashMap<>();
        images = new HashMap<>();
        orders.clear();
        nextId = 1000;
        for (Map.Entry<String, JsonElement> image : seed.getAsJsonObject("images").entrySet())
            store(image.getKey(), image.getValue().getAsString());
        for (JsonElement u : seed.getAsJsonArray("users")) users.put(id(u), u.getAsJsonObject());
        for (JsonElement b : seed.getAsJsonArray("businesses")) {
            articles.put(id(b), b.getAsJsonObject().remove("articles").getAsJsonArray());
            businesses.put(id(b), b.getAsJsonObject());
        }
    }

    public synchronized String seedMessage() {
        return seed.get("message").getAsString();
    }

    public synchronized JsonObject business(String id) {
        return businesses.get(id);
    }

    public synchronized JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (email.equals(str(u, "usuario"))) return u;
        return null;
    }

    public synchronized byte[] image(String path) {
        return images.get(path.replaceAll("/+", "/"));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        if (down) {
            send(ex, 503, new byte[0]);
            return;
        }
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.startsWith("/app/adjuntos/")) {
            byte[] img = images.get(path.substring("/app/adjuntos/".length()));
            send(ex, img == null ? 404 : 200, img == null ? new byte[0] : img);
            return;
        }
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonElement answer;
        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null) {
            send(ex, 404, "No existe".getBytes(StandardCharsets.UTF_8));
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String script, Map<String, String> p) {
        switch (script) {
            case "login.php": {
                JsonObject u = userByEmail(p.get("correo"));
                if (u == null || !u.has("contrasena") || !str(u, "contrasena").equals(p.get("contrasena")))
                    return error("Correo o contraseña incorrectos");
                return publicUser(u);
            }
            case "registrarusuario.php":
            case "registrousuarioface.php": {
                JsonObject u = userByEmail(p.get("correo"));
                boolean facebook = script.equals("registrousuarioface.php");
                if (u != null) return facebook ? publicUser(u) : error("El correo ya está registrado");
                u = new JsonObject();
                String id = String.valueOf(nextId++);
                u.addProperty("id", id);
                u.addProperty("usuario", p.get("correo"));
                u.addProperty("nombres", p.get("nombre"));
                u.addProperty("ape_pat", p.get("apellido_pat"));
                u.addProperty("ape_mat", p.getOrDefault("apellido_mat", ""));
                u.addProperty("cel", p.getOrDefault("celular", ""));
                u.addProperty("tel", p.getOrDefault("telefono", ""));
                if (!facebook) u.addProperty("contrasena", p.get("contrasena"));
                u.addProperty("imagen", store(id + "/perfil.png", p.get("img")));
                users.put(id, u);
                return publicUser(u);
            }
            case "datosusuario.php": {
                JsonObject u = users.get(p.get("id_usu"));
                return u == null ? error("Usuario no encontrado") : publicUser(u);
            }
            case "message_business.php":
                return seed.get("message");
            case "verificarvendedor.php": {
                JsonObject seller = seller(p.get("id_usu"), p.get("concesion"));
                return seller == null ? error("Clave de vendedor o concesión no válida") : seller;
            }
            case "registrarnegocio.php": {
                String[] clave = p.getOrDefault("clavevend", "").split("-", 2);
                if (!users.containsKey(p.get("id_usuario"))) return error("Usuario no encontrado");
                if (clave.length < 2 || seller(clave[0], clave[1]) == null)
                    return error("Clave de vendedor o concesión no válida");
                JsonObject b = new JsonObject();
                String id = String.valueOf(nextId++);
                b.addProperty("id", id);
                b.addProperty("id_usuario", p.get("id_usuario"));
                b.addProperty("est", "0");
                update(b, p);
                businesses.put(id, b);
                articles.put(id, new JsonArray());
                JsonObject result = new JsonObject();
                result.addProperty("idnegocio", id);
                return result;
            }
            case "editarnegocio.php": {
                JsonObject b = businesses.get(p.get("id_negocio"));
                boolean owner = b != null && str(b, "id_usuario").equals(p.get("id_usuario"));
                if (owner) update(b, p);
                JsonObject result = new JsonObject();
                result.addProperty("num_rows", owner ? "1" : "0");
                return result;
            }
            case "f.php":
                switch (p.getOrDefault("function", "")) {
                    case "paises": return seed.get("countries");
                    case "estados": return seed.get("states");
                    case "provincias": return seed.get("provinces");
                    case "negocios": return list(null, null);
                    default: return null;
                }
            case "negociosxrango.php": {
                double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
                double radius = p.containsKey("radius") ? Double.parseDouble(p.get("radius")) : DEFAULT_RADIUS_KM;
                JsonArray near = new JsonArray();
                for (JsonObject b : businesses.values())
                    if (km(lat, lng, Double.parseDouble(str(b, "latitud")), Double.parseDouble(str(b, "longitud"))) <= radius)
                        near.add(b);
                return near;
            }
            case "negociosxusuario.php":
                return list("id_usuario", p.get("id_usu"));
            case "articulosxnegocio.php":
                return articles.containsKey(p.get("id_negocio")) ? articles.get(p.get("id_negocio")) : new JsonArray();
            case "order.php": {
                JsonObject order = new JsonParser().parse(p.get("orderRequest")).getAsJsonObject();
                if (!businesses.containsKey(str(order, "id_negocio"))) return error("El negocio no existe");
                if (!order.has("articulos") || order.getAsJsonArray("articulos").size() == 0)
                    return error("El pedido no tiene artículos");
                String id = String.valueOf(nextId++);
                order.addProperty("id", id);
                orders.add(order);
                JsonObject result = new JsonObject();
                result.addProperty("order", id);
                return result;
            }
            case "process_payment.php": {
                JsonObject b = businesses.get(p.get("id_negocio"));
                JsonObject result = new JsonObject();
                if (b == null) {
                    result.addProperty("result", "El negocio no existe");
                } else if (!acceptPayments) {
                    result.addProperty("result", "Pago rechazado: el servicio de cobro no está disponible");
                } else {
                    b.addProperty("est", "1");
                    result.addProperty("result", "paid");
                }
                return result;
            }
            default:
                return null;
        }
    }

    private JsonObject seller(String id, String concesion) {
        for (JsonElement s : seed.getAsJsonArray("sellers"))
            if (id(s).equals(id) && str(s.getAsJsonObject(), "concesion").equals(concesion)) return s.getAsJsonObject();
        return null;
    }

    private void update(JsonObject b, Map<String, String> p) {
        for (String field : BUSINESS_FIELDS) b.addProperty(field, p.getOrDefault(field, ""));
        String folder = str(b, "id_usuario") + "/" + str(b, "id") + "/";
        b.addProperty("logo", store(folder + "logo.png", p.get("logo")));
        b.addProperty("foto", store(folder + "foto.png", p.get("foto")));
    }

    /** Stores a base64 upload under path and returns its file name, or "" when none was sent. */
    private String store(String path, String base64) {
        if (base64 == null || base64.isEmpty()) return "";
        images.put(path, Base64.getMimeDecoder().decode(base64));
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private JsonArray list(String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonObject b : businesses.values()) if (key == null || str(b, key).equals(value)) result.add(b);
        return result;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("contrasena");
        return copy;
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return e;
    }

    private static String id(JsonElement e) {
        return str(e.getAsJsonObject(), "id");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: java backend.StubServer [port] */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub backend on " + s.url() + "movil/");
    }
}

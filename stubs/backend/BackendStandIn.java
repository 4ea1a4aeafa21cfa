/*
 * Stand-in for the app's REST backend (https://functions.example: users, support, warranty; and
 * the features service https://features.example: the features a device's serial is allowed) and the
 * Moosend mailing-list API (https://api.moosend.com/v3/), none of which can be had here. A small
 * HTTP server on 127.0.0.1 keeps in memory what it is sent and answers from it, in the shapes the
 * app parses (UserEntity, SupportData, ClientDetails, WarrantyResponse list, PurchaseResponse,
 * MoosendResponse). The backend's requests need an "Authorization: Bearer <token>" header (checked
 * for presence only). useForApp() points the app's base-URL settings at it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStandIn {
    /** Path prefixes of the three services on the one server. */
    static final String FUNCTIONS = "functions";
    static final String MOOSEND = "moosend";
    static final String FEATURES = "features";

    private final HttpServer server;
    private final ExecutorService executor;

    /** What it holds, by uid: user documents, client details, support requests, warranties. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> clients = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> support = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> warranties = new LinkedHashMap<>();
    /**
     * The features service: allowed feature names by device serial.
     */
    private final Map<String, List<String>> features = new LinkedHashMap<>();
    /** Mailing lists: list id to subscribers by lower-case email ({ID, Email, CustomFields}). */
    private final Map<String, Map<String, JsonObject>> lists = new LinkedHashMap<>();
    /** Every request received, as "METHOD /path?query". */
    private final List<String> requests = new ArrayList<>();
    /** While false, every request is answered 503 (an outage). */
    private boolean available = true;

    private BackendStandIn(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "BackendStandIn");
            thread.setDaemon(true);
            return thread;
        });
        BackendStandIn backend = new BackendStandIn(server, executor);
        server.createContext("/", backend::handle);
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    /** Points the app's settings (system properties) for the three base URLs at this server. */
    public BackendStandIn useForApp() {
        System.setProperty("cyteria.functionsBaseUrl", functionsUrl());
        System.setProperty("cyteria.moosendBaseUrl", root() + MOOSEND + "/v3/");
        System.setProperty("cyteria.featuresBaseUrl", root() + FEATURES);
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String functionsUrl() {
        return root() + FUNCTIONS;
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- what it holds (copies) ----

    public synchronized JsonObject user(String uid) {
        return copy(users.get(uid));
    }

    public synchronized JsonObject client(String uid) {
        return copy(clients.get(uid));
    }

    public synchronized List<JsonObject> supportRequests(String uid) {
        return copies(support.get(uid));
    }

    public synchronized JsonObject subscriber(String listId, String email) {
        Map<String, JsonObject> list = lists.get(listId);
        return list == null ? null : copy(list.get(email.toLowerCase(Locale.ROOT)));
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** An outage: while not available, every request is answered 503 Service Unavailable. */
    /**
     * Allows the device with this serial a feature (as a purchase of it does).
     */
    public synchronized void allowFeature(String serial, String name) {
        features.computeIfAbsent(serial, k -> new ArrayList<>()).add(name);
    }

    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    private static JsonObject copy(JsonObject object) {
        return object == null ? null : object.deepCopy();
    }

    private static List<JsonObject> copies(List<JsonObject> objects) {
        List<JsonObject> out = new ArrayList<>();
        if (objects != null) {
            for (JsonObject object : objects) {
                out.add(object.deepCopy());
            }
        }
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The app joins base and resource with "/", so a base ending in "/" gives "//".
            List<String> path = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getPath().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(segment);
                }
            }
            boolean up;
            synchronized (this) {
                requests.add(method + " /" + String.join("/", path) + (query == null ? "" : "?" + query));
                up = available;
            }
            Reply reply;
            try {
                if (!up) {
                    reply = new Reply(503, error("service unavailable"));
                } else if (path.isEmpty()) {
                    reply = notFound();
                } else if (path.get(0).equals(MOOSEND)) {
                    reply = moosend(method, path.subList(1, path.size()), query(query), body);
                } else if (!hasBearer(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply = new Reply(401, error("missing or invalid Authorization bearer token"));
                } else if (path.get(0).equals(FUNCTIONS)) {
                    reply = functions(method, path.subList(1, path.size()), body);
                } else if (path.size() == 4 && path.get(1).equals(FEATURES) && path.get(2).equals("serials")) {
                    // The features service's features/serials/<serial>.
                    reply = features(path.get(3));
                } else {
                    reply = notFound();
                }
            } catch (RuntimeException e) {
                // A body of the wrong shape (e.g. a field that should be an object).
                reply = new Reply(500, error(String.valueOf(e)));
            }
            byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static boolean hasBearer(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        String token = header.substring("Bearer ".length()).trim();
        return !token.isEmpty() && !token.equals("null");
    }

    /**
     * The features allowed to the serial; a serial allowed nothing is not found.
     */
    private synchronized Reply features(String serial) {
        if (!features.containsKey(serial)) {
            return notFound();
        }
        JsonArray allowed = new JsonArray();
        for (String name : features.get(serial)) {
            JsonObject feature = new JsonObject();
            feature.addProperty("name", name);
            allowed.add(feature);
        }
        JsonObject body = new JsonObject();
        body.add("features", allowed);
        return new Reply(200, body);
    }

    private synchronized Reply functions(String method, List<String> path, String body) {
        if (path.size() >= 2 && path.get(0).equals("users")) {
            String uid = path.get(1);
            if (path.size() == 2 && method.equals("GET")) {
                JsonObject user = users.get(uid);
                return user == null ? notFound() : new Reply(200, user);
            }
            if (path.size() == 2 && method.equals("POST")) {
                JsonObject user = object(body);
                if (user == null) {
                    return badRequest();
                }
                users.put(uid, user);
                return new Reply(200, user);
            }
            if (path.size() == 3 && path.get(2).equals("registrationData") && method.equals("PUT")) {
                JsonObject registration = object(body);
                JsonObject user = users.get(uid);
                if (registration == null) {
                    return badRequest();
                }
                if (user == null) {
                    return notFound();
                }
                user.add("registrationData", registration);
                return new Reply(200, user);
            }
            if (path.size() == 3 && path.get(2).equals("client") && method.equals("PUT")) {
                JsonObject client = object(body);
                if (client == null) {
                    return badRequest();
                }
                clients.put(uid, client);
                return new Reply(200, client);
            }
        }
        if (path.size() == 2 && path.get(0).equals("support") && method.equals("POST")) {
            JsonObject request = object(body);
            if (request == null) {
                return badRequest();
            }
            support.computeIfAbsent(path.get(1), k -> new ArrayList<>()).add(request);
            return new Reply(200, request);
        }
        if (path.size() == 2 && path.get(0).equals("warranty")) {
            String uid = path.get(1);
            if (method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (JsonObject warranty : warranties.getOrDefault(uid, new ArrayList<>())) {
                    list.add(warranty);
                }
                return new Reply(200, list);
            }
            if (method.equals("POST")) {
                // A PurchaseRequest {cyteriaSerial, sku, purchase, phoneDetails, uid} is kept as
                // the warranty the GET lists {uid, product, serial, orderId, timestamp}.
                JsonObject request = object(body);
                if (request == null || !request.has("sku") || !request.has("purchase")) {
                    return badRequest();
                }
                JsonObject purchase = request.getAsJsonObject("purchase");
                JsonObject warranty = new JsonObject();
                warranty.addProperty("uid", uid);
                warranty.add("product", request.get("sku"));
                warranty.add("serial", request.has("cyteriaSerial") ? request.get("cyteriaSerial") : JsonNull.INSTANCE);
                warranty.add("orderId", purchase.has("orderId") ? purchase.get("orderId") : JsonNull.INSTANCE);
                warranty.add("timestamp", purchase.has("purchaseTime") ? purchase.get("purchaseTime") : JsonNull.INSTANCE);
                warranties.computeIfAbsent(uid, k -> new ArrayList<>()).add(warranty);
                JsonObject response = new JsonObject();
                response.add("sku", request.get("sku"));
                response.addProperty("uid", uid);
                return new Reply(200, response);
            }
        }
        return notFound();
    }

    /**
     * subscribers/{list}/subscribe.json (POST {Email, CustomFields}), subscribers/{list}/view.json
     * (GET, Email parameter), subscribers/{list}/update/{id}.json (POST {Email, CustomFields}).
     * Moosend answers HTTP 200 with {Code, Error, Context}; Code 0 and Error null on success.
     */
    private synchronized Reply moosend(String method, List<String> path, Map<String, String> query, String body) {
        if (path.size() < 3 || !path.get(0).equals("v3") || !path.get(1).equals("subscribers")) {
            return notFound();
        }
        // Only a missing or empty apiKey is refused here, and any non-empty key is accepted,
        // whereas the real mailing-list API checks the key against an account.
        if (query.getOrDefault("apiKey", "").isEmpty()) {
            return moosendError("apiKey is required");
        }
        // Any list id is accepted and created on first use here, whereas the real service only
        // knows lists that exist in the account.
        Map<String, JsonObject> list = lists.computeIfAbsent(path.get(2), k -> new LinkedHashMap<>());
        List<String> action = path.subList(3, path.size());
        if (action.size() == 1 && action.get(0).equals("view.json") && method.equals("GET")) {
            String email = query.get("Email");
            if (email == null || email.isEmpty()) {
                return moosendError("Email is required");
            }
            JsonObject subscriber = list.get(email.toLowerCase(Locale.ROOT));
            return subscriber == null ? moosendError("MEMBER_NOT_FOUND") : moosendOk(subscriber);
        }
        boolean subscribe = action.size() == 1 && action.get(0).equals("subscribe.json");
        boolean update = action.size() == 2 && action.get(0).equals("update") && action.get(1).endsWith(".json");
        if (!method.equals("POST") || (!subscribe && !update)) {
            return notFound();
        }
        JsonObject request = object(body);
        String email = request != null && request.has("Email") && request.get("Email").isJsonPrimitive()
                ? request.get("Email").getAsString() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return moosendError("Email is not valid");
        }
        JsonObject subscriber;
        if (subscribe) {
            subscriber = list.get(email.toLowerCase(Locale.ROOT));
            if (subscriber == null) {
                subscriber = new JsonObject();
                subscriber.addProperty("ID", UUID.randomUUID().toString());
            }
        } else {
            String id = action.get(1).substring(0, action.get(1).length() - ".json".length());
            subscriber = null;
            for (Map.Entry<String, JsonObject> entry : list.entrySet()) {
                if (entry.getValue().get("ID").getAsString().equals(id)) {
                    subscriber = entry.getValue();
                    list.remove(entry.getKey());
                    break;
                }
            }
            if (subscriber == null) {
                return moosendError("MEMBER_NOT_FOUND");
            }
        }
        subscriber.addProperty("Email", email);
        subscriber.add("CustomFields", request.has("CustomFields") ? request.get("CustomFields") : new JsonArray());
        list.put(email.toLowerCase(Locale.ROOT), subscriber);
        return moosendOk(subscriber);
    }

    private static Reply moosendOk(JsonObject subscriber) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 0);
        reply.add("Error", JsonNull.INSTANCE);
        reply.add("Context", subscriber);
        return new Reply(200, reply);
    }

    private static Reply moosendError(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", 1);
        reply.addProperty("Error", message);
        reply.add("Context", JsonNull.INSTANCE);
        return new Reply(200, reply);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static JsonObject object(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static Reply notFound() {
        return new Reply(404, error("not found"));
    }

    private static Reply badRequest() {
        return new Reply(400, error("the body is not a JSON object"));
    }

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }
}

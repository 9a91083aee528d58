package com.solvilix.stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on loopback with a
 * router (method + path regex to handler) over the in-memory {@link Store}. Each area of the app
 * registers its endpoints from its own *Routes file in the constructor below. A handler returns
 * the payload that goes out as {"status_code": 0, "msg": "SUCCESS", "data": payload}.
 */
public class StubServer {

    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls()
            .create();

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler: a refusal the app shows (HTTP 200, status_code 1) or an HTTP error. */
    public static class Refusal extends RuntimeException {
        final int httpStatus;
        final int statusCode;

        public Refusal(String msg) {
            this(200, 1, msg);
        }

        public Refusal(int httpStatus, int statusCode, String msg) {
            super(msg);
            this.httpStatus = httpStatus;
            this.statusCode = statusCode;
        }
    }

    /** Returned by a handler: the answer is a 302 to location instead of the JSON envelope. */
    public static class Redirect {
        final String location;

        public Redirect(String location) {
            this.location = location;
        }
    }

    /** Returned by a handler: the answer is this body as it is (a web page, a stored file), not the JSON envelope. */
    public static class Page {
        final String contentType;
        final byte[] body;

        public Page(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    public final Store store;
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;

    public StubServer(Store store) {
        this.store = store;
        AccountRoutes.register(this);
        SocialRoutes.register(this);
        BookRoutes.register(this);
        StatsRoutes.register(this);
        CoinsRoutes.register(this);
        PlanRoutes.register(this);
        CommunityRoutes.register(this);
        CommunityForumRoutes.register(this);
        CommunityCheckinRoutes.register(this);
        GroupRoutes.register(this);
        BizForumGroupRoutes.register(this);
        GroupBadgeRoutes.register(this);
        FeedbackRoutes.register(this);
        MessageRoutes.register(this);
        SettingsRoutes.register(this);
        StudyRoomRoutes.register(this);
        ProfileRoutes.register(this);
        StudyRoomPostRoutes.register(this);
        StudyRoomGuideRoutes.register(this);
        StudyRoomHomeRoutes.register(this);
        PasswordResetRoutes.register(this);
        ReadingRoutes.register(this);
        PurchaseRoutes.register(this);
        WordRoutes.register(this);
        WebRoutes.register(this);
        QuoteRoutes.register(this);
        BizCheckinRoutes.register(this);
        AskRoutes.register(this);
        ExamRoutes.register(this);
        MarketRoutes.register(this);
        HelpRoutes.register(this);
        TimeZoneRoutes.register(this);
        AcademyRoutes.register(this);
        ReviewRoutes.register(this);
        GroupJoinStateRoutes.register(this);
        StudyRoomDiscoveryRoutes.register(this);
        ReminderRoutes.register(this);
        InsuranceRoutes.register(this);
        FlexRoutes.register(this);
        ReferralRoutes.register(this);
        CommunityUploadRoutes.register(this);
    }

    /** Adds a route: method is a regex such as "GET" or "PUT|POST", path a regex over the whole path. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Starts on 127.0.0.1 at the port given (0 for any free one). */
    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    public StubServer start() throws IOException {
        return start(0);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app joins its paths to, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (exchange.getRequestMethod().matches(route.method) && m.matches()) {
                    Request request = new Request(this, exchange, m);
                    Object data;
                    try {
                        data = route.handler.handle(request);
                    } catch (Refusal r) {
                        send(exchange, r.httpStatus, envelope(r.statusCode, r.getMessage(), null));
                        return;
                    }
                    if (data instanceof Redirect) {
                        exchange.getResponseHeaders().set("Location", ((Redirect) data).location);
                        exchange.sendResponseHeaders(302, -1);
                        return;
                    }
                    if (data instanceof Page) {
                        exchange.getResponseHeaders().set("Content-Type", ((Page) data).contentType);
                        exchange.sendResponseHeaders(200, ((Page) data).body.length == 0 ? -1 : ((Page) data).body.length);
                        if (((Page) data).body.length > 0) {
                            OutputStream out = exchange.getResponseBody();
                            out.write(((Page) data).body);
                            out.close();
                        }
                        return;
                    }
                    send(exchange, 200, envelope(0, "SUCCESS", data));
                    return;
                }
            }
            Map<String, Object> notFound = new LinkedHashMap<String, Object>();
            notFound.put("status_code", 404);
            notFound.put("msg", "not found");
            send(exchange, 404, notFound);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, envelope(500, String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> envelope(int statusCode, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status_code", statusCode);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** One request: its path groups, query and form parameters, cookies and session. */
    public static class Request {
        public final StubServer server;
        public final Store store;
        public final HttpExchange exchange;
        private final Matcher path;
        private final Map<String, String> params = new HashMap<String, String>();
        private final Map<String, String> cookies = new HashMap<String, String>();

        Request(StubServer server, HttpExchange exchange, Matcher path) throws IOException {
            this.server = server;
            this.store = server.store;
            this.exchange = exchange;
            this.path = path;
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            rawBody = readBytes(exchange.getRequestBody());
            String body = new String(rawBody, "UTF-8");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            } else if (type != null && type.startsWith("application/json")) {
                parseJson(body);
            }
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String header : headers) {
                    for (String pair : header.split(";")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!params.containsKey(name)) {
                    params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private com.google.gson.JsonObject jsonBody;

        /** The JSON object body, or null (for values that are arrays or objects). */
        public com.google.gson.JsonObject json() {
            return jsonBody;
        }

        /** The HTTP method (GET, POST, PUT, DELETE). */
        public String method() {
            return exchange.getRequestMethod();
        }

        /** A JSON object body (Retrofit @Body maps): its top-level values that are not objects, arrays or null become parameters. */
        private void parseJson(String json) {
            if (json == null || json.trim().isEmpty()) {
                return;
            }
            com.google.gson.JsonElement root = com.google.gson.JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return;
            }
            jsonBody = root.getAsJsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : root.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive() && !params.containsKey(e.getKey())) {
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }

        private static byte[] readBytes(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        private byte[] rawBody;

        /** The request body as sent (multipart uploads are read from it). */
        public byte[] rawBody() {
            return rawBody;
        }

        /** A query or form parameter (the first value), or null. */
        public String param(String name) {
            return params.get(name);
        }

        /** A group of the route's path regex. */
        public String group(int i) {
            return path.group(i);
        }

        public String cookie(String name) {
            return cookies.get(name);
        }

        /** The session's user, or null. */
        public Store.User userOrNull() {
            return store.sessionUser(cookie("sessionid"));
        }

        /** The session's user; without one the request is answered with 401. */
        public Store.User user() {
            Store.User user = userOrNull();
            if (user == null) {
                throw new Refusal(401, 401, "not logged in");
            }
            return user;
        }

        /** Opens a session for the user and sets its cookie on the response. */
        public void login(Store.User user) {
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + store.newSession(user) + "; Path=/");
        }

        /** Ends the request's session and clears its cookie. */
        public void logout() {
            store.endSession(cookie("sessionid"));
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=; Path=/; Max-Age=0");
        }
    }

    /** Starts the server (port from the first argument, else any free one) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Store.load()).start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}

/*
 * Stand-in for the publisher's servers, which can't be had here: the configuration service, the
 * delivery service, the entitlement service, the logging service, the permissions (AMAS) service
 * of preflight and the push registration endpoint. One small program on loopback only, serving the
 * sample publication kept as data files in data/ beside it (see README.md, "Server stand-in").
 * JDK classes only, so it runs as a single source file from the project root:
 *     java stubs/com/prirerex/stubserver/StubServer.java 8090 [dataDir]
 * and tests may start it in process with start(0, dataDir).
 */
package com.prirerex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer implements HttpHandler
{
    static final String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
    static final String VIEW = "application/vnd.adobe.view+json; version=2";
    static final String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
    static final String LAYOUT = "application/vnd.adobe.layout+json; version=1";
    static final String ARTICLE = "application/vnd.adobe.article+json; version=2";
    static final String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
    static final String BANNER = "application/vnd.adobe.banner+json; version=1";
    static final String DYNAMIC_BANNER = "application/vnd.adobe.dynamicbanner+json; version=1";
    static final String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
    static final String SEARCH = "application/vnd.adobe.search+json; version=2";
    static final String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

    /** Entity types as they stand in the delivery paths (and as the data folders are named). */
    static final Map<String, String> MIME_TYPES = new LinkedHashMap<>();
    static
    {
        MIME_TYPES.put("publication", PUBLICATION);
        MIME_TYPES.put("view", VIEW);
        MIME_TYPES.put("layout", LAYOUT);
        MIME_TYPES.put("article", ARTICLE);
        MIME_TYPES.put("banner", BANNER);
        MIME_TYPES.put("dynamicbanner", DYNAMIC_BANNER);
        MIME_TYPES.put("cardtemplate", CARD_TEMPLATE);
    }

    static final String SIGNING_KEY_ID = "stub-key-1";
    static final int PAGE_SIZE = 20;
    static final long TOKEN_SECONDS = 3600;

    private final File _data;
    private final HttpServer _server;
    private final java.util.concurrent.ExecutorService _executor;
    private final byte[] _key = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    /** Previews (metering) used so far, per account id or device uuid: the entity ids. */
    final Map<String, List<String>> _previews = new ConcurrentHashMap<>();
    /** What the logging service and the push endpoint received, newest last. */
    final List<Map<String, String>> _clientEvents = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> _pushDevices = new CopyOnWriteArrayList<>();

    private StubServer(int port, File data) throws IOException
    {
        _data = data;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this);
        _executor = java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        _server.setExecutor(_executor);
        _server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) serving the given data folder. */
    public static StubServer start(int port, File data) throws IOException
    {
        if (!new File(data, "publication").isDirectory())
        {
            throw new IOException("No sample publication in " + data.getAbsolutePath());
        }
        return new StubServer(port, data);
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    /** The base URL, e.g. http://127.0.0.1:8090 */
    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + getPort();
    }

    /** The value for the Endpoints/ConfigurationService setting. */
    public String getConfigurationServiceUrl()
    {
        return getBaseUrl() + "/config";
    }

    public List<Map<String, String>> getClientEvents()
    {
        return _clientEvents;
    }

    public List<Map<String, String>> getPushDevices()
    {
        return _pushDevices;
    }

    public void stop()
    {
        _server.stop(0);
        _executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = args.length > 1 ? new File(args[1]) : new File("stubs/com/prirerex/stubserver/data");
        StubServer server = start(port, data);
        System.out.println("Server stand-in on " + server.getBaseUrl() + " serving " + data.getAbsolutePath());
        System.out.println("Configuration: " + server.getConfigurationServiceUrl() + "/1?role=viewer");
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        Response res;
        try
        {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String base = "http://" + hostOf(ex);
            String[] parts = path.substring(1).split("/", 2);
            String rest = parts.length > 1 ? "/" + parts[1] : "";
            switch (parts[0])
            {
                case "config":
                    res = configuration(rest, query, base);
                    break;
                case "delivery":
                    res = new Delivery(this, base, false, ex).route(rest, query);
                    break;
                case "preview":
                    res = new Delivery(this, base, true, ex).route(rest, query);
                    break;
                case "entitlement":
                    res = new Entitlements(this, ex).route(rest, query, readBody(ex));
                    break;
                case "logging":
                    res = logging(rest, query);
                    break;
                case "amas":
                    res = permissions(rest, ex.getRequestHeaders().getFirst("Authorization"));
                    break;
                case "push":
                    res = push(rest, ex, readBody(ex));
                    break;
                default:
                    res = Response.notFound(path);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            res = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        send(ex, res);
    }

    private static void send(HttpExchange ex, Response res) throws IOException
    {
        ex.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
        if (res.contentType != null)
        {
            ex.getResponseHeaders().set("Content-Type", res.contentType);
        }
        for (Map.Entry<String, String> h : res.headers.entrySet())
        {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head ? -1 : (res.body.length == 0 ? -1 : res.body.length));
        if (!head && res.body.length > 0)
        {
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(res.body);
            }
        }
        ex.close();
    }

    /** The configuration service: GET /config/1?role=viewer gives the endpoints of that role. */
    private Response configuration(String rest, Map<String, String> query, String base)
    {
        if (!rest.matches("/\\d+") || !"viewer".equals(query.get("role")))
        {
            return Response.notFound("configuration for role " + query.get("role"));
        }
        Map<String, String> endpoints = new LinkedHashMap<>();
        endpoints.put("edge", base + "/delivery");
        endpoints.put("preview_edge", base + "/preview");
        endpoints.put("entitlement", base + "/entitlement");
        endpoints.put("logging", base + "/logging");
        endpoints.put("amas", base + "/amas");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n  <endpoints>\n");
        for (Map.Entry<String, String> e : endpoints.entrySet())
        {
            xml.append("    <").append(e.getKey()).append('>').append(xmlEscape(e.getValue()))
                    .append("</").append(e.getKey()).append(">\n");
        }
        xml.append("  </endpoints>\n</result>\n");
        return Response.text(200, "application/xml", xml.toString());
    }

    /** The logging service: GET /logging/logClientEvent?… records the event. */
    private Response logging(String rest, Map<String, String> query)
    {
        if (!"/logClientEvent".equals(rest))
        {
            return Response.notFound(rest);
        }
        if (query.get("code") == null && query.get("description") == null)
        {
            return Response.text(400, "text/plain", "An event needs a code or a description");
        }
        _clientEvents.add(query);
        System.out.println("client event: " + query);
        return new Response(204, null, new byte[0]);
    }

    /** AMAS: GET /amas/permissions with "Authorization: Bearer <token>" of an account in accounts.json. */
    private Response permissions(String rest, String authorization) throws IOException
    {
        if (!"/permissions".equals(rest))
        {
            return Response.notFound(rest);
        }
        Map<String, Object> account = null;
        if (authorization != null && authorization.startsWith("Bearer "))
        {
            String token = authorization.substring(7).trim();
            for (Object a : accounts())
            {
                if (token.equals(((Map<?, ?>) a).get("imsToken")))
                {
                    account = Json.map(a);
                }
            }
        }
        if (account == null)
        {
            return Response.text(401, "application/json", "{\"error\":\"unknown or missing access token\"}");
        }
        List<Object> masters = new ArrayList<>();
        for (Object m : Json.list(account.get("masters")))
        {
            Map<String, Object> master = new LinkedHashMap<>(Json.map(m));
            List<Object> publications = new ArrayList<>();
            for (Object p : Json.list(master.get("publications")))
            {
                Map<String, Object> pub = new LinkedHashMap<>(Json.map(p));
                Map<String, Object> links = new LinkedHashMap<>();
                // The app asks for it under the delivery (preflight: preview) endpoint, as for its own project.
                links.put("producer", Collections.singletonMap("href", "/publication/" + pub.get("id")));
                pub.put("_links", links);
                publications.add(pub);
            }
            master.put("publications", publications);
            masters.add(master);
        }
        return Response.text(200, "application/json", Json.write(Collections.singletonMap("masters", masters)));
    }

    /** The push registration endpoint: POST /push/devices (form) registers a device token. */
    private Response push(String rest, HttpExchange ex, byte[] body) throws IOException
    {
        if (!"/devices".equals(rest) || !"POST".equals(ex.getRequestMethod()))
        {
            return Response.notFound(rest);
        }
        String tenant = ex.getRequestHeaders().getFirst("x-tenant-id");
        Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8));
        if (tenant == null || !new File(_data, "publication/" + tenant).isDirectory())
        {
            return Response.text(404, "text/plain", "Unknown tenant " + tenant);
        }
        if (form.get("deviceToken") == null || form.get("deviceToken").isEmpty())
        {
            return Response.text(400, "text/plain", "deviceToken is required");
        }
        form.put("tenant", tenant);
        for (Map<String, String> device : _pushDevices)
        {
            if (device.get("deviceToken").equals(form.get("deviceToken")))
            {
                _pushDevices.remove(device);
            }
        }
        _pushDevices.add(form);
        return Response.text(201, "application/json", Json.write(Collections.singletonMap("deviceToken", form.get("deviceToken"))));
    }

    // ---------------------------------------------------------------------------------------------
    // Data

    File dataDir()
    {
        return _data;
    }

    /** data/accounts.json: the accounts, offers, previews and sign-in settings of the project. */
    Map<String, Object> accountData() throws IOException
    {
        return Json.map(Json.parse(readText(new File(_data, "accounts.json"))));
    }

    List<Object> accounts() throws IOException
    {
        return Json.list(accountData().get("accounts"));
    }

    /** Base64 HMAC-SHA256 signature of an access ticket. */
    String signTicket(String ticket)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(_key, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(ticket.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** An access ticket "{pub}:{productId or *}:{expiry seconds}" with its signature. */
    Map<String, Object> accessTicket(String pub, String product, long expiresSeconds)
    {
        String ticket = pub + ":" + product + ":" + expiresSeconds;
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("ticket", ticket);
        t.put("signature", signTicket(ticket));
        t.put("signingKeyId", SIGNING_KEY_ID);
        return t;
    }

    /**
     * The access ticket a delivery request is signed with (x-dps-ticket, x-dps-signature,
     * x-dps-signing-key-id), as {pub, product, expires}; null if missing, forged or expired.
     */
    Map<String, String> ticket(HttpExchange ex)
    {
        String encoded = ex.getRequestHeaders().getFirst("x-dps-ticket");
        String signature = ex.getRequestHeaders().getFirst("x-dps-signature");
        if (encoded == null || signature == null || !SIGNING_KEY_ID.equals(ex.getRequestHeaders().getFirst("x-dps-signing-key-id")))
        {
            return null;
        }
        String ticket;
        try
        {
            ticket = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
        String[] parts = ticket.split(":");
        if (parts.length != 3 || !signTicket(ticket).equals(signature) || Long.parseLong(parts[2]) <= System.currentTimeMillis() / 1000)
        {
            return null;
        }
        Map<String, String> t = new LinkedHashMap<>();
        t.put("pub", parts[0]);
        t.put("product", parts[1]);
        t.put("expires", parts[2]);
        return t;
    }

    /** Signs a value with this run's key (hex HMAC-SHA256). */
    String sign(String value)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(_key, "HmacSHA256"));
            return hex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A signed token "payload.signature" whose payload is base64url text; null if not ours. */
    String issue(String payload)
    {
        String p = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        return p + "." + sign(p);
    }

    String verify(String token)
    {
        if (token == null || token.indexOf('.') < 0)
        {
            return null;
        }
        String p = token.substring(0, token.lastIndexOf('.'));
        if (!sign(p).equals(token.substring(token.lastIndexOf('.') + 1)))
        {
            return null;
        }
        return new String(Base64.getUrlDecoder().decode(p), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    static final class Response
    {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body)
        {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response text(int status, String contentType, String body)
        {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        static Response notFound(String what)
        {
            return text(404, "text/plain", "Not found: " + what);
        }

        Response header(String name, String value)
        {
            headers.put(name, value);
            return this;
        }
    }

    static String hostOf(HttpExchange ex)
    {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    static Map<String, String> parseQuery(String raw)
    {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty())
        {
            for (String pair : raw.split("&"))
            {
                int i = pair.indexOf('=');
                q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
        return q;
    }

    static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readBody(HttpExchange ex) throws IOException
    {
        try (InputStream in = ex.getRequestBody())
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
            {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    static String readText(File f) throws IOException
    {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** A version as the app reads it, a decimal integer (0 to 2^28 - 1), from the MD5 of the bytes. */
    static String decimalVersion(byte[] bytes)
    {
        return String.valueOf(Long.parseLong(md5(bytes).substring(0, 7), 16));
    }

    static String md5(byte[] bytes)
    {
        try
        {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String xmlEscape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String httpDate(long millis)
    {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    static String isoDate(long millis)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static List<String> strings(Object list)
    {
        List<String> out = new ArrayList<>();
        for (Object o : Json.list(list))
        {
            out.add(String.valueOf(o));
        }
        return out;
    }

    static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

    static boolean safe(String name)
    {
        return name != null && SAFE_NAME.matcher(name).matches() && !name.startsWith(".");
    }

    static List<String> split(String s, String sep)
    {
        return s == null || s.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split(sep)));
    }

    static Matcher match(String regex, String s)
    {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    // ---------------------------------------------------------------------------------------------
    // JSON (objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double)

    static final class Json
    {
        private final String _s;
        private int _i;

        private Json(String s)
        {
            _s = s;
        }

        static Object parse(String s)
        {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j._i != s.length())
            {
                throw new IllegalArgumentException("Trailing text at " + j._i);
            }
            return v;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> map(Object o)
        {
            return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
        }

        @SuppressWarnings("unchecked")
        static List<Object> list(Object o)
        {
            return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
        }

        private void ws()
        {
            while (_i < _s.length() && Character.isWhitespace(_s.charAt(_i)))
            {
                _i++;
            }
        }

        private Object value()
        {
            ws();
            char c = _s.charAt(_i);
            if (c == '{')
            {
                Map<String, Object> m = new LinkedHashMap<>();
                _i++;
                ws();
                if (_s.charAt(_i) == '}')
                {
                    _i++;
                    return m;
                }
                while (true)
                {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (_s.charAt(_i++) == '}')
                    {
                        return m;
                    }
                }
            }
            if (c == '[')
            {
                List<Object> l = new ArrayList<>();
                _i++;
                ws();
                if (_s.charAt(_i) == ']')
                {
                    _i++;
                    return l;
                }
                while (true)
                {
                    l.add(value());
                    ws();
                    if (_s.charAt(_i++) == ']')
                    {
                        return l;
                    }
                }
            }
            if (c == '"')
            {
                return string();
            }
            if (_s.startsWith("true", _i))
            {
                _i += 4;
                return Boolean.TRUE;
            }
            if (_s.startsWith("false", _i))
            {
                _i += 5;
                return Boolean.FALSE;
            }
            if (_s.startsWith("null", _i))
            {
                _i += 4;
                return null;
            }
            int start = _i;
            while (_i < _s.length() && "+-.eE0123456789".indexOf(_s.charAt(_i)) >= 0)
            {
                _i++;
            }
            String n = _s.substring(start, _i);
            if (n.isEmpty())
            {
                throw new IllegalArgumentException("Unexpected '" + c + "' at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c)
        {
            if (_s.charAt(_i++) != c)
            {
                throw new IllegalArgumentException("Expected '" + c + "' at " + (_i - 1));
            }
        }

        private String string()
        {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = _s.charAt(_i++); c != '"'; c = _s.charAt(_i++))
            {
                if (c == '\\')
                {
                    char e = _s.charAt(_i++);
                    switch (e)
                    {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(_s.substring(_i, _i + 4), 16)); _i += 4; break;
                        default: sb.append(e);
                    }
                }
                else
                {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        static String write(Object o)
        {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb)
        {
            if (o instanceof Map)
            {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                {
                    if (!first)
                    {
                        sb.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            }
            else if (o instanceof List)
            {
                sb.append('[');
                for (int i = 0; i < ((List<?>) o).size(); i++)
                {
                    if (i > 0)
                    {
                        sb.append(',');
                    }
                    write(((List<?>) o).get(i), sb);
                }
                sb.append(']');
            }
            else if (o instanceof String)
            {
                sb.append('"');
                for (char c : ((String) o).toCharArray())
                {
                    if (c == '"' || c == '\\')
                    {
                        sb.append('\\').append(c);
                    }
                    else if (c < 0x20)
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
            else
            {
                sb.append(String.valueOf(o));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The delivery service: entity documents, element pages, search, product ids and content files
    // of the publication under data/, read from disk on every request.

    static final Map<String, String> ENTITY_TYPES = new LinkedHashMap<>();
    static
    {
        ENTITY_TYPES.put("publication", "publication");
        ENTITY_TYPES.put("view", "view");
        ENTITY_TYPES.put("layout", "layout");
        ENTITY_TYPES.put("article", "article");
        ENTITY_TYPES.put("banner", "banner");
        ENTITY_TYPES.put("dynamicbanner", "dynamicBanner");
        ENTITY_TYPES.put("cardtemplate", "cardTemplate");
    }

    static final class Delivery
    {
        private final StubServer _srv;
        private final String _base;
        private final boolean _preview;
        private final HttpExchange _ex;
        private String _pub;

        Delivery(StubServer srv, String base, boolean preview, HttpExchange ex)
        {
            _srv = srv;
            _base = base;
            _preview = preview;
            _ex = ex;
        }

        Response route(String rest, Map<String, String> q) throws IOException
        {
            Matcher m = match("/publication/([^/;]+)(?:;version=[^/]*)?(/.*)?", rest);
            if (m == null || !safe(m.group(1)) || data("publication", m.group(1)) == null)
            {
                return Response.notFound(rest);
            }
            _pub = m.group(1);
            String sub = m.group(2);
            if (sub == null)
            {
                return metadata("publication", _pub, document("publication", _pub, false), PUBLICATION);
            }
            if (sub.startsWith("/contents/"))
            {
                return contents("publication", _pub, data("publication", _pub), sub.substring("/contents".length()));
            }
            Matcher s = match("/search(/elements)?", sub);
            if (s != null)
            {
                return search(q.get("q") == null ? "" : q.get("q"), s.group(1) != null, q);
            }
            Matcher e = match("/([a-z]+)/([^/;]+)(?:;version=[^/]*)?(?:/(elements|findElement|productIds|contents)(/.*)?)?", sub);
            if (e == null || !MIME_TYPES.containsKey(e.group(1)) || "publication".equals(e.group(1)) || !safe(e.group(2)))
            {
                return Response.notFound(sub);
            }
            String type = e.group(1);
            String name = e.group(2);
            Map<String, Object> data = data(type, name);
            if (data == null)
            {
                return Response.notFound(type + " " + name);
            }
            String action = e.group(3) == null ? "" : e.group(3);
            boolean isView = "view".equals(type);
            switch (action)
            {
                case "":
                    return metadata(type, name, document(type, name, isView && q.containsKey("embed")), MIME_TYPES.get(type));
                case "elements":
                    return isView ? metadata(type, name, elementsPage(elements(data), name, page(q), pageSize(q), path(type, name) + "/elements?"), VIEW_ELEMENTS)
                            : Response.notFound(sub);
                case "findElement":
                    return isView ? findElement(name, data, q) : Response.notFound(sub);
                case "productIds":
                    return "article".equals(type)
                            ? metadata(type, name, Collections.<String, Object>singletonMap("productIds", Json.list(data.get("productIds"))), PRODUCT_IDS)
                            : Response.notFound(sub);
                default:
                    return contents(type, name, data, e.group(4) == null ? "/" : e.group(4));
            }
        }

        // ---- data

        File dir(String type, String name)
        {
            return new File(_srv.dataDir(), type + "/" + name);
        }

        /** The entity's data, or null when it does not exist or is unpublished (outside preview). */
        Map<String, Object> data(String type, String name) throws IOException
        {
            File f = new File(dir(type, name), "entity.json");
            if (!f.isFile())
            {
                return null;
            }
            Map<String, Object> data = Json.map(Json.parse(readText(f)));
            return _preview || !Boolean.FALSE.equals(data.get("_published")) ? data : null;
        }

        /** The version changes whenever the entity's data or any of its content files do. */
        String version(String type, String name) throws IOException
        {
            File dir = dir(type, name);
            List<File> files = new ArrayList<>();
            collect(dir, files);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (File f : files)
            {
                all.write(f.getPath().substring(dir.getPath().length()).getBytes(StandardCharsets.UTF_8));
                all.write(Files.readAllBytes(f.toPath()));
            }
            return decimalVersion(all.toByteArray());
        }

        private static void collect(File dir, List<File> out)
        {
            File[] children = dir.listFiles();
            if (children != null)
            {
                Arrays.sort(children);
                for (File c : children)
                {
                    if (c.isDirectory())
                    {
                        collect(c, out);
                    }
                    else
                    {
                        out.add(c);
                    }
                }
            }
        }

        String path(String type, String name)
        {
            return "/publication/" + _pub + ("publication".equals(type) ? "" : "/" + type + "/" + name);
        }

        String entityId(String type, String name)
        {
            return "publication".equals(type) ? "urn:" + _pub : "urn:" + _pub + ":" + type + ":" + name;
        }

        Map<String, Object> link(String href)
        {
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("href", href);
            return l;
        }

        /** A link to another entity's current version, naming it. */
        Map<String, Object> entityLink(String type, String name) throws IOException
        {
            Map<String, Object> l = link(path(type, name) + ";version=" + version(type, name));
            l.put("entityId", entityId(type, name));
            l.put("entityName", name);
            return l;
        }

        // ---- documents

        Map<String, Object> document(String type, String name, boolean embedAll) throws IOException
        {
            Map<String, Object> data = data(type, name);
            if (data == null)
            {
                return null;
            }
            String version = version(type, name);
            String self = path(type, name) + ";version=" + version;
            String modified = isoDate(new File(dir(type, name), "entity.json").lastModified());
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("entityType", ENTITY_TYPES.get(type));
            doc.put("entityId", entityId(type, name));
            doc.put("entityName", name);
            doc.put("version", version);
            doc.put("publicationId", _pub);
            doc.put("url", _base + (_preview ? "/preview" : "/delivery") + self);
            doc.put("published", modified);
            doc.put("created", modified);
            doc.put("modified", modified);
            for (Map.Entry<String, Object> f : data.entrySet())
            {
                if (!f.getKey().startsWith("_"))
                {
                    doc.put(f.getKey(), f.getValue());
                }
            }
            Map<String, Object> links = new LinkedHashMap<>();
            links.put("self", link(self));
            links.put("latestVersion", link(path(type, name)));
            String contents = path(type, name) + "/contents/";
            if (data.get("_thumbnail") != null)
            {
                links.put("thumbnail", link(contents + data.get("_thumbnail")));
            }
            switch (type)
            {
                case "publication":
                    String pub = "/publication/" + _pub;
                    links.put("getEntity", link(pub + "/{entityType}/{entityName}?deviceSegment={deviceSegment}"));
                    links.put("search", link(pub + "/search?q={query}"));
                    links.put("getArticleProductIds", link(pub + "/article/{entityName}/productIds"));
                    links.put("registerDeviceForPushNotifications", link(_base + "/push/devices"));
                    if (data.get("_logo") != null)
                    {
                        links.put("logo", link(contents + data.get("_logo")));
                    }
                    links.put("topLevelContent", entityLink("view", (String) data.get("_topLevelContent")));
                    break;
                case "article":
                    links.put("articleFolio", link(contents + "manifest.xml"));
                    links.put("contentUrl", link(contents));
                    break;
                case "dynamicbanner":
                    links.put("folio", link(contents + "manifest.xml"));
                    links.put("contentUrl", link(contents));
                    break;
                case "layout":
                    List<Object> templates = new ArrayList<>();
                    for (String t : strings(data.get("_cardTemplates")))
                    {
                        templates.add(entityLink("cardtemplate", t));
                    }
                    links.put("cardTemplates", templates);
                    break;
                case "view":
                    String layout = (String) data.get("_layout");
                    links.put("layout", entityLink("layout", layout));
                    links.put("elements", link(path(type, name) + "/elements"));
                    links.put("findElement", link(path(type, name) + "/findElement?entityType={entityType}&entityName={entityName}"));
                    if (data.get("_background") != null)
                    {
                        links.put("background", link(contents + data.get("_background")));
                    }
                    if (embedAll)
                    {
                        doc.put("elements", elementsPage(elements(data), name, 0, PAGE_SIZE, path(type, name) + "/elements?"));
                        doc.put("layout", document("layout", layout, false));
                        List<Object> cardTemplates = new ArrayList<>();
                        for (String t : strings(Json.map(data("layout", layout)).get("_cardTemplates")))
                        {
                            cardTemplates.add(document("cardtemplate", t, false));
                        }
                        doc.put("cardTemplates", cardTemplates);
                    }
                    break;
                default:
                    break;
            }
            doc.put("_links", links);
            return doc;
        }

        /** A view's elements as [type, name, cardTemplate] triples, leaving out those not served. */
        List<String[]> elements(Map<String, Object> view) throws IOException
        {
            List<String[]> out = new ArrayList<>();
            for (Object o : Json.list(view.get("_elements")))
            {
                Map<String, Object> e = Json.map(o);
                String type = (String) e.get("type");
                String name = (String) e.get("name");
                if (MIME_TYPES.containsKey(type) && safe(name) && data(type, name) != null)
                {
                    out.add(new String[] { type, name, (String) e.get("cardTemplate") });
                }
            }
            return out;
        }

        Map<String, Object> elementsPage(List<String[]> all, String viewName, int page, int size, String pageHref) throws IOException
        {
            int from = Math.min(page * size, all.size());
            int to = Math.min(from + size, all.size());
            List<Object> elements = new ArrayList<>();
            for (int i = from; i < to; i++)
            {
                String[] e = all.get(i);
                Map<String, Object> doc = document(e[0], e[1], false);
                // The element's place in the view, by which the app orders and joins pages.
                doc.put("sortValue", String.format("%06d", i + 1));
                Json.map(doc.get("_links")).put("cardTemplate", entityLink("cardtemplate", e[2]));
                elements.add(doc);
            }
            Map<String, Object> links = new LinkedHashMap<>();
            if (to < all.size())
            {
                links.put("next", link(pageHref + "page=" + (page + 1) + "&pageSize=" + size));
            }
            if (page > 0)
            {
                links.put("prev", link(pageHref + "page=" + (page - 1) + "&pageSize=" + size));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("totalNumberOfItems", (long) all.size());
            out.put("elements", elements);
            out.put("_links", links);
            return out;
        }

        static int page(Map<String, String> q)
        {
            return q.get("page") == null ? 0 : Math.max(0, Integer.parseInt(q.get("page")));
        }

        static int pageSize(Map<String, String> q)
        {
            return q.get("pageSize") == null ? PAGE_SIZE : Math.max(1, Integer.parseInt(q.get("pageSize")));
        }

        /** The page of the view's elements that holds the named element. */
        Response findElement(String viewName, Map<String, Object> view, Map<String, String> q) throws IOException
        {
            List<String[]> all = elements(view);
            int size = pageSize(q);
            for (int i = 0; i < all.size(); i++)
            {
                if (all.get(i)[0].equals(String.valueOf(q.get("entityType")).toLowerCase()) && all.get(i)[1].equals(q.get("entityName")))
                {
                    return metadata("view", viewName, elementsPage(all, viewName, i / size, size, path("view", viewName) + "/elements?"), VIEW_ELEMENTS);
                }
            }
            return Response.notFound(q.get("entityType") + " " + q.get("entityName") + " in " + viewName);
        }

        /** Search: the articles whose text fields hold the query, as a search collection. */
        Response search(String query, boolean elementsOnly, Map<String, String> q) throws IOException
        {
            List<String[]> hits = new ArrayList<>();
            Map<String, Object> pub = data("publication", _pub);
            String card = (String) pub.get("_searchCardTemplate");
            File[] articles = new File(_srv.dataDir(), "article").listFiles();
            Arrays.sort(articles);
            String needle = query.trim().toLowerCase();
            for (File a : articles)
            {
                Map<String, Object> data = data("article", a.getName());
                if (data == null || needle.isEmpty())
                {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (String field : new String[] { "title", "shortTitle", "abstract", "shortAbstract", "keywords", "department", "category", "author", "articleText" })
                {
                    text.append(' ').append(data.get(field) == null ? "" : String.valueOf(data.get(field)).toLowerCase());
                }
                if (text.indexOf(needle) >= 0)
                {
                    hits.add(new String[] { "article", a.getName(), card });
                }
            }
            String href = "/publication/" + _pub + "/search";
            String encoded = java.net.URLEncoder.encode(query, "UTF-8");
            Response res;
            if (elementsOnly)
            {
                res = new Response(200, negotiate(SEARCH_ELEMENTS, VIEW_ELEMENTS), Json.write(elementsPage(hits, "search", page(q), pageSize(q), href + "/elements?q=" + encoded + "&"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                Map<String, Object> doc = new LinkedHashMap<>();
                doc.put("entityType", "view");
                doc.put("entityId", "urn:" + _pub + ":view:search");
                doc.put("entityName", "search");
                doc.put("version", decimalVersion(query.getBytes(StandardCharsets.UTF_8)));
                doc.put("publicationId", _pub);
                doc.put("modified", isoDate(System.currentTimeMillis()));
                doc.put("title", query);
                doc.put("isSearch", true);
                doc.put("searchKeyword", query);
                Map<String, Object> links = new LinkedHashMap<>();
                links.put("self", link(href + "?q=" + encoded));
                links.put("elements", link(href + "/elements?q=" + encoded));
                links.put("layout", entityLink("layout", (String) pub.get("_searchLayout")));
                doc.put("_links", links);
                res = new Response(200, negotiate(SEARCH, VIEW), Json.write(doc).getBytes(StandardCharsets.UTF_8));
            }
            return withEdgeAuth(res, "view", "search", "contents");
        }

        /** The first of the types the request's Accept header names, else the first type. */
        String negotiate(String... types)
        {
            String accept = _ex.getRequestHeaders().getFirst("Accept");
            for (String t : types)
            {
                if (accept != null && accept.contains(t))
                {
                    return t;
                }
            }
            return types[0];
        }

        // ---- access

        /** A metadata answer: the document with its versioned MIME type and an edge auth token. */
        Response metadata(String type, String name, Map<String, Object> doc, String mimeType) throws IOException
        {
            Response res = new Response(200, mimeType, Json.write(doc).getBytes(StandardCharsets.UTF_8));
            return withEdgeAuth(res, type, name, readable(type, name) ? "contents" : "metadata");
        }

        Response withEdgeAuth(Response res, String type, String name, String scope)
        {
            long expires = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
            return res.header("x-dps-edgeauth-token", _srv.issue("entity=" + type + "/" + name + ";scope=" + scope + ";expires=" + expires))
                    .header("x-dps-edgeauth-expires-at", String.valueOf(expires))
                    .header("x-dps-edgeauth-scope", scope);
        }

        /** Free and metered content is readable by all; protected content needs an entitlement. */
        boolean readable(String type, String name) throws IOException
        {
            Map<String, Object> data = data(type, name);
            if (!"protected".equals(data.get("accessState")))
            {
                return true;
            }
            Map<String, String> ticket = _srv.ticket(_ex);
            return ticket != null && _pub.equals(ticket.get("pub")) && strings(data.get("productIds")).contains(ticket.get("product"));
        }

        /** Whether the request carries this server's valid edge auth token for the entity and scope. */
        boolean hasEdgeAuth(String type, String name, String scope)
        {
            String payload = _srv.verify(_ex.getRequestHeaders().getFirst("x-dps-edgeauth-token"));
            if (payload == null)
            {
                return false;
            }
            Map<String, String> t = parseFields(payload);
            return (type + "/" + name).equals(t.get("entity")) && scope.equals(t.get("scope"))
                    && Long.parseLong(t.get("expires")) > System.currentTimeMillis() / 1000;
        }

        // ---- files

        Response contents(String type, String name, Map<String, Object> data, String file) throws IOException
        {
            // A content root href ends with "/", so a client's "<root>/manifest.json" has two.
            String rel = "/".equals(file) ? "manifest.xml" : file.replaceFirst("^/+", "");
            for (String part : rel.split("/"))
            {
                if (!safe(part))
                {
                    return Response.notFound(file);
                }
            }
            File root = new File(dir(type, name), "contents");
            File f = new File(root, rel);
            boolean manifestJson = "manifest.json".equals(rel) && new File(root, "manifest.xml").isFile();
            if (!f.isFile() && !manifestJson)
            {
                return Response.notFound(file);
            }
            boolean thumbnail = rel.equals(data.get("_thumbnail"));
            if ("protected".equals(data.get("accessState")) && !thumbnail && !hasEdgeAuth(type, name, "contents"))
            {
                return Response.text(403, "text/plain", "Entitlement needed for " + name);
            }
            byte[] bytes = manifestJson ? manifestJson(root) : fileBytes(f);
            if ("manifest.xml".equals(rel))
            {
                bytes = completeManifest(new String(bytes, StandardCharsets.UTF_8), root).getBytes(StandardCharsets.UTF_8);
            }
            return new Response(200, contentType(rel), bytes);
        }

        /** A file's bytes, with ${server} in text files replaced by this server's base URL. */
        byte[] fileBytes(File f) throws IOException
        {
            byte[] bytes = Files.readAllBytes(f.toPath());
            String ct = contentType(f.getName());
            if (ct.startsWith("text/") || ct.endsWith("xml") || ct.endsWith("javascript"))
            {
                bytes = new String(bytes, StandardCharsets.UTF_8).replace("${server}", _base).getBytes(StandardCharsets.UTF_8);
            }
            return bytes;
        }

        /** The manifest json of a content: the resources of its manifest.xml, none of them shared. */
        byte[] manifestJson(File root) throws IOException
        {
            String xml = completeManifest(new String(fileBytes(new File(root, "manifest.xml")), StandardCharsets.UTF_8), root);
            List<Object> resources = new ArrayList<>();
            Matcher m = Pattern.compile("<resource\\b([^>]*)>").matcher(xml);
            while (m.find())
            {
                Map<String, Object> resource = new LinkedHashMap<>();
                for (String a : new String[] {"href", "type", "length", "md5"})
                {
                    Matcher v = Pattern.compile("\\s" + a + "=\"([^\"]*)\"").matcher(m.group(1));
                    if (v.find())
                    {
                        resource.put(a, "length".equals(a) ? (Object) Long.valueOf(v.group(1)) : v.group(1));
                    }
                }
                resources.add(resource);
            }
            return Json.write(Collections.singletonMap("_links", Collections.singletonMap("resources", resources))).getBytes(StandardCharsets.UTF_8);
        }

        /** Fills each resource's length and md5 from the file as served, and the manifest's date. */
        String completeManifest(String xml, File root) throws IOException
        {
            Matcher m = Pattern.compile("<resource\\b([^>]*?)\\s*(/?)>").matcher(xml);
            StringBuffer out = new StringBuffer();
            while (m.find())
            {
                String attrs = m.group(1).replaceAll("\\s(length|md5)=\"[^\"]*\"", "");
                Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(attrs);
                if (href.find())
                {
                    File f = new File(root, href.group(1));
                    if (!f.isFile())
                    {
                        throw new IOException("The manifest names a missing file: " + f);
                    }
                    byte[] bytes = fileBytes(f);
                    attrs += " length=\"" + bytes.length + "\" md5=\"" + md5Attribute(bytes) + "\"";
                }
                m.appendReplacement(out, Matcher.quoteReplacement("<resource" + attrs + m.group(2) + ">"));
            }
            m.appendTail(out);
            return out.toString().replace("${dateModified}", isoDate(root.lastModified()));
        }

        static String contentType(String file)
        {
            String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
            switch (ext)
            {
                case "xml": return "application/xml";
                case "html": return "text/html";
                case "css": return "text/css";
                case "js": return "application/javascript";
                case "json": return "application/json";
                case "png": return "image/png";
                case "jpg": return "image/jpeg";
                case "pdf": return "application/pdf";
                default: return "application/octet-stream";
            }
        }
    }

    /** The md5 the manifests carry: Base64 of the MD5 digest, as in a Content-MD5 header. */
    static String md5Attribute(byte[] bytes)
    {
        try
        {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** "a=1;b=2" as a map. */
    static Map<String, String> parseFields(String s)
    {
        Map<String, String> out = new LinkedHashMap<>();
        for (String f : split(s, ";"))
        {
            int i = f.indexOf('=');
            if (i > 0)
            {
                out.put(f.substring(0, i), f.substring(i + 1));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // The entitlement service (wire format: README.md, "Server stand-in: entitlement service").

    static final class Entitlements
    {
        private final StubServer _srv;
        private final HttpExchange _ex;

        Entitlements(StubServer srv, HttpExchange ex)
        {
            _srv = srv;
            _ex = ex;
        }

        Response route(String rest, Map<String, String> q, byte[] body) throws IOException
        {
            String method = _ex.getRequestMethod();
            if ("/SignInWithCredentials".equals(rest) && "POST".equals(method))
            {
                return signIn(new String(body, StandardCharsets.UTF_8));
            }
            Matcher m = match("/projects/([^/]+)(/[a-z]+)?(/[^/]+)?", rest);
            if (m == null || !new File(_srv.dataDir(), "publication/" + m.group(1) + "/entity.json").isFile() || !safe(m.group(1)))
            {
                return Response.notFound(rest);
            }
            String pub = m.group(1);
            String what = m.group(2) == null ? "" : m.group(2);
            Map<String, Object> settings = _srv.accountData();
            String token = _ex.getRequestHeaders().getFirst("x-dps-auth-token");
            Map<String, Object> account = account(token);
            if (token != null && account == null)
            {
                return json(401, Collections.<String, Object>singletonMap("errorCode", "InvalidToken"));
            }
            String caller = account != null ? "account:" + account.get("id") : "uuid:" + q.get("uuid");
            long now = System.currentTimeMillis();
            switch (what + ":" + method)
            {
                case ":GET":
                {
                    Map<String, Object> doc = new LinkedHashMap<>();
                    doc.put("accessTicket", _srv.accessTicket(pub, "*", now / 1000 + TOKEN_SECONDS));
                    doc.put("authentication", settings.get("authentication"));
                    return json(200, doc);
                }
                case "/user:GET":
                    return account == null ? json(401, Collections.<String, Object>singletonMap("errorCode", "NotSignedIn"))
                            : json(200, Collections.<String, Object>singletonMap("authToken", token));
                case "/entitlements:GET":
                    return json(200, entitlements(pub, account, requestedProducts()));
                case "/receipts:POST":
                {
                    Map<String, Object> receipt = Json.map(Json.parse(new String(body, StandardCharsets.UTF_8)));
                    if (receipt.get("productId") == null || receipt.get("purchaseToken") == null)
                    {
                        return json(400, Collections.<String, Object>singletonMap("errorCode", "InvalidPurchase"));
                    }
                    // No store can be asked here whether a purchase was made, so no receipt verifies.
                    return json(403, Collections.<String, Object>singletonMap("errorCode", "ProjectConfiguration"));
                }
                case "/offers:GET":
                {
                    List<String> wanted = requestedProducts();
                    List<Object> offers = new ArrayList<>();
                    for (Object o : Json.list(settings.get("offers")))
                    {
                        if (wanted.isEmpty() || wanted.contains(Json.map(o).get("productId")))
                        {
                            offers.add(o);
                        }
                    }
                    return json(200, Collections.<String, Object>singletonMap("offers", offers));
                }
                case "/visibility:POST":
                {
                    List<String> owned = account == null ? new ArrayList<String>() : strings(account.get("entitlements"));
                    Map<String, Object> visibility = new LinkedHashMap<>();
                    for (Map.Entry<String, Object> e : Json.map(Json.parse(new String(body, StandardCharsets.UTF_8))).entrySet())
                    {
                        visibility.put(e.getKey(), !Collections.disjoint(owned, split(String.valueOf(e.getValue()).replace(" ", ""), ",")));
                    }
                    Map<String, Object> doc = new LinkedHashMap<>();
                    doc.put("timestamp", now);
                    doc.put("duration", TOKEN_SECONDS * 1000);
                    doc.put("hash", md5(Json.write(visibility).getBytes(StandardCharsets.UTF_8)));
                    doc.put("visibility", visibility);
                    return json(200, doc);
                }
                case "/previews:GET":
                    return json(200, previews(settings, caller, null));
                case "/previews:POST":
                    return m.group(3) == null ? Response.notFound(rest) : json(200, previews(settings, caller, decode(m.group(3).substring(1))));
                case "/subscriptions:GET":
                    return json(200, Collections.singletonMap("subscriptionState", account == null ? null : account.get("subscriptionState")));
                default:
                    return Response.notFound(method + " " + rest);
            }
        }

        /** Sign-in with e-mail address and password against the accounts in the data. */
        Response signIn(String xml) throws IOException
        {
            String user = xmlText(xml, "emailAddress");
            String password = xmlText(xml, "password");
            for (Object o : _srv.accounts())
            {
                Map<String, Object> a = Json.map(o);
                if (user != null && user.equalsIgnoreCase((String) a.get("emailAddress")) && password != null && password.equals(a.get("password")))
                {
                    String token = _srv.issue("account=" + a.get("id") + ";expires=" + (System.currentTimeMillis() / 1000 + 24 * TOKEN_SECONDS));
                    return Response.text(200, "application/xml", "<result httpResponseCode=\"200\"><authToken>" + xmlEscape(token) + "</authToken></result>");
                }
            }
            return Response.text(200, "application/xml", "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
        }

        /** The account a sign-in token names, or null when the token is missing, forged or expired. */
        Map<String, Object> account(String token) throws IOException
        {
            Map<String, String> t = parseFields(_srv.verify(token));
            if (t.get("account") == null || Long.parseLong(t.get("expires")) <= System.currentTimeMillis() / 1000)
            {
                return null;
            }
            for (Object o : _srv.accounts())
            {
                if (t.get("account").equals(Json.map(o).get("id")))
                {
                    return Json.map(o);
                }
            }
            return null;
        }

        List<String> requestedProducts()
        {
            List<String> out = new ArrayList<>();
            for (String pair : split(_ex.getRequestURI().getRawQuery(), "&"))
            {
                if (pair.startsWith("productId="))
                {
                    out.add(decode(pair.substring("productId=".length())));
                }
            }
            return out;
        }

        Map<String, Object> entitlements(String pub, Map<String, Object> account, List<String> products)
        {
            List<Object> list = new ArrayList<>();
            long now = System.currentTimeMillis();
            if (account != null)
            {
                for (String product : products)
                {
                    if (strings(account.get("entitlements")).contains(product))
                    {
                        Map<String, Object> e = new LinkedHashMap<>();
                        e.put("productId", product);
                        e.put("sources", Collections.singletonList("direct"));
                        e.put("subscriberId", account.get("id"));
                        e.put("subscriberType", account.get("subscriberType"));
                        e.put("timeStamp", now);
                        e.put("duration", TOKEN_SECONDS * 1000);
                        e.putAll(_srv.accessTicket(pub, product, now / 1000 + TOKEN_SECONDS));
                        e.put("accessTicket", e.remove("ticket"));
                        list.add(e);
                    }
                }
            }
            return Collections.<String, Object>singletonMap("entitlements", list);
        }

        /** The caller's previews document; consumes one preview of entityId when one is left. */
        Map<String, Object> previews(Map<String, Object> settings, String caller, String entityId)
        {
            Map<String, Object> p = Json.map(settings.get("previews"));
            int threshold = ((Number) p.get("threshold")).intValue();
            List<String> used = _srv._previews.computeIfAbsent(caller, k -> new CopyOnWriteArrayList<String>());
            boolean enabled = Boolean.TRUE.equals(p.get("enabled"));
            if (enabled && entityId != null && !used.contains(entityId) && used.size() < threshold)
            {
                used.add(entityId);
            }
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("enabled", enabled);
            doc.put("period", p.get("period"));
            doc.put("threshold", (long) threshold);
            java.util.Calendar next = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            next.set(next.get(java.util.Calendar.YEAR), next.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
            next.add(java.util.Calendar.MONTH, 1);
            doc.put("nextPeriodStart", next.getTimeInMillis() / 1000 * 1000);
            doc.put("remainingPreviews", (long) Math.max(0, threshold - used.size()));
            doc.put("consumedPreviews", new ArrayList<Object>(used));
            return doc;
        }

        static String xmlText(String xml, String tag)
        {
            Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
            return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : null;
        }

        static Response json(int status, Object doc)
        {
            return Response.text(status, "application/json", Json.write(doc));
        }
    }
}

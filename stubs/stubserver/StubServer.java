// Stand-in for the game's servers (role server, log collector, the SDK's passport/store/events...):
// one small HTTP server on 127.0.0.1. The code under test reaches it through the JVM's proxy
// settings (useProxy), answered by Host and path; https comes through CONNECT and its TLS is ended
// with a certificate made at first start. Endpoints come from the Module classes in this folder.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {
    /** Hosts the certificate names; add a line here when a new https host is called. */
    static final String TLS_HOSTS = "dns:*.gamevendor.example,dns:*.gameportal.example,dns:*.roles.example,"
            + "dns:*.gamebrand.example,dns:gamebrand.example,dns:*.portal.example,dns:localhost";
    static final String PASS = "stubpass";

    /** One endpoint: answers a request; a String is sent as is, anything else as JSON. */
    public interface Endpoint { Object handle(Req req) throws Exception; }

    /** A file of this folder whose class implements Module has register() called at each start. */
    public interface Module { void register(); }

    public static class Req {
        public String method, host, path, body;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, String> headers = new LinkedHashMap<>();
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";

        public String param(String name) { return params.get(name); }
    }

    private static final List<Object[]> endpoints = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final Map<String, Object> state = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static ServerSocket tunnel;
    private static SSLContext ssl;
    private static Provider sslProvider;

    /** Starts the server with fresh state and every Module's endpoints; returns the plain port. */
    public static synchronized int start() throws Exception {
        if (http != null) return http.getAddress().getPort();
        endpoints.clear();
        state.clear();
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", StubServer::dispatch);
        http.start();
        tunnel = new ServerSocket(0, 50, lo);
        final ServerSocket ss = tunnel;
        final int target = http.getAddress().getPort();
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    new Thread(() -> connect(s, target)).start();
                } catch (Exception ignored) {
                }
            }
        }, "stubserver-tunnel");
        t.setDaemon(true);
        t.start();
        File[] files = new File(dir()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String n = files[i].getName();
            if (!n.endsWith(".java")) continue;
            try {
                Class<?> c = Class.forName("stubserver." + n.substring(0, n.length() - 5));
                if (Module.class.isAssignableFrom(c) && !c.isInterface())
                    ((Module) c.getDeclaredConstructor().newInstance()).register();
            } catch (ClassNotFoundException ignored) {
            }
        }
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        try {
            tunnel.close();
        } catch (Exception ignored) {
        }
        http = null;
    }

    /** Starts the server if needed and points the JVM's proxy and trust settings at it. */
    public static synchronized void useProxy() throws Exception {
        start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        // This trust store holds only the stub's self-signed key, so the JVM's default TLS
        // context, if made after this call, trusts the stub in place of the JVM's usual
        // certificate authorities.
        System.setProperty("javax.net.ssl.trustStore", keystore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Adds an endpoint; hosts and path are patterns where * stands for any text. */
    public static synchronized void on(String hosts, String path, Endpoint endpoint) {
        endpoints.add(new Object[]{glob(hosts), glob(path), endpoint});
    }

    /** Shared state that lives until the next start, made by init on first use. */
    @SuppressWarnings("unchecked")
    public static <T> T state(String key, Supplier<T> init) {
        return (T) state.computeIfAbsent(key, k -> init.get());
    }

    /** Text of a data file beside this one, or null. */
    public static String data(String name) {
        try {
            return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String json(Object value) {
        return new Gson().toJson(value);
    }

    static String dir() {
        return System.getProperty("stubserver.dir", "stubs/stubserver");
    }

    private static String glob(String pattern) {
        return ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
    }

    private static void dispatch(HttpExchange ex) {
        try {
            Req req = new Req();
            URI uri = ex.getRequestURI();
            req.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            req.host = (host != null ? host : String.valueOf(uri.getHost())).replaceAll(":\\d+$", "");
            req.path = uri.getPath();
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
            req.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            parse(uri.getRawQuery(), req.params);
            String type = req.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(req.body, req.params);
            Endpoint found = null;
            synchronized (endpoints) {
                for (Object[] e : endpoints)
                    if (req.host.matches((String) e[0]) && req.path.matches((String) e[1])) {
                        found = (Endpoint) e[2];
                        break;
                    }
            }
            Object out;
            if (found == null) {
                req.status = 404;
                out = "no stub for " + req.host + req.path;
            } else {
                out = found.handle(req);
            }
            String text = out instanceof String ? (String) out : json(out);
            System.out.println("stubserver " + req.method + " " + req.host + req.path + " -> " + req.status);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", req.contentType);
            ex.sendResponseHeaders(req.status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Answers one CONNECT, ends the TLS that follows and relays the plain bytes to the server. */
    private static void connect(Socket client, int target) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) throw new java.io.EOFException();
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes());
                client.close();
                return;
            }
            // A real CONNECT proxy relays the encrypted bytes to the host named in the CONNECT
            // line. This one ignores that host, ends the TLS itself and relays the plain bytes to
            // the local HTTP server, which picks the endpoint by the Host header.
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            SSLSocket tls = (SSLSocket) sslContext().getSocketFactory().createSocket(client, null, client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
            new Thread(() -> relay(server, tls)).start();
            relay(tls, server);
        } catch (Exception e) {
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void relay(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (Exception ignored) {
        }
        try {
            from.close();
            to.close();
        } catch (Exception ignored) {
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The key store made once per JVM (its path is kept in a system property) with keytool. */
    private static File keystore() throws Exception {
        String path = System.getProperty("stubserver.keystore");
        if (path != null && new File(path).isFile()) return new File(path);
        File file = new File(Files.createTempDirectory("stubserver").toFile(), "stub.p12");
        // The certificate is self-signed, made by keytool with TLS_HOSTS as its names and 30 days
        // of validity, where a public HTTPS server presents one issued by a certificate authority.
        // It is accepted only because useProxy points the JVM's trust store at this file.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=stubserver", "-ext", "SAN=" + TLS_HOSTS, "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        file.deleteOnExit();
        file.getParentFile().deleteOnExit();
        System.setProperty("stubserver.keystore", file.getPath());
        return file;
    }

    /** Made again when the JVM's first security provider changes (Robolectric adds its own), so
     *  that both ends of the handshake use the same provider. */
    private static synchronized SSLContext sslContext() {
        try {
            if (ssl == null || sslProvider != Security.getProviders()[0]) {
                sslProvider = Security.getProviders()[0];
                ssl = newSslContext();
            }
            return ssl;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext newSslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore())) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}

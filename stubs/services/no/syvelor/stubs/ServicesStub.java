// Stand-in for three outside services that can't be reached from here: the Syvelor web service
// (SyvelorAPI: GetPublicTrasportationTrips, GetNotifications), the RSS ticker feed and the grieg.io
// video store (api/traffic/assets/video/USER/config.json and its files). It serves them over HTTPS
// from a folder of data. Run: java stubs/services/no/syvelor/stubs/ServicesStub.java DATA_DIR [PORT] [TOKEN] [HOST,HOST...]
package no.syvelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ServicesStub {

    /** Password of the keystore, which is also the clients' trust store. */
    public static final String PASSWORD = "changeit";
    private static final String TRIPS = "/SyvelorAPI/GetPublicTrasportationTrips";
    private static final String NOTIFICATIONS = "/SyvelorAPI/GetNotifications";

    private ServicesStub() {
    }

    /**
     * Starts serving the files of dataDir on port (0: a free one; see getAddress()), with the API
     * calls answered only for token. The keystore is made for hostNames (default: localhost) if missing.
     */
    public static HttpsServer start(File dataDir, int port, String token, File keystore, String... hostNames) throws Exception {
        Objects.requireNonNull(token);
        Path root = dataDir.toPath().toRealPath();
        if (!keystore.exists()) {
            createKeystore(keystore, hostNames.length == 0 ? new String[] {"localhost"} : hostNames);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        server.createContext("/", ex -> {
            try {
                answer(ex, root, token);
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    /** An SSLContext with the keystore as both key and trust material, e.g. for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore.toPath())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    private static void createKeystore(File keystore, String... hosts) throws IOException, InterruptedException {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : hosts) {
            if (!host.equals("127.0.0.1")) {
                san.append(host.matches("[0-9.]+|.*:.*") ? ",ip:" : ",dns:").append(host);
            }
        }
        keystore.getAbsoluteFile().getParentFile().mkdirs();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + hosts[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    private static void answer(HttpExchange ex, Path root, String token) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String name = path.substring(1);
        if (path.equals(TRIPS) || path.equals(NOTIFICATIONS)) {
            if (!token.equals(param(query, "token"))) {
                send(ex, 401, "text/plain", "Unauthorized\n".getBytes());
                return;
            }
            name = path.equals(TRIPS) ? "trips-" + param(query, "mmsi") + ".xml" : "notifications.xml";
        }
        Path file = root.resolve(name).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file) || !file.toRealPath().startsWith(root)) {
            send(ex, 404, "text/plain", "Not found\n".getBytes());
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (path.equals(TRIPS) && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (OutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(body);
            }
            body = bytes.toByteArray();
            // Goes out as "Content-encoding": this server writes every header name that way.
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type == null ? "application/octet-stream" : type, body);
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            ex.getResponseBody().write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java ServicesStub.java DATA_DIR [PORT] [TOKEN] [HOST,HOST...]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        String token = args.length > 2 ? args[2] : "test";
        String[] hosts = args.length > 3 ? args[3].split(",") : new String[] {"localhost"};
        File keystore = new File(System.getProperty("java.io.tmpdir"), "syvelor-stub-" + String.join("_", hosts) + ".p12");
        HttpsServer server = start(new File(args[0]), port, token, keystore, hosts);
        System.out.println("Serving " + new File(args[0]).getAbsolutePath() + " over HTTPS on port "
                + server.getAddress().getPort() + " for " + String.join(", ", hosts) + ", token " + token);
        System.out.println("Client JVM settings: -Djavax.net.ssl.trustStore=" + keystore.getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }
}

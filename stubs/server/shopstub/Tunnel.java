/*
 * Builds the TLS side in the constructor in a fixed order: keytool writes a key pair into a fresh
 * temporary PKCS12 file, failing with its output on a nonzero exit; the file is loaded into an
 * SSLContext; the HttpsServer starts on an ephemeral loopback port; and the proxy socket then
 * accepts on the shared executor. Each client runs as its own executor task. A head not starting
 * with CONNECT gets a 405, while any other head gets one task relaying server-to-client and the
 * current task relaying client-to-server. stop() closes the proxy, which ends the accept loop, and
 * then stops the HTTPS server.
 */
package shopstub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The https side of the stub server: an https proxy on 127.0.0.1 that answers CONNECT and tunnels to an
 * HttpsServer serving the same routes, with a certificate for the shop's host names made by keytool at start
 * and trusted through javax.net.ssl.trustStore.
 */
final class Tunnel {
    private static final String PASSWORD = "shopstub";
    private static final String NAMES = "dns:*.shop.example,dns:*.m.shop.example,dns:*.appservice.example,dns:*.cloud.example,dns:*.example";

    private final ServerSocket proxy;
    private final HttpsServer https;
    private final ExecutorService executor;

    Tunnel(HttpHandler handler, ExecutorService executor) throws Exception {
        this.executor = executor;
        File store = File.createTempFile("shopstub", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "shopstub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=shop.example", "-ext", "SAN=" + NAMES, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Sets up JSSE's EC groups now: once Robolectric puts Conscrypt first, their setup fails on its EC parameters.
        tls.createSSLEngine();

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", handler);
        https.setExecutor(executor);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::accept);

        // The JVM trusts the key entry's certificate of a trust store.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    int port() {
        return proxy.getLocalPort();
    }

    void stop() throws IOException {
        proxy.close();
        https.stop(0);
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                executor.execute(() -> connect(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Answers "CONNECT host:port" and then relays the bytes both ways to the https server. */
    private void connect(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            if (!head.startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> relay(server, c));
            relay(c, server);
        } catch (IOException ignored) {
            // the client or the server closed the tunnel
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        for (int b; (b = in.read()) != -1; ) {
            head.write(b);
            last = (last << 8 | b) & 0xFFFFFFFF;
            if (last == 0x0D0A0D0A) {
                break;
            }
        }
        return head.toString("US-ASCII");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}

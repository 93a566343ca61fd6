package stubs.server;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The stand-in server's HTTPS side: a proxy port that takes CONNECT, as a client does for an
 * https:// URL through a proxy (-Dhttps.proxyHost/-Dhttps.proxyPort), answers the TLS handshake
 * with a certificate made at start for the given hosts, and hands the decrypted requests to the
 * stand-in server's plain port, which routes them by their Host header. A client trusts the
 * certificate through the key store it was made in (javax.net.ssl.trustStore, PKCS12, PASSWORD).
 */
final class TlsTunnel {

    static final String PASSWORD = "stand-in";

    final Path keyStore;
    private final ServerSocket socket;
    private final SSLSocketFactory tls;
    private final int plainPort;
    private final ExecutorService executor;

    TlsTunnel(List<String> hosts, int plainPort, ExecutorService executor) throws IOException {
        this.plainPort = plainPort;
        this.executor = executor;
        Path dir = Files.createTempDirectory("stand-in-tls");
        keyStore = dir.resolve("stand-in.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=" + hosts.get(0), "-ext", "SAN=dns:" + String.join(",dns:", hosts),
                "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the stand-in's certificate: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException("cannot set up the stand-in's TLS", e);
        }
        // Deleted at exit in the reverse order of these calls: the file, then its folder.
        dir.toFile().deleteOnExit();
        keyStore.toFile().deleteOnExit();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stand-in-tls");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> serve(client));
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    /** Answers one CONNECT, then relays the decrypted bytes both ways until either side closes. */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String request = readLine(in);
            while (!readLine(in).isEmpty()) {
                // The proxy request's headers say nothing the tunnel needs.
            }
            if (!request.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.createSocket(c, null, c.getPort(), true);
            secure.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), plainPort);
            executor.execute(() -> relay(plain, secure));
            relay(secure, plain);
        } catch (IOException e) {
            // The client went away.
        }
    }

    /** Copies from one socket to the other, then closes both, so the other direction ends too. */
    private static void relay(Socket from, Socket to) {
        try (Socket f = from; Socket t = to) {
            InputStream in = f.getInputStream();
            OutputStream out = t.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // Either side closed.
        }
    }

    /** One CRLF-ended line, read a byte at a time so that nothing of the TLS handshake is taken. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }
}

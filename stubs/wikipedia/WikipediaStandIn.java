package wikipedia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Wikipedia, which these machines can't reach: an HTTP proxy on the loopback address
 * that serves day pages from a folder. While it is open, the JVM's http.proxyHost and
 * http.proxyPort point at it, so the widget's own http://xx.wikipedia.org/... requests reach it
 * unchanged. A request for http://HOST/PATH is answered with the file FOLDER/HOST/PATH, the path
 * decoded (for example pages/en.wikipedia.org/wiki/March_7), as UTF-8 HTML, or with 404 where there
 * is none.
 */
public final class WikipediaStandIn implements Closeable {
    private final File mFolder;
    private final HttpServer mServer;

    public WikipediaStandIn(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
        System.setProperty("http.proxyHost", mServer.getAddress().getHostString());
        System.setProperty("http.proxyPort", Integer.toString(mServer.getAddress().getPort()));
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        File page = new File(new File(mFolder, String.valueOf(uri.getHost())), uri.getPath());
        int status = 404;
        byte[] body = ("No page for " + uri).getBytes(StandardCharsets.UTF_8);
        try {
            if (page.isFile()) {
                body = Files.readAllBytes(page.toPath());
                status = 200;
            }
        } catch (IOException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Stops the server and clears the proxy settings. */
    @Override
    public void close() {
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}

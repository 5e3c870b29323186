package com.ixlerel.dev500880.app742909;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The loopback content server the tests serve the app's network content from, on the host and
 * port that the app's content setting names (README, "Content server").
 */
final class ContentServer implements AutoCloseable {
    private final HttpServer server;
    /** Counted down to let held responses go; a test that cancels leaves it up. */
    final CountDownLatch release = new CountDownLatch(1);

    ContentServer() throws IOException {
        URL setting = new URL(org.robolectric.RuntimeEnvironment.getApplication()
                .getString(R.string.Website_1589635933_6840889b56_webview_content));
        server = HttpServer.create(new InetSocketAddress(setting.getHost(), setting.getPort()), 0);
        server.start();
    }

    /** Serves body at path; held responses wait for release. */
    ContentServer serve(String path, final String type, final byte[] body, final boolean held) {
        server.createContext(path, exchange -> {
            try {
                if (held)
                    release.await(10, TimeUnit.SECONDS);
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (InterruptedException | IOException e) {
                exchange.close();
            }
        });
        return this;
    }

    ContentServer serve(String path, String type, String body) {
        return serve(path, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), false);
    }

    @Override
    public void close() {
        release.countDown();
        server.stop(0);
    }
}

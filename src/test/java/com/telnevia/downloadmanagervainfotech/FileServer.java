package com.telnevia.downloadmanagervainfotech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 for the tests: serves files with Last-Modified and honours Range with 206. */
class FileServer {
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final List<String> ranges = new CopyOnWriteArrayList<>();
    /** When set, a whole-file answer stops halfway until it is counted down. */
    volatile CountDownLatch hold;
    /** The path whose held answer ends there, with the connection closed. */
    volatile String cut;
    /** When set, Range is ignored: every answer is the whole file with 200. */
    volatile boolean ignoreRange;
    /** Sent with every answer; null sends none. */
    volatile String lastModified = "Thu, 01 Jan 2026 00:00:00 GMT";
    private final HttpServer server;

    FileServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads it back, so tests never clash on a
        // fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        // A handler still waiting on the latch is let go before the server stops, so its thread
        // can end.
        if (hold != null) hold.countDown();
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath());
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        // String.valueOf records a missing header as "null", so every request for a served file
        // leaves one entry.
        ranges.add(String.valueOf(range));
        // Only the digits are kept, so "bytes=2500-" gives 2500; a start of 0 is answered like no
        // Range at all.
        int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (lastModified != null) exchange.getResponseHeaders().set("Last-Modified", lastModified);
        // The length is the bytes left; 206 is sent only when the answer starts past byte 0.
        exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // With a hold, a whole-file answer sends its first half, e.g. 2500 of 5000 bytes;
            // otherwise half equals from and the first write is empty.
            int half = from == 0 && hold != null ? body.length / 2 : from;
            out.write(body, from, half - from);
            out.flush();
            if (half != from) hold.await();
            // IllegalStateException is not caught below, so exchange.close is skipped and the body
            // ends short.
            if (exchange.getRequestURI().getPath().equals(cut)) throw new IllegalStateException("cut"); // the server closes the connection
            out.write(body, half, body.length - half);
        } catch (IOException | InterruptedException e) {
            // the app closed the connection: a paused download
        }
        exchange.close();
    }

    static byte[] bytes(int size) {
        byte[] body = new byte[size];
        // Filled with a repeating pattern rather than zeros, so bytes written at the wrong offset
        // fail the comparison.
        for (int i = 0; i < size; i++) body[i] = (byte) (i * 31);
        return body;
    }

    /** Runs the main looper, where the downloads report, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}

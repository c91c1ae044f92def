/*
 * Runs a local HTTP server on a free loopback port: a pseudo-random 300000-byte file served with
 * and without Range support, and fixed JSON-RPC replies. HttpPersistence is driven through
 * download() with a Listener that cancels past a byte count, to check that a cancelled download
 * keeps its temp file and resumes from it. JsonRpcRequest is checked against TestBackend.get() and
 * the local replies, and AsyncTaskBase for handing a result or exception to handleResult.
 */
package com.zalvivan.corelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvivan.corelibrary.async.AsyncTaskBase;
import com.zalvivan.corelibrary.http.HttpClient;
import com.zalvivan.corelibrary.http.HttpPersistence;
import com.zalvivan.corelibrary.http.HttpRequest;
import com.zalvivan.shoployal.TestBackend;

import org.apache.http.HttpResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import backend.BackendServer;
import jsonrpc.JsonRpcException;
import jsonrpc.JsonRpcRequest;

/**
 * HttpPersistence over the library's HttpClient, AsyncTaskBase and JsonRpcRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Filled once from Random seeded with 7, so the content is the same every run and a wrong
     * offset shows as a byte mismatch.
     */
    private static final byte[] FILE = new byte[300000];
    /**
     * Appended to by the server's handler for each /file request, null when no Range was sent; the
     * test that reads it clears it first.
     */
    private static final List<String> ranges = new ArrayList<>();
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        new Random(7).nextBytes(FILE);
        // Port 0 lets the system pick a free port; uri() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Honours "Range: bytes=N-" with a 206, as a resuming download needs.
        server.createContext("/file", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Strips every non-digit from the header, so bytes=120000- gives from = 120000 and a
            // 206 with 300000 - 120000 = 180000 bytes; no header gives 0 and a 200 with the whole
            // file.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(range == null ? 200 : 206, FILE.length - from);
            write(ex.getResponseBody(), FILE, from);
            ex.close();
        });
        // Ignores Range and always sends the whole file.
        server.createContext("/plain", ex -> {
            ex.sendResponseHeaders(200, FILE.length);
            write(ex.getResponseBody(), FILE, 0);
            ex.close();
        });
        // JSON-RPC answers the stand-in never gives; the method name picks the answer.
        server.createContext("/rpc", ex -> {
            String body = new String(readAll(ex), "UTF-8");
            // A body with the quoted method name nothing gets a null result with HTTP 200; any
            // other gets both a result of 5 and an error object, with HTTP 500.
            String answer = body.contains("\"nothing\"") ? "{\"jsonrpc\":\"2.0\",\"result\":null,\"id\":1}"
                    : "{\"jsonrpc\":\"2.0\",\"result\":5,\"error\":{\"code\":-32000,\"message\":\"broken\"},\"id\":1}";
            byte[] bytes = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(body.contains("\"nothing\"") ? 200 : 500, bytes.length);
            write(ex.getResponseBody(), bytes, 0);
            ex.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(OutputStream out, byte[] bytes, int from) {
        try {
            out.write(bytes, from, bytes.length - from);
        } catch (IOException e) {
            // the client stopped reading (a cancelled download)
        }
    }

    private static URI uri(String path) {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /** Records what the persistence reports; cancels once more than cancelAt bytes arrived. */
    private static class Listener extends HttpPersistence.OnDownLoadProgressListener {
        /**
         * cancelAt starts at Long.MAX_VALUE, so the listener never cancels until a test lowers it.
         */
        long cancelAt = Long.MAX_VALUE, current, total;
        boolean finished, cancelled;

        @Override
        public void onDownLoadProgress(long currentSizeBytes, long totalSizeBytes) {
            current = currentSizeBytes;
            total = totalSizeBytes;
        }

        @Override
        public boolean cancel() {
            // Reports true only once progress exceeds cancelAt, e.g. 100001 bytes against 100000.
            return current > cancelAt;
        }

        @Override
        public void onFinished() {
            finished = true;
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }
    }

    private HttpPersistence persistence(Listener listener) throws IOException {
        // Each call gets a new temp directory, so tests never see each other's files, and keeps
        // the temp file when a download is interrupted so it can be resumed.
        HttpPersistence persistence = new HttpPersistence(RuntimeEnvironment.getApplication());
        persistence.setPersistanceLocation(Files.createTempDirectory("persist").toString());
        persistence.setKeepTempFileOnInterrupt(true);
        persistence.setOnDownLoadProgressListener(listener);
        return persistence;
    }

    /** A download as a caller resumes one: Range from the temp file, append only on a 206. */
    private File download(HttpPersistence persistence, String path) throws Exception {
        HttpRequest request = new HttpRequest(uri(path), "GET");
        persistence.addRangeHeader(request);
        HttpResponse response = new HttpClient(false, 5000, 5000).execute(request);
        // Because isPartialContent picks whether persist appends, a 200 after a Range request
        // rewrites the file from the start.
        return persistence.persist(request, response, persistence.isPartialContent(response));
    }

    @Test
    public void persistenceCancelsAndResumesWithRange() throws Exception {
        Listener listener = new Listener();
        listener.cancelAt = 100000;
        HttpPersistence persistence = persistence(listener);
        // ranges is static, so requests from earlier tests are cleared before index 1 is read
        // below.
        ranges.clear();

        download(persistence, "/file");
        HttpRequest request = new HttpRequest(uri("/file"), "GET");
        assertTrue(listener.cancelled);
        assertFalse(listener.finished);
        assertNull(persistence.getPersisted(request));
        long kept = persistence.getTempPersisted(request).length();
        assertTrue(kept > 100000 && kept < FILE.length);

        listener.cancelAt = Long.MAX_VALUE;
        File file = download(persistence, "/file");
        // The first request sent no Range; the second asks to start exactly at the kept length.
        assertEquals("bytes=" + kept + "-", ranges.get(1));
        // Temp part plus the 206 tail must equal the file byte for byte.
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        assertEquals(file, persistence.getPersisted(request));
        assertNull(persistence.getTempPersisted(request));
        assertTrue(listener.finished);
        // Progress counts the whole file, 300000 bytes, not only the bytes of the resumed request.
        assertEquals(FILE.length, listener.current);
        assertEquals(FILE.length, listener.total);
    }

    @Test
    public void longUriKeepsPartialDownloadApartFromFinalFile() throws Exception {
        Listener listener = new Listener();
        listener.cancelAt = 100000;
        String path = "/file?name=" + new String(new char[130]).replace('\0', 'a');
        HttpPersistence persistence = persistence(listener);
        download(persistence, path);
        HttpRequest request = new HttpRequest(uri(path), "GET");
        assertTrue(listener.cancelled);
        assertNull(persistence.getPersisted(request));
        // The temp file holds exactly the bytes last reported as progress.
        assertEquals(listener.current, persistence.getTempPersisted(request).length());
    }

    @Test
    public void resumeFromServerIgnoringRangeStartsOver() throws Exception {
        Listener listener = new Listener();
        listener.cancelAt = 100000;
        HttpPersistence persistence = persistence(listener);
        download(persistence, "/plain");
        listener.cancelAt = Long.MAX_VALUE;

        // The Range sent from the kept temp file is ignored; the 200 reply is not partial, so the
        // download restarts instead of appending the whole file after the kept part.
        File file = download(persistence, "/plain");
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        assertEquals(FILE.length, listener.total);
    }

    @Test
    public void jsonRpcCallReachesServerAndErrorObjectThrows() throws Exception {
        BackendServer backend = TestBackend.get();
        // A quote, a backslash, an apostrophe and accented letters must arrive as the same text.
        String device = "Zoë's \"tab\" C:\\é " + System.nanoTime();
        URI users = URI.create(backend.getUrl() + "/users");
        // execute(Map.class) returns the JSON-RPC result parsed as a map; its authToken must match
        // what the backend stored for the device.
        Map<?, ?> result = new JsonRpcRequest(users, "registerNewUser").setParameter("device_number", device)
                .setParameter("age", "30").execute(Map.class);
        assertEquals(backend.getUser(device).authToken, result.get("authToken"));
        assertEquals("30", backend.getUser(device).age);

        try {
            new JsonRpcRequest(users, "registerNewUser").setParameter("device_number", device).execute(Map.class);
            fail("a second registration must fail");
        } catch (JsonRpcException e) {
            // A duplicate device number raises JsonRpcException carrying the backend's error code
            // and message.
            assertEquals(-1053, e.getErrorCode());
            assertEquals("Device already registered", e.getMessage());
        }
    }

    @Test
    public void jsonRpcNullResultAndErrorBesideResult() throws Exception {
        assertNull(new JsonRpcRequest(uri("/rpc"), "nothing").execute(String.class));
        // An error object (here in an HTTP 500 answer) wins over a result sent beside it.
        try {
            new JsonRpcRequest(uri("/rpc"), "broken").execute(Integer.class);
            fail("the error object must throw");
        } catch (JsonRpcException e) {
            assertEquals(-32000, e.getErrorCode());
            assertEquals("broken", e.getMessage());
        }
    }

    /** Runs doInBackground off the main thread and records what handleResult got. */
    private static class Task extends AsyncTaskBase<String, Void> {
        final Throwable toThrow;
        boolean handled;
        String result;
        Throwable exception;

        Task(Activity activity, Throwable toThrow) {
            super(activity);
            this.toThrow = toThrow;
        }

        @Override
        public String doInBackground() throws Throwable {
            if (toThrow != null) {
                throw toThrow;
            }
            return "done on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker");
        }

        @Override
        public void handleResult(String result) {
            handled = true;
            this.result = result;
            // Recorded inside handleResult, so the test sees the exception as it stood when the
            // result was handed over.
            exception = getException();
        }

        @Override
        public void throwExceptions() throws Throwable {
        }
    }

    private static void waitFor(Task task) throws InterruptedException {
        // An AsyncTask's status turns FINISHED only once the main looper has run the posted
        // completion, so every round idles the looper and then sleeps 50 ms, for up to 100 rounds
        // or about 5 seconds.
        for (int i = 0; i < 100 && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asyncTaskHandsResultOrExceptionToHandleResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Task ok = new Task(activity, null);
        ok.execute();
        IOException failure = new IOException("offline");
        Task failing = new Task(activity, failure);
        failing.execute();
        waitFor(ok);
        waitFor(failing);
        assertEquals("done on worker", ok.result);
        assertNull(ok.exception);
        // handleResult runs for a failing task too, with a null result and the same exception
        // instance that doInBackground threw.
        assertTrue(failing.handled);
        assertNull(failing.result);
        assertSame(failure, failing.exception);

        // A finishing activity gets no result.
        activity.finish();
        // The activity is already finishing, so this task must skip handleResult.
        Task late = new Task(activity, null);
        late.execute();
        waitFor(late);
        assertFalse(late.handled);
    }
}

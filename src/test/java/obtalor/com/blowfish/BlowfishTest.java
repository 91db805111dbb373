/*
 * Runs the Blowfish HTTP library against an embedded local server whose handler answers by path:
 * JSON, an image, chosen status codes, an auth echo and a challenge, a form echo, ranged files, a
 * blocking path and per-path counters. Requests are started either on a queue or alone, and their
 * listeners are posted to the main looper, so await idles that looper until a condition holds.
 * Shared fields let the tests steer the server (down, release) and inspect what it saw (paths,
 * range, slowArrived). The tests cover queue order and stopping, status code errors,
 * authentication, form and body posting, resumed downloads and the cache types.
 */
package obtalor.com.blowfish;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import obtalor.com.blowfish.auth.BasicAuthenticator;
import obtalor.com.blowfish.auth.Credentials;
import obtalor.com.blowfish.auth.NoneAuthenticator;
import obtalor.com.blowfish.cache.AfterCache;
import obtalor.com.blowfish.cache.ImageCache;
import obtalor.com.blowfish.cache.NoCache;
import obtalor.com.blowfish.cache.ResponseCache;
import obtalor.com.blowfish.cache.ResponseCacheEntry;
import obtalor.com.blowfish.cache.TimeCache;
import obtalor.com.blowfish.exception.BlowFishError;
import obtalor.com.blowfish.exception.GenericStatusCodeError;
import obtalor.com.blowfish.exception.InternalServerError;
import obtalor.com.blowfish.exception.MethodNotAllowedError;
import obtalor.com.blowfish.exception.NotFoundError;
import obtalor.com.blowfish.exception.StatusCodeError;
import obtalor.com.blowfish.exception.UnauthorizedError;
import obtalor.com.blowfish.mime.FormUrlEncodedTypedOutput;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BlowfishTest {

    /**
     * Created and started anew before each test, so no server state carries between tests.
     */
    private HttpServer server;
    /**
     * Request paths in arrival order. The list is synchronized because the server handles
     * exchanges on pool threads.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Per-path hit counters for the /count/ paths. The cache test reads the returned count to tell
     * a network answer from a cached one.
     */
    private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
    /**
     * slowArrived signals that the /slow request has reached the server; release lets that request
     * answer.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1), release = new CountDownLatch(1);
    /**
     * While set, /count/ paths close the connection without any response, so the client sees a
     * network failure.
     */
    private volatile boolean down;
    /**
     * The last Range header seen by /file or /whole, read by the resume test.
     */
    private volatile String range;

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, which config reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so that a /slow exchange blocked on release does not hold up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api/", this::handle);
        server.start();
    }

    @After
    public void stopServer() {
        // Frees a /slow handler that is still waiting, so it does not hold the test up for its 10
        // s timeout.
        release.countDown();
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        // Strips the leading "/api" (four characters), so branches match the paths as requests set
        // them; "/api/object" becomes "/object".
        String path = ex.getRequestURI().getPath().substring(4);
        // The body is read for every path, before any reply, so the form echo can include it.
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        paths.add(path);
        if (path.equals("/object")) {
            reply(ex, 200, "{\"name\":\"blowfish\"}");
        } else if (path.equals("/array")) {
            reply(ex, 200, "[1,2,3]");
        } else if (path.equals("/image.png")) {
            reply(ex, 200, png(3, 2));
        } else if (path.startsWith("/status/")) {
            // "/status/404" gives code 404 with the body "error 404", the exact text the
            // error-body test expects.
            reply(ex, Integer.parseInt(path.substring(8)), "error " + path.substring(8));
        } else if (path.equals("/auth")) {
            reply(ex, 200, auth == null ? "none" : auth);
        } else if (path.equals("/challenge") && auth == null) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"blowfish\"");
            reply(ex, 401, "");
        } else if (path.equals("/challenge")) {
            reply(ex, 200, auth);
        } else if (path.equals("/form")) {
            // Echoes the method, content type and body, so the form test can check all three in
            // one string.
            reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
        } else if (path.equals("/file") || path.equals("/whole")) { // "/whole" ignores Range
            range = ex.getRequestHeaders().getFirst("Range");
            // For a header "bytes=4-" the regex keeps 4, ignoring case, so "Bytes=4-" works too.
            // The offset is 0 when there is no Range or the path is /whole. The body is the digits
            // from that offset, sent with 206 for a part and 200 for the whole.
            int from = range == null || path.equals("/whole") ? 0 : Integer.parseInt(range.replaceAll("(?i)bytes=(\\d+)-", "$1"));
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-9/10");
            reply(ex, from > 0 ? 206 : 200, "0123456789".substring(from));
        } else if (path.equals("/slow")) {
            // Tells the test that the request has arrived, then blocks until release or 10 s have
            // passed.
            slowArrived.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            reply(ex, 200, "slow");
        } else if (path.startsWith("/count/") && down) {
            // Closing without sending headers makes the client see a dropped connection.
            ex.close();
        } else if (path.startsWith("/count/")) {
            // merge starts the counter at 1 and adds 1 per hit, so successive network answers for
            // a path are "1", "2" and so on.
            reply(ex, 200, String.valueOf(counts.merge(path, 1, Integer::sum)));
        } else {
            reply(ex, 200, "plain text");
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        reply(ex, code, body.getBytes(UTF_8));
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        // A length of -1 tells the server no body follows; 0 would mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Encodes a blank image of the given size as PNG bytes. It is public so that LionFishTest can
     * serve the same image.
     */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper, where the listeners are posted, until done or 10 s have passed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails the test instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private NetworkConfig config() {
        // Host, base path "/api" and the port the server chose. Tests call it once for each config
        // they alter.
        return NetworkConfig.getHttp("127.0.0.1", "/api", server.getAddress().getPort());
    }

    /**
     * A string request whose onResponse does nothing, because the tests read results through the
     * listeners. Passing null leaves the configuration to the queue the request is added to.
     */
    private static StringRequest text(String path, NetworkConfig config) {
        StringRequest request = new StringRequest() {
            @Override
            public void onResponse(String response, boolean fromCache) {
            }
        };
        request.setPath(path);
        request.setConfiguration(config);
        return request;
    }

    /** Starts the request on its own queue and gives its result or its error. */
    private static <T> Object run(Request<T> request) throws InterruptedException {
        // A one-element array so the lambdas can store the outcome. Whichever listener fires first
        // fills it, and await returns once it is set.
        final Object[] out = new Object[1];
        request.setOnFinishListener((result, fromCache) -> out[0] = result);
        request.setOnErrorListener(error -> out[0] = error);
        Blowfish.start(request);
        await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Writes the queue callbacks into the same list as the request results, so their order
     * relative to those results can be checked.
     */
    private static QueueListener record(final List<? super String> events) {
        return new QueueListener() {
            public void onFinish() {
                events.add("queue finish");
            }

            public void onError() {
                events.add("queue error");
            }

            public void onStop() {
                events.add("queue stop");
            }
        };
    }

    @Test
    public void queueRunsEachKindOfRequestInTurn() throws Exception {
        final List<Object> results = new ArrayList<Object>();
        final List<Integer> progress = new ArrayList<Integer>();
        JSONObjectRequest<String> object = new JSONObjectRequest<String>() {
            public String parseJSONObject(JSONObject obj, boolean fromCache) {
                return obj.optString("name");
            }

            public void onResponse(String response, boolean fromCache) {
            }
        };
        JSONArrayRequest<Integer> array = new JSONArrayRequest<Integer>() {
            public Integer parseJSONArray(JSONArray arr, boolean fromCache) {
                return arr.length();
            }

            public void onResponse(Integer response, boolean fromCache) {
            }
        };
        // BitmapRequest takes its path in the constructor, whereas the JSON requests set theirs
        // below.
        BitmapRequest bitmap = new BitmapRequest("/image.png") {
            public void onResponse(Bitmap response, boolean fromCache) {
            }
        };
        StringRequest string = text("/text", null);
        object.setPath("/object");
        array.setPath("/array");
        object.setOnFinishListener((r, c) -> results.add(r));
        array.setOnFinishListener((r, c) -> results.add(r));
        bitmap.setOnFinishListener((r, c) -> results.add(r.getWidth() + "x" + r.getHeight()));
        string.setOnFinishListener((r, c) -> results.add(r));
        string.setOnProgressListener(progress::add);

        Queue queue = Blowfish.createSyncQueue();
        queue.setConfiguration(config());
        // Added in this order; the expected results show they complete in the same order, one
        // after another.
        for (Request<?> request : Arrays.<Request<?>>asList(object, array, bitmap, string)) {
            queue.addRequest(request);
        }
        // The queue listener writes into results too, so "queue finish" must come after all four
        // results.
        queue.setListener(record(results));
        Blowfish.start(queue);
        await(() -> results.contains("queue finish"));

        assertEquals(Arrays.asList("blowfish", 3, "3x2", "plain text", "queue finish"), results);
        // A single progress call reporting 10, the byte length of the "plain text" body.
        assertEquals(Arrays.asList(10), progress);
    }

    @Test
    public void fileRequestResumesAPartialDownload() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.bin");
        // Four bytes are already on disk, so the resume should ask for the rest from offset 4.
        Files.write(file.toPath(), "0123".getBytes(UTF_8));
        final List<Integer> progress = new ArrayList<Integer>();
        NetworkConfig shared = config();
        FileRequest request = new FileRequest("/file", file, true, shared) {
            public void onResponse(File response, boolean fromCache) {
            }
        };
        request.setOnProgressListener(progress::add);

        // run gives back the file itself as the request's result.
        assertEquals(file, run(request));
        // The header is sent as "Bytes=4-", which the server's case-insensitive regex still
        // parses.
        assertEquals("Bytes=4-", range);
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath()), UTF_8));
        // Progress reports 6, the bytes still to fetch: 10 minus the 4 already present.
        assertEquals(Arrays.asList(6), progress);
        // the range stays with that request, not with the config it shares
        assertEquals("0123456789", run(text("/file", shared)));

        // a server that answers the range with the whole body (200) replaces the partial file
        Files.write(file.toPath(), "0123".getBytes(UTF_8));
        // /whole ignores the Range and answers 200 with all ten bytes. The file must then hold
        // them once, not appended after "0123".
        run(new FileRequest("/whole", file, true, config()) {
            public void onResponse(File response, boolean fromCache) {
            }
        });
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath()), UTF_8));
    }

    @Test
    public void stoppedQueueDeliversNothingAndSkipsTheRest() throws Exception {
        final List<String> events = new ArrayList<String>();
        StringRequest slow = text("/slow", null);
        slow.setOnFinishListener((r, c) -> events.add("finish"));
        slow.setOnStopListener(() -> events.add("request stop"));
        final Queue queue = Blowfish.createSyncQueue();
        queue.setConfiguration(config());
        queue.addRequest(slow);
        queue.addRequest(text("/text", null));
        queue.setListener(record(events));

        Blowfish.start(queue);
        // Stops only after the server holds the slow request, so the stop hits a request in
        // flight.
        assertTrue(slowArrived.await(10, TimeUnit.SECONDS));
        // The stop comes before release, so the response that arrives afterwards must not reach
        // the finish listener.
        Blowfish.stop(queue);
        release.countDown();
        // A queue size of one shows the slow request has left it while the second remains. The
        // extra idle runs anything still posted, so a late listener call would show up in events.
        await(() -> queue.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the request's own stop is recorded: no finish and no queue callback at all.
        assertEquals(Arrays.asList("request stop"), events);
        // The second request never reached the server.
        assertEquals(Arrays.asList("/slow"), paths);
    }

    @Test
    public void aThrowingCallbackLeavesItsQueueGoingOn() throws Exception {
        final List<Object> events = new ArrayList<Object>();
        StringRequest throwing = new StringRequest() {
            public void onResponse(String response, boolean fromCache) {
                // Throws from the response callback; the queue must still run the next request and
                // finish.
                throw new IllegalStateException(response);
            }
        };
        throwing.setPath("/text");
        StringRequest next = text("/text", null);
        next.setOnFinishListener((r, c) -> events.add(r));
        Queue queue = Blowfish.createSyncQueue();
        queue.setConfiguration(config());
        queue.addRequest(throwing);
        queue.addRequest(next);
        queue.setListener(record(events));

        Blowfish.start(queue);
        await(() -> events.contains("queue finish"));
        // The throwing request adds nothing, and the next result and the queue finish follow in
        // order.
        assertEquals(Arrays.asList("plain text", "queue finish"), events);
    }

    @Test
    public void stoppingASyncRequestDoesNotWaitForItsFinishListener() throws Exception {
        final List<String> events = new ArrayList<String>();
        final StringRequest request = text("/text", config());
        // With sync listeners, the worker waits for the finish listener to run on the main looper
        // before it goes on.
        request.setListenerSync(true);
        request.setOnFinishListener((r, c) -> events.add(r));
        Blowfish.start(request);
        // the worker waits for the finish listener, posted to this (the handler's) thread
        long end = System.currentTimeMillis() + 10000;
        // Spins until something is posted to the main looper, meaning the worker is blocked on the
        // finish listener. The looper is not idled here, so the worker stays blocked.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // stop runs on another thread and must return within 2 s even though the worker is still
        // waiting.
        Thread stopper = new Thread(request::stop);
        stopper.start();
        stopper.join(2000);
        assertFalse(stopper.isAlive());
        // Idling the looper afterwards still runs the finish listener.
        await(() -> events.contains("plain text"));
    }

    @Test
    public void failedMandatoryRequestStopsItsQueue() throws Exception {
        final List<String> events = new ArrayList<String>();
        StringRequest missing = text("/status/404", null);
        // A mandatory request whose failure must stop the whole queue.
        missing.setMandatory(true);
        missing.setOnErrorListener(e -> events.add(e.getClass().getSimpleName()));
        Queue queue = Blowfish.createSyncQueue();
        queue.setConfiguration(config());
        queue.addRequest(missing);
        queue.addRequest(text("/text", null));
        queue.setListener(record(events));

        Blowfish.start(queue);
        await(() -> events.contains("queue stop"));

        // The request's error comes first, then the queue's error and stop, with no finish.
        assertEquals(Arrays.asList("NotFoundError", "queue error", "queue stop"), events);
        assertEquals(Arrays.asList("/status/404"), paths);
    }

    @Test
    public void statusCodesOtherThanOkBecomeTheirErrors() throws Exception {
        // Each code maps to its own error type; 418 has none of its own, so it is expected to give
        // the generic status code error.
        int[] codes = {401, 404, 405, 500, 418};
        Class<?>[] errors = {UnauthorizedError.class, NotFoundError.class, MethodNotAllowedError.class,
                InternalServerError.class, GenericStatusCodeError.class};
        for (int i = 0; i < codes.length; i++) {
            final String[] body = new String[1];
            StringRequest request = new StringRequest() {
                public void onResponse(String response, boolean fromCache) {
                }

                public void onErrorResponse(String error, int statusCode) {
                    body[0] = statusCode + " " + error;
                }
            };
            request.setPath("/status/" + codes[i]);
            request.setConfiguration(config());
            // Asks for the error body to be read and passed to onErrorResponse along with the
            // status code.
            request.setParseBodyOnError(true);

            Object error = run(request);
            assertEquals(errors[i], error.getClass());
            assertEquals(codes[i], ((StatusCodeError) error).getErrorCode());
            // For example "404 error 404": the code, then the body the server wrote.
            assertEquals(codes[i] + " error " + codes[i], body[0]);
        }
    }

    @Test
    public void basicAuthSendsTheCredentialsAndNoneSendsNothing() throws Exception {
        NetworkConfig header = config();
        header.setAuthenticator(new BasicAuthenticator(new Credentials("user", "pass")));
        // With this flag off, the credentials are expected in the first request's header. The
        // third config leaves the flag unset and must still end with the same header at
        // /challenge, which first answers 401 to a request without one.
        header.setUseAndroidAuthenticator(false);
        NetworkConfig none = config();
        none.setAuthenticator(new NoneAuthenticator());
        none.setUseAndroidAuthenticator(false);
        NetworkConfig challenged = config();
        challenged.setAuthenticator(new BasicAuthenticator(new Credentials("user", "pass")));
        try {
            assertEquals("Basic dXNlcjpwYXNz", run(text("/auth", header)));
            assertEquals("none", run(text("/auth", none)));
            assertEquals("Basic dXNlcjpwYXNz", run(text("/challenge", challenged)));
        } finally {
            // Clears the process-wide default Authenticator so that whatever this test left there
            // does not affect other tests.
            Authenticator.setDefault(null);
        }
    }

    @Test
    public void formFieldsArePostedUrlEncoded() throws Exception {
        FormUrlEncodedTypedOutput form = new FormUrlEncodedTypedOutput();
        form.addField("Testo", "Ciao & città");
        form.addField("IDPacchetto", "7");
        StringRequest post = text("/form", config());
        post.setMethod(Request.Method.Post);
        post.addMimeParameters(form);

        // Spaces become '+', '&' becomes %26, and the accented letter is sent as its
        // percent-encoded UTF-8 bytes. The fields keep their order and are joined with '&'.
        assertEquals("POST application/x-www-form-urlencoded Testo=Ciao+%26+citt%C3%A0&IDPacchetto=7", run(post));

        // a request body goes as its bytes alone, in place of the form
        StringRequest put = text("/form", config());
        put.setMethod(Request.Method.Put);
        put.setRequestBody("{\"id\":5}");
        // No Content-Type header is sent, so it is echoed as null, and the body is the raw string.
        assertEquals("PUT null {\"id\":5}", run(put));
    }

    @Test
    public void cachesAnswerBeforeOrAfterTheNetworkByTheirRules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Five cache kinds each make the same three calls. The zero-TTL TimeCache behaves like
        // NoCache in the expectations.
        ResponseCache[] caches = {new NoCache(),
                TimeCache.newOnInternalMemory(context, TimeCache.TTL_ONE_HOUR, "time"),
                TimeCache.newOnInternalMemory(context, 0, "time"),
                AfterCache.newInternal(context),
                ImageCache.newInternal(context, 0)}; // a fresh ImageCache entry: see LionFishTest
        // three calls each, the last one while the server drops the connection
        String[] expected = {"1 2 NetworkError", "1 1 1", "1 2 NetworkError", "1 2 2", "1 2 2"};
        // In the expected strings, "1 1 1" means the hour-long TimeCache answered calls two and
        // three before the network. "1 2 2" means AfterCache and ImageCache went to the network
        // but fell back to the stored "2" when the connection dropped. NoCache and the zero-TTL
        // TimeCache show the NetworkError.
        for (int i = 0; i < caches.length; i++) {
            NetworkConfig config = config();
            config.setCache(caches[i]);
            List<String> answers = new ArrayList<String>();
            for (int call = 0; call < 3; call++) {
                // Only the third call finds the server dropping connections.
                down = call == 2;
                Object answer = run(text("/count/" + i, config));
                // Errors are reduced to their class names so that all three answers compare as one
                // string.
                answers.add(answer instanceof BlowFishError ? answer.getClass().getSimpleName() : (String) answer);
            }
            assertEquals(caches[i].getClass().getSimpleName(), expected[i], String.join(" ", answers));
        }

        // an entry 20 days old is still fresh for a month or a year
        ResponseCache[] lasting = {TimeCache.newOnInternalMemory(context, TimeCache.TTL_ONE_MONTH, "month"),
                TimeCache.newOnInternalMemory(context, TimeCache.TTL_ONE_YEAR, "year"),
                ImageCache.newInternal(context, ImageCache.TTL_ONE_MONTH)};
        for (ResponseCache cache : lasting) {
            // An entry timestamped 20 days back. A cache with a month or year lifetime must still
            // return it before the network.
            cache.put("/old", new ResponseCacheEntry(new byte[] {1}, System.currentTimeMillis() - 20L * TimeCache.TTL_ONE_DAY));
            assertNotNull(cache.getClass().getSimpleName(), cache.getBeforeNetwork("/old"));
        }
    }
}

/*
 * Tests CentauriHttpClient against a real HttpServer on a free loopback port. It has three
 * contexts: /hello echoes a name from the query or form body and records the exchange, /fail
 * counts hits and answers 500, and /slow holds its reply until released. Each test configures the
 * client and calls start(). It then uses either execute(), whose RequestCallback result is awaited
 * by pumping the Robolectric main looper, or newCall(), which blocks. The fields seen, seenBody,
 * failures, the two latches and states carry what the server handlers and the state listener
 * observed back to the assertions.
 */
package com.vallera.http.centaurihttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallera.http.core.BaseRequest;
import com.vallera.http.core.HttpConfig;
import com.vallera.http.core.HttpRequest;
import com.vallera.http.core.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Robolectric supplies Looper, android.util.Base64 and SharedPreferences, which the client and the
 * store test use.
 */
@RunWith(RobolectricTestRunner.class)
public class CentauriHttpClientTest {

    /** What the server saw of the last request to /hello. */
    private final AtomicReference<HttpExchange> seen = new AtomicReference<>();
    /**
     * Raw request body decoded as UTF-8; it is an empty string for GET, which is how the GET test
     * proves the parameters went into the query.
     */
    private final AtomicReference<String> seenBody = new AtomicReference<>();
    /**
     * Incremented on every hit to /fail, retries included, so it counts attempts rather than
     * requests.
     */
    private final AtomicInteger failures = new AtomicInteger();
    /**
     * Counted down as soon as /slow is entered, so the cancel test knows the call is in flight and
     * not still queued.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    /**
     * Holds the /slow reply; tearDown counts it down so a handler still waiting returns instead of
     * sitting out its 10 s.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    /**
     * Listener events in the order they arrive, e.g. start then end for a success, or start then
     * cancel for a cancelled call.
     */
    private final List<String> states = new ArrayList<>();
    private HttpServer server;
    private ExecutorService serverThreads;
    private CentauriHttpClient client;

    /**
     * Request aimed at the local server: the scheme, host, port and path are fixed here and the
     * tests fill in only params.
     */
    static class TestRequest extends CentauriHttpRequest {
        TestRequest(int port, String method, String path) {
            super(address(port, path), method);
        }

        /**
         * port is a string field on HttpRequest, so the int from the server address is converted
         * before it is stored.
         */
        private static HttpRequest address(int port, String path) {
            HttpRequest address = new HttpRequest("http", "127.0.0.1");
            address.port = String.valueOf(port);
            address.path = path;
            return address;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which request() reads back through
        // getAddress(); a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Several handler threads, so a handler blocked in /slow does not stop the server from
        // taking other exchanges.
        serverThreads = Executors.newFixedThreadPool(4);
        server.setExecutor(serverThreads);
        // answers "hello <name>" from the query or the form body
        server.createContext("/hello", exchange -> {
            // The whole body is read before replying; for a POST form it holds e.g.
            // "name=Ann+Lee&sign=...&token=tok-1".
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.set(exchange);
            seenBody.set(body);
            // A non-empty body wins; otherwise the raw query is parsed, e.g. "lang=en&name=Bo" for
            // the GET test.
            String form = body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body;
            String name = "";
            for (String pair : form.split("&")) {
                // substring(5) drops "name=", and URLDecoder turns "Ann+Lee" back into "Ann Lee".
                if (pair.startsWith("name=")) name = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
            reply(exchange, 200, "hello " + name);
        });
        server.createContext("/fail", exchange -> {
            failures.incrementAndGet();
            reply(exchange, 500, "");
        });
        server.createContext("/slow", exchange -> {
            // Signals before blocking, so slowArrived opening proves the request reached the
            // server.
            slowArrived.countDown();
            try {
                // Gives up after 10 s at most; a countDown from tearDown ends the wait early.
                slowRelease.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            reply(exchange, 200, "late");
        });
        server.start();
        // An HttpConfig with no overrides, so the client runs on whatever defaults HttpConfig
        // provides.
        client = new CentauriHttpClient(new HttpConfig() {
        });
        client.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Released before stop(0), so no /slow handler is left waiting while the server and its
        // pool shut down.
        slowRelease.countDown();
        server.stop(0);
        serverThreads.shutdownNow();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpExchange there is no body, whereas 0 would announce a chunked
        // body; the empty /fail reply therefore goes out with -1.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response stream completes the exchange, which lets the client read its
        // reply.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private TestRequest request(String method, String path) {
        return new TestRequest(server.getAddress().getPort(), method, path);
    }

    /**
     * Builds a callback that logs listener events into states and stores the delivered response in
     * result, together with the looper it arrived on.
     */
    private RequestCallback callback(AtomicReference<HttpResponse> result, AtomicReference<Looper> looper) {
        return new RequestCallback(new RequestStateListener() {
            @Override
            public void onStart(RequestCallback requestCallback) {
                states.add("start");
            }

            @Override
            public void onEnd(RequestCallback requestCallback) {
                states.add("end");
            }

            @Override
            public void onCancel(RequestCallback requestCallback) {
                states.add("cancel");
                // Stores an empty response on cancel, so await() gets a non-null value and returns
                // for a cancelled request too.
                result.set(new HttpResponse());
            }
        }) {
            @Override
            protected void onResult(HttpResponse response) {
                // myLooper() is the looper of the thread running onResult, so comparing it with
                // the main looper shows where delivery happened.
                looper.set(Looper.myLooper());
                result.set(response);
            }
        };
    }

    /** Runs the main looper until the callback has run. */
    private static HttpResponse await(AtomicReference<HttpResponse> result) throws InterruptedException {
        // Up to 1000 rounds of idle() plus a 10 ms sleep, roughly 10 s; idle() runs what the
        // client posted to the main looper, and null comes back if nothing arrived.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void executePostSendsTheClientsValuesAndDeliversTheParsedResponseOnTheMainThread() throws Exception {
        client.setUserAgent("TestGame/1.0");
        client.setToken("tok-1");
        client.setSigner(new RequestSigner() {
            @Override
            public String sign(CentauriHttpRequest param) {
                // The signature is the hex hashCode of the parameter string, so the test can
                // recompute it from the expected parameters.
                return Integer.toHexString(param.constructAllParams().hashCode());
            }

            @Override
            public String getKey() {
                return "sign";
            }
        });
        client.addCookie("127.0.0.1", "sid", "abc");
        client.putHeader("X-Channel", "127.0.0.1", "play");
        client.setAppId("app-7");
        // The secret function returns "secret:" plus the length of its input, so the X-App-Sign
        // check only needs that length.
        client.setSecret(data -> "secret:" + data.length());
        AtomicReference<String> parsed = new AtomicReference<>();
        client.setResponseHandler(response -> parsed.set(response.body.toUpperCase()));
        AtomicReference<String> result = new AtomicReference<>();
        client.setResultCallback(result::set);
        AtomicReference<HttpResponse> success = new AtomicReference<>();
        client.setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(BaseRequest request, HttpResponse response) {
                success.set(response);
            }

            @Override
            public void onFailure(BaseRequest request, HttpResponse response) {
            }
        });
        client.start();
        TestRequest request = request("POST", "/hello");
        request.params.put("name", "Ann Lee");
        AtomicReference<HttpResponse> response = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();

        client.execute(request, callback(response, looper));

        assertEquals("hello Ann Lee", await(response).body);
        assertSame(Looper.getMainLooper(), looper.get());
        // The signed string holds the params after the token is added but before sign itself,
        // sorted by key and form-encoded, so "Ann Lee" appears as "Ann+Lee".
        String signed = Integer.toHexString("name=Ann+Lee&token=tok-1".hashCode());
        // The sent body adds sign=... in key order between name and token.
        assertEquals("name=Ann+Lee&sign=" + signed + "&token=tok-1", seenBody.get());
        assertEquals("POST", seen.get().getRequestMethod());
        assertEquals("TestGame/1.0", seen.get().getRequestHeaders().getFirst("User-Agent"));
        assertEquals("sid=abc", seen.get().getRequestHeaders().getFirst("Cookie"));
        assertEquals("play", seen.get().getRequestHeaders().getFirst("X-Channel"));
        assertEquals("app-7", seen.get().getRequestHeaders().getFirst("X-App-Id"));
        // X-App-Sign is the secret applied to the app id followed by the body, e.g. "secret:" +
        // length of "app-7name=Ann+Lee&sign=...&token=tok-1".
        assertEquals("secret:" + ("app-7" + seenBody.get()).length(), seen.get().getRequestHeaders().getFirst("X-App-Sign"));
        assertEquals("HELLO ANN LEE", parsed.get());
        assertEquals("hello Ann Lee", result.get());
        // The listener gets the same response object that onResult received, not a copy.
        assertSame(response.get(), success.get());
        assertEquals(List.of("start", "end"), states);
    }

    @Test
    public void executeGetSendsTheParametersAsQuery() throws Exception {
        client.start();
        TestRequest request = request("GET", "/hello");
        request.params.put("name", "Bo");
        request.params.put("lang", "en");
        AtomicReference<HttpResponse> response = new AtomicReference<>();

        client.execute(request, callback(response, new AtomicReference<>()));

        assertEquals("hello Bo", await(response).body);
        assertEquals("GET", seen.get().getRequestMethod());
        // Keys come out sorted (lang before name) although name was put first, and no token
        // appears because none was set.
        assertEquals("lang=en&name=Bo", seen.get().getRequestURI().getRawQuery());
        assertEquals("", seenBody.get());
    }

    @Test
    public void failedAttemptsAreRetriedToTheMaximumThenReportedAsFailure() throws Exception {
        AtomicReference<HttpResponse> failure = new AtomicReference<>();
        client.setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(BaseRequest request, HttpResponse response) {
            }

            @Override
            public void onFailure(BaseRequest request, HttpResponse response) {
                failure.set(response);
            }
        });
        client.start();
        TestRequest request = request("GET", "/fail");
        AtomicReference<HttpResponse> response = new AtomicReference<>();

        client.execute(request, callback(response, new AtomicReference<>()));

        // await still returns for a failure because the final failed response is delivered to
        // onResult; the empty 500 reply leaves body null.
        assertEquals(500, await(response).statusCode);
        assertNull(response.get().body);
        // the first attempt and the two retries that start() sets
        assertEquals(3, failures.get());
        assertEquals(2, request.retryTimes);
        assertTrue(request.isAllRetriesFailed);
        assertSame(response.get(), failure.get());
    }

    @Test
    public void cancelAllStopsARunningRequest() throws Exception {
        client.start();
        AtomicReference<HttpResponse> response = new AtomicReference<>();
        long start = System.currentTimeMillis();
        client.execute(request("GET", "/slow"), callback(response, new AtomicReference<>()));
        // Waiting for the server to see the request makes sure cancelAll hits an in-flight call.
        assertTrue(slowArrived.await(5, TimeUnit.SECONDS));

        client.cancelAll();

        await(response);
        // Cancelled calls report cancel and never end.
        assertEquals(List.of("start", "cancel"), states);
        // the server would answer only after 10 s
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void newCallBlocksAndReturnsTheBodyWithoutTheRequestInterceptors() {
        client.setToken("tok-1");
        client.start();
        TestRequest request = request("POST", "/hello");
        request.params.put("name", "Cy");

        // newCall runs on the calling thread and returns the response directly, so no looper
        // pumping is needed.
        HttpResponse response = client.newCall(request);

        assertEquals("hello Cy", response.body);
        // The token set above is absent and nothing is signed, which shows newCall skips the
        // request interceptors that execute applies.
        assertEquals("name=Cy", seenBody.get());
    }

    @Test
    public void secureValuesAreStoredEncryptedUnderTheAppsKey() throws Exception {
        client.start();
        Context context = RuntimeEnvironment.getApplication();
        client.initStore(context, "app", "store", "false");

        client.saveSecure(context, "store", "app", "pin", "1234");

        assertTrue(client.checkStorage(context, "store", "app", "pin"));
        SharedPreferences prefs = context.getSharedPreferences("store", Context.MODE_PRIVATE);
        // The value sits under "app/pin" in the "store" preferences as NO_WRAP Base64: a 16-byte
        // IV followed by the AES/CBC ciphertext.
        byte[] stored = Base64.decode(prefs.getString("app/pin", null), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is kept in the same preferences under "app/key", also NO_WRAP Base64.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(prefs.getString("app/key", null), Base64.NO_WRAP), "AES"),
                new IvParameterSpec(stored, 0, 16));
        assertEquals("1234", new String(cipher.doFinal(stored, 16, stored.length - 16), StandardCharsets.UTF_8));
        client.removeSecure(context, "store", null, "app", "pin");
        // After removal, checkStorage reports the entry gone.
        assertFalse(client.checkStorage(context, "store", "app", "pin"));
    }
}

/*
 * main runs the class through JUnit, prints each failure's trace and exits with 0 on success and 1
 * otherwise. run starts a JDK HttpServer on a free loopback port that echoes the request body and
 * User-Agent back. It then configures and starts the client and posts one parameter to /hello. It
 * pumps the main looper until the callback stores the response, then prints that response.
 */
package com.fennolor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vallera.http.centaurihttp.CentauriHttpClient;
import com.vallera.http.centaurihttp.CentauriHttpRequest;
import com.vallera.http.centaurihttp.RequestCallback;
import com.vallera.http.core.HttpConfig;
import com.vallera.http.core.HttpRequest;
import com.vallera.http.core.HttpResponse;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The HTTP client library in use: configures CentauriHttpClient, starts it, sends one request to a
 * local server and prints the response. The response comes on Android's main looper, which
 * Robolectric provides, so main() runs the example as a Robolectric test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HttpClientExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HttpClientExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static class HelloRequest extends CentauriHttpRequest {
        HelloRequest(HttpRequest address) {
            super(address, "POST");
        }
    }

    @Test
    public void run() throws Exception {
        // the game's server: answers with what it was sent
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            // The whole body is read as UTF-8, in whatever form the client encoded request.params.
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = ("hello, you sent " + form + " as " + exchange.getRequestHeaders().getFirst("User-Agent"))
                    .getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 reply, not its character count, so
            // Content-Length matches what is written.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            // An anonymous HttpConfig with no overrides, so the client runs on HttpConfig's own
            // defaults.
            CentauriHttpClient client = new CentauriHttpClient(new HttpConfig() {
            });
            client.setContext(RuntimeEnvironment.getApplication());
            client.setUserAgent("ExampleGame/1.0");
            client.setToken("token-42");
            client.start();

            HttpRequest address = new HttpRequest("http", "127.0.0.1");
            address.port = String.valueOf(server.getAddress().getPort());
            address.path = "/hello";
            HelloRequest request = new HelloRequest(address);
            request.params.put("player", "Ann");
            AtomicReference<HttpResponse> response = new AtomicReference<>();
            // onResult only stores the response; the waiting loop below reads it.
            client.execute(request, new RequestCallback(null) {
                @Override
                protected void onResult(HttpResponse result) {
                    response.set(result);
                }
            });
            // The callback is delivered on the main looper, so each turn idles it; without that
            // the reference would stay null and the loop would never end.
            while (response.get() == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("response " + response.get().statusCode + ": " + response.get().body);
        } finally {
            // stop(0) shuts the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}

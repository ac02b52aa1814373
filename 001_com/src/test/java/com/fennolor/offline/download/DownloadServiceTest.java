/*
 * Drives the download service against a local HTTP server, started on a free loopback port for
 * each test. Each test serves seeded random files from the files map and queues tasks through the
 * binder. It then waits for engine callbacks by idling the main looper. Finally it compares the
 * per-file and all-downloads results, the written bytes and the requests the server logged. A low
 * speed limit keeps a download running long enough for a pause, cancel or network change to land
 * mid-file; a higher limit lets it finish.
 */
package com.fennolor.offline.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.epicgames.ue4.EngineCalls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The game's use of the offline downloads: bind DownloadService, call its binder, read the engine callbacks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Prefixes of the engine calls the service makes: the per-file result, the all-downloads
     * result and the progress report. Each call is recorded with its arguments appended; for
     * example, the per-file result gives URL, target path and a code.
     */
    private static final String FILE = "DownloadService.nativeOnDownloadCallBack(";
    private static final String ALL = "DownloadService.nativeOnAllDownloadCallBack(";
    private static final String PROGRESS = "DownloadService.nativeOnDownloadProgressBack(";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Served bytes keyed by request path with a leading slash, such as "/a.bin". The map is
     * concurrent because the server's pool threads read it.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** each request the server saw: path and Range header */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;
    private ServiceController<DownloadService> controller;
    private DownloadService.DownloadBinder binder;

    @Before
    public void setUp() throws IOException {
        EngineCalls.load();
        EngineCalls.clear();
        // the device's free space: 400 MB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Port 0 lets the system pick a free port, and serveFile reads the bound port back to
        // build URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        // A pool of four threads lets the server answer several requests at once.
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        // The service is created and bound directly, which gives the test its binder without a
        // ServiceConnection.
        controller = Robolectric.buildService(DownloadService.class).create();
        binder = (DownloadService.DownloadBinder) controller.get().onBind(new Intent(context, DownloadService.class));
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges, and shutdownNow interrupts
        // any handler still writing.
        controller.destroy();
        server.stop(0);
        executor.shutdownNow();
    }

    @Test
    public void downloadsQueuedFilesInOrderAndReportsEachAndAll() throws IOException {
        String a = serveFile("a.bin", 20000);
        String b = serveFile("b.bin", 30000);
        String pathA = target("a.bin");
        String pathB = target("b.bin");
        // Notify strategy 1 with target "80" is set before queuing, so the finished notification
        // checked below has its bar at 80.
        binder.setNotifyStrategy(1, "80");

        // The two tasks run one after the other. The expected results list a's result before b's,
        // followed by a single all-downloads result of 0.
        binder.AddDownloadTask(a, pathA, 20000);
        binder.AddDownloadTask(b, pathB, 30000);
        await(ALL + "0)");

        assertEquals(Arrays.asList(FILE + a + ", " + pathA + ", 0)", FILE + b + ", " + pathB + ", 0)", ALL + "0)"),
                results());
        assertArrayEquals(files.get("/a.bin"), Files.readAllBytes(new File(pathA).toPath()));
        assertArrayEquals(files.get("/b.bin"), Files.readAllBytes(new File(pathB).toPath()));
        // Progress lines carry the fraction done with two decimals, so a finished file reports
        // 1.00 followed by further arguments.
        assertTrue(EngineCalls.all().stream().anyMatch(line -> line.startsWith(PROGRESS + a + ", " + pathA + ", 1.00, ")));
        assertTrue(EngineCalls.all().stream().anyMatch(line -> line.startsWith(PROGRESS + b + ", " + pathB + ", 1.00, ")));
        // strategy 1 scales the finished bar to its target
        Notification done = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(80, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Please return to the game", done.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pausedDownloadResumesFromItsPartialFile() throws IOException {
        String url = serveFile("c.bin", 16384);
        String path = target("c.bin");
        // A total of 0 with a limit of 1024 slows the download so the pause lands part-way. The
        // later call with the real total of 16384 and 1 << 20 lets the rest finish quickly.
        binder.SetDownloadTotalLengthAndLimitSpeed(0, 1024);
        binder.AddDownloadTask(url, path, 16384);
        await(PROGRESS + url);

        // Pausing reports -2 for the file and leaves the partial bytes on disk, which must be
        // neither empty nor complete.
        binder.pauseDownload();
        await(FILE + url + ", " + path + ", -2)");
        long partial = new File(path).length();
        assertTrue(partial > 0 && partial < 16384);

        binder.SetDownloadTotalLengthAndLimitSpeed(16384, 1 << 20);
        binder.resumeDownload();
        await(ALL + "0)");
        assertArrayEquals(files.get("/c.bin"), Files.readAllBytes(new File(path).toPath()));
        // The resume asks only for the missing tail. If 5000 bytes were kept, the request says
        // "bytes=5000-" and the server answers 206 from byte 5000.
        assertTrue(requests.contains("/c.bin bytes=" + partial + "-"));
    }

    @Test
    public void offWifiPausesUnlessAllowed() throws IOException {
        String url = serveFile("d.bin", 16384);
        String path = target("d.bin");
        // The active network is mobile, not Wi-Fi. With downloads off Wi-Fi disallowed, the next
        // connectivity broadcast pauses the running file with -2.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        binder.setShouldDownloadWhenNoWifi(false);
        binder.SetDownloadTotalLengthAndLimitSpeed(0, 1024);
        binder.AddDownloadTask(url, path, 16384);
        await(PROGRESS + url);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(FILE + url + ", " + path + ", -2)");

        binder.SetDownloadTotalLengthAndLimitSpeed(16384, 1 << 20);
        // Allowing mobile downloads and sending another connectivity broadcast restarts the task,
        // which then completes with 0.
        binder.setShouldDownloadWhenNoWifi(true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(ALL + "0)");
        assertArrayEquals(files.get("/d.bin"), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cancelWithDeleteRemovesTheFileAndTheQueue() throws IOException {
        String url = serveFile("e.bin", 16384);
        String queued = serveFile("f.bin", 100);
        String path = target("e.bin");
        // The slow limit keeps the first file running when the cancel arrives, while the second
        // file is still queued.
        binder.SetDownloadTotalLengthAndLimitSpeed(0, 1024);
        binder.AddDownloadTask(url, path, 16384);
        binder.AddDownloadTask(queued, target("f.bin"), 100);
        await(PROGRESS + url);

        // Cancelling with delete reports -4 for the running file and -1 for all. It removes the
        // partial file and drops the queued task before it is fetched.
        binder.cancelDownload(true);
        await(ALL + "-1)");
        assertEquals(Arrays.asList(FILE + url + ", " + path + ", -4)", ALL + "-1)"), results());
        assertFalse(new File(path).exists());
        assertFalse(new File(target("f.bin")).exists());
    }

    @Test
    public void clearedQueueEndsWithTheRunningDownload() throws IOException {
        String url = serveFile("g.bin", 1000);
        String path = target("g.bin");
        // The queue is cleared while g.bin is the running task, so g.bin still finishes with 0 and
        // h.bin is never written.
        binder.AddDownloadTask(url, path, 1000);
        binder.AddDownloadTask(serveFile("h.bin", 1000), target("h.bin"), 1000);
        binder.ClearDownloadTask();

        await(ALL + "0)");
        assertEquals(Arrays.asList(FILE + url + ", " + path + ", 0)", ALL + "0)"), results());
        assertFalse(new File(target("h.bin")).exists());
    }

    @Test
    public void failingUrlFailsAfterThreeRetries() throws IOException {
        // No file is registered for this path, so every request gets 404. One try plus three
        // retries gives the four logged requests, then -1 for the file and -2 for all.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.bin";
        binder.AddDownloadTask(url, target("missing.bin"), 1000);

        await(ALL + "-2)");
        assertEquals(Arrays.asList(FILE + url + ", " + target("missing.bin") + ", -1)", ALL + "-2)"), results());
        assertEquals(4, requests.size());
    }

    @Test
    public void resumeRewritesAFileServedWholeAndFailsOnAnErrorStatus() throws IOException {
        // a server that ignores the range sends the whole file again: it is written from the start
        String whole = serveFile("whole/j.bin", 4000);
        String path = target("j.bin");
        // Seeding the first 1000 bytes makes the target look partly downloaded. /whole/ answers
        // the range with a full 200 body, so the result must equal the 4000-byte file rather than
        // 1000 plus 4000 bytes.
        Files.write(new File(path).toPath(), Arrays.copyOf(files.get("/whole/j.bin"), 1000));
        binder.AddDownloadTask(whole, path, 4000);
        await(ALL + "0)");
        assertArrayEquals(files.get("/whole/j.bin"), Files.readAllBytes(new File(path).toPath()));

        // a server that answers the range with an error page: the download fails, the partial file stays
        String broken = serveFile("broken/k.bin", 4000);
        path = target("k.bin");
        // The same 1000-byte seed under /broken/ gets a 500 page for the range request. The
        // all-downloads result is -2, and the seed bytes stay untouched.
        Files.write(new File(path).toPath(), Arrays.copyOf(files.get("/broken/k.bin"), 1000));
        binder.AddDownloadTask(broken, path, 4000);
        await(ALL + "-2)");
        assertArrayEquals(Arrays.copyOf(files.get("/broken/k.bin"), 1000), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void tooLittleFreeSpaceFailsBeforeAnyRequest() throws IOException {
        // Two free blocks leave less room than the 16384-byte file needs. The failure is therefore
        // reported during AddDownloadTask itself, so the test reads it without await, with no
        // request logged and no task kept.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 2, 2);
        binder.AddDownloadTask(serveFile("i.bin", 16384), target("i.bin"), 16384);

        assertEquals(ALL + "-2)", EngineCalls.all().get(EngineCalls.all().size() - 1));
        assertTrue(requests.isEmpty());
        assertFalse(binder.hasDownloadTask());
    }

    private String serveFile(String name, int size) {
        // The generator is seeded with the size, so a file's bytes are the same on every run, and
        // two files of equal size get identical contents.
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        files.put("/" + name, bytes);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private String target(String name) {
        return new File(context.getFilesDir(), name).getPath();
    }

    /** the per-file and all-downloads results that reached the engine, in order */
    private List<String> results() {
        // Progress lines are dropped so that the order of results can be compared exactly.
        List<String> results = new ArrayList<>();
        for (String line : EngineCalls.all()) {
            if (line.startsWith(FILE) || line.startsWith(ALL)) {
                results.add(line);
            }
        }
        return results;
    }

    /** Runs the main looper (where the tasks report) until an engine call starting with start arrives. */
    private void await(String start) {
        // The deadline is 20 seconds, and the failing assertion lists every engine call seen so
        // far.
        long end = System.currentTimeMillis() + 20000;
        while (EngineCalls.all().stream().noneMatch(line -> line.startsWith(start))) {
            assertTrue("no " + start + " in " + EngineCalls.all(), System.currentTimeMillis() < end);
            // Each pass idles the looper and then sleeps 10 ms, so background downloads can
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Serves the files, honouring "Range: bytes=N-" with 206 and Content-Range (not under /whole/; under /broken/ with 500). */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // A request without a Range header is logged as the path followed by "null", for example
        // "/a.bin null".
        requests.add(path + " " + range);
        byte[] file = files.get(path);
        // An unknown path answers 404 with no body, which is what the failing-URL test counts on.
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (range != null && path.startsWith("/broken/")) {
            byte[] page = "<html>error</html>".getBytes();
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            return;
        }
        if (path.startsWith("/whole/")) {
            range = null;
        }
        // Only open-ended ranges are parsed: "bytes=1000-" loses the prefix and the trailing dash,
        // giving 1000.
        int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
        if (range != null) {
            // For a 4000-byte file read from 1000, the header is "bytes 1000-3999/4000" and the
            // body is the remaining 3000 bytes.
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        // The length passed is the body size: a full response sends the whole file with 200, and a
        // ranged one sends the tail with 206.
        exchange.sendResponseHeaders(range == null ? 200 : 206, file.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, from, file.length - from);
        } catch (IOException closedEarly) {
            // the length probe reads no body
        }
        exchange.close();
    }
}

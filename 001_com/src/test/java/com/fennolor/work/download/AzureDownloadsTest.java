/*
 * Tests the download manager end to end under Robolectric. setUp starts a local HttpServer that
 * answers Range requests from the served map, marks the network as validated, installs a fresh
 * WorkManager and creates a SimpleClass activity. Its AndroidThunkJava_ methods queue, pause,
 * resume and cancel downloads. Progress and results come back through EngineCalls as the text of
 * each native callback, so assertions match whole call strings. waitFor drives the main looper
 * until a condition holds, and tearDown closes the manager before it stops the server.
 */
package com.fennolor.work.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.epicgames.ue4.EngineCalls;
import com.fennolor.work.download.db.Callback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The downloader driven the way the engine drives it: SimpleClass's thunks, a WorkManager worker, files served by a
 * local HTTP server with Range support, results read at the engine's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AzureDownloadsTest {
    /**
     * The manager runs its worker under this unique work name; the tests read its WorkInfos to
     * count the work and to wait until it has finished.
     */
    private static final String WORK_NAME = "com.dream.miraibo.acoral_downloader_work";
    /**
     * Static, so EngineCalls.load runs only in the first setUp that finds this false.
     */
    private static boolean engineLoaded = false;

    /**
     * Request path to file body; a concurrent map because the server thread reads it while the
     * test thread writes it.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Each Range header the server received, in order; guarded by synchronized because the server
     * thread appends while the test reads.
     */
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;
    private Application app;
    private SimpleClass game;

    @Before
    public void setUp() throws Exception {
        if (!engineLoaded) {
            EngineCalls.load();
            engineLoaded = true;
        }
        // Port 0 lets the OS pick a free port, which serve() reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            synchronized (ranges) {
                ranges.add(range);
            }
            // the worker always asks for a range: "bytes=N-"
            int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            if (body == null || from >= body.length) {
                if (body != null) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                }
                // A length of -1 tells HttpServer that no body follows.
                exchange.sendResponseHeaders(body == null ? 404 : 416, -1);
            } else {
                // For a 65536-byte body from 20000, Content-Range is "bytes 20000-65535/65536" and
                // 45536 bytes follow with status 206.
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                exchange.sendResponseHeaders(206, body.length - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, from, body.length - from);
                } catch (Exception ignored) {
                    // the worker stopped reading (pause, cancel)
                }
            }
            // Closing ends the exchange even when the write above was cut short.
            exchange.close();
        });
        server.start();

        app = RuntimeEnvironment.getApplication();
        // a device on a validated network, which WorkManager's CONNECTED constraint asks for from API 26
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // What Android's startup provider does in a new process (WorkManager.initialize with a default Configuration).
        // Robolectric keeps WorkManager's statics from one test to the next, so each test hands in its own instance.
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));

        // Only create() is called; the activity is not started or resumed.
        game = Robolectric.buildActivity(SimpleClass.class).create().get();
        // Each test starts from these settings: no foreground notification, strategy 0, a total
        // length of 0 and a 4 MB/s limit, unless the test changes them.
        game.AndroidThunkJava_Init();
        game.AndroidThunkJava_setForegroundInfoDisabled(true);
        game.AndroidThunkJava_setNotifyStrategy(0, "");
        game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(0, 4L * 1024 * 1024);
        // The manager is a process singleton: clearing starts each test from an empty queue and reset progress.
        game.AndroidThunkJava_ClearDownloadTask();
        // Clearing reports nativeOnAllDownloadCallBack(-1), the code a cancel also gives. Waiting
        // for it and then clearing EngineCalls keeps setUp's calls out of each test's checks.
        waitFor(() -> engine().contains("AzureDownloadsManager.nativeOnAllDownloadCallBack(-1)"));
        EngineCalls.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The lock on closed is held across close(), so a notify on that object cannot arrive
        // before wait starts. wait returns on that notify or after 10 s, and does not fail either
        // way.
        Callback<Boolean> closed = r -> { };
        synchronized (closed) {
            AzureDownloadsManager.getInstance().close(app, closed);
            closed.wait(10_000);
        }
        server.stop(0);
    }

    @Test
    public void downloadsEachQueuedFileAndReportsProgressAndResults() throws Exception {
        String first = serve("/pak/first.pak", 96 * 1024);
        String second = serve("/pak/second.pak", 32 * 1024);
        File firstFile = new File(app.getFilesDir(), "paks/first.pak");
        File secondFile = new File(app.getFilesDir(), "paks/second.pak");
        // This test turns the foreground notification on and picks strategy 1 with "80", which the
        // end of the test checks.
        game.AndroidThunkJava_setForegroundInfoDisabled(false);
        game.AndroidThunkJava_setNotifyStrategy(1, "80");
        // 32 KB/s: the second file takes a second, while the first file's last notification is shown
        game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(128 * 1024, 32 * 1024);

        assertTrue(game.AndroidThunkJava_AddDownloadTask(first, firstFile.getPath(), 96 * 1024));
        assertTrue(game.AndroidThunkJava_AddDownloadTask(second, secondFile.getPath(), 32 * 1024));
        // Code 0 from the all-downloads callback marks a run in which every file succeeded.
        waitFor(() -> engine().contains("AzureDownloadsManager.nativeOnAllDownloadCallBack(0)"));

        assertArrayEquals(served.get("/pak/first.pak"), Files.readAllBytes(firstFile.toPath()));
        assertArrayEquals(served.get("/pak/second.pak"), Files.readAllBytes(secondFile.toPath()));
        List<String> calls = engine();
        // The first file's result must come before the second's: the files finish in the order
        // they were queued.
        int firstDone = calls.indexOf(fileResult(first, firstFile, 0));
        int secondDone = calls.indexOf(fileResult(second, secondFile, 0));
        assertTrue(calls.toString(), firstDone >= 0 && secondDone > firstDone);
        // The all-done call is the very last engine call of the run.
        assertEquals(calls.size() - 1, calls.indexOf("AzureDownloadsManager.nativeOnAllDownloadCallBack(0)"));
        // the second file's progress counts the first one in the total: 96 of 128 KB
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.matches(
                "AzureDownloadsManager\\.nativeOnDownloadProgressBack\\(" + second + ", " + secondFile + ", [0-9.]+, 75\\.00\\)")));
        assertFalse(game.AndroidThunkJava_hasOfflineDownloadTask());
        // Both files ran under one unique work entry.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(WORK_NAME).get();
        assertEquals(1, work.size());

        // The foreground notification scales the expected total's progress to 80 (strategy 1): at the end of the
        // first file 96 of 128 KB is 75 %, shown as 60.
        List<Integer> shown = new ArrayList<>();
        // Each foreground start carries its notification as KEY_NOTIFICATION; the progress of
        // every one is collected.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            Notification notification = intent.getParcelableExtra("KEY_NOTIFICATION");
            if (notification != null) {
                shown.add(notification.extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }
        // allMatch caps each shown value at 80, the strategy's ceiling.
        assertTrue(shown.toString(), shown.contains(60) && shown.stream().allMatch(p -> p <= 80));
    }

    @Test
    public void pauseKeepsThePartialFileAndResumeFinishesItWithRange() throws Exception {
        File file = new File(app.getFilesDir(), "slow.pak");
        String url = startSlowDownload(file);

        // Pausing reports the file with code -2 and lets the worker finish with a partial file
        // left on disk.
        game.AndroidThunkJava_pauseOfflineDownload();
        waitFor(() -> engine().contains(fileResult(url, file, -2)));
        waitForWorkFinished();
        // At 16 KB/s the 64 KB file takes about four seconds, so the pause lands with between 0
        // and 64 KB written.
        long partial = file.length();
        assertTrue(partial > 0 && partial < 64 * 1024);
        // A paused download still counts as an offline task; after a cancel or a full run it does
        // not.
        assertTrue(game.AndroidThunkJava_hasOfflineDownloadTask());

        // The limit goes back to 4 MB/s so that the rest arrives quickly.
        game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(64 * 1024, 4L * 1024 * 1024);
        game.AndroidThunkJava_resumeOfflineDownload();
        waitFor(() -> engine().contains("AzureDownloadsManager.nativeOnAllDownloadCallBack(0)"));
        assertArrayEquals(served.get("/pak/slow.pak"), Files.readAllBytes(file.toPath()));
        assertTrue(engine().contains(fileResult(url, file, 0)));
        synchronized (ranges) {
            // The resume asked only for the bytes not yet on disk: with 20000 bytes kept, the
            // header is "bytes=20000-".
            assertTrue(ranges.toString(), ranges.contains("bytes=" + partial + "-"));
        }
    }

    @Test
    public void cancelKeepsOrDeletesThePartialFileAsAsked() throws Exception {
        File file = new File(app.getFilesDir(), "big.pak");
        String url = startSlowDownload(file);

        // Cancelling with false keeps the partial file. It reports -1 for the queue and a per-file
        // call with an empty URL, an empty path and code -4.
        game.AndroidThunkJava_cancelOfflineDownload(false);
        waitFor(() -> engine().contains("AzureDownloadsManager.nativeOnAllDownloadCallBack(-1)"));
        waitForWorkFinished();
        assertTrue(engine().contains("AzureDownloadsManager.nativeOnDownloadCallBack(, , -4)"));
        assertTrue(file.length() > 0 && file.length() < 64 * 1024);
        assertFalse(game.AndroidThunkJava_hasOfflineDownloadTask());

        // queued again, the kept part is resumed; this time the cancel deletes it
        long kept = file.length();
        assertTrue(game.AndroidThunkJava_AddDownloadTask(url, file.getPath(), 64 * 1024));
        waitFor(() -> file.length() > kept);
        // Calls from the first cancel are dropped, so the checks below see only the second run.
        EngineCalls.clear();
        game.AndroidThunkJava_cancelOfflineDownload(true);
        // With true the partial file is removed; the wait needs both the file gone and the -1
        // queue call.
        waitFor(() -> !file.exists() && engine().contains("AzureDownloadsManager.nativeOnAllDownloadCallBack(-1)"));
        waitForWorkFinished();
        assertFalse(file.exists());
        // No call ends in ", 0)", so neither the file nor the queue was reported as done.
        assertFalse(engine().toString(), engine().stream().anyMatch(c -> c.endsWith(", 0)")));
    }

    @Test
    public void missingFileIsReportedAsFailedAndTheQueueGoesOn() throws Exception {
        // No served entry has this path, so the server answers 404.
        String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/pak/missing.pak";
        String present = serve("/pak/present.pak", 1024);
        File missingFile = new File(app.getFilesDir(), "missing.pak");
        File presentFile = new File(app.getFilesDir(), "present.pak");
        // This repeats setUp's setting; the notification check at the end depends on it.
        game.AndroidThunkJava_setForegroundInfoDisabled(true);
        assertTrue(game.AndroidThunkJava_AddDownloadTask(missing, missingFile.getPath(), 1024));
        assertTrue(game.AndroidThunkJava_AddDownloadTask(present, presentFile.getPath(), 1024));

        // Code -2 from the all-downloads callback marks a run in which a file failed.
        waitFor(() -> engine().contains("AzureDownloadsManager.nativeOnAllDownloadCallBack(-2)"));
        waitForWorkFinished();
        List<String> calls = engine();
        // a failed file in the run: the queue ends with -2, once, after both files' results, and no 0
        assertEquals(calls.toString(), calls.size() - 1, calls.indexOf("AzureDownloadsManager.nativeOnAllDownloadCallBack(-2)"));
        // The missing file fails with -1, and the file queued after it still completes.
        int missingDone = calls.indexOf(fileResult(missing, missingFile, -1));
        assertTrue(calls.toString(), missingDone >= 0 && calls.indexOf(fileResult(present, presentFile, 0)) > missingDone);
        assertFalse(calls.toString(), calls.contains("AzureDownloadsManager.nativeOnAllDownloadCallBack(0)"));
        assertArrayEquals(served.get("/pak/present.pak"), Files.readAllBytes(presentFile.toPath()));
        // the foreground notification was disabled
        assertTrue(shadowOf(app).getAllStartedServices().stream().noneMatch(i -> i.hasExtra("KEY_NOTIFICATION")));
    }

    @Test
    public void uncaughtExceptionFilterDropsOnlyForegroundServiceStartNotAllowed() {
        // The current default handler is saved and replaced with one that records what reaches it.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> forwarded = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.add(e));
        try {
            // The thunk installs the manager's singleton handler as the default, and that handler
            // forwards to the recording one.
            game.AndroidThunkJava_initIgnoreSpecificUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertSame(IgnoreSpecificUncaughtExceptionHandler.getInstance(), handler);
            RuntimeException other = new IllegalStateException("other");
            // The foreground-service exception is swallowed, and only the other exception reaches
            // the recorder.
            handler.uncaughtException(Thread.currentThread(), new ForegroundServiceStartNotAllowedException("ignored"));
            handler.uncaughtException(Thread.currentThread(), other);
            assertEquals(List.of(other), forwarded);
        } finally {
            // Restoring the handler keeps this test's recorder out of later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** Serves a 64 KB file, queues it at 16 KB/s and returns its URL once its first bytes are on disk. */
    private String startSlowDownload(File file) throws InterruptedException {
        String url = serve("/pak/" + file.getName(), 64 * 1024);
        game.AndroidThunkJava_SetDownloadTotalLengthAndLimitSpeed(64 * 1024, 16 * 1024);
        assertTrue(game.AndroidThunkJava_AddDownloadTask(url, file.getPath(), 64 * 1024));
        // Waiting for the first bytes on disk means the worker is partway through the file when
        // the test pauses or cancels.
        waitFor(() -> file.length() > 0);
        return url;
    }

    /** Serves size bytes of seeded random data at path; returns its URL. */
    private String serve(String path, int size) {
        byte[] body = new byte[size];
        // The size seeds Random, so the content repeats from run to run, and two files of the same
        // size get the same bytes.
        new Random(size).nextBytes(body);
        served.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String fileResult(String url, File file, int code) {
        // The exact string EngineCalls records for a per-file result: URL, file path and code
        // joined by ", ".
        return "AzureDownloadsManager.nativeOnDownloadCallBack(" + url + ", " + file + ", " + code + ")";
    }

    private static List<String> engine() {
        return EngineCalls.all();
    }

    /** Runs the main looper (WorkManager starts workers there, the manager's engine callbacks run there) until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s; on timeout the message lists every engine call so far.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // idle() runs every task queued on the main looper; the sleep gives the worker and
            // server threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out; engine calls: " + engine(), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private void waitForWorkFinished() throws InterruptedException {
        waitFor(() -> {
            try {
                // Finished covers succeeded, failed and cancelled. get() blocks on WorkManager's
                // future, and any failure there fails the test.
                return WorkManager.getInstance(app).getWorkInfosForUniqueWork(WORK_NAME).get().stream().allMatch(i -> i.getState().isFinished());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}

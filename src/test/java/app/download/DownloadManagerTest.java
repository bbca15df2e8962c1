/*
 * Exercises the shared download manager against a local test server under Robolectric. It covers a
 * successful download with rising progress, a missing file, items refused before they start, and a
 * target path that can't be written. Each test creates a task under its own key, starts it, and
 * polls a recording listener until it reports done or failure. It then checks what was reported
 * and whether that key may start again. The server is obtained once for the class, and its URL is
 * published as a system property before any test runs.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        System.setProperty("psimage.server.url", server.url());
    }

    /**
     * Keeps only the last success path and failure message, but every progress value in order. The
     * tests check done and failure for null to tell which callback fired.
     */
    private static class Recorder implements DownloadTask.DownloadListener {
        final List<Float> progress = new ArrayList<>();
        String done;
        String failure;

        @Override
        public void onSuccess(String key, String filePath) {
            done = filePath;
        }

        @Override
        public void onFailure(String key, String msg) {
            failure = msg;
        }

        @Override
        public void onProgress(String key, float value) {
            progress.add(value);
        }
    }

    /**
     * An unstarted download state (DOWN_NONE) with a chosen failure count, used only as input to
     * checkCanStart.
     */
    private static class Item extends DownloadState {
        Item(String url, int failNum) {
            super(url, DownloadStatus.DOWN_NONE, failNum, -1f);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds), idling the main looper each time so
     * callbacks posted to it run. The final idle runs anything posted after the last check. On
     * timeout it returns quietly and leaves the failure to the assertions.
     */
    private static void waitFor(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 200 && recorder.done == null && recorder.failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file on the server is written to the local path, with rising progress, then done; the task leaves the manager. */
    @Test
    public void downloadsFileWithProgressThenDone() throws Exception {
        File source = new File(StandInServer.dataDir(), "download/files/sample.bin");
        File target = new File(context.getCacheDir(), "downloads/sample.bin");
        String url = server.url() + "files/download/sample.bin";
        Recorder recorder = new Recorder();

        // The key must be free before the task exists. The same check after completion shows the
        // finished task no longer holds the key.
        assertTrue(DownloadManager.INSTANCE.checkCanStart(context, new Item(url, 0), "sample"));
        DownloadManager.INSTANCE.createTask("sample", url, target.getPath(), recorder).start();
        waitFor(recorder);

        assertEquals(target.getPath(), recorder.done);
        assertNull(recorder.failure);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
        assertFalse(recorder.progress.isEmpty());
        // Each progress value must be strictly greater than the one before, so a repeated value
        // fails the test.
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) > recorder.progress.get(i - 1));
        }
        assertTrue(DownloadManager.INSTANCE.checkCanStart(context, new Item(url, 0), "sample"));
    }

    /** A URL the server doesn't have ends in onFailure, not done; the key is busy meanwhile and free after. */
    @Test
    public void missingFileReportsFailure() throws Exception {
        File target = new File(context.getCacheDir(), "downloads/none.bin");
        String url = server.url() + "files/download/none.bin";
        Recorder recorder = new Recorder();

        DownloadManager.INSTANCE.createTask("none", url, target.getPath(), recorder).start();
        // Asked straight after start, before any looper idling, while the key must still count as
        // busy.
        assertFalse(DownloadManager.INSTANCE.checkCanStart(context, new Item(url, 0), "none"));
        waitFor(recorder);

        assertNotNull(recorder.failure);
        assertNull(recorder.done);
        assertTrue(DownloadManager.INSTANCE.checkCanStart(context, new Item(url, 0), "none"));
    }

    /** An item with no URL, or that failed three times, is not started. */
    @Test
    public void itemWithoutUrlOrWithThreeFailuresIsRefused() {
        assertFalse(DownloadManager.INSTANCE.checkCanStart(context, new Item("", 0), "empty"));
        // Three failures refuse the item even though its URL is not empty.
        assertFalse(DownloadManager.INSTANCE.checkCanStart(context, new Item(server.url() + "x", 3), "failing"));
    }

    /** A file that can't be written on disk ends in onFailure on the main thread, as the screens' listeners expect. */
    @Test
    public void aFileThatCantBeWrittenReportsFailureOnTheMainThread() throws Exception {
        File blocker = new File(context.getCacheDir(), "downloads-blocked");
        blocker.getParentFile().mkdirs();
        // A plain file is written where the target's parent folder should be, so nothing can be
        // created beneath that path.
        Files.write(blocker.toPath(), new byte[]{1});
        File target = new File(blocker, "sample.bin");
        String url = server.url() + "files/download/sample.bin";
        final Thread[] failedOn = new Thread[1];
        // The override records the thread onFailure runs on, then hands on to the base recorder.
        Recorder recorder = new Recorder() {
            @Override
            public void onFailure(String key, String msg) {
                failedOn[0] = Thread.currentThread();
                super.onFailure(key, msg);
            }
        };

        DownloadManager.INSTANCE.createTask("blocked", url, target.getPath(), recorder).start();
        waitFor(recorder);

        assertNotNull(recorder.failure);
        assertNull(recorder.done);
        // Compared with the main looper's thread, so a failure reported from a worker thread fails
        // the test.
        assertEquals(Looper.getMainLooper().getThread(), failedOn[0]);
        assertTrue(DownloadManager.INSTANCE.checkCanStart(context, new Item(url, 0), "blocked"));
    }
}

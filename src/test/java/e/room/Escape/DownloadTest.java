/*
 * Checks the update download against a local HTTP server on a random port. A successful download
 * must write the exact bytes, open the package installer under request code 500, and leave a
 * notification whose tap reopens the installer. A 404 must end in a failure notification and
 * toast, with no file and no installer. downloadEnds polls because the download runs in the
 * background and reports back on the main looper.
 */
package e.room.Escape;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: an update downloaded from a server on this machine, then installed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * startServer fills these 5000 bytes with 0..255 repeating (index 256 holds 0 again), so a
     * truncated or reordered copy fails the byte comparison.
     */
    private static final byte[] APK = new byte[5000];

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /game.apk exists. Any other path gets 404 with length -1, which sends no body.
            boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) {
                    body.write(APK);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once, so the next test can bind a fresh one.
        server.stop(0);
    }

    /** Lets the download's background work finish and its results reach the main thread. */
    private static Notification downloadEnds(Activity activity) throws InterruptedException {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to about 10 seconds in 20 ms steps, running pending main-thread work each
        // time. The wait ends when notification 1 gains a content intent or when the failure toast
        // has been shown.
        for (int waited = 0; waited < 10000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification last = shadowOf(notifications).getNotification(1);
            if ((last != null && last.contentIntent != null) || ShadowToast.showedToast("谜案馆下载失败")) {
                // On the failure path the returned notification may be null;
                // missingFileEndsInFailure asserts that it is not.
                return last;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the download did not end");
    }

    private static void assertInstallerFor(Activity activity, File apk) {
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        // The installer must be started for a result with code 500. Its data must be the
        // FileProvider URI with authority e.room.Escape for the saved file.
        assertEquals(500, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        Uri expected = FileProvider.getUriForFile(activity, "e.room.Escape", apk);
        assertEquals(expected, install.intent.getData());
    }

    @Test
    public void downloadWritesTheFileThenInstallsIt() throws Exception {
        AppActivity activity = Game.launch(null);
        String savePath = new File(activity.getExternalFilesDir(null), "update").getPath();
        File apk = new File(savePath, "game.apk");

        activity.DownLoadApk(base + "game.apk", savePath, "game.apk");
        Notification success = downloadEnds(activity);

        // The saved file must equal the served bytes exactly.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertInstallerFor(activity, apk);
        Intent fromNotification = shadowOf(success.contentIntent).getSavedIntent();
        assertEquals(apk.getPath(), fromNotification.getStringExtra("apkName"));

        // Tapping the notification is replayed as a new intent to the running activity, which must
        // open the installer a second time.
        Game.deliver(fromNotification);
        assertInstallerFor(activity, apk);
    }

    @Test
    public void missingFileEndsInFailure() throws Exception {
        AppActivity activity = Game.launch(null);
        String savePath = new File(activity.getExternalFilesDir(null), "update").getPath();

        // gone.apk is not served, so the server answers 404 while the app still asks to save as
        // game.apk.
        activity.DownLoadApk(base + "gone.apk", savePath, "game.apk");
        Notification failed = downloadEnds(activity);

        assertNotNull(failed);
        assertEquals("谜案馆下载失败", shadowOf(failed).getContentTitle());
        assertTrue(ShadowToast.showedToast("谜案馆下载失败"));
        // No partial file may be left behind, and no installer may be started.
        assertFalse(new File(savePath, "game.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

/*
 * Test helper that starts AppActivity the way Android would. It binds DownloadService by hand,
 * grants the foreground-service permission, clears FileProvider's cached roots, and resolves the
 * launch or link intent from the manifest. The ActivityController is kept static, so deliver and
 * direct controller calls act on the most recently launched activity. What the game told Unity is
 * read back from log lines tagged Unity that start with NativeCallUnityManager.<method>: .
 */
package e.room.Escape;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import e.room.Escape.Download.DownloadService;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game as Android does, and reads what it told Unity. */
final class Game {

    /**
     * Replaced by each launch, so only the latest activity can be paused, resumed or given
     * intents.
     */
    static ActivityController<AppActivity> controller;

    /** Launches AppActivity from the manifest's launcher entry, with a link intent when given. */
    static AppActivity launch(Intent link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android's part of bindService: the service is created and hands its binder over.
        ComponentName service = new ComponentName(app, DownloadService.class);
        // The binder comes from a created DownloadService, so the activity's bindService connects
        // to a real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        // Android grants a normal permission at install; an unanswered request would cancel later ones.
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
        // FileProvider keeps its roots for the whole JVM; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // A null link means a launcher start, whose intent comes from the package manager.
        Intent intent = link != null ? link : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, so the returned activity is already resumed.
        controller = Robolectric.buildActivity(AppActivity.class, resolved(intent)).setup();
        return controller.get();
    }

    /** A new intent for the running activity, as Android hands it over: pause, new intent, resume. */
    static void deliver(Intent intent) {
        // Resume follows the new intent, so the activity handles it as it would on a real
        // redelivery.
        controller.pause().newIntent(intent).resume();
    }

    /** The intent made explicit as Android's package manager resolves it from the manifest. */
    static Intent resolved(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // A link that no manifest entry matches makes target null and fails here with a
        // NullPointerException.
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** Answers the last permission request through Android's permission screen result. */
    static ShadowActivity.PermissionsRequest answerPermissions(Activity activity, int... results) {
        // results are given per requested permission, in the same order; 0 is
        // PackageManager.PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent screen = null;
        // Drains the whole started-activity queue and keeps the last permission screen, so other
        // intents taken from that queue are lost.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                screen = started;
            }
        }
        // The permission screen's result carries the names and grant codes that reach the
        // activity's permission callback.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return request;
    }

    /** The values sent to NativeCallUnityManager's method, in order. */
    static ArrayList<String> sent(String method) {
        // Example: for sent("OnRoomDataReceive"), the message
        // NativeCallUnityManager.OnRoomDataReceive: voice#7#c9 yields voice#7#c9.
        String prefix = "NativeCallUnityManager." + method + ": ";
        ArrayList<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                values.add(item.msg.substring(prefix.length()));
            }
        }
        return values;
    }
}

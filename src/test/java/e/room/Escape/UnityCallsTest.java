/*
 * Checks, under Robolectric, the calls the game makes into the activity for permissions, keyboard
 * height and buying the game, judged by what reaches the game afterwards. Each test launches a
 * fresh AppActivity through Game.launch, drives it with Robolectric shadows (granting or answering
 * permission requests, resizing the display, installing a package), then compares the values
 * Game.sent returns for a message name. A granted permission is expected as "1" and a denied one
 * as "0", whether the answer comes at once or after a request.
 */
package e.room.Escape;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 14, 15 and 16: permissions, buying the game, keyboard height, small calls. */
@RunWith(RobolectricTestRunner.class)
public class UnityCallsTest {

    /**
     * Grant results handed to Game.answerPermissions, one per requested permission, in the order
     * they were asked.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void grantedPermissionsAnswerAtOnce() throws Exception {
        AppActivity activity = Game.launch(null);
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.requestMicPermission();
        activity.checkCameraPermission();
        activity.checkStoragePermission("300");
        // The static storage check reports under the same message as the activity's, which is why
        // the storage list must hold two "1" values.
        UnityCall.checkStoragePermission();

        assertEquals(Arrays.asList("1"), Game.sent("OnMicMissionResponse"));
        assertEquals(Arrays.asList("1"), Game.sent("OnCameraMissionResponse"));
        assertEquals(Arrays.asList("1", "1"), Game.sent("OnStorageMissionResponse"));
    }

    @Test
    public void askedPermissionsSendTheAnswer() throws Exception {
        AppActivity activity = Game.launch(null);

        activity.requestMicPermission();
        // Each request is answered right after the call that made it; the returned request lets
        // the test check what was asked and with which code.
        ShadowActivity.PermissionsRequest mic = Game.answerPermissions(activity, GRANTED);
        activity.checkCameraPermission();
        Game.answerPermissions(activity, DENIED);
        activity.checkStoragePermission("300");
        // Two results are given here; one denial out of the two is expected to make the whole
        // storage answer "0" and to show the storage toast.
        ShadowActivity.PermissionsRequest storage = Game.answerPermissions(activity, GRANTED, DENIED);

        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, mic.requestedPermissions);
        assertEquals(Arrays.asList("1"), Game.sent("OnMicMissionResponse"));
        assertEquals(Arrays.asList("0"), Game.sent("OnCameraMissionResponse"));
        // The "300" passed as a string is expected back as the numeric request code.
        assertEquals(300, storage.requestCode);
        assertEquals(Arrays.asList("0"), Game.sent("OnStorageMissionResponse"));
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardHeightReachesUnity() throws Exception {
        AppActivity activity = Game.launch(null);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Shrinking the display by 700 from its full height stands for an open keyboard 700 tall;
        // restoring the full height stands for the keyboard closing.
        int fullHeight = display.getHeight();

        shadowOf(display).setHeight(fullHeight - 700);
        // Global-layout listeners run when this is dispatched, so each height change is followed
        // by a dispatch before any result is read.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // Read while the smaller display is in effect, so the expected value is the 700 that was
        // removed.
        int shown = UnityCall.getUnityKeyBoardHight();
        shadowOf(display).setHeight(fullHeight);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();

        List<String> heights = Game.sent("OnKeyBoardChange");
        assertEquals(700, shown);
        // Only the first and last reports are checked, so repeated reports between them do not
        // matter.
        assertEquals("700", heights.get(0));
        assertEquals("0", heights.get(heights.size() - 1));
        assertEquals(0, UnityCall.getUnityKeyBoardHight());
    }

    @Test
    public void buyGameOpensTaobaoOrTheBrowser() throws Exception {
        AppActivity activity = Game.launch(null);

        assertFalse(UnityCall.isAppInstalled(activity, "com.taobao.taobao"));
        activity.buyGame("", "item.taobao.com/item.htm?id=1");
        assertEquals("https://item.taobao.com/item.htm?id=1", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.buyGame("", "http://item.taobao.com/item.htm?id=2");
        assertEquals("http://item.taobao.com/item.htm?id=2", shadowOf(activity).getNextStartedActivity().getDataString());

        installTaobao();
        assertTrue(UnityCall.isAppInstalled(activity, "com.taobao.taobao"));
        activity.buyGame("", "https://item.taobao.com/item.htm?id=3");
        // Once the package is installed, the intent is expected to name Taobao's detail activity
        // directly, with the view action and the link unchanged.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.tao.detail.activity.DetailActivity", detail.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
        assertEquals("https://item.taobao.com/item.htm?id=3", detail.getDataString());
    }

    /**
     * Registers the package and a main launcher activity with Robolectric's package manager; the
     * activity is added before its filter so the filter has an activity to attach to.
     */
    private static void installTaobao() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(app.getPackageManager()).installPackage(taobao);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName("com.taobao.taobao", "com.taobao.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}

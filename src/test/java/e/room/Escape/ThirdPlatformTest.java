/*
 * Checks how WeChat and QQ answers reach Unity as JSON with reqId, platformType, responseCode and
 * value, sent through OnAuthorizeBack or OnShareBack. Platform 2 is QQ, whose share is started for
 * a result on AppActivity. Platform 1 is WeChat, whose answers arrive through WXEntryActivity's
 * onResp, and that activity must be exported. The expected codes here are 1 for success, 2 for a
 * QQ cancel or a WeChat denial, 3 for a WeChat cancel, and 5 for a QQ image that is too large.
 */
package e.room.Escape;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import e.room.Escape.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11, 12 and 13: WeChat login and share answers, QQ share. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformTest {

    /** WeChat's answer, delivered to the declared WXEntryActivity as the SDK hands it over. */
    private static WXEntryActivity answer(BaseResp resp) throws Exception {
        // The component is built from the package name rather than resolved. It is then checked to
        // be exported, so an outside app may start it.
        Intent entry = new Intent().setComponent(new ComponentName("e.room.Escape", WXEntryActivity.class.getName()));
        assertTrue(Game.controller.get().getPackageManager().getActivityInfo(entry.getComponent(), 0).exported);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, entry).create().get();
        // The answer is passed straight to onResp, the method the SDK calls with a response.
        activity.onResp(resp);
        return activity;
    }

    @Test
    public void qqWebPageShareIsAnswered() throws Exception {
        AppActivity activity = Game.launch(null);
        // type 1 is a web-page share; its fields map to the title, summary, targetUrl and imageUrl
        // extras checked below.
        String page = "{\"type\":1,\"title\":\"T\",\"content\":\"C\",\"smallImageUri\":\"https://i.example/1.png\",\"webUrl\":\"https://w.example/1\"}";

        UnityCall.thirdPlatformShare("q1", 2, page);
        ShadowActivity.IntentForResult toQQ = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK with an empty Intent gives responseCode 1; the second share's RESULT_CANCELED
        // gives 2.
        shadowOf(activity).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent());
        UnityCall.thirdPlatformShare("q2", 2, page);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());

        Bundle params = toQQ.intent.getExtras();
        assertEquals("T", params.getString("title"));
        assertEquals("C", params.getString("summary"));
        assertEquals("https://w.example/1", params.getString("targetUrl"));
        assertEquals("https://i.example/1.png", params.getString("imageUrl"));
        assertEquals(1, params.getInt("req_type"));
        assertEquals(Arrays.asList(
                "{\"reqId\":\"\",\"platformType\":2,\"responseCode\":1,\"value\":\"\"}",
                "{\"reqId\":\"\",\"platformType\":2,\"responseCode\":2,\"value\":\"\"}"), Game.sent("OnShareBack"));
    }

    @Test
    public void qqImageOfFiveMegabytesFailsAtOnce() throws Exception {
        AppActivity activity = Game.launch(null);
        File image = new File(activity.getFilesDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            // 5 × 1024 × 1024 = 5,242,880 bytes. The size alone must make the share fail before
            // any QQ activity starts.
            file.setLength(5 * 1024 * 1024);
        }

        UnityCall.thirdPlatformShare("q3", 2, "{\"type\":2,\"imageUri\":\"" + image.getPath() + "\"}");

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, Game.sent("OnShareBack").size());
        // Only the prefix is fixed; the value after responseCode 5 is not checked.
        assertTrue(Game.sent("OnShareBack").get(0).startsWith("{\"reqId\":\"\",\"platformType\":2,\"responseCode\":5,"));
    }

    @Test
    public void weChatLoginAnswerCarriesTheState() throws Exception {
        Game.launch(null);

        // The granted answer leaves state unset, yet its message must carry r1 from this request.
        // The denied answer carries its own state, r2.
        UnityCall.thirdPlatformAuthorize("r1", 1);
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "c1";
        WXEntryActivity entry = answer(granted);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.state = "r2";
        answer(denied);

        // The entry activity must finish after handling an answer.
        assertTrue(entry.isFinishing());
        assertEquals(Arrays.asList(
                "{\"reqId\":\"r1\",\"platformType\":1,\"responseCode\":1,\"value\":\"c1\"}",
                "{\"reqId\":\"r2\",\"platformType\":1,\"responseCode\":2,\"value\":\"null\"}"), Game.sent("OnAuthorizeBack"));
    }

    @Test
    public void weChatShareAnswerCarriesTheTransaction() throws Exception {
        Game.launch(null);
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The share's transaction becomes the reqId.
        cancelled.transaction = "t1";

        answer(cancelled);

        assertEquals(Collections.singletonList("{\"reqId\":\"t1\",\"platformType\":1,\"responseCode\":3,\"value\":\"\"}"),
                Game.sent("OnShareBack"));
    }

    @Test
    public void weChatImageShareHandsOverACopy() throws Exception {
        AppActivity activity = Game.launch(null);
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{5, 6, 7});
        }
        File shareData = new File(activity.getExternalFilesDir(null), "shareData");

        // Malformed JSON, and then a missing image, must leave shareData without files.
        UnityCall.thirdPlatformShare("w1", 1, "{\"type\":2");
        UnityCall.thirdPlatformShare("w2", 1, "{\"type\":2,\"imageUri\":\"" + new File(activity.getFilesDir(), "none.png") + "\"}");
        assertFalse(shareData.exists() && shareData.list().length > 0);
        // Platform 3 with an existing image must copy it into shareData, exactly once.
        UnityCall.thirdPlatformShare("w3", 3, "{\"type\":2,\"imageUri\":\"" + image.getPath() + "\"}");

        File[] copies = shareData.listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(new byte[]{5, 6, 7}, Files.readAllBytes(copies[0].toPath()));
        boolean handedOver = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The copy must be handed over as a FileProvider URI under external_files/shareData,
            // found by the log line that starts with contetnPath:.
            handedOver |= item.msg.equals("contetnPath:content://e.room.Escape/external_files/shareData/" + copies[0].getName());
        }
        assertTrue(handedOver);
        // Handing over the image sends no share answer to Unity.
        assertEquals(Collections.emptyList(), Game.sent("OnShareBack"));
    }
}

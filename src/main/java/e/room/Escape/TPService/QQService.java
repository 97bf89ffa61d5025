/*
 * Wraps the Tencent QQ SDK to share web pages and local images, and reports each outcome to Unity
 * as a JSON string through CallUnity.OnShareBack. getInstance keeps one static QQService, rebinds
 * its context and Tencent instance on every call, and creates the result listener only once.
 * Shares are sent with AppActivity.Instance as the activity. onActivityResult passes activity
 * results to the SDK together with the same listener, and that is how share outcomes reach the
 * callbacks.
 */
package e.room.Escape.TPService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import e.room.Escape.AppActivity;
import e.room.Escape.CallUnity;
import e.room.Escape.Util;

import java.io.File;

public class QQService {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static QQService qqService;
    private Context _context;

    private Tencent _qqapi;
    private IUiListener _listener;

    public static QQService getInstance(Context ctx)
    {
        if (qqService == null)
        {
            qqService = new QQService();
        }

        qqService._context = ctx;
        // A new Tencent instance is created on each getInstance call, from the application context
        // of ctx.
        qqService._qqapi = Tencent.createInstance(APP_ID,ctx.getApplicationContext(),"e.room.Escape");

        // The listener is kept across calls, so every share reports through these same callbacks.
        if (qqService._listener == null)
        {
            qqService._listener = new IUiListener() {
                @Override
                public void onComplete(Object response)
                {
                    // Mapping of outcomes: complete becomes Success, error becomes Failed with the
                    // error text, cancel becomes Denied, and a warning becomes Failed with no
                    // message.
                    String result = Util.BuildJsonResult("",TPlatformType.QQ, TPlatformAuthResult.Success,"");
                    CallUnity.OnShareBack(result);
                }

                @Override
                public void onError(UiError uiError)
                {
                    String result = Util.BuildJsonResult("",TPlatformType.QQ, TPlatformAuthResult.Failed,uiError.toString());
                    CallUnity.OnShareBack(result);
                }

                @Override
                public void onCancel()
                {
                    String result = Util.BuildJsonResult("",TPlatformType.QQ, TPlatformAuthResult.Denied,"");
                    CallUnity.OnShareBack(result);
                }

                @Override
                public void onWarning(int i)
                {
                    String result = Util.BuildJsonResult("",TPlatformType.QQ, TPlatformAuthResult.Failed,"");
                    CallUnity.OnShareBack(result);
                }
            };
        }

        return qqService;
    }

    public void shareWebPage(String title,String content,String icon,String targetUrl,int scene)
    {
        final Bundle params = new Bundle();
        // scene is passed unchanged as the SDK's req_type.
        params.putInt("req_type", scene);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", icon);
        // The shared item carries a fixed app name.
        params.putString("appName", "谜案馆");

        _qqapi.shareToQQ(AppActivity.Instance, params, _listener);
    }

    public void shareImage(String imageLocalUrl, int reqType)
    {
        File file = new File(imageLocalUrl);
        // The limit is 5 * 1024 * 1024 = 5242880 bytes. A file at or above it is rejected before
        // any SDK call, and a -16 UiError goes through the listener, so Unity still receives a
        // Failed result.
        if (file.length() >= 5 * 1024 * 1024)
        {
            if (_listener != null) {
                _listener.onError(new UiError(-16, "图片太大，请压缩到5M内再分享!", null));
            }
            Log.e("Unity", "doShareImageToQQ -- error: " + "图片太大，请压缩到5M内再分享!");
            return;
        }

        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageLocalUrl);
        params.putString("appName", "谜案馆");
        params.putInt("req_type", reqType);

        _qqapi.shareToQQ(AppActivity.Instance, params, _listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When data is null the SDK is not called, and the listener gets no callback for that
        // result.
        if (data != null){
            Tencent.onActivityResultData(requestCode,resultCode,data,_listener);
        }
    }

}

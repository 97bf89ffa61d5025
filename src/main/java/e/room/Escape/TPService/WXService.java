/*
 * Wraps the WeChat open SDK to share web pages and images and to send login authorization
 * requests. getInstance keeps one static instance. On each call it unregisters any previous
 * IWXAPI, then creates and registers a new one for the given context, so it must run before share
 * or sendAuth. Both public share methods build a media object and pass it to share. share may load
 * a 60x60 thumbnail with Glide, then fills a WXMediaMessage and sends it. On Android N and later,
 * an image is first copied into app storage and passed as a FileProvider content URI that WeChat
 * is granted read access to.
 */
package e.room.Escape.TPService;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import e.room.Escape.FileUtil;
import e.room.Escape.Util;

import java.io.File;

public class WXService {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static WXService weChatService;
    private IWXAPI wxapi;
    private Context context;
    /**
     * Holds the state string of the most recent sendAuth call and is overwritten by each call.
     */
    public String sendAuthStateCache;  //授权缓存ID

    public static WXService getInstance(Context context) {
        if (weChatService == null) {
            weChatService = new WXService();
        }
        // The previous registration is dropped before wxapi is replaced.
        if (weChatService.wxapi != null) {
            weChatService.wxapi.unregisterApp();
        }
        weChatService.context = context;
        weChatService.wxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        weChatService.wxapi.registerApp(APP_ID);
        return weChatService;
    }

    /**
     * Does nothing until getInstance has created wxapi.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (wxapi != null) {
            wxapi.handleIntent(intent, handler);
        }
    }

    /**
     * reqId becomes the request's transaction, and icon is the thumbnail URL that share loads.
     */
    public boolean shareWebPage(String reqId, String title, String subContent, String icon, String url, int wxSceneType) {
        WXWebpageObject wxpObject = new WXWebpageObject();
        wxpObject.webpageUrl = url;
        return share(reqId, wxpObject, title, icon, subContent, wxSceneType);
    }
    /**支持文件分享  wxSceneType 分享类型*/
    public boolean shareImage(String reqId, String imageUri, int wxSceneType) {
        try {
            WXImageObject wxImageObject = new WXImageObject();
            // On API 24 and later, the image is copied into shareData under the external files
            // directory with a generated name. If the copy fails, the method returns false and
            // nothing is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.e("Unity","filepath:"+context.getExternalFilesDir(null)+"/shareData");
                Log.e("Unity","imageUri:"+imageUri);
                File tempfile=new File(context.getExternalFilesDir(null)+"/shareData");
                if (!tempfile.exists()) {
                    tempfile.mkdirs();
                }
                //文件名
                File desFile=new File(tempfile, FileUtil.getImageFileName());
                //拷贝到本地
                boolean isCopy =  Util.copyFile(imageUri,desFile.getCanonicalPath());
                if (!isCopy) {
                    return false;
                }
                //生成contentUri
                String contentPath = getFileUri(context,desFile);
                // getFileUri returns null if desFile does not exist, and in that case imagePath is
                // set to null.
                wxImageObject.imagePath=contentPath ;
                Log.e("Unity","contetnPath:"+contentPath);

            }else {
                // Below N, the caller's path is passed as it is.
                wxImageObject.imagePath=imageUri ;
            }
            // No title, thumbnail or description is given, so share skips the Glide load for
            // images.
            return share(reqId, wxImageObject, null, null, null, wxSceneType);
        }catch (Exception e)
        {
            Log.e("Unity",e.toString());
        }
        return false;
    }

    private boolean share(String reqId, WXMediaMessage.IMediaObject mediaObject, String title, String thumbUrl, String description, int scene) {
        FutureTarget<Bitmap> futureTarget = null;
        try {
            WXMediaMessage wxMediaMessage = new WXMediaMessage(mediaObject);

            if (!TextUtils.isEmpty(thumbUrl)) {
                // get blocks the calling thread until the 60x60 bitmap loads. A load failure
                // throws, is caught below, and makes share return false without sending.
                futureTarget = Glide.with(context).asBitmap().load(thumbUrl).submit(60, 60);
                Bitmap thumbBitmap = futureTarget.get();
                if (thumbBitmap != null) {
                    wxMediaMessage.thumbData = Util.bmpToByteArray(thumbBitmap, true);
                }
            }
            // Empty title or description leaves the message fields unset.
            if (!TextUtils.isEmpty(title)) {
                wxMediaMessage.title = title;
            }
            if (!TextUtils.isEmpty(description)) {
                wxMediaMessage.description = description;
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = reqId;
            req.message = wxMediaMessage;
            req.scene = scene;
            // The result is whatever sendReq reports.
            return wxapi.sendReq(req);
        } catch (Exception e) {
            Log.e("Unity",e.toString());
        }finally {
            // Clears the Glide target so its bitmap load is released on every path.
            if (futureTarget != null) {
                Glide.with(context).clear(futureTarget);
            }
        }
        return false;
    }

    public void sendAuth(final String state) {
        SendAuth.Req req = new SendAuth.Req();
        // Requests the snsapi_userinfo scope, and the state is cached in sendAuthStateCache before
        // the request goes out.
        req.scope = "snsapi_userinfo";
        req.state = state;
        sendAuthStateCache=state;
        wxapi.sendReq(req);
    }
    /**根据文件生成FileProvider的ContentUri，并授予微信读取权限*/
    public String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            // The package name is used as the FileProvider authority, so a provider with that
            // authority has to be declared for the app.
            Uri fileUri = FileProvider.getUriForFile(context,context.getPackageName(), file);
            // The WeChat package is granted read permission so it can open the content URI.
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri.toString();
        } else {
            return null;
        }
    }
}

/*
 * Exposes static entry points that the Unity side calls into Android: a storage permission check,
 * installed-app lookup, saving pictures to the gallery, keyboard height, and third-party login and
 * sharing. Most calls go through the static AppActivity.Instance, so that activity must exist
 * first; only getUnityKeyBoardHight checks it for null. Sharing parses a JSON parameter string and
 * routes it by platform and content type to WXService or QQService.
 */
package e.room.Escape;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import e.room.Escape.TPService.QQService;
import e.room.Escape.TPService.TPlatformShareContentType;
import e.room.Escape.TPService.TPlatformType;
import e.room.Escape.TPService.WXService;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCall {


    /**
     * Starts empty and is returned as is by getUmengtDeviceToken; nothing in this class assigns
     * it.
     */
    public static String UmengtDeviceToken = "";


    public static void initUmeng() {

    }

    //监测是否存在权限,
    public static void checkStoragePermission() {
        AppActivity.Instance.checkStoragePermission("500");

    }

    /**
     * uri is a package name. getPackageInfo throws NameNotFoundException when that package is
     * absent, and that exception is what turns into false.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Asks the media scanner to index the file so it shows in the gallery; a missing path is
     * skipped silently, with no broadcast and no log.
     */
    public static void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        if (f.exists()) {
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            AppActivity.Instance.sendBroadcast(mediaScanIntent);
            Log.d("Unity", "保存到相册" + path);
        }
    }


    /**
     * Returns silently when external storage is not mounted. Below Android Q the picture is copied
     * into FileUtil.SAVE_PHOTO_PATH and then scanned; on Q and later, Util.copyImage does the
     * whole job.
     */
    public static void copyPicToAppDirAndGalleryAddPic(String saveToPath, String newPicName) {
        if (!isExternalStorageWritable()) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String save_path = FileUtil.SAVE_PHOTO_PATH;
            File newPath = new File(save_path);
            if (!newPath.exists()) {
                // mkdir creates only the last directory, so the parent of SAVE_PHOTO_PATH must
                // already exist. The copy result decides whether the scan runs.
                newPath.mkdir();
            }
            String newPicPath = save_path + "/" + newPicName;
            boolean rs = Util.copyFile(saveToPath, newPicPath);
            if (rs) {
                //保存到相册
                galleryAddPic(newPicPath);
            }
        } else {
            Util.copyImage(saveToPath, newPicName, AppActivity.Instance);
        }
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * An empty token is only logged; the caller still receives the empty string.
     */
    public static String getUmengtDeviceToken() {
        if (UmengtDeviceToken.isEmpty()) {
            Log.e("Unity", "UmengtDeviceToken 为 空");
        }
        return UmengtDeviceToken;
    }

    /**
     * Only TPlatformType.WeChat is handled; any other platform type returns with no call and no
     * callback.
     */
    public static void thirdPlatformAuthorize(String requestId, int platformType) {
        if (TPlatformType.WeChat == platformType) {
            WXService.getInstance(AppActivity.Instance).sendAuth(requestId);
        }


    }

    /**
     * param must be a JSON object string; malformed JSON prints the stack trace and returns
     * without sharing. Missing keys fall back to defaults: optInt gives 0 for type, which matches
     * no content type, and optString gives "" for the text fields. imageUri is read only for image
     * shares.
     */
    public static void thirdPlatformShare(String requestId, int platformType, String param) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        int sharetype = jsonObject.optInt("type");
        /*
         ShareType
        {
            ShareImage = 2,//图片分享
            ShareWebPage = 1,//网页
        }
         */
        String title = jsonObject.optString("title");
        String smallImageUri = jsonObject.optString("smallImageUri");
        String webUrl = jsonObject.optString("webUrl");
        String content = jsonObject.optString("content");

        /*
        微信好友
        */
        if (platformType == TPlatformType.WeChat) {
            if (sharetype == TPlatformShareContentType.Webpage) {
                WXService.getInstance(AppActivity.Instance).shareWebPage(requestId, title, content, smallImageUri, webUrl, SendMessageToWX.Req.WXSceneSession);
            }
            if (sharetype == TPlatformShareContentType.Image) {
                String imageUri = jsonObject.optString("imageUri");
                WXService.getInstance(AppActivity.Instance).shareImage(requestId, imageUri, SendMessageToWX.Req.WXSceneSession);
            }
        }

        /*
        微信朋友圈
         */
        if (platformType == TPlatformType.WeChatMoments) {
            if (sharetype == TPlatformShareContentType.Webpage) {
                WXService.getInstance(AppActivity.Instance).shareWebPage(requestId, title, content, smallImageUri, webUrl, SendMessageToWX.Req.WXSceneTimeline);
            }
            if (sharetype == TPlatformShareContentType.Image) {
                String imageUri = jsonObject.optString("imageUri");
                WXService.getInstance(AppActivity.Instance).shareImage(requestId, imageUri, SendMessageToWX.Req.WXSceneTimeline);
            }
        }

        /*
        QQ
         */
        if (platformType == TPlatformType.QQ) {
            if (sharetype == TPlatformShareContentType.Webpage) {
                QQService.getInstance(AppActivity.Instance).shareWebPage(title, content, smallImageUri, webUrl, 1);
            }
            if (sharetype == TPlatformShareContentType.Image) {
                String imageUri = jsonObject.optString("imageUri");

                QQService.getInstance(AppActivity.Instance).shareImage(imageUri, 5);
            }
        }
    }

    public static void customStatisticsEvent(String eventId) {

    }

    public static void customStatisticsEventWithParam(String eventId, Map<String, String> param) {
    }

    public static void customStatisticsEventWithValue(String eventId, Map<String, String> param, int value) {
    }

    /**
     * Returns 0 while AppActivity.Instance is null, without asking KeyboardStatusDetector.
     */
    public static int getUnityKeyBoardHight() {
        if (AppActivity.Instance == null)
            return 0;
        else
            return KeyboardStatusDetector.GetUnityKeyBoardHeight();
    }
}

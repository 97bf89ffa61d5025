/*
 * Static helpers for an Android activity. They cover one-shot handoff slots for a game-room object
 * and a game-detail id, intents that pick an album image or start an APK install, and reading a
 * process name from /proc. They also PNG-encode a bitmap, format a JSON reply string, and copy
 * bytes either into the shared image store or to a plain file path. The two handoff slots are
 * static fields shared by all callers, and each getter clears its slot, so a value is handed out
 * once per set. Most failures are logged or printed and turned into false, null or no action
 * rather than thrown.
 */
package e.room.Escape;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class Util {
    public static void setGameRoomData(GameRoomData itemData) {
        gameRoomData = itemData;

    }

    /**
     * Pending room data, where null means nothing is waiting; getGameRoomData clears it after one
     * read.
     */
    private static GameRoomData gameRoomData;


    /**
     * Read-and-clear: returns the pending object's toString text and nulls the field, so a second
     * call without a new set returns the empty string, never null.
     */
    public static String getGameRoomData() {
        if (gameRoomData == null) {
            return "";
        } else {
            String res = gameRoomData.toString();
            gameRoomData = null;
            return res;
        }
    }

    /**
     * Pending detail id; it starts as null and is reset to the empty string after each read.
     */
    private static String showGameDetailId;

    public static void setGameDetailGameId(String gameId) {
        showGameDetailId = gameId;
    }

    /**
     * The first call after setGameDetailGameId returns the id and later calls return the empty
     * string; a call before any set returns null, because the field starts unset.
     */
    public static String getGameDetailGameId() {
        String id = showGameDetailId;
        showGameDetailId = "";
        return id;
    }


    /**
     * The picker is limited to image MIME types, and the choice comes back to the activity's
     * onActivityResult under Constant.TAKE_PHOTO_FROM_ALBUM.
     */
    public static void selectPhotoFromAlbum(Activity context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        context.startActivityForResult(intent, Constant.TAKE_PHOTO_FROM_ALBUM);
    }

    /**
     * Reads the first line of the kernel's cmdline file for the pid; trim also drops trailing NUL
     * separators, since it strips every char up to space. An empty file or a missing pid yields
     * null.
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    //图片转二进制格式
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Relies on AppActivity.Instance being non-null when called.
     */
    public static void installApk(String apkPath) {
        Util.installApk(AppActivity.Instance, apkPath, true);
    }

    public static void installApk(Activity context, String apkPath, boolean isRequestPermission) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(apkPath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = context.getApplicationContext().getPackageName();
                uri = FileProvider.getUriForFile(context, packageName, file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            context.startActivityForResult(intent, Constant.INSTALL_PACKAGES);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Arguments are inserted verbatim without escaping, so reqId and value must hold no quotes or
     * backslashes; for example ("7", 1, 0, "ok") gives
     * {"reqId":"7","platformType":1,"responseCode":0,"value":"ok"}.
     */
    public static String BuildJsonResult(String reqId, int platformType, int responseCode, String value) {
        String result = String.format("{\"reqId\":\"%s\",\"platformType\":%d,\"responseCode\":%d,\"value\":\"%s\"}", reqId, platformType, responseCode, value);
        return result;
    }


    /**
     * newPath is not a filesystem target here: it only fills the description and display name,
     * while the bytes go to Pictures/MAG in shared storage with a title of the current millis plus
     * ".png". The RELATIVE_PATH column exists from API 29.
     */
    public static boolean copyImage(String oldPath, String newPath, Context context) {

        try {
            File oldFile = new File(oldPath);

            if (!oldFile.exists()) {
                Log.e("Unity", "copyFile:  oldFile not exist." + oldPath);
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("Unity", "copyFile:  oldFile not file." + oldPath);
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("Unity", "copyFile:  oldFile cannot read." + oldPath);
                return false;
            }
            FileInputStream fileInputStream = new FileInputStream(oldPath);    //读入原文件
            ContentValues newValues = new ContentValues();
            newValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, newPath);
            newValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, newPath);
            newValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            newValues.put(MediaStore.Images.ImageColumns.TITLE, System.currentTimeMillis() + ".png");
            newValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/MAG");
            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            // insert creates the media row; a null URI skips the copy and ends in false.
            Uri insertUri = resolver.insert(external, newValues);

            if (insertUri != null) {
                OutputStream outputStream = resolver.openOutputStream(insertUri);
                byte[] buffer = new byte[1024];
                int byteRead;
                // Copies in 1 KB chunks until read returns -1, writing only byteRead bytes each
                // time, so a 1324-byte file ends with an exact 300-byte write.
                while (-1 != (byteRead = fileInputStream.read(buffer))) {
                    outputStream.write(buffer, 0, byteRead);
                }
                fileInputStream.close();
                outputStream.flush();
                outputStream.close();
                return true;
            }


        } catch (FileNotFoundException e) {
            Log.d("Unity", "copy一场" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("Unity", "copy一场" + e.toString());
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Same source checks as copyImage, but the bytes go straight to newPath, replacing any file
     * there. flag turns true only after both streams close, and any exception, such as a missing
     * parent directory, returns false.
     */
    public static boolean copyFile(String oldPath, String newPath) {

        boolean flag = false;
        try {
            File oldFile = new File(oldPath);

            if (!oldFile.exists()) {
                Log.e("Unity", "copyFile:  oldFile not exist." + oldPath);
            } else if (!oldFile.isFile()) {
                Log.e("Unity", "copyFile:  oldFile not file." + oldPath);
            } else if (!oldFile.canRead()) {
                Log.e("Unity", "copyFile:  oldFile cannot read." + oldPath);
            } else {
                FileInputStream fileInputStream = new FileInputStream(oldPath);    //读入原文件
                FileOutputStream fileOutputStream = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                int byteRead;
                while (-1 != (byteRead = fileInputStream.read(buffer))) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                flag = true;
            }
        } catch (Exception e) {
            Log.d("Unity", "copy一场" + e.toString());
            e.printStackTrace();
        }
        return flag;
    }
}

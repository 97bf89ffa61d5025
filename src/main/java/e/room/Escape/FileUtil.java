/*
 * Holds the file helpers used for photos: a fixed gallery folder under Pictures, creation of
 * missing parent directories, and unique image names.
 */
package e.room.Escape;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class FileUtil {

    //保存到相册的目录 Pictures/MAG
    public static final String SAVE_PHOTO_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/MAG";

    //目录path下名为fileName的文件，目录不存在时创建
    public static File createFileTemp(String path, String fileName) {
        File dir = new File(path);
        if (!dir.exists()) {
            // Only the directory is created here; the returned File is just a path, and whoever
            // writes to it creates the file.
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    //新的不重复的图片文件名
    public static String getImageFileName() {
        return "IMG_" + UUID.randomUUID().toString() + ".jpg";
    }
}

/*
 * Creates a temporary file through FileUtil.createFileTemp and returns its path parsed as a Uri; a
 * plain path parses to a Uri with no scheme.
 */
package e.room.Escape;

import android.net.Uri;

import java.io.File;

public class LatteCamera {

    public static Uri createCropFileByName(String path, String fileName) {
        File cropFile = FileUtil.createFileTemp(path, fileName);
        String outCropPath = cropFile.getPath();
        Uri cropUri = Uri.parse(outCropPath);
        return cropUri;
    }
}

/*
 * Drives the picture flows through AppActivity's Unity entry points and plays back the result each
 * started activity would return. For avatar and background, an album photo is chosen under code
 * 200 and must be cropped under code 300 into a file named by the game; that name reaches Unity
 * only after a successful crop. The camera path must first ask for CAMERA under code 100. Comment
 * photos go through the album library's AlbumActivity, and saving to the gallery goes through
 * MediaStore.
 */
package e.room.Escape;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 to 8: avatar, profile background, comment photos, saving to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private static ShadowActivity.IntentForResult next(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the next activity started for a result used the expected request code.
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void albumPhotoIsCroppedForAvatarAndBackground() throws Exception {
        AppActivity activity = Game.launch(null);
        Uri picked = Uri.parse("content://media/external/images/media/9");

        activity.ShowCameraDialogForAvatar("avatar.png");
        // Item 1 is the album entry of the camera dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = next(activity, 200);
        // The picker's answer carries only the picked content URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = next(activity, 300);
        // A cancelled crop is delivered first. The single callback expected below shows that it
        // reports nothing.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop writes to the app's external files folder under the name given by Unity.
        assertEquals(new File(activity.getExternalFilesDir(null), "avatar.png").getPath(), output.getPath());
        assertEquals(Collections.singletonList("avatar.png"), Game.sent("OnNativeTakePhotoCallBack"));

        activity.ShowCameraDialogForMeBg("background.png");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(next(activity, 200).intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = next(activity, 300);
        // Only the shape is checked here: the background crop must be wider than it is tall.
        assertTrue(crop.intent.getIntExtra("aspectX", 0) > crop.intent.getIntExtra("aspectY", 0));
        assertTrue(crop.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath().endsWith("/background.png"));
    }

    @Test
    public void cameraPhotoAsksPermissionThenIsCropped() throws Exception {
        AppActivity activity = Game.launch(null);
        // Storage is granted beforehand; the request answered below must be for CAMERA alone.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.ShowCameraDialogForAvatar("avatar.png");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // 0 grants the single requested permission.
        ShadowActivity.PermissionsRequest asked = Game.answerPermissions(activity, 0);
        ShadowActivity.IntentForResult capture = next(activity, 100);
        // The camera's result has no data; the photo is already in the EXTRA_OUTPUT file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = next(activity, 300);

        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, photo.getScheme());
        assertEquals("e.room.Escape", photo.getAuthority());
        // The crop must read the same content URI the camera wrote to.
        assertEquals(photo, crop.intent.getData());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
    }

    @Test
    public void commentPhotosComeFromTheAlbumPicker() throws Exception {
        AppActivity activity = Game.launch(null);

        // Type 1 skips the dialog and starts the album library with a limit of 3.
        activity.ShowCameraDialogForComment(3);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The activity is created so that its static sResult holds the callback, which is then
        // invoked with two files as the user's selection.
        Robolectric.buildActivity(AlbumActivity.class, picker).create();
        AlbumFile first = new AlbumFile();
        first.setPath("/sdcard/DCIM/1.jpg");
        AlbumFile second = new AlbumFile();
        second.setPath("/sdcard/DCIM/2.jpg");
        AlbumActivity.sResult.onAction(new ArrayList<>(Arrays.asList(first, second)));

        assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra(Album.KEY_INPUT_LIMIT_COUNT, 0));
        assertTrue(picker.getBooleanExtra(Album.KEY_INPUT_ALLOW_CAMERA, false));
        // Each chosen path reaches Unity once, in selection order.
        assertEquals(Arrays.asList("/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.jpg"), Game.sent("OnNativeTakePhotoCallBack"));
    }

    @Test
    public void pictureIsSavedToTheGallery() throws Exception {
        AppActivity activity = Game.launch(null);
        // The gallery copy needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver answers the first insert with row 1, so registering that URI
        // captures the bytes written to it.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }

        // A missing source must not insert any gallery row.
        UnityCall.copyPicToAppDirAndGalleryAddPic(new File(activity.getFilesDir(), "missing.png").getPath(), "none.png");
        assertEquals(0, resolver.getInsertStatements().size());
        UnityCall.copyPicToAppDirAndGalleryAddPic(picture.getPath(), "shot.png");

        ShadowContentResolver.InsertStatement row = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // The row's relative path must be Pictures/MAG, the same folder as
        // FileUtil.SAVE_PHOTO_PATH.
        assertEquals("Pictures/MAG", row.getContentValues().getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, saved.toByteArray());
    }
}

/*
 * Starts the Android activities that supply a picture to the game. Their results return to the
 * hosting AppActivity under request codes 100 (camera), 200 (system picker) and 300 (crop). Type 1
 * skips the dialog and uses the album library, whose chosen paths go straight to CallUnity one by
 * one. The other types show a two-item dialog. startCamera stores the new capture URI in
 * takePhotoImageUri, and the crop output file is named by the activity's cropImageName, so that
 * field must be set before a crop starts.
 */
package e.room.Escape;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.util.ArrayList;

//相机操作：0 头像，1 评论图片（多选，select 为张数），2 个人主页背景
public class CameraHandler {

    public int Type;
    public Uri takePhotoImageUri;//拍照图片的Uri

    private final AppActivity activity;
    private final int select;

    /**
     * select is read only by selectFromAlbumLibrary as its maximum count, so it has no effect for
     * types 0 and 2.
     */
    public CameraHandler(AppActivity activity, int type, int select) {
        this.activity = activity;
        this.Type = type;
        this.select = select;
    }

    public void beginCameraDialog() {
        if (Type == 1) {
            selectFromAlbumLibrary();
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera entry; item 1, or any other index, opens the system
                        // picker.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            selectFromAlbum();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    //Unity读取图片的目录
    private String getPhotoDir() {
        // Captured photos and crop outputs both go to this app-specific external directory.
        return activity.getExternalFilesDir(null).getPath();
    }

    private void takePhoto() {
        // When permission is missing, only the request with code 100 is made and nothing waits for
        // the answer, so startCamera must be called once the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            startCamera();
        }
    }

    public void startCamera() {
        // Each capture gets a new UUID file name, so an earlier photo is never overwritten. The
        // authority passed to FileProvider is the package name, which must match the provider
        // declared for this app.
        takePhotoImageUri = FileProvider.getUriForFile(activity, activity.getPackageName(),
                FileUtil.createFileTemp(getPhotoDir(), FileUtil.getImageFileName()));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoImageUri);
        // The grant flags let the camera app read and write the content URI that this app created.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 100);
    }

    private void selectFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The result under code 200 carries only the chosen item's URI; nothing is copied here.
        activity.startActivityForResult(intent, 200);
    }

    //评论图片：相册库多选，带拍照
    private void selectFromAlbumLibrary() {
        Album.image(activity)
                .multipleChoice()
                .camera(true)
                .selectCount(select)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        // Paths are reported one call per file, in the order the library returns
                        // them; an empty selection reports nothing.
                        for (AlbumFile albumFile : result) {
                            CallUnity.TakePhotoBackToUnity(albumFile.getPath());
                        }
                    }
                })
                .start();
    }

    //正方形裁剪
    public void cropPhoto(Uri uri) {
        // 1:1 aspect with a 300x300 output.
        crop(uri, 1, 1, 300, 300);
    }

    //宽图裁剪
    public void cropPhotoTriangle(Uri uri) {
        // 16:9 aspect with a 640x360 output.
        crop(uri, 16, 9, 640, 360);
    }

    private void crop(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false, the cropper writes to EXTRA_OUTPUT instead of returning a bitmap
        // in the result Intent.
        intent.putExtra("return-data", false);
        // The output name comes from activity.cropImageName, so it must be set before cropping;
        // the result arrives under code 300.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, LatteCamera.createCropFileByName(getPhotoDir(), activity.cropImageName));
        activity.startActivityForResult(intent, 300);
    }
}

// Stand-in for the RxPhotoTool photo helper: pick an image from the gallery (result 5002, the image Uri as the
// data) or take one with the camera (result 5001, the image at imageUriFromCamera). The camera writes to a file
// in the app's cache, shared through the app's FileProvider (authority: package name + ".fileprovider").
package com.wxpdear.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class RxPhotoTool {
    public static Uri imageUriFromCamera;

    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 5002);
    }

    public static void openCameraImage(Activity activity) {
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        imageUriFromCamera = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 5001);
    }
}

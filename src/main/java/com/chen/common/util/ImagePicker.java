/*
 * Starts the system activities that pick one image and leaves the result to the caller's
 * onActivityResult under the given request code. Album and camera come in Activity and Fragment
 * forms that share the private intent builders. The camera form also creates the file URI the
 * photo is written to and returns it, since the result brings none.
 */
package com.chen.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 调用系统相册、相机选取图片，结果在 Activity（或 Fragment）的 onActivityResult 中按 requestCode 返回
 */
public class ImagePicker {

    /**
     * 打开系统相册（媒体库图片），选中图片的 Uri 在返回 Intent 的 data 中
     */
    public static void openAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(albumIntent(), requestCode);
    }

    /**
     * 同上，结果返回给 fragment
     */
    public static void openAlbum(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(albumIntent(), requestCode);
    }

    /**
     * 打开图库，由能提供图片的应用选择一张，选中图片的 Uri 在返回 Intent 的 data 中
     */
    public static void openGallery(Activity activity, int requestCode) {
        // Unlike albumIntent, only the type is set, so any app that can pick images may answer.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相机拍照，照片写入应用缓存目录下以 name 开头的 jpg 文件
     *
     * @return 照片文件的 Uri；相机不回传 Uri，调用方需保存它，在 onActivityResult 中使用
     */
    public static Uri openCamera(Activity activity, int requestCode, String name) {
        Uri uri = photoUri(activity, name);
        activity.startActivityForResult(cameraIntent(uri), requestCode);
        return uri;
    }

    /**
     * 同上，结果返回给 fragment
     */
    public static Uri openCamera(Fragment fragment, int requestCode, String name) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        Uri uri = photoUri(fragment.requireContext(), name);
        fragment.startActivityForResult(cameraIntent(uri), requestCode);
        return uri;
    }

    private static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent cameraIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full photo to uri, which is why the result
        // Intent carries no image URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private static Uri photoUri(Context context, String name) {
        File dir = context.getExternalCacheDir();
        // The external cache can be null, for example when shared storage is unavailable; the
        // internal cache is used then.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The millisecond timestamp gives each capture its own file, e.g. head_<millis>.jpg.
        // FileProvider throws IllegalArgumentException unless its authority and this directory are
        // declared for it in the manifest.
        return FileProvider.getUriForFile(context, "provider.example", new File(dir, name + "_" + System.currentTimeMillis() + ".jpg"));
    }
}

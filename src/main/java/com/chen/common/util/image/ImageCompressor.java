/*
 * Works builder-style: with, load and setCompressLevel only store settings, and launch runs
 * compress on an io thread, delivering the file or the error on the main thread. compress decodes
 * the image with a power-of-two sample size so its long side fits the level's limit. It then
 * writes the image as JPEG at the level's quality to a new timestamped file in the internal cache.
 */
package com.chen.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 图片压缩：按压缩等级限制长边并重新编码为 JPEG，写入应用缓存目录。
 * 用法：ImageCompressor.with(context).load(path).setCompressLevel(1).launch(listener)
 * 压缩在 io 线程进行，结果在主线程回调。
 */
public class ImageCompressor {

    /**
     * 压缩等级 1~3 对应的最大长边（像素）和 JPEG 质量，等级越低压缩越强
     */
    private static final int[] MAX_SIDES = {1280, 1920, 2560};
    /**
     * Indexed together with MAX_SIDES: index 0 is level 1.
     */
    private static final int[] QUALITIES = {60, 75, 90};

    private final Context context;
    private String path;
    /**
     * Level 1 applies unless setCompressLevel is called.
     */
    private int compressLevel = 1;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    /**
     * @param path 待压缩图片的绝对路径
     */
    public ImageCompressor load(String path) {
        this.path = path;
        return this;
    }

    /**
     * @param compressLevel 1~3，超出范围按最近的等级处理
     */
    public ImageCompressor setCompressLevel(int compressLevel) {
        this.compressLevel = compressLevel;
        return this;
    }

    /**
     * 开始压缩，成功回调 uploadFile，失败回调 onError
     */
    public void launch(final CompressListener listener) {
        // Nothing is read until launch; each launch decodes and writes again, giving a new file.
        Observable.fromCallable(this::compress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::uploadFile, listener::onError);
    }

    private File compress() throws IOException {
        // A missing or non-file path throws here, which reaches listener.onError.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            throw new FileNotFoundException("image not found: " + path);
        }
        // Clamps and converts the level to an index: level 5 becomes min(5, 3) = 3, index 2; level
        // 0 becomes max(1, 0) = 1, index 0.
        int level = Math.max(1, Math.min(compressLevel, MAX_SIDES.length)) - 1;
        int maxSide = MAX_SIDES[level];

        // 先只读尺寸，按 2 的幂取样，使长边不超过 maxSide
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // An undecodable file leaves both sizes at -1, so longSide is not positive.
        if (longSide <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sampleSize = 1;
        // At level 1 a 4000 px long side gives 4000 > 1280 at 1, 2000 > 1280 at 2, then 1000 at 4.
        // So sampleSize is 4 and the decoded image is about 1000 px long.
        while (longSide / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("decode failed: " + path);
        }

        File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITIES[level], out);
            out.flush();
        } finally {
            // Runs even if compression throws, so the stream is closed and the bitmap's memory
            // freed on every path.
            out.close();
            bitmap.recycle();
        }
        return file;
    }

    /**
     * 压缩结果回调，均在主线程
     */
    public interface CompressListener {

        /**
         * @param file 压缩后的图片文件
         */
        void uploadFile(File file);

        void onError(Throwable e);
    }
}

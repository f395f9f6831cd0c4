package com.chen.common.util.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chen.common.base.BaseApplication
import java.io.File

/**
 * 图片相关工具类，包括图片压缩、图片加载（用[Glide]实现）相关方法。
 */
object ImageUtils {

    /**
     * 缩放图片
     * @param bitmap src
     * @param maxWidth 目标宽
     * @param maxHeight 目标高
     * @return bitmap 目标
     */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap?, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val width = bitmap.width
        val height = bitmap.height

        // A side over its max shrinks by max / size; a smaller one grows by the whole number of
        // times it fits. For a 1000x800 bitmap with max 300x400, sx = 0.3 and sy = 0.5.
        val sx = if (width > maxWidth) maxWidth.toFloat() / width else (maxWidth / width).toFloat()
        val sy = if (height > maxHeight) maxHeight.toFloat() / height else (maxHeight / height).toFloat()
        // The same factor on both axes keeps the aspect ratio, here 0.3, so the output is 300x240.
        val scale = Math.min(sx, sy)
        val matrix = Matrix()
        matrix.postScale(scale, scale)

        // Filtering smooths the pixels when the bitmap is resampled.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Drawable 转 Bitmap
     */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }
        // Keeps alpha unless the drawable reports OPAQUE, where RGB_565 halves the memory. A
        // drawable with no intrinsic size (-1, e.g. a plain colour) is drawn 1 pixel wide or high.
        val width = Math.max(drawable.intrinsicWidth, 1)
        val height = Math.max(drawable.intrinsicHeight, 1)
        val bitmap = Bitmap.createBitmap(width, height,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // Bounds must be set before drawing. With empty bounds the drawable would paint nothing.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Drawable 转 Bitmap
     * @param maxWidth 想要图片的最大宽
     * @param maxHeight 想要图片的最大高
     */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable?, maxWidth: Int, maxHeight: Int): Bitmap? {
        val bitmap = drawableToBitmap(drawable)
        return scaleBitmap(bitmap, maxWidth, maxHeight)
    }

    /**
     * Bitmap 转 Drawable
     */
    @JvmStatic
    fun bitmapToDrawable(bitmap: Bitmap?) : Drawable?{//Bitmap转Drawable
        if (bitmap == null) {
            return null
        }
        // Uses the application's resources, so the drawable takes the app's display density.
        return BitmapDrawable(BaseApplication.instance.resources, bitmap)
    }

    /**
     * 生成多状态Drawable
     */
    @JvmStatic
    fun createStateListDrawable(defaultDrawable: Drawable?,
                                activeDrawable: Drawable?): StateListDrawable? {
        // Both drawables are required; if either is null, the result is null.
        if (defaultDrawable == null || activeDrawable == null) {
            return null
        }
        // States are matched in insertion order and the first match wins. The empty set matches
        // any state, so it must stay last.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), activeDrawable)
            addState(intArrayOf(android.R.attr.state_pressed), activeDrawable)
            addState(intArrayOf(android.R.attr.state_checked), activeDrawable)
            addState(intArrayOf(), defaultDrawable)
        }
    }

    /**
     * 加载资源图片
     */
    @JvmStatic
    fun loadResourceImage(context: Context, imageId: Int, imageView: ImageView) {
        Glide.with(context).asBitmap()
                .load(imageId).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView)
    }

    /**
     * 加载Drawable
     */
    @JvmStatic
    fun loadDrawable(context: Context, drawable: Drawable, imageView: ImageView) {
        Glide.with(context).load(drawable).into(imageView)
    }

    /**
     * 自动转成 GIF 或 Bitmap 加载图片
     */
    @JvmStatic
    fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView)
    }

    /**
     * 自动转 gif or bitmap 加载图片
     */
    @JvmStatic
    fun loadImageWithPlaceholder(
            context: Context, url: String, imageView: ImageView, placeholderImageId: Int) {
        Glide.with(context).load(url)
                .apply(RequestOptions().placeholder(placeholderImageId).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView)
    }

    /**
     * 加载图片
     */
    @JvmStatic
    fun loadImageDefaultOptions(
            context: Context, url: String, imageView: ImageView, placeholderImageId: Int) {
        Glide.with(context).load(url)
                .apply(RequestOptions.noTransformation().placeholder(placeholderImageId).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView)
    }

    /**
     * 根据Uri获取绝对路径
     * @param isFromAlbum 是否从相册中选择的
     * 不是相册：content://provider.example/camera_photos/...（相机拍摄）
     * 是相册：
     * content://com.android.providers.media.documents/document/image:218633（三星手机）
     *         content://com.android.providers.media.documents/document/image%3A234515（小米手机）
     *         content://media/external/images/media/218625（小米手机）
     *         content://com.android.providers.media.documents/document/image:218941（三星手机）
     * @return 绝对路径
     */
    fun getPathFromUri(uri: Uri, isFromAlbum: Boolean): String {
        // Album URIs go through getRealPathFromUri. Camera URIs with authority "provider.example"
        // have "camera_photos/" removed from the path. Any other URI returns uri.path unchanged.
        return if (isFromAlbum) {
            getRealPathFromUri(BaseApplication.instance, uri)
        } else {
            if (TextUtils.equals(uri.authority, "provider.example"))
                File(uri.path.replace("camera_photos/", "")).absolutePath
            else uri.path
        }
    }

    /**
     * 查询相册图片的绝对路径：file 直接取路径，documents 按 id 查媒体库，其余按 Uri 查媒体库；查不到时返回 Uri 的路径
     */
    private fun getRealPathFromUri(context: Context, uri: Uri): String {
        if (TextUtils.equals(uri.scheme, "file")) return uri.path
        var contentUri = uri
        var selection: String? = null
        var args: Array<String>? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            selection = MediaStore.Images.Media._ID + "=?"
            args = arrayOf(Uri.decode(DocumentsContract.getDocumentId(uri)).substringAfter(':'))
        }
        context.contentResolver.query(contentUri, arrayOf(MediaStore.Images.Media.DATA), selection, args, null)?.use {
            if (it.moveToFirst() && it.getString(0) != null) return it.getString(0)
        }
        return uri.path
    }
}

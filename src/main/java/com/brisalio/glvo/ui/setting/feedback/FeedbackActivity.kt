/*
 * Feedback form with a 400-character counter, up to three attached images in a horizontal list,
 * and a submit button that sends the text and image list to the feedback presenter. Images come
 * from camera or gallery through a picture dialog; the picked Uri goes to the image presenter, and
 * uploaded files arrive through showUploaded. imagePaths is shared with the adapter and keeps an
 * empty string as the trailing add-image slot.
 */
package com.brisalio.glvo.ui.setting.feedback

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.util.ImagePicker
import com.chen.common.util.KeyboardUtils
import com.chen.common.util.TextInputBinder
import com.chen.network.bean.UploadFile
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.FeedbackImageAdapter
import com.brisalio.glvo.contract.UploadView
import com.brisalio.glvo.dialog.PicDialog
import com.brisalio.glvo.presenter.FeedbackPresenter
import com.brisalio.glvo.presenter.ImgPresenter
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import kotlinx.android.synthetic.main.activity_feedback.*
import java.util.concurrent.TimeUnit

@Modules(classes = [ImgPresenter::class, FeedbackPresenter::class])
class FeedbackActivity : BaseActivity(), UploadView {

    @Inject
    private var imgPresenter: ImgPresenter? = null
    @Inject
    private var feedbackPresenter: FeedbackPresenter? = null
    private var imageAdapter: FeedbackImageAdapter? = null
    /**
     * Written when the camera launches, read when request 4096 returns.
     */
    internal var photoUri: Uri? = null
    /**
     * The same list goes to the adapter, so edits show after notifyDataSetChanged.
     */
    private val imagePaths = mutableListOf("")

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }


    override fun showUploaded(file: UploadFile?) {
        if (file != null) {
            // Fills the trailing empty slot, then adds a new one only below three entries: [a, ""]
            // becomes [a, b, ""], while [a, b, ""] becomes [a, b, c] with no add slot.
            imagePaths[imagePaths.size - 1] = file.fileUrl
            if (imagePaths.size < 3) {
                imagePaths.add("")
            }
            imageAdapter?.setBaseUrl(file.fileUrlPrefix)
            updateImageCount()
            imageAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView() {
        bindInputs()
        setupImageList()
    }

    @SuppressLint("SetTextI18n")
    private fun bindInputs() {
        RxTextView.textChanges(et_feedback).subscribe {
            val textLength = it.length
            // At 400 or more characters the counter switches color; the text is not cut here.
            if (textLength >= 400) {
                tv_feedback.setTextColor(resources.getColor(R.color.color_ec3d52))
            } else {
                tv_feedback.setTextColor(resources.getColor(R.color.color_7c7eaa))
            }
            tv_feedback.text = "$textLength/400"
        }

        title_feedback.setOnBackClickListener(View.OnClickListener { onBackPressed() })

        TextInputBinder.enableWhenNotEmpty(btn_feedback, et_feedback)

        RxView.clicks(btn_feedback).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            // The trailing empty slot is sent too when fewer than three images are attached.
            feedbackPresenter?.submitFeedback(et_feedback.text.toString(), imagePaths)
        }
    }

    private fun setupImageList() {
        ry_feedback.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageAdapter = FeedbackImageAdapter(this, imagePaths)
        imageAdapter?.setListener(object : FeedbackImageAdapter.OnImageActionListener {
            override fun onItemClick(view: View, url: String) {
                // Only the empty add slot opens the picture dialog; taps on filled images do
                // nothing.
                if (TextUtils.isEmpty(url)) {
                    showPicDialog()
                }
            }

            override fun onDeleteClick(list: MutableList<String>, position: Int) {
                // After removal an empty slot is restored if none is left, e.g. [a, b, c] minus b
                // gives [a, c, ""].
                list.removeAt(position)
                if (!list.contains("")) {
                    list.add("")
                }
                updateImageCount()
                imageAdapter?.notifyDataSetChanged()
            }
        })
        ry_feedback.adapter = imageAdapter
        updateImageCount()
    }

    @SuppressLint("SetTextI18n")
    private fun updateImageCount() {
        // Leaves the empty slot out of the count: [a, ""] shows 1/3.
        tv_feedback_image_size.text = "（${if (imagePaths.contains("")) imagePaths.size - 1 else imagePaths.size}/3张图片）"
    }

    private fun showPicDialog() {
        val dialog = PicDialog(this)
        dialog.showSafely()
        dialog.setAlbumClickListener(GalleryClickListener(dialog, this))
        dialog.setPhotoClickListener(CameraClickListener(dialog, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera results use the saved photoUri and gallery results the returned Uri; the boolean
        // tells selectImage which source it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // camera capture
                4096 -> {
                    try {
                        val cropUri = photoUri
                        if (cropUri != null) imgPresenter?.selectImage(cropUri, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // gallery pick
                4097 -> {
                    try {
                        val cropUri = data?.data
                        if (cropUri != null) imgPresenter?.selectImage(cropUri, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // camera permissions
            8192 -> {
                // Only the first grant result is checked, CAMERA for 8192; a grant retries the
                // launch that the click listener skipped.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photoUri = ImagePicker.openCamera(this, 4096, "pic")
                }
            }

            // storage permissions
            8193 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.openGallery(this, 4097)
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        KeyboardUtils.hideKeyboard(this)
        return super.onTouchEvent(event)
    }
}

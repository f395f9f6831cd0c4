/*
 * Gallery option of the picture dialog: it closes the dialog and requests storage permissions
 * under code 8193. The gallery opens with request 4097 only if that call returns true; after a
 * grant, the activity opens it instead.
 */
package com.brisalio.glvo.ui.setting.feedback

import android.Manifest
import android.view.View
import com.chen.common.util.ImagePicker
import com.chen.common.util.PermissionUtils
import com.brisalio.glvo.dialog.PicDialog

class GalleryClickListener internal constructor(private val dialog: PicDialog,
                                                private val activity: FeedbackActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismissSafely()
        val per = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (PermissionUtils.requestPermissions(activity, per, 8193)) {
            ImagePicker.openGallery(activity, 4097)
        }
    }
}

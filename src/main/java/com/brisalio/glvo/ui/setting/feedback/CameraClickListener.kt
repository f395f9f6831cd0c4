/*
 * Camera option of the picture dialog: it closes the dialog and asks for camera and storage
 * permissions under code 8192. The camera opens here only if that request returns true.
 */
package com.brisalio.glvo.ui.setting.feedback

import android.Manifest
import android.view.View
import com.chen.common.util.ImagePicker
import com.chen.common.util.PermissionUtils
import com.brisalio.glvo.dialog.PicDialog

class CameraClickListener internal constructor(private val dialog: PicDialog,
                                               private val activity: FeedbackActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismissSafely()
        val per = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (PermissionUtils.requestPermissions(activity, per, 8192)) {
            // FeedbackActivity reads photoUri when request 4096 returns.
            activity.photoUri = ImagePicker.openCamera(activity, 4096, "pic")
        }
    }
}

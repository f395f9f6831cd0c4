/*
 * Handles the confirm tap on the logout dialog: it dismisses the dialog first, then asks the
 * settings screen's presenter to log out, and it does nothing further if that presenter is null.
 */
package com.brisalio.glvo.ui.setting

import android.view.View
import com.brisalio.glvo.dialog.ConfirmDialog

class ConfirmLogoutListener internal constructor(private val dialog: ConfirmDialog, private val consumer: LogoutClickConsumer) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismissSafely()
        consumer.activity.presenter?.logout()
    }
}

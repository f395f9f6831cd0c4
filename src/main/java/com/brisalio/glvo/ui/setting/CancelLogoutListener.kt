/*
 * Closes the logout confirmation dialog without logging out when its cancel button is tapped.
 */
package com.brisalio.glvo.ui.setting

import android.view.View
import com.brisalio.glvo.dialog.ConfirmDialog

class CancelLogoutListener internal constructor(private val dialog: ConfirmDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismissSafely()
    }
}

/*
 * Each throttled logout click builds a new confirmation dialog with the logout title and message,
 * whose left button cancels and whose right button logs out.
 */
package com.brisalio.glvo.ui.setting

import com.brisalio.glvo.R
import com.brisalio.glvo.dialog.ConfirmDialog
import io.reactivex.functions.Consumer

internal class LogoutClickConsumer internal constructor(internal val activity: SettingActivity) : Consumer<Any> {

    override fun accept(any: Any?) {
        val logOut = ConfirmDialog(activity)
        logOut.showSafely()
        logOut.setTitleRes(R.string.dialog_login_out)
        logOut.setContentRes(R.string.dialog_login_out_msg)
        logOut.setLeftClickListener(CancelLogoutListener(logOut))
        // Passes itself so the confirm listener can reach the activity and its presenter.
        logOut.setRightClickListener(ConfirmLogoutListener(logOut, this))
    }
}

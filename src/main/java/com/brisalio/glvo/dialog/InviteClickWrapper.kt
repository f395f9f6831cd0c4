/*
 * Adapts a Kotlin lambda to View.OnClickListener, ignoring the clicked view.
 */
package com.brisalio.glvo.dialog

import android.view.View

internal class InviteClickWrapper(private val action: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        action.invoke()
    }
}

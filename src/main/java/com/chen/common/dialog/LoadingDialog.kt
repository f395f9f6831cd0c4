/*
 * A dialog whose layout comes from getLayoutId and whose cancelable flag is applied in initViews;
 * it defaults to the loading style and cannot be cancelled.
 */
package com.chen.common.dialog

import android.content.Context
import com.chen.common.CommonResources
import com.chen.common.base.BaseDialog

class LoadingDialog : BaseDialog {
    private var cancelable = false

    /**
     * The back key does not dismiss a dialog built this way.
     */
    constructor(context: Context) : this(context, CommonResources.Style.LoadingDialog, false)

    constructor(context: Context, themeResourceId: Int, cancelable: Boolean
    ) : super(context, themeResourceId) {
        this.cancelable = cancelable
    }

    override fun getLayoutId(): Int {
        return CommonResources.ResLayout.dialog_loading
    }

    override fun initViews() {
        setCancelable(cancelable)
    }
}

/*
 * A bottom-sheet dialog for entering a password with an on-screen keypad. Keys from a
 * KeyboardAdapter grid are written straight into a PwdEditText's text. The PwdEditText then
 * reports the finished input through the callback given to setOnInputFinishListener. The setters
 * return the dialog so calls can be chained, and they look views up by id, so the layout must
 * already be inflated.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.chen.common.widget.custom.PwdEditText
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.KeyboardAdapter

/**
 * cancelable is kept as a field and applied only in initViews.
 */
class PwdDialog(
    context: Context,
    themeResId: Int,
    private val cancelable: Boolean
) : BaseDialog(
    context,
    themeResId
) {

    constructor(context: Context) : this(
        context, R.style.Dialog, true
    )

    /**
     * Lets callers block back-press or outside-tap cancelling while keeping the default theme.
     */
    constructor(context: Context, cancelable: Boolean) : this(
        context, R.style.Dialog, cancelable
    )

    fun setMessage(string: String): PwdDialog {
        findViewById<TextView>(R.id.tv_pwd_dialog_msg).setText(string)
        return this
    }

    fun setOnForgetListener(forget: () -> Unit): PwdDialog {
        findViewById<TextView>(R.id.tv_pwd_dialog_forget).setOnClickListener { forget() }
        return this
    }

    /**
     * The PwdEditText decides when input counts as finished; this only forwards the string it
     * reports.
     */
    fun setOnInputFinishListener(inputFinish: (String) -> Unit): PwdDialog {
        findViewById<PwdEditText>(R.id.et_pwd_dialog_pwd).setOnInputFinishListener {
            inputFinish(it)
        }
        return this
    }

    override fun initWindow() {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_pwd
    }

    override fun initViews() {
        setCancelable(cancelable)

        findViewById<AppCompatImageView>(R.id.iv_pwd_dialog_close).setOnClickListener {
            dismissSafely()
        }

        findViewById<RecyclerView>(R.id.ry_keyboard).run {
            // Keys fill rows of three columns.
            layoutManager = GridLayoutManager(this@PwdDialog.context, 3)
        }

        findViewById<RecyclerView>(R.id.ry_keyboard).run {
            val keyboardAdapter = KeyboardAdapter(this@PwdDialog.context)
            keyboardAdapter.setListener(object : KeyboardAdapter.OnKeyClickListener {
                override fun onKeyClick(key: String) {
                    this@PwdDialog.findViewById<PwdEditText>(R.id.et_pwd_dialog_pwd).run {
                        // If the field has no text, any key press is ignored.
                        text?.let {
                            val length = it.length
                            // The "delete" key removes the last character, any other key is appended
                            if ("delete" == key) {
                                // On an empty field, delete returns from onKeyClick without
                                // changing anything.
                                if (length <= 0) {
                                    return
                                }
                                // Removes only the last character; for example, "12" has length 2,
                                // so delete(1, 2) leaves "1".
                                it.delete(
                                    length - 1, length
                                )
                            } else {
                                // Appends the whole key string at the end; for example, "12" with
                                // key "3" becomes "123".
                                it.insert(
                                    length, key
                                )
                            }
                        }
                    }
                }
            })
            // The adapter is attached only after its click listener is set, so every key press is
            // handled.
            adapter = keyboardAdapter
        }
    }
}

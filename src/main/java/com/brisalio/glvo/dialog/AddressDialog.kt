/*
 * Shows a name, a phone number and an optional address with two buttons on the dialog_address
 * layout supplied to BaseDialog. Each setter looks up its view and returns the dialog so calls
 * chain, so the layout's views must already be found when a setter runs.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.brisalio.glvo.R

class AddressDialog(context: Context, style: Int, private val cancelable: Boolean) : BaseDialog(context, style) {
    /**
     * The short form uses the Dialog style and leaves the dialog cancelable.
     */
    constructor(context: Context) : this(context, R.style.Dialog, true)

    override fun getLayoutId() = R.layout.dialog_address


    override fun initViews() {
        setCancelable(cancelable)
    }

    fun setName(name: String): AddressDialog {
        findViewById<TextView>(R.id.tv_address_dialog_name).text = name
        return this
    }

    fun setPhone(phone: String): AddressDialog {
        findViewById<TextView>(R.id.tv_address_dialog_phone).text = phone
        return this
    }

    fun setAddress(address: String): AddressDialog {
        // The address and its label show only once an address is set.
        findViewById<TextView>(R.id.tv_address_dialog_address_tip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_address_dialog_address).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_address_dialog_address).text = address
        return this
    }

    fun setLeftClickListener(listener: View.OnClickListener): AddressDialog {
        findViewById<Button>(R.id.btn_address_dialog_left).setOnClickListener(listener)
        return this
    }

    fun setRightClickListener(listener: View.OnClickListener): AddressDialog {
        findViewById<Button>(R.id.btn_address_dialog_right).setOnClickListener(listener)
        return this
    }
}

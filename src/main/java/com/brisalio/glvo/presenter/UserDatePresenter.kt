/*
 * Fills the detail view's real-name certification area from three values kept in CachePreference
 * storage, and tells the view whether the user counts as certified. The name, ID card and head
 * image properties are delegated to their preference objects, so each read goes through
 * CachePreference. promptCertification uses the same name-and-ID test to decide whether to open ID
 * card certification.
 */
package com.brisalio.glvo.presenter

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.text.style.ForegroundColorSpan
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.util.CachePreference
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.DetailView

class UserDatePresenter : BasePresenter<DetailView>() {

    private val realNamePref: CachePreference<String> = CachePreference(BaseApplication.instance, "realName", "")
    private val realIdCardPref: CachePreference<String> = CachePreference(BaseApplication.instance, "realIdCard", "")
    private val headImgPref: CachePreference<String> = CachePreference(BaseApplication.instance, "headImg", "")

    private var realName: String by realNamePref
    private var realIdCard: String by realIdCardPref
    private var headImg: String by headImgPref

    /**
     * Builds label+value as one string and colours only the value: the span runs from label.length
     * to the end, so label "Name: " (6 chars) plus value "Li" colours indices 6 to 8.
     * SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end also takes the colour.
     */
    private fun buildColoredText(label: String, value: String): SpannableString =
        SpannableString(label + value).apply {
            val colorSpan = ForegroundColorSpan(
                BaseApplication.instance.resources.getColor(R.color.color_ffffff)
            )
            setSpan(colorSpan, label.length, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

    /**
     * Returns null without touching anything when no view is attached, otherwise Unit. The head
     * image is set in both branches, while an empty name or ID card only marks the view as not
     * certified.
     */
    fun populateCertification(): Unit? {
        val view = view ?: return null
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(realIdCard)) {
            view.setNoCertificationMsgVisibility(View.GONE)
            view.setNameVisibility(View.VISIBLE)
            view.setIdCardVisibility(View.VISIBLE)
            view.setSignVisibility(View.VISIBLE)
            val nameLabel = BaseApplication.instance.getString(R.string.user_data_name)
            view.setNameText(buildColoredText(nameLabel, realName))
            val idCardLabel = BaseApplication.instance.getString(R.string.user_data_idCard)
            view.setIdCardText(buildColoredText(idCardLabel, realIdCard))
            view.setCertificationText(R.string.certified)
            view.setCertified(true)
        } else {
            view.setCertified(false)
        }
        view.setHeadImage(headImg)
        return Unit
    }

    fun promptCertification() {
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(realIdCard)) {
            view?.openIdCardCertification()
        }
    }
}

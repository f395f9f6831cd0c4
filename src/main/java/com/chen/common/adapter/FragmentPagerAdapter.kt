/*
 * Feeds a fixed list of support-library fragments to a ViewPager, with the page position as the
 * list index and the page count as its size.
 */
package com.chen.common.adapter

import android.support.v4.app.FragmentManager

class FragmentPagerAdapter(private val list: List<android.support.v4.app.Fragment>, fm: FragmentManager) : android.support.v4.app.FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): android.support.v4.app.Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }
}

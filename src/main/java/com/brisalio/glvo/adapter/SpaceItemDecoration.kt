/*
 * Adds a gap of space pixels before every item except adapter position 0. The gap goes on the left
 * edge for horizontal lists and on the top edge for any other orientation; the orientation
 * defaults to vertical.
 */
package com.brisalio.glvo.adapter

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceItemDecoration @JvmOverloads constructor(private val space: Int, private val orientation: Int = LinearLayoutManager.VERTICAL) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0)
            if (orientation == LinearLayoutManager.HORIZONTAL) outRect.left = space
            else outRect.top = space
    }
}

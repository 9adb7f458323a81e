package com.valratec.sattakingresult.utility

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a chat row to the right asks for a reply to it; the row then springs back instead of
 * being removed.
 */
class CustomSwipeController(context: Context, private val actions: SwipeControllerActions) :
    ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(0, ItemTouchHelper.RIGHT)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        actions.showReplyUI(position)
        // Put the row back where it was and redraw it.
        getDefaultUIUtil().clearView(viewHolder.itemView)
        viewHolder.bindingAdapter?.notifyItemChanged(position)
    }
}

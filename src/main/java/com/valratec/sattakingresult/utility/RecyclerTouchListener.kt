/*
 * Turns raw touches on a RecyclerView into row taps and swipe-to-open rows. One handle method
 * serves both listener callbacks. DOWN records the row under the finger, and the first MOVE past
 * touch slop fixes the gesture as a horizontal swipe or a vertical scroll. UP then settles a
 * swiped row or, for a still finger, reports a tap. openRow and openPosition track the single open
 * row.
 */
package com.valratec.sattakingresult.utility

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Row taps and swipe-to-reveal options for a RecyclerView. Swiping a row's foreground to the left
 * uncovers the option views on its background; a tap on one reports it and closes the row.
 */
class RecyclerTouchListener(activity: Activity?, private val recyclerView: RecyclerView) :
    RecyclerView.OnItemTouchListener {

    interface OnRowClickListener {
        fun onRowClicked(position: Int)
        fun onIndependentViewClicked(independentViewID: Int, position: Int)
    }

    /**
     * Told the tapped option's view id and the position of the row that was open.
     */
    fun interface OnSwipeOptionsClickListener {
        fun onSwipeOptionClicked(viewID: Int, position: Int)
    }

    private val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
    private var rowClickListener: OnRowClickListener? = null
    private var swipeListener: OnSwipeOptionsClickListener? = null
    /**
     * Option view ids, tried in this order for taps and summed for the open width.
     */
    private var optionViewIds = IntArray(0)
    private var foregroundId = 0
    private var backgroundId = 0

    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    private var row: View? = null
    private var position = RecyclerView.NO_POSITION
    private var swiping = false
    private var scrolling = false
    /**
     * Null, with openPosition at NO_POSITION, whenever no row is open.
     */
    private var openRow: View? = null
    private var openPosition = RecyclerView.NO_POSITION

    fun setClickable(listener: OnRowClickListener): RecyclerTouchListener {
        rowClickListener = listener
        return this
    }

    fun setSwipeOptionViews(vararg viewIds: Int): RecyclerTouchListener {
        optionViewIds = viewIds
        return this
    }

    fun setSwipeable(foregroundID: Int, backgroundID: Int, listener: OnSwipeOptionsClickListener): RecyclerTouchListener {
        foregroundId = foregroundID
        backgroundId = backgroundID
        swipeListener = listener
        return this
    }

    // Only a swipe in progress is intercepted. RecyclerView then hands the same MOVE to
    // onTouchEvent again, which is harmless because the offset is computed from the DOWN point.
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = handle(e)

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        handle(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun handle(e: MotionEvent): Boolean {
        val dx = e.x - downX
        val dy = e.y - downY
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                swiping = false
                scrolling = false
                row = recyclerView.findChildViewUnder(e.x, e.y)
                position = row?.let { recyclerView.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
                // Starting from the current offset lets a finger drag an open row back towards
                // closed.
                startTranslation = foreground(row)?.translationX ?: 0f
            }
            MotionEvent.ACTION_MOVE -> {
                if (!swiping && !scrolling) {
                    // A swipe needs horizontal travel past slop that beats vertical travel, on a
                    // row with a foreground view; once scrolling is set, the gesture cannot become
                    // a swipe.
                    if (abs(dx) > touchSlop && abs(dx) > abs(dy) && foreground(row) != null) {
                        swiping = true
                        // Closing any other open row keeps at most one row open.
                        if (openRow != row) close()
                        row!!.findViewById<View>(backgroundId)?.visibility = View.VISIBLE
                    } else if (abs(dy) > touchSlop) {
                        scrolling = true
                    }
                }
                // With an open width of 300 and a start of 0, a dx of -500 clamps to -300 and a dx
                // of +50 clamps to 0.
                if (swiping) foreground(row)!!.translationX = (startTranslation + dx).coerceIn(-openWidth(row!!), 0f)
                // True only while swiping, so interception takes over the gesture only then.
                return swiping
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (swiping) {
                    swiping = false
                    val fg = foreground(row)!!
                    val width = openWidth(row!!)
                    // With a width of 300, an offset of -160 opens the row and an offset of -140
                    // does not.
                    val open = width > 0 && fg.translationX < -width / 2
                    // If this row was the open one, close resets it to 0 before the next lines set
                    // it back to -width.
                    close()
                    if (open) {
                        fg.translationX = -width
                        openRow = row
                        openPosition = position
                    }
                } else if (e.actionMasked == MotionEvent.ACTION_UP && !scrolling &&
                    abs(dx) <= touchSlop && abs(dy) <= touchSlop
                ) {
                    // Only an UP with no scroll and both offsets within slop counts as a tap;
                    // CANCEL never taps.
                    tap(e)
                }
            }
        }
        return false
    }

    private fun tap(e: MotionEvent) {
        val open = openRow
        if (open != null) {
            // While a row is open a tap either picks one of its options or just closes it.
            val option = if (open == row) optionViewIds.firstOrNull { isOver(open, it, e) } else null
            val openPos = openPosition
            // Closes before notifying, using the position saved before close cleared it.
            close()
            if (option != null) swipeListener?.onSwipeOptionClicked(option, openPos)
        } else if (position != RecyclerView.NO_POSITION) {
            rowClickListener?.onRowClicked(position)
        }
    }

    private fun close() {
        foreground(openRow)?.translationX = 0f
        openRow = null
        openPosition = RecyclerView.NO_POSITION
    }

    private fun foreground(row: View?): View? = row?.findViewById<View>(foregroundId)

    // How far the foreground slides: the option views' total width, else the background's width.
    private fun openWidth(row: View): Float {
        // Missing or GONE options count as 0, so widths of 100, 100 and 120 give 320.
        val options = optionViewIds.map { id ->
            row.findViewById<View>(id)?.takeIf { it.visibility != View.GONE }?.width ?: 0
        }.sum()
        return (if (options > 0) options else row.findViewById<View>(backgroundId)?.width ?: 0).toFloat()
    }

    /**
     * Hidden views never match; the bounds are mapped into list coordinates, the same space as the
     * event's x and y.
     */
    private fun isOver(row: View, id: Int, e: MotionEvent): Boolean {
        val v = row.findViewById<View>(id) ?: return false
        if (!v.isShown) return false
        val rect = Rect(0, 0, v.width, v.height)
        recyclerView.offsetDescendantRectToMyCoords(v, rect)
        return rect.contains(e.x.toInt(), e.y.toInt())
    }
}

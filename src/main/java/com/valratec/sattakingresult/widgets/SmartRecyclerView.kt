/*
 * Wraps a RecyclerView and an EmptyView from view_smart_recycler_view, and shows exactly one of
 * the two at a time. Construction sets the empty view's text and image from XML attributes, gives
 * the list a vertical LinearLayoutManager and starts with the list visible. Callers then set the
 * adapter and switch the empty state through the toggle methods. They may also register a scroll
 * listener through pagination, which asks for the next page when the end of the list is reached.
 */
package com.valratec.sattakingresult.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valratec.sattakingresult.R

open class SmartRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) :
    RelativeLayout(context, attrs, defStyle, defStyleRes) {

    private lateinit var listener: OnSrvSortClickedListener
    private val activity: AppCompatActivity

    init {
        inflate(context, R.layout.view_smart_recycler_view, this)
        activity = if (context is Fragment)
            context as AppCompatActivity
        else
            context as AppCompatActivity

        // EmptyView applies its own defaults in its constructor, and these calls then overwrite
        // them with values from this view's attributes.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartRecyclerView, 0, 0)

            // Missing attributes fall back to the default string and image.
            findViewById<EmptyView>(R.id.smartRvEmptyView).setTitle(
                resources.getString(typedArray.getResourceId(R.styleable.SmartRecyclerView_emptyTitle,
                    R.string.smartRV_empty_value))
            )

            findViewById<EmptyView>(R.id.smartRvEmptyView).setDescription(
                resources.getString(
                    typedArray.getResourceId(R.styleable.SmartRecyclerView_emptyDescription,
                        R.string.smartRV_empty_value)
                )
            )

            findViewById<EmptyView>(R.id.smartRvEmptyView).setIcon(
                resources.getDrawable(
                    typedArray.getResourceId(
                        R.styleable.SmartRecyclerView_emptyImage,
                        R.drawable.img_no_result
                    )
                )
            )

            typedArray.recycle()
        }

        // The pagination listener casts this manager to LinearLayoutManager, so a replacement
        // passed to setLayoutManager must be one too.
        findViewById<RecyclerView>(R.id.smartRvList).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.smartRvList).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.smartRvList).itemAnimator = DefaultItemAnimator()

        // Starts in the non-empty state, with the list visible and the empty view gone.
        toggleEmptyViewVisibility(false)
    }

    /**
     * Passing true hides the list and shows the empty view, and false does the reverse, so the two
     * are never visible together.
     */
    fun toggleEmptyViewVisibility(enable: Boolean) {
        findViewById<EmptyView>(R.id.smartRvEmptyView).visibility = if (enable) {
            findViewById<RecyclerView>(R.id.smartRvList).visibility = GONE
            VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.smartRvList).visibility = VISIBLE
            GONE
        }
    }

    /**
     * Does the same switch as the single-argument version, but also hides the given layout while
     * the empty view shows and shows it otherwise.
     */
    fun toggleEmptyViewVisibility(enable: Boolean, linearLayout: LinearLayout) {
        linearLayout.visibility = if (enable) {
            GONE
        } else {
            VISIBLE
        }

        findViewById<EmptyView>(R.id.smartRvEmptyView).visibility = if (enable) {
            findViewById<RecyclerView>(R.id.smartRvList).visibility = GONE
            VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.smartRvList).visibility = VISIBLE
            GONE
        }
    }

    fun setOnActionListener(onSrvSortClickedListener: OnSrvSortClickedListener) {
        listener = onSrvSortClickedListener
    }

    fun setAdapter(genericAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        findViewById<RecyclerView>(R.id.smartRvList).adapter = genericAdapter
    }

    fun setLayoutManager(layoutManger: RecyclerView.LayoutManager) {
        findViewById<RecyclerView>(R.id.smartRvList).layoutManager = layoutManger
    }

    /**
     * Used to change the initial empty image from the properties
     */
    fun setEmptyViewImage(imageRes: Int) {
        // The id is looked up among descendants, so this reaches the image inside the nested
        // EmptyView.
        findViewById<ImageView>(R.id.emptyViewImage).setImageResource(imageRes)
    }

    fun setBackgroundWhite() {
        findViewById<EmptyView>(R.id.smartRvEmptyView).setBackgroundColor(resources.getColor(R.color.white))
    }

    fun setEmptyViewTitle(title: String) {
        findViewById<TextView>(R.id.emptyViewTitle).text = title
    }

    fun setEmptyViewDescription(description: String) {
        findViewById<TextView>(R.id.emptyViewDescription).text = description
    }

    /**
     * Each call adds a further scroll listener without removing earlier ones. The loading value is
     * read once here, so later changes made by the caller do not reach the listener.
     */
    fun pagination(loading: Boolean, pageListner: OnPagingListner) {
        findViewById<RecyclerView>(R.id.smartRvList).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                Log.d("scroll", "scrolling")
                if (dy > 0) { //check for scroll down
                    val visibleItemCount =
                        findViewById<RecyclerView>(R.id.smartRvList).layoutManager!!.childCount
                    val totalItemCount =
                        findViewById<RecyclerView>(R.id.smartRvList).layoutManager!!.itemCount
                    val pastVisiblesItems =
                        (findViewById<RecyclerView>(R.id.smartRvList).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (loading) {
                        // Fires when the last item comes into view: with 10 children shown from
                        // first position 40 and 50 items in all, 10 + 40 >= 50 calls
                        // nextPageApICall. It can fire again on each further downward scroll event
                        // while this still holds.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            pageListner.nextPageApICall()
                        }
                    }
                }
            }
        })
    }

    interface OnSrvSortClickedListener {
        fun onSortSelected()
    }

    /**
     * Implemented by the caller to load more items when pagination detects the end of the list.
     */
    interface OnPagingListner {
        fun nextPageApICall()
    }


}

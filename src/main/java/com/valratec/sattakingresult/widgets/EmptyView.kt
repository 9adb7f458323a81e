/*
 * Shows a placeholder made of an image, a title and a description, built from the view_empty
 * layout inflated into this vertical LinearLayout. XML attributes set the initial content, and the
 * setters replace it at runtime.
 */
package com.valratec.sattakingresult.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valratec.sattakingresult.R

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) :
    LinearLayout(context, attrs, defStyle, defStyleRes) {

    init {
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // lookups below and in the setters resolve inside this view.
        inflate(context, R.layout.view_empty, this)
        orientation = VERTICAL

        // Without XML attributes, the inflated layout's own text and image stay as they are.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0)
            // An absent attribute yields the default id, so the title falls back to
            // ev_empty_value.
            findViewById<TextView>(R.id.emptyViewTitle).text =
                resources.getString(typedArray.getResourceId(R.styleable.EmptyView_emptyTitle, R.string.ev_empty_value))
            findViewById<TextView>(R.id.emptyViewDescription).text =
                resources.getString(typedArray.getResourceId(R.styleable.EmptyView_emptyDescription, R.string.ev_empty_value))
            findViewById<ImageView>(R.id.emptyViewImage).setImageDrawable(
                resources.getDrawable(typedArray.getResourceId(R.styleable.EmptyView_emptyImage, R.drawable.img_no_result))
            )

            typedArray.recycle()
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.emptyViewTitle).text = title
    }

    fun setDescription(description: String) {
        findViewById<TextView>(R.id.emptyViewDescription).text = description
    }

    fun setIcon(icon: Drawable?) {
        findViewById<ImageView>(R.id.emptyViewImage).setImageDrawable(icon)
    }
}

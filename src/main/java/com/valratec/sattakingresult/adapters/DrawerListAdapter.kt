/*
 * Builds drawer rows from two parallel lists, so position i shows titles[i] with icon iconIds[i].
 * The count comes from titles alone, so iconIds must hold at least as many entries or getView
 * throws an index error.
 */
package com.valratec.sattakingresult.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.valratec.sattakingresult.R

/**
 * Rows of the navigation drawer: titles and icons are paired by index.
 */
class DrawerListAdapter(
    private val context: Context,
    private val titles: ArrayList<String>,
    private val iconIds: ArrayList<Int>
) : BaseAdapter() {

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Any = titles[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled row when the list offers one and inflates only when convertView is
        // null; both the icon and the title are bound again either way.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false)
        view.findViewById<ImageView>(R.id.drawerItemIcon).setImageResource(iconIds[position])
        view.findViewById<TextView>(R.id.drawerItemTitle).text = titles[position]
        return view
    }
}

/*
 * Base RecyclerView adapter that keeps a list of items and leaves the row layout and the holder
 * type to subclasses. Each row view comes from getItemView and is wrapped by getViewHolder. It is
 * then bound by casting the holder to Binder and passing it the item at that position.
 */
package com.valratec.sattakingresult.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class GenericRecyclerViewAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied; setItems and removeItem each redraw every row.
     */
    var listItems : List<T>
    /**
     * Only the two-argument constructor sets it, and this class never reads it.
     */
    lateinit var listener : OnAdapterItemClickListener<T>

    constructor() {
        this.listItems = emptyList()
    }

    constructor(listItems: List<T>, onAdapterItemClickListener: OnAdapterItemClickListener<T>) {
        this.listItems = listItems
        this.listener = onAdapterItemClickListener
    }

    fun removeItem(item : T){
        (listItems as ArrayList).remove(item)
        notifyDataSetChanged()
    }
    fun setItems(listItems: List<T>) {
        this.listItems = listItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return getViewHolder(getItemView(parent, viewType), viewType)
    }

    /**
     * Every holder returned by getViewHolder must implement Binder<T>, or this cast fails.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Binder<T>).bind(listItems[position])
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder
    protected abstract fun getItemView(parent: ViewGroup, viewType: Int):View

    interface Binder<T> {
        fun bind(data: T)
    }

    interface OnAdapterItemClickListener<T> {
        fun onAdapterItemClicked(item : T)
    }
}

/*
 * Base RecyclerView adapter over a list of T, where subclasses supply the item view and the
 * holder. Every holder must implement Binder so that onBindViewHolder can hand it the item at its
 * position. The click listener is stored here but never called in this class.
 */
package com.valratec.sattakingresult.Basic.base

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class GenericRecyclerViewAdapter<T>() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var listener: OnAdapterItemClickListener<T>
    var listItems: List<T> = listOf()

    /**
     * Sets the list and the listener together; with the no-argument constructor, listener stays
     * uninitialised until assigned, and reading it before then throws.
     */
    constructor(
        listItems: List<T>,
        onAdapterItemClickListener: OnAdapterItemClickListener<T>
    ) : this() {
        this.listItems = listItems
        this.listener = onAdapterItemClickListener
    }

    fun setItems(listItems: List<T>) {
        this.listItems = listItems
        notifyDataSetChanged()
    }

    fun removeItem(item: T) {
        (this.listItems as ArrayList<T>).remove(item)
        notifyDataSetChanged()
    }

    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    protected abstract fun getItemView(parent: ViewGroup, viewType: Int): View

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Builds the view first and then wraps it, passing viewType to both so subclasses can vary
        // layout and holder together.
        return getViewHolder(getItemView(parent, viewType), viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Binder<T>).bind(listItems[position])
    }

    interface Binder<T> {
        fun bind(data: T)
    }

    interface OnAdapterItemClickListener<T> {
        fun onAdapterItemClicked(item: T)
    }
}

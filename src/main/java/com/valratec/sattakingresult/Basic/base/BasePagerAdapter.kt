/*
 * Backs a fragment state pager with a list of PagerItem entries: each page's fragment and title
 * come from the entry at that position, and the page count is the list size.
 */
package com.valratec.sattakingresult.Basic.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import asia.smallworld.Base.Models.PagerItem

open class BasePagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private var items = ArrayList<PagerItem>()

    override fun getItem(position: Int): Fragment = items[position].fragment

    override fun getCount(): Int = items.size

    /**
     * Copies the list, so later edits to the caller's list do not reach the pager.
     */
    fun setData(pagerItems: List<PagerItem>) {
        items = ArrayList(pagerItems)
    }

    fun setData(pagerItem: PagerItem) {
        items.add(pagerItem)
    }

    override fun getPageTitle(position: Int): CharSequence = items[position].tag
}

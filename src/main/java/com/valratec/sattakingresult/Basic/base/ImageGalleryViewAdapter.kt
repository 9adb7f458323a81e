/*
 * Shows one image per page in a ViewPager, loading each URL in images into a new center-cropped
 * ImageView with Glide; a null list gives zero pages.
 */
package com.valratec.sattakingresult.Basic.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

class ImageGalleryViewAdapter(val context: Context, val images: List<String>?): PagerAdapter() {

    override fun isViewFromObject(view: View, item: Any): Boolean {
        // The page key returned by instantiateItem is the ImageView itself, so a page matches only
        // when it is that same view.
        return view == item as ImageView
    }

    override fun getCount(): Int = images?.size ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imgView = ImageView(context)
        imgView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(imgView).load(images?.get(position)).into(imgView)

        (container as ViewPager).addView(imgView, 0)
        return imgView
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        (container as ViewPager).removeView(item as ImageView)
    }

}

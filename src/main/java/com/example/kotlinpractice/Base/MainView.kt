/*
 * A CoordinatorLayout that inflates one of two screen layouts, chosen by LayoutStyle, into itself
 * and then keeps references to the search bar, app bar, bottom navigation, loading view and
 * toolbar found inside it. The choice is fixed at construction, since layoutStyle has no default
 * value.
 */
package com.example.kotlinpractice.Base

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.valratec.sattakingresult.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    layoutStyle: LayoutStyle): CoordinatorLayout(context, attrs, defStyle){


    enum class LayoutStyle
    {
        BOTTOM_NAVIGATION_AND_SEARCH,
        SEARCH_BAR_ONLY
    }

    private var showBottomNav = false
    val searchView : CardView
    val appBar : AppBarLayout
    val bottomNavigation : BottomNavigationView?
    val loadingView : LinearLayout

    private var containerCancel : LinearLayout? = null
    val toolBar : Toolbar

    init {
        // Inflating with this as the root attaches the layout's views directly to this view, which
        // is why the lookups below can find them.
        when (layoutStyle)
        {
            LayoutStyle.BOTTOM_NAVIGATION_AND_SEARCH ->
            {
                inflate(context, R.layout.view_main_bottom_navigation_and_search, this)
            }

            LayoutStyle.SEARCH_BAR_ONLY ->
            {
                inflate(context, R.layout.view_main_search_bar_only, this)

            }
        }

        // Each reference is read once, right after inflation; bottomNavigation alone is declared
        // nullable.
        searchView = findViewById(R.id.mainViewSearchBar)
        appBar = findViewById(R.id.mainViewAppBar)
        bottomNavigation = findViewById(R.id.mainViewBottomNavigation)
        loadingView = findViewById(R.id.mainViewLoadingLayout)
        toolBar = findViewById(R.id.mainViewToolbar)
    }
}

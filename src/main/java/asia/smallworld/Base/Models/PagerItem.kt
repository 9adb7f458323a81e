/*
 * Pairs a Fragment with a string tag as one immutable value, with data-class equality and copy.
 */
package asia.smallworld.Base.Models

import androidx.fragment.app.Fragment

data class PagerItem(val fragment: Fragment, val tag: String)

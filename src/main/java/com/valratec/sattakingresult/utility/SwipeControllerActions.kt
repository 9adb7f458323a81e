/*
 * Callback a swipe handler uses to ask for a reply to a row's position.
 */
package com.valratec.sattakingresult.utility

interface SwipeControllerActions {
    fun showReplyUI(position: Int)
}

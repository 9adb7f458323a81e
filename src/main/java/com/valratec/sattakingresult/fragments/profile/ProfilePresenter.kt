/*
 * Presenter for the profile screen that registers itself on its view when built; create and resume
 * have empty bodies.
 */
package com.valratec.sattakingresult.fragments.profile

import com.valratec.sattakingresult.managers.DataManager

class ProfilePresenter(
        private val view: ProfileContract.View,
        private val dataManager: DataManager
) : ProfileContract.Presenter {

    init {
        view.presenter = this
    }

    override fun create() {
    }

    override fun resume() {
    }

}

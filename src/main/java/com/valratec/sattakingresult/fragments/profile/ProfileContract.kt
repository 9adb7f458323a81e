/*
 * Pairs the profile view, which can toggle loading, with its presenter through the shared base
 * interfaces.
 */
package com.valratec.sattakingresult.fragments.profile

import asia.smallworld.UI.Base.BasePresenter
import asia.smallworld.UI.Base.BaseView

interface ProfileContract {

    interface View : BaseView<Presenter> {
        fun toggleLoading(enable: Boolean)
    }

    interface Presenter : BasePresenter
}

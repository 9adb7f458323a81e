/*
 * Pairs a view that can toggle loading with a presenter that declares no methods.
 */
package com.valratec.sattakingresult.fragments.group

interface SetupContract {
    interface View {
        fun toggleLoading(enable: Boolean)
    }

    interface Presenter
}

/*
 * A presenter that holds its view and a DataManager and adds no behavior.
 */
package com.valratec.sattakingresult.fragments.group

import com.valratec.sattakingresult.managers.DataManager

class SetupPresenter(private val view: SetupContract.View, val dataManager: DataManager) :
    SetupContract.Presenter

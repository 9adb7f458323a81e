/*
 * Contract between the user list screen and its presenter: the presenter starts and stops fetching
 * users, and the view receives results, loading state and errors.
 */
package com.valratec.sattakingresult.fragments.chatGroup

import com.valratec.sattakingresult.models.FireStoreUser

interface UsersListContract {

    interface View {
        fun onFetchUsers(users: java.util.ArrayList<FireStoreUser>)
        fun toggleLoading(enable: Boolean)
        fun showError(message: String?)
    }

    interface Presenter {
        fun fetchUsers()
        fun stopFetchUsers()
    }

}

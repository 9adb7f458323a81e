package com.valratec.sattakingresult.fragments.chatGroup

import com.google.firebase.firestore.ListenerRegistration
import com.valratec.sattakingresult.managers.DataManager
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FireStoreUser

class UsersListPresenter(private val view: UsersListContract.View, val dataManager: DataManager) :
    UsersListContract.Presenter {
    private var listenerRegistration: ListenerRegistration? = null

    override fun fetchUsers() {
        // The listener stays registered until stopFetchUsers, so every change to the user
        // collection rebuilds the whole list and hands it to the view again. A null snapshot, as on
        // an error, is ignored and the view keeps its old list.
        listenerRegistration = FirebaseManager.getUserDB().addSnapshotListener { querySnapshot, e ->
            if (querySnapshot != null) {
                val data = querySnapshot.documents
                val fireStoreUsers = ArrayList<FireStoreUser>()
                fireStoreUsers.clear()
                for (documentSnapshot in data) {
                    // Documents that cannot be mapped to FireStoreUser come back null and are left
                    // out.
                    val fireStoreUser = documentSnapshot.toObject(FireStoreUser::class.java)
                    if (fireStoreUser != null) {
                        fireStoreUsers.add(fireStoreUser)
                    }
                }
                view.onFetchUsers(fireStoreUsers)
            }
        }
    }

    override fun stopFetchUsers() {
        listenerRegistration?.remove()
    }
}

/*
 * Screen that lists users to pick one for a chat or, when the "bundle" argument is true, to pick
 * several for a group. onCreateView builds the presenter. onViewCreated then clears the shared
 * selection and starts the fetch through setupViews. Each result drops the signed-in user and gets
 * a fresh UsersAdapter. onDestroyView stops the fetch. Selected users are kept in the companion's
 * selectedInvitingUsers, which UsersAdapter updates, and the Next menu item opens group setup.
 */
package com.valratec.sattakingresult.fragments.chatGroup

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import asia.smallworld.UI.Base.BaseFragment

import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.managers.DataManager
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FireStoreUser

class UsersListFragment : BaseFragment<UsersListContract.Presenter>(), UsersListContract.View {
    override lateinit var presenter: UsersListContract.Presenter
    var nextItem: MenuItem? = null
    var groupView: Boolean? = false

    /**
     * Relies on presenter already being set in onCreateView.
     */
    override fun setupViews() {
        presenter.fetchUsers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // A missing "bundle" key leaves groupView false and the toolbar title untouched.
        if (arguments != null && arguments!!.containsKey("bundle")) {
            groupView = arguments!!.getBoolean("bundle")
            if (groupView!!) {
                Navigator.navigate().getAppToolBarService().setTitle("Select Users")
            } else {
                Navigator.navigate().getAppToolBarService().setTitle("Select User")
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        // Must run before onViewCreated, because setupViews uses this lateinit presenter.
        presenter = UsersListPresenter(
            this, DataManager(activity as AppCompatActivity)
        )
        rootView = inflater.inflate(R.layout.fragment_users_list, container, false)
        return rootView
    }

    override fun onFetchUsers(users: java.util.ArrayList<FireStoreUser>) {
        Log.d("user list size ~", users.size.toString() + "")
        // Drops the signed-in user by matching id to uid, changing the passed list in place; ids
        // [a, me, b] give selfIndex 1 and leave [a, b]. If several entries match, only the last
        // one is removed.
        if (FirebaseManager.getCurrentUser() != null) {
            var selfIndex = -1
            for (i in users.indices) {
                if (users[i].id == FirebaseManager.getCurrentUser()!!.uid) {
                    selfIndex = i
                }
            }
            if (selfIndex != -1) {
                users.removeAt(selfIndex)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.users_rcv).layoutManager = LinearLayoutManager(activity)
        // Each result builds a new adapter, which copies nextItem and groupView as they are now.
        // It is stored in the static userAdapter so UsersAdapter.unselectUser can redraw it.
        userAdapter = UsersAdapter(activity!!, users, nextItem, groupView)
        view!!.findViewById<RecyclerView>(R.id.users_rcv).adapter = userAdapter
    }

    override fun toggleLoading(enable: Boolean) {
        Navigator.navigate().toggleLoading(enable)
    }

    /**
     * Next starts hidden; UsersAdapter shows it once at least one user is selected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
        nextItem = menu.findItem(R.id.action_next)
        nextItem!!.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_next) {
            Navigator.navigate().toGroupSetup()
            return true
        }
        // Other items are left for other handlers.
        return false
    }

    companion object {

        /**
         * Static state shared across every instance of this screen, and kept after a view is
         * destroyed.
         */
        var userAdapter: UsersAdapter? = null
        var selectedInvitingUsers = java.util.ArrayList<FireStoreUser>()

        fun newInstance(bundle: Bundle?): UsersListFragment {
            val fragment = UsersListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the selection before fetching, so each new screen starts with no invited users.
        selectedInvitingUsers.clear()
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the user fetch started in setupViews once the view is gone.
        presenter.stopFetchUsers()
    }


}

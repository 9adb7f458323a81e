/*
 * Lists users by avatar and name. The groupView flag picks between two modes. In group mode a tap
 * toggles the row's checkbox, the user's is_selected flag and the user's entry in the static
 * UsersListFragment.selectedInvitingUsers list together, and the Next menu item shows while that
 * list is not empty. Otherwise a tap shows loading and asks FirebaseManager to check for a
 * conversation with that user. The adapter holds the caller's list itself, so flag changes are
 * visible to whoever else holds it.
 */
package com.valratec.sattakingresult.fragments.chatGroup

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FireStoreUser

import de.hdodenhof.circleimageview.CircleImageView

class UsersAdapter(
    private val context: Context,
    private var firestoreUsers: ArrayList<FireStoreUser>,
    internal var nextItem: MenuItem?,
    internal var groupView: Boolean?
) :
    RecyclerView.Adapter<UsersAdapter.MultiViewHolder>() {

    /**
     * Takes the given list by reference and redraws every row.
     */
    fun setFireStoreUsers(fireStoreUsers: ArrayList<FireStoreUser>) {
        this.firestoreUsers = ArrayList()
        this.firestoreUsers = fireStoreUsers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MultiViewHolder {
        return MultiViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_view_user, viewGroup, false)
        )
    }

    override fun onBindViewHolder(multiViewHolder: MultiViewHolder, i: Int) {
        val user = firestoreUsers[i]
        multiViewHolder.bind(user)
    }

    override fun getItemCount(): Int {
        Log.d("user list size ~~", firestoreUsers.size.toString() + "")
        return firestoreUsers.size
    }

    /**
     * Returns the live backing list, not a copy.
     */
    val all: ArrayList<FireStoreUser>
        get() = firestoreUsers

    /**
     * Builds a new list of users whose is_selected flag is true, in list order; flags [true,
     * false, true] give users 0 and 2. It reads only the flags, not selectedInvitingUsers.
     */
    val selected: ArrayList<FireStoreUser>
        get() {
            val usersList = ArrayList<FireStoreUser>()
            var i = 0
            while (i < firestoreUsers.size) {
                if (firestoreUsers[i].is_selected) usersList.add(firestoreUsers[i])
                i++
            }
            return usersList
        }

    /**
     * Same live backing list as all.
     */
    val userList: ArrayList<FireStoreUser>
        get() = firestoreUsers

    inner class MultiViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val userItemDp: CircleImageView
        private val title: TextView
        private val subtitle: TextView
        private val itemParent: RelativeLayout
        private val selectCB: CheckBox


        init {
            userItemDp = itemView.findViewById(R.id.user_item_dp)
            title = itemView.findViewById(R.id.user_item_txt_name)
            subtitle = itemView.findViewById(R.id.user_item_txt_position)
            itemParent = itemView.findViewById(R.id.item_parent)
            selectCB = itemView.findViewById<CheckBox>(R.id.selectCB)
        }

        fun bind(user: FireStoreUser) {
            title.text = user.name
            subtitle.text = "Hr"

            // The checkbox is shown and set only in group mode, so a recycled row never keeps a
            // stale check from another user.
            if (groupView!!) {
                selectCB.visibility = View.VISIBLE
            } else {
                selectCB.visibility = View.GONE
            }
            if (groupView!!) {
                selectCB.isChecked = user.is_selected
            }

            // An empty URL falls back to the ic_round_logo drawable, looked up by name at run
            // time.
            if (user.imageURL.length > 0) {
                Glide.with(context.getApplicationContext()).load(user.imageURL).into(userItemDp)
            } else {
                var idImage = context.getResources()
                    .getIdentifier("ic_round_logo", "drawable", context.getPackageName())
                Glide.with(context.getApplicationContext()).load(idImage).into(userItemDp)
            }

            // The listener is replaced on every bind and captures the user bound now, so a
            // recycled row acts on its current user.
            itemView.setOnClickListener(View.OnClickListener {
                if (groupView!!) {
                    if (user.is_selected) {
                        selectCB.setChecked(false)
                        user.is_selected = false
                        // The contains checks use FireStoreUser equality and keep the shared list
                        // free of duplicates.
                        if (UsersListFragment.selectedInvitingUsers.contains(user)) {
                            UsersListFragment.selectedInvitingUsers.remove(user)
                        }
                    } else {
                        selectCB.setChecked(true)
                        user.is_selected = true
                        if (!UsersListFragment.selectedInvitingUsers.contains(user)) {
                            UsersListFragment.selectedInvitingUsers.add(user)
                        }
                    }
                    // Needs the Next menu item to exist before the first group-mode tap.
                    nextItem!!.isVisible = !UsersListFragment.selectedInvitingUsers.isEmpty()
                } else {

                    Log.d("uid", user.id)
                    Navigator.navigate().toggleLoading(true)
                    FirebaseManager.checkConversationExistOrNot(user.id, false)

                }
            })
        }

    }

    /**
     * The user must be in this adapter's list, found by equality. Only the flag is cleared;
     * selectedInvitingUsers is left unchanged, and the redraw goes through the static adapter the
     * fragment stored.
     */
    fun unselectUser(firestoreUser: FireStoreUser) {
        val pos = firestoreUsers.indexOf(firestoreUser)
        firestoreUsers[pos].is_selected = false
        UsersListFragment.userAdapter!!.notifyDataSetChanged()
    }


    private fun autoSelectConditionMet(): Boolean {
        return true
    }
}

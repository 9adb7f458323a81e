/*
 * Recycler adapter that shows each FireStoreUser as a row with a name and an avatar loaded through
 * Glide. It keeps the list it is given rather than a copy, so the owner can change that list and
 * call notifyDataSetChanged to refresh the rows.
 */
package com.valratec.sattakingresult.fragments.group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.models.FireStoreUser

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class SetupUserAdapter(
    private val context: Context,
    private var fireStoreUsers: ArrayList<FireStoreUser>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MultiViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_view_setup_user,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return fireStoreUsers.size
    }

    /**
     * Returns the backing list itself, so changes made through it change what the adapter shows.
     */
    fun getAll(): ArrayList<FireStoreUser> {
        return fireStoreUsers
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = fireStoreUsers[position]
        (holder as MultiViewHolder).bind(user)
    }


    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val userItemDp: CircleImageView
        private val title: TextView

        /**
         * Looks the views up once per holder rather than on every bind.
         */
        init {
            userItemDp = itemView.findViewById(R.id.user_item_dp)
            title = itemView.findViewById(R.id.user_item_txt_name)

        }

        fun bind(user: FireStoreUser) {

            title.text = user.name
            // A user with no image URL gets the drawable resource named ic_round_logo, which is
            // looked up by name at run time.
            if (user.imageURL.isNotEmpty())
                Glide.with(context.applicationContext).load(user.imageURL)
                    .into(userItemDp)
            else
                // Fall back to the app logo when the user has no picture
                Glide.with(context.applicationContext).load(
                    context.resources.getIdentifier(
                        "ic_round_logo",
                        "drawable",
                        context.packageName
                    )
                )
                    .into(userItemDp)

        }


    }
}

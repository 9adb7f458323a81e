/*
 * Screen for creating a group chat from users already picked in UsersListFragment. It lists those
 * users and lets the user pick and upload a group image. On the done menu item it checks the name
 * and the selection, then creates the group through FirebaseManager. The selection lives in the
 * shared UsersListFragment.selectedInvitingUsers list, which this screen reads, shows and clears
 * once the group is created. The progress dialog is built in setupViews and must exist before an
 * image result arrives or loading is toggled, or the lateinit pd throws.
 */
package com.valratec.sattakingresult.fragments.group

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import asia.smallworld.UI.Base.BaseFragment

import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.fragments.chatGroup.UsersListFragment
import com.valratec.sattakingresult.managers.DataManager
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.utility.Utility
import com.valratec.sattakingresult.widgets.imagePicker.features.ImagePicker
import com.valratec.sattakingresult.widgets.imagePicker.features.ReturnMode

import kotlinx.android.synthetic.main.fragment_setup.*

class SetupFragment : BaseFragment<SetupContract.Presenter>(), View.OnClickListener, SetupContract.View {
    // Set only by the upload callback, so createGroup sends whatever value it holds when done is
    // tapped.
    private var photoUrl = ""
    override lateinit var presenter: SetupContract.Presenter
    private lateinit var pd: ProgressDialog

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        presenter = SetupPresenter(
            this, DataManager(
                activity as AppCompatActivity
            )
        )
        rootView = inflater.inflate(R.layout.fragment_setup, container, false)
        return rootView
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupViews()
    }

    override fun setupViews() {
        Log.d("selected_users", UsersListFragment.selectedInvitingUsers.toString())
        membersRcw.layoutManager = LinearLayoutManager(activity)
        // The adapter keeps this same list instance, so clearing selectedInvitingUsers and calling
        // notifyDataSetChanged in createGroup empties the shown rows.
        membersRcw.adapter = SetupUserAdapter(activity!!, UsersListFragment.selectedInvitingUsers)
        groupEditImg.setOnClickListener(this)
        // Must run before onActivityResult or toggleLoading can use pd.
        setupProgressDialog()
        fab.setOnClickListener { Navigator.navigate().back() }
    }

    override fun onClick(v: android.view.View?) {
        // Only groupEditImg has a branch, so clicks from other views do nothing here.
        when (v!!.id) {
            R.id.groupEditImg -> {
                Log.d("edit_group_image", "clicked")
                ImagePicker.create(this).returnMode(ReturnMode.ALL).single()
                    .folderMode(true)
                    .showCamera(true)
                    .imageDirectory(getString(R.string.photo_directory))
                    .toolbarFolderTitle(getString(R.string.select_profile_image))
                    .start()
            }
        }
    }

    private var imageUri: Uri? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that did not come from the picker skip this block and go straight to super.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get the first picked image
            val image = ImagePicker.getFirstImageOrNull(data)
            imageUri = Uri.parse(image.path)
            GroupImage.setImageURI(imageUri)
            // The dialog is not cancelable, so the user waits until photoUploaded dismisses it.
            // The same pd is also passed to the upload helper.
            toggleLoading(true)
            Utility.uploadPhotoToS3(
                pd,
                activity!!.findViewById(android.R.id.content),
                activity!!,
                imageUri!!,
                object : Utility.onPhotoSuccessListener {
                    override fun photoUploaded(photo: String) {
                        photoUrl = photo
                        toggleLoading(false)
                    }
                })
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun toggleLoading(enable: Boolean) {
        if (enable) {
            pd.show()
        } else {
            // Dismissing only when showing lets this be called more than once without error.
            if (pd.isShowing) pd.dismiss()
        }
    }

    private fun setupProgressDialog() {
        // Transparent, undimmed and indeterminate, so only the spinner shows over the screen.
        pd = ProgressDialog(activity, progressDailogStyle)
        pd.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pd.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        pd.isIndeterminate = true
        pd.setCancelable(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.create_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The done item is always consumed, returning true even when validation fails. Returning
        // false lets other handlers take every other item.
        return if (item.itemId == R.id.action_done) {
            if (allFieldsValid()) {
                Navigator.navigate().toggleLoading(true)
                createGroup()
            }
            true
        } else {
            false
        }
    }

    // Checks stop at the first failure. A name of only spaces counts as blank and puts an error on
    // the field. An empty selection shows a toast.
    private fun allFieldsValid(): Boolean {
        if (groupNameEdt.text.isBlank()) {
            groupNameEdt.error = getString(R.string.common_edt_please_enter)
            groupNameEdt.requestFocus()
            return false
        }
        if (UsersListFragment.selectedInvitingUsers.isEmpty()) {
            Toast.makeText(activity, "Please Select user", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    private fun createGroup() {
        // Group members are the selected users plus the current user
        var userids = ArrayList<String>()
        // The ids follow the selection order, with the current user appended last. For example,
        // selected A and B give [A, B, me]. Duplicates are not removed.
        for (user in UsersListFragment.selectedInvitingUsers) {
            userids.add(user.id)
        }
        // Throws if no user is signed in.
        userids.add(FirebaseManager.getCurrentUser()!!.uid)
        FirebaseManager.createGroupInConversation(
            photoUrl,
            groupNameEdt.text.toString().trim(),
            userids
        ) {
            // Runs as the creation callback. It resets the shared selection for the next group and
            // empties the rows through the shared list.
            UsersListFragment.selectedInvitingUsers.clear()
            membersRcw.adapter?.notifyDataSetChanged()
        }
    }

    private val progressDailogStyle: Int
        get() {
            return R.style.AppAlertTheme
        }

    override fun onResume() {
        super.onResume()
        // Set on every resume so the title comes back after returning to this screen.
        Navigator.navigate().appToolBarService.setTitle("Create Group")
    }

    companion object {
        fun newInstance(bundle: Bundle?): SetupFragment {
            val fragment = SetupFragment()
            // The bundle may be null, in which case the fragment gets no arguments.
            fragment.arguments = bundle
            return fragment
        }
    }
}

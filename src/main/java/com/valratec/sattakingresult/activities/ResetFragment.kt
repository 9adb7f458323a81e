/*
 * Password reset screen. initializeGUI gets the Firebase Authentication instance and lets the
 * keyboard Done action on the email field press the reset button. The reset button sends a reset
 * email for any non-empty address and, on success, navigates to the login section. The back link
 * returns to the previous screen instead.
 */
package com.valratec.sattakingresult.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import asia.smallworld.Base.View.Section

import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.google.firebase.auth.FirebaseAuth

class ResetFragment : Fragment(){

    private lateinit var firebaseAuth: FirebaseAuth

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first because firebaseAuth, a lateinit, is set there and the reset handler uses it.
        initializeGUI()

        //if the reset button is clicked, then send a password reset email
        requireView().findViewById<Button>(R.id.btnReset).setOnClickListener {
            // The text is not trimmed; only a completely empty field is rejected before the
            // request.
            var email: String = requireView().findViewById<AutoCompleteTextView>(R.id.atvEmailRes).text.toString()

            if(email.isEmpty()){
                // The null second argument sets the error without a custom icon.
                requireView().findViewById<AutoCompleteTextView>(R.id.atvEmailRes).setError("Please, fill the email field.", null)
            } else {
                //performs password reset
                firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener {
                    // On success the user goes back to the login section. On failure the user
                    // stays here to correct the address. A user who has already left gets neither.
                    if (activity == null) return@addOnCompleteListener
                    if(it.isSuccessful){
                        Toast.makeText(activity, "Email has been sent successfully.", Toast.LENGTH_SHORT).show()
                        // This is reached only after the activity null check above, so
                        // requireActivity does not throw here for a detached fragment.
                        var section = Section.getSectionFrom(requireActivity(),
                            Section.SectionIdentifier.LOGIN)
                        Navigator.navigate().toSection(section,null)
                    } else {
                        Toast.makeText(activity, "Invalid email address.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        //if the user wants to go back, then return to the previous screen
        requireView().findViewById<TextView>(R.id.tvGoBack).setOnClickListener {
            // Unlike the success path, which opens the login section, this goes back through
            // navigation history.
            Navigator.navigate().back()
        }


    }

    override fun onResume() {
        super.onResume()
        Navigator.navigate().getAppToolBarService().setCenterTitle("Reset Password")
    }

    companion object {
        /**
         * The bundle may be null; it becomes the fragment's arguments unchanged.
         */
        fun newInstance(bundle: Bundle?): ResetFragment {
            val fragment = ResetFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initializeGUI(){
        //Initialize Firebase Authentication
        firebaseAuth = FirebaseAuth.getInstance()

        requireView().findViewById<AutoCompleteTextView>(R.id.atvEmailRes).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE){
                // Routes Done through the button's handler so the empty check also applies to
                // keyboard submission.
                requireView().findViewById<Button>(R.id.btnReset).performClick()
                true
            } else {
                false
            }
        }
    }
}

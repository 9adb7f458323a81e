/*
 * Email and password sign-in screen backed by Firebase Authentication. Once the view exists,
 * initializeGUI obtains the auth instance and links the keyboard Done action on the password field
 * to the sign-in button. The click handlers then read both fields, validate them and call
 * signInUser. On success the code looks up the stored profile for the signed-in uid and starts a
 * session from it; when no profile exists, it first writes a new users document. Two text links
 * switch to the sign-up and reset sections.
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
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.managers.UserSessionManager
import com.valratec.sattakingresult.models.FireStoreUser
import com.valratec.sattakingresult.models.User
import com.valratec.sattakingresult.utility.Utility
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class LoginFragment : Fragment(){

    private lateinit var firebaseAuth: FirebaseAuth
    private var user: FirebaseUser? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before currentUser is read on the next line, because firebaseAuth is a lateinit
        // set inside initializeGUI; reversing the order throws.
        initializeGUI()
        user = firebaseAuth.currentUser

        //if the objects are getting clicked, then perform certain tasks or actions
        requireView().findViewById<Button>(R.id.btnSignIn).setOnClickListener {
            // Text is taken as typed, without trimming, so a field holding only spaces passes the
            // empty check.
            var email: String = requireView().findViewById<AutoCompleteTextView>(R.id.atvEmailLog).text.toString()
            var password: String = requireView().findViewById<AutoCompleteTextView>(R.id.atvPasswordLog).text.toString()


            if (validateInput(email, password)){
                signInUser(email, password)
            }
        }

        requireView().findViewById<TextView>(R.id.tvSignIn).setOnClickListener {
            var section = Section.getSectionFrom(requireActivity(),
                Section.SectionIdentifier.SIGNUP)
            Navigator.navigate().toSection(section,null)
        }

        requireView().findViewById<TextView>(R.id.tvForgotPass).setOnClickListener {
            var section = Section.getSectionFrom(requireActivity(),
                Section.SectionIdentifier.RESET)
            Navigator.navigate().toSection(section,null)
        }


    }

    /**
     * Checks email first and returns at the first empty field, so with both fields empty only the
     * email field shows an error; for example, an empty email and password "x" marks the email
     * field and returns false.
     */
    private fun validateInput(email: String, password: String): Boolean {
        if (email.isEmpty()) {
            requireView().findViewById<AutoCompleteTextView>(R.id.atvEmailLog).error =
                "atvEmailLog field is empty."
            return false
        } else if (password.isEmpty()) {
            requireView().findViewById<AutoCompleteTextView>(R.id.atvPasswordLog).error = "atvPasswordLog is empty."
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        Navigator.navigate().getAppToolBarService().setCenterTitle("Login")
    }

    companion object {
        /**
         * Attaches the given bundle, which may be null, as the fragment's arguments.
         */
        fun newInstance(bundle: Bundle?): LoginFragment {
            val fragment = LoginFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun signInUser(email: String, password: String){
        // The loading indicator is switched off again in the existing-profile, profile-write and
        // failed-sign-in paths below.
        Navigator.navigate().toggleLoading(true)
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener {
            //if the sign-in succeeded, start a session for the user
            if (it.isSuccessful){
                FirebaseManager.auth.currentUser?.let { currUser ->
                    var uid = currUser.uid

                    // A null result means no stored profile exists for this uid and selects the
                    // branch that creates one.
                    var ourFirebaseUser = FirebaseManager.getFirebaseUserWith(uid)
                    if (ourFirebaseUser == null) {
                        // no stored profile yet, so create one from the e-mail address
                        var ourUser = FireStoreUser(email, uid, email, Utility.DEFAULT_ICON)
                        // The session starts before the users document is written, with the email
                        // used as both email and name and the default icon, so the session exists
                        // even if the write below fails.
                        UserSessionManager.createLoginSession(
                            User(
                                email,
                                Utility.DEFAULT_ICON,
                                email,
                                uid
                            )
                        )
                        // Navigation to the chat recipient screen waits for the profile write to
                        // succeed; on failure the user stays here and sees the error message.
                        FirebaseManager.db.collection("users").document(uid).set(ourUser).addOnSuccessListener {
                            Navigator.navigate().toggleLoading(false)
                            Toast.makeText(activity, "Login Successful", Toast.LENGTH_SHORT).show()
                            Navigator.navigate().toChatRecipientFragment()
                        }.addOnFailureListener { e ->
                            Navigator.navigate().toggleLoading(false)
                            Toast.makeText(activity, "Login failed: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Rebuilds the session from the stored profile's email, image URL and
                        // name.
                        UserSessionManager.createLoginSession(
                            User(
                                ourFirebaseUser.email,
                                ourFirebaseUser.imageURL,
                                ourFirebaseUser.name,
                                uid
                            )
                        )

                        Navigator.navigate().toggleLoading(false)
                        Toast.makeText(activity, "Login Successful", Toast.LENGTH_SHORT).show()
                        Navigator.navigate().toChatRecipientFragment()
                    }
                }

            } else {
                //else display an error message, i.e: invalid username or password
                Navigator.navigate().toggleLoading(false)
                Toast.makeText(activity, "Invalid Email or Password", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initializeGUI(){
        firebaseAuth = FirebaseAuth.getInstance()

        requireView().findViewById<AutoCompleteTextView>(R.id.atvPasswordLog).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE){
                // Done on the password field goes through the same click handler, so validation
                // and sign-in run exactly as they do for a tap.
                requireView().findViewById<Button>(R.id.btnSignIn).performClick()
                true
            } else {
                false
            }
        }

    }
}

/*
 * Collects a username, password and email from the sign-up layout, checks that each is non-empty,
 * then passes a User to FirebaseManager.createUser while Navigator shows a loading indicator. On
 * success it shows a toast, calls addMemberToGroup with FIELD_GROUP_ID, and only in that call's
 * callback moves to the chat recipient screen. The password field's Done key clicks the sign-up
 * button, so keyboard and button submission go through the same validation. The sign-in text
 * navigates back, and onResume sets the toolbar title.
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
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.User
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth

class SignUpFragment : Fragment() {

    companion object {
        /**
         * The given bundle becomes the fragment's arguments as is; passing null leaves it with no
         * arguments.
         */
        fun newInstance(bundle: Bundle?): SignUpFragment {
            val fragment = SignUpFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in initializeGUI once the view exists.
     */
    private var firebaseAuth: FirebaseAuth? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeGUI calls requireView, so it has to run here, after onCreateView has returned
        // the inflated layout.
        initializeGUI()

        val bRegister: Button = requireView().findViewById(R.id.btnSignUp)
        bRegister.setOnClickListener {
            val name: AutoCompleteTextView = requireView().findViewById(R.id.atvUsernameReg)
            // The trim predicate strips leading and trailing characters at or below the space
            // code, control characters included; for example, "  bob\t" becomes "bob", and a field
            // holding only spaces becomes empty and fails validation.
            val inputName = name.text.toString().trim { it <= ' ' }
            val pw: AutoCompleteTextView = requireView().findViewById(R.id.atvPasswordReg)
            val inputPw = pw.text.toString().trim { it <= ' ' }
            val email: AutoCompleteTextView = requireView().findViewById(R.id.atvEmailReg)
            val inputEmail = email.text.toString().trim { it <= ' ' }

            // Registration starts only when all three trimmed values are non-empty.
            if (validateInput(inputName, inputPw, inputEmail)) {
                registerUser(inputName, inputPw, inputEmail)
            }
        }

        val tvLogin: TextView = requireView().findViewById(R.id.tvSignIn)
        tvLogin.setOnClickListener {
            Navigator.navigate().back()
        }

    }

    private fun initializeGUI() {
        firebaseAuth = FirebaseAuth.getInstance()
        val atvPassword: AutoCompleteTextView = requireView().findViewById(R.id.atvPasswordReg)
        atvPassword.setOnEditorActionListener(OnEditorActionListener { exampleView, actionId, keyEvent -> // Identifier of the action. This will be either the identifier you supplied,
            // or EditorInfo.IME_NULL if being called due to the enter key
            // being pressed.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clicking the button reuses its listener, so the same trimming and validation
                // apply as for a tap.
                val bRegister: Button = requireView().findViewById(R.id.btnSignUp)
                bRegister.performClick()
                return@OnEditorActionListener true
            }
            // Return true if you have consumed the action, else false.
            false
        })
    }

    private fun registerUser(inputName: String, inputPw: String, inputEmail: String) {
        // The loading indicator is switched on before the asynchronous create call starts.
        Navigator.navigate().toggleLoading(true)
        // The two empty strings sit between the trimmed inputs in this positional argument order.
        val user = User(
            inputEmail,
            "",
            inputName,
            "",
            inputPw
        )

        FirebaseManager.createUser(
            user,
            OnSuccessListener {
                Toast.makeText(
                    requireActivity(),
                    "You've been registered successfully.",
                    Toast.LENGTH_SHORT
                )
                    .show()
                // Navigation waits for the group call's callback, not just for successful user
                // creation.
                FirebaseManager.addMemberToGroup(FirebaseManager.FIELD_GROUP_ID) {
                    Navigator.navigate().toChatRecipientFragment()
                }
            },
            requireActivity()
        )
    }

    /**
     * Checks run in the order name, password, email and stop at the first empty one; with all
     * three empty, only the username field shows an error.
     */
    private fun validateInput(inName: String, inPw: String, inEmail: String): Boolean {
        if (inName.isEmpty()) {
            val atvUsername: AutoCompleteTextView = requireView().findViewById(R.id.atvUsernameReg)
            atvUsername.setError("Username is empty.")
            return false
        }

        if (inPw.isEmpty()) {
            val atvPassword: AutoCompleteTextView = requireView().findViewById(R.id.atvPasswordReg)
            atvPassword.setError("Password is empty.")
            return false
        }

        if (inEmail.isEmpty()) {
            val atvEmail: AutoCompleteTextView = requireView().findViewById(R.id.atvEmailReg)
            atvEmail.setError("Email is empty.")
            return false
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        // onResume runs each time the fragment returns to the foreground, so the title is set
        // again after navigating back here.
        Navigator.navigate().appToolBarService.setCenterTitle("Sign Up")
    }

}

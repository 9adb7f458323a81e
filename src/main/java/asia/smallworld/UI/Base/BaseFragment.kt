/*
 * Base for fragments that act as a BaseView, reporting errors as a long Toast.
 */
package asia.smallworld.UI.Base

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

abstract class BaseFragment<P> : Fragment(), BaseView<P> {
    lateinit var rootView: View

    override fun showError(message: String?) {
        // A null message is shown as the text "null", because toString is called on the nullable
        // value.
        Toast.makeText(context, message.toString(), Toast.LENGTH_LONG).show()
    }
}

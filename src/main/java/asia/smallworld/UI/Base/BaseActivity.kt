package asia.smallworld.UI.Base

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity counterpart of BaseFragment. It shows errors the same way.
 */
abstract class BaseActivity<P> : AppCompatActivity(), BaseView<P> {

    override fun showError(message: String?) {
        Toast.makeText(this, message.toString(), Toast.LENGTH_LONG).show()
    }
}

/*
 * Hosts a single Section's screen inside a MainView with a toolbar and a search bar. newInstance
 * packs the Section and an optional Bundle into an Intent. onCreate builds the views and the
 * Navigator, reads the extras, sets the title and asks the Navigator to show that section. It also
 * prepares a non-cancelable, indeterminate progress dialog. The Navigator is rebuilt on every
 * resume and told when the activity pauses or resumes, and destroying the activity reports offline
 * status through FirebaseManager.
 */
package asia.smallworld.UI.Base.Empty

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import asia.smallworld.Base.View.Section
import asia.smallworld.UI.Base.BaseActivity
import com.example.kotlinpractice.Base.MainView
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.managers.FirebaseManager

class EmptyBasicActivity : BaseActivity<EmptyBasicActivityContract.Presenter>(),
    EmptyBasicActivityContract.View,
    View.OnClickListener {


    private lateinit var mainView: MainView
    private lateinit var navigator: Navigator
    override lateinit var presenter: EmptyBasicActivityContract.Presenter
    private lateinit var targetSection: Section

    private var bundle: Bundle? = null
    private var pd: ProgressDialog? = null

    companion object {
        const val ARG_SECTION = "section"



        /**
         * The bundle's entries are merged into the same extras after the section is put. A bundle
         * entry under the key "section" would therefore replace the Section.
         */
        fun newInstance(
            context: Context,
            section: Section,
            bundle: Bundle? = null
        ): Intent {
            val intent = Intent(context, EmptyBasicActivity::class.java)
            intent.putExtra(ARG_SECTION, section)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters here. setupViews creates the navigator, and handleExtras must fill the
        // lateinit targetSection before the title and toSection read it.
        setupViews()
        handleExtras()
        title = targetSection.sectionName
        // addtoBackStack is false, so this first section is not pushed onto the back stack.
        navigator.toSection(targetSection, bundle, addtoBackStack = false)
        pd = ProgressDialog(this, getProgressDailogStyle())
        // Clearing FLAG_DIM_BEHIND keeps the content behind the progress dialog from being
        // darkened.
        pd!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        pd!!.isIndeterminate = true
        pd!!.setCancelable(false)
    }


    private fun handleExtras() {
        // If the extra is absent, casting null to the non-null Section throws. The bundle read
        // next also still contains the section entry.
        targetSection = intent.getSerializableExtra(ARG_SECTION) as Section
        bundle = intent.extras
    }

    override fun onResume() {
        super.onResume()
        // setupNavigator already ran during onCreate and runs again here, so the navigator is
        // rebuilt against this activity before the paused flag is cleared.
        setupNavigator()
        navigator.setIsActivityPaused(false)
    }

    override fun onPause() {
        super.onPause()
        navigator.setIsActivityPaused(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports offline status through FirebaseManager.updateOnline(false) whenever this
        // activity is destroyed.
        FirebaseManager.updateOnline(false)
    }

    override fun setupViews() {
        mainView = MainView(
            context = this,
            layoutStyle = MainView.LayoutStyle.SEARCH_BAR_ONLY
        )
        setContentView(mainView)

        setSupportActionBar(findViewById(R.id.mainViewToolbar))

        // The presenter's init block also assigns itself to this view's presenter, so both
        // assignments set the same object.
        presenter = EmptyBasicActivityPresenter(
            view = this
        )

        setupNavigator()
    }

    private fun setupNavigator() {
        navigator = Navigator.navigate()

        navigator.buildNavigator(
            this,
            mainToolbar = findViewById(R.id.mainViewToolbar),
            mainView = mainView,
            fragmentViewId = R.id.mainViewContent
        )
        navigator.getAppToolBarService().enableBackArrow()

        navigator.enableSearchView(false)

    }

    override fun onClick(v: View?) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the back arrow enabled in setupNavigator. It is routed to
        // navigator.back instead of the default handling.
        if (item.itemId == android.R.id.home) {
            navigator.back()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Supplies the theme passed to the ProgressDialog in onCreate.
     */
    fun getProgressDailogStyle(): Int {
        return R.style.AppAlertTheme
    }

}

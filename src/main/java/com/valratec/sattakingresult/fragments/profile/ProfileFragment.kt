/*
 * Hosts the profile screen as a fragment that builds its presenter when its view is inflated and
 * forwards lifecycle events to it. The presenter is created in onCreateView, so it exists before
 * onViewCreated calls create and onResume calls resume. Loading state goes to the shared
 * navigator, and two helpers convert dp and sp values to pixels.
 */
package com.valratec.sattakingresult.fragments.profile

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import asia.smallworld.UI.Base.BaseFragment

import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.managers.DataManager

class ProfileFragment : BaseFragment<ProfileContract.Presenter>(), ProfileContract.View, View.OnClickListener {

    override lateinit var presenter: ProfileContract.Presenter
    private var isOwnProfile: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        arguments?.let {
            // Set only when arguments were supplied; otherwise it keeps its false default.
            isOwnProfile = it.getBoolean(IS_OWN_PROFILE, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {

        // Throws if the fragment is not attached to an activity; the presenter's init also assigns
        // itself to this property.
        presenter = ProfilePresenter(view = this, dataManager = DataManager(activity!!))
        rootView = inflater.inflate(R.layout.fragment_profile, container, false)
        setHasOptionsMenu(true)

        return rootView

    }

    override fun setupViews() {
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.create()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onClick(v: android.view.View?) {
        v!!.id
    }

    override fun toggleLoading(enable: Boolean) {
        Navigator.navigate().toggleLoading(enable)
    }

    fun dpToPx(dp: Int): Int {
        // Uses the system-wide density rather than this fragment's context; for example, 10 dp at
        // density 2.75 gives 27.5, which rounds to 28.
        val density = Resources.getSystem().displayMetrics.density
        return Math.round(dp * density)
    }

    fun spToPx(sp: Float): Float {
        // Throws if the fragment is not attached; toInt drops the fraction, so 14.7 px becomes
        // 14.0.
        return context!!.let {
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    sp,
                    it.resources.displayMetrics
            ).toInt().toFloat()
        }
    }

    companion object {

        val TAG: String = ProfileFragment::class.java.simpleName

        const val IS_OWN_PROFILE = "isOwnProfile"

        fun newInstance(bundle: Bundle?): ProfileFragment = ProfileFragment().apply {
            arguments = bundle
        }
    }
}

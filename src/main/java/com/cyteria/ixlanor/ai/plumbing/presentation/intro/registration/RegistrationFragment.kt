/*
 * Runs a three-page registration flow in a ViewPager: email address, email validation, then place
 * of purchase. The page fragments report back through the listener interfaces, which mostly
 * forward to the presenter. Presenter LiveData moves the pager, and the pages array decides both
 * what each position builds and which header and title it shows. Observation needs both a
 * presenter and a view, so whichever of onActivityCreated or setPresenter comes second starts it.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.LiveData
import androidx.viewpager.widget.ViewPager

import app.auth.ui.HeightFitTask
import app.base.BaseFragment
import app.base.BaseMvpFragment
import app.listeners.BrowserLauncher
import app.recording.DismissDispatcher
import app.util.AmazonPopupState

import com.cyteria.ixlanor.ai.plumbing.R
import com.cyteria.ixlanor.ai.plumbing.presentation.FullScreenDialog
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication
import com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs.WelcomeAmazonCustomerDialog
import com.cyteria.ixlanor.ai.plumbing.presentation.views.InvisibleCenteredToolbar

/**
 * Registration fragment
 */
open class RegistrationFragment: BaseMvpFragment<RegistrationContract>(), RegistrationContract.View2, View.OnClickListener,
    EmailAddressFragment.EmailAddressListener, EmailValidationFragment.EmailValidationListener, PlaceOfPurchaseFragment2.PlaceOfPurchaseListener, WelcomeAmazonCustomerDialog.Listener {

    companion object {
        const val DEFAULT_PAGE = 0
    }

    lateinit var pager: ViewPager
    lateinit var pagerAdapter: RegistrationPagerAdapter
    lateinit var gradientImage: ImageView
    lateinit var toolbar: InvisibleCenteredToolbar
    /**
     * Holds the current spinner dialog, or null. showProgress creates a new one each time, and
     * hideProgress dismisses it and clears the field.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Index equals pager position: getItem casts by the same index, and PageChangeListener and
     * onEnterScreen read headers from it. An iconRes of -1 means the page uses the text header
     * instead of an image.
     */
    val pages: Array<PageInfo> = arrayOf(PageInfo(EmailAddressFragment::class.java, R.string.registration_contact_email, -1),
        PageInfo(EmailValidationFragment::class.java, R.string.registration_contact_email, -1),
        PageInfo(PlaceOfPurchaseFragment2::class.java, R.string.place_of_purchase, R.drawable.ic_place_of_purchase))
    lateinit var textGradientView: View

    /**
     * For example, pages[2] has a drawable, so the image is shown with that icon; pages[0] has -1,
     * so the text view is shown instead. Both cases set the toolbar title.
     */
    fun showPage(page: PageInfo) {
        if (page.iconRes != -1) {
            textGradientView.setVisibility(View.GONE)
            gradientImage.setVisibility(View.VISIBLE)
            gradientImage.setImageResource(page.iconRes)
        } else {
            gradientImage.setVisibility(View.GONE)
            textGradientView.setVisibility(View.VISIBLE)
        }

        toolbar.setToolbarTitle(getString(page.titleRes))
    }

    /**
     * The string argument is ignored. The presenter is told first and advances, then the
     * application's Amazon state is set to onSetup and its timer is scheduled.
     */
    override fun onContinueClicked(value: String) {
        presenter.onWelcomeContinueClicked()
        presenter.navigateNext()
        (requireActivity().application as CyteriaApplication).setAmazonState(AmazonPopupState.onSetup)
        (requireActivity().application as CyteriaApplication).scheduleAmazonTimer()
    }

    override fun showEmail(): LiveData<String> {
        return presenter.observeEmail()
    }

    /**
     * Set step
     */
    override fun setStep(position: Int) {
        // Posted to the pager's queue so the page change runs on a later pass of the UI thread,
        // not inside the caller.
        pager.post { pager.setCurrentItem(position) }
    }

    override fun showEmailValid() : LiveData<Boolean> {
        return presenter.observeEmailValid()
    }

    /**
     * The string argument is ignored; both presenter calls run in order.
     */
    override fun onSendQuestionClicked(value: String) {
        presenter.onWelcomeSupportClicked()
        presenter.showAmazonWelcomeDialog()
    }

    override fun showDisplayEmail(): LiveData<String> {
        return presenter.observeDisplayEmail()
    }

    /**
     * Returns the installed package's versionName, or an empty string when it is null or the
     * lookup throws. That includes a detached fragment, where activity!! throws and the catch
     * handles it.
     */
    override fun getCountry(): String {
        try {
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            return pInfo.versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Returns versionCode as text, for example 42 becomes "42", or an empty string when the lookup
     * throws.
     */
    override fun getRegion(): String {
        try {
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            return ""+pInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    override fun getCity(): String {
        return getString(R.string.support_problem_description_cannot_register)
    }

    /**
     * Builds a mailto SENDTO intent with the support address, a fixed subject and the given text
     * as body. When no installed app can handle it, nothing happens and no error is shown.
     */
    override fun openUrl(text: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_address_support)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_title_login))
        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        if (emailIntent.resolveActivity(activity!!.packageManager) != null) {
            startActivity(emailIntent)
        }
    }

    /**
     * Show email changed
     */
    override fun showEmailChanged(): LiveData<Boolean> {
        return presenter.observeEmailChanged()
    }

    /**
     * Show place of purchase
     */
    override fun showPlaceOfPurchase(): LiveData<String> {
        return presenter.observePlaceOfPurchase()
    }

    /**
     * On retry clicked
     */
    override fun onRetryClicked() {
        presenter.checkEmailChanged()
    }

    override fun hideLoadingDialog() {
        // The branch depends only on whether the stored place of purchase equals the Amazon string
        // resource. The progress dialog is not touched here.
        if (presenter.getPlaceOfPurchase() == getString(R.string.registration_place_amazon)) {
            val dialog = WelcomeAmazonCustomerDialog(context!!)
            if (dialog.window != null) {
                val window = dialog.window!!
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialog.listener = this@RegistrationFragment
            // The presenter is told to dismiss before this dialog is shown, and the dialog's own
            // listener, this fragment, handles its buttons.
            presenter.dismissAmazonWelcomeDialog()
            dialog.show()
        }
        else{
            // Non-Amazon path: a full-screen success dialog that only code can close, while
            // navigateNext is queued on the pager 2000 ms later.
            val dialog = FullScreenDialog(activity!!)
            dialog.setContentView(R.layout.dialog_registration_successful)
            dialog.setCancelable(false)
            dialog.setOnDismissListener(DismissDispatcher(this, 3))
            dialog.show()
            pager.postDelayed({ presenter.navigateNext() }, 2000L)
        }
    }

    /**
     * On email changed
     */
    override fun onEmailChanged(value: String) {
        presenter.setOriginalEmail(value)
    }

    /**
     * On activity created
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter uses childFragmentManager, so the page fragments belong to this fragment
        // rather than to the activity.
        pagerAdapter = RegistrationPagerAdapter(childFragmentManager)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(PageChangeListener(this))

        // The change listener reports only later selections, so the first page's header is set
        // here by hand.
        showPage(pages[0])

        // Observes only when a presenter already exists; otherwise setPresenter does it once one
        // arrives.
        if (presenter != null)
            observePresenter()
    }

    override fun setPresenter(presenter: RegistrationContract) {
        super.setPresenter(presenter)
        // viewLifecycleOwner needs a view, so before onCreateView observation is left for
        // onActivityCreated.
        if (view != null)
            observePresenter()
    }

    /**
     * The pager follows the email steps: a valid email goes on to its confirmation page, and a
     * confirmation goes on to the place of purchase or, when it differs, back to the email.
     */
    fun observePresenter() {
        showEmailValid().observe(viewLifecycleOwner, PagerNavigationObserver(this, 0))
        showEmailChanged().observe(viewLifecycleOwner, PagerNavigationObserver(this, 1))
    }

    /**
     * On activity result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 14 is the place-of-purchase result. resultCode is not checked, so a result
        // without data or without the extra passes null to the presenter.
        if (requestCode == 14) {
            val key: String = PlaceOfPurchaseFragment.EXTRA_PLACE_OF_PURCHASE
            var value = if (data != null && data.hasExtra(key)) data.getStringExtra(key) else null
            presenter.submitPlaceOfPurchase(value)
        }
    }

    /**
     * On click
     */
    override fun onClick(v: View) {
        // Both ids are registered in onCreateView; any other id is ignored.
        when (v.id) {
            R.id.tvPrivacyPolicy -> {
                BrowserLauncher.openUrl(activity, getString(R.string.registration_advanced_url))
            }

            R.id.tvAdvancedSupport -> {
                presenter.openSupport()
            }
        }
    }

    /**
     * On create view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.fragment_registration_pager, container, false)
        // Each !! throws at once if the layout lacks that id, so every lateinit view is set before
        // onActivityCreated uses it.
        gradientImage = root.findViewById(R.id.imgGradient)!!
        textGradientView = root.findViewById(R.id.textGradient)!!
        pager = root.findViewById(R.id.registration_pager)!!
        toolbar = root.findViewById(R.id.toolbar)!!
        root.findViewById<View>(R.id.tvPrivacyPolicy)!!.setOnClickListener(this)
        root.findViewById<View>(R.id.tvAdvancedSupport)!!.setOnClickListener(this)
        root.post(HeightFitTask(1, root))
        // The toolbar's own title view is hidden here, even though showPage still sets its title
        // text.
        toolbar.titleView.setVisibility(View.GONE)

        return root
    }

    /**
     * Hide progress
     */
    override fun hideProgress() {
        // Does nothing unless a dialog exists and is showing; a dialog that is not showing keeps
        // its reference.
        if(progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Show progress
     */
    override fun showProgress() {
        // Builds a spinner that cannot be cancelled and has no fixed progress value, then shows it
        // immediately.
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setMessage("Signing up...")
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog!!.setIndeterminate(true)
        progressDialog!!.show()
    }

    /**
     * Is transition running
     */
    override fun isTransitionRunning(): Boolean {
        // Always reports that no transition is running.
        return false
    }

    /**
     * On enter screen
     */
    override fun onEnterScreen() {
        // Refreshes the header for whatever page the pager already shows, for example after
        // returning to this screen.
        val position = pager.currentItem
        showPage(pages[position])
    }

    class PageChangeListener(val fragment: RegistrationFragment) : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        /**
         * Updates the header, then asks the presenter whether this step may be shown. If not, the
         * pager steps back one page, so swiping to position 2 with step 2 invalid returns to
         * position 1.
         */
        override fun onPageSelected(position: Int) {
            fragment.showPage(fragment.pages[position])

            if (!fragment.presenter.isStepValid(position)) {
                fragment.pager.setCurrentItem(position - 1)
            }
        }
        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Registration pager adapter
     */
    inner class RegistrationPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, 0) {
        /**
         * Get item
         */
        override fun getItem(position: Int): Fragment {
            var fragment: Fragment? = null

            try {
                // Needs a public no-arg constructor. If instantiation fails, the error is printed
                // and rethrown, since the pager cannot go on without the page.
                fragment = pages[position].pageClass.newInstance()
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }

            // The cast matches the page class at each index. A mismatch is only printed, and the
            // fragment is returned without a listener.
            try {
                when (position) {
                    0 -> (fragment as EmailAddressFragment).listener = this@RegistrationFragment

                    1 -> (fragment as EmailValidationFragment).listener = this@RegistrationFragment

                    2 -> (fragment as PlaceOfPurchaseFragment2).listener = this@RegistrationFragment
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }

            // Never null here, because newInstance either returned a fragment or its exception was
            // rethrown.
            return fragment!!
        }

        /**
         * Get count
         */
        override fun getCount(): Int {
            // Three, one per entry in pages.
            return pages.size
        }
    }

    /**
     * Describes one page: the fragment class the adapter creates, the toolbar title resource, and
     * an icon resource or -1 for the text header.
     */
    inner class PageInfo(val pageClass: Class<out BaseFragment>, val titleRes: Int, val iconRes: Int)

}

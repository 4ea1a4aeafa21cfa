/*
 * Drives an email entry screen: it inflates and binds the layout by hand, wires the email field
 * and next button to a listener, and watches the presenter's session state to show or hide a
 * blocking progress dialog. onCreateView must run before onActivityCreated and
 * hideKeyboardAndSubmit, because it assigns the lateinit binding they read. Each edit sets whether
 * the next button is enabled and passes the new text to registrationListener. The keyboard's next
 * action or the next button hides the keyboard and asks the listener to retry. The progressDialog
 * field is shared by the state observer and a view-lifecycle observer that clears it when the view
 * is destroyed.
 */
package app.auth.ui

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.material.textfield.TextInputEditText
import com.cyteria.ixlanor.ai.plumbing.R
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.EmailValidationFragment.EmailValidationListener
import com.cyteria.ixlanor.ai.plumbing.presentation.views.CenteredErrorTextInputLayout
import com.cyteria.ixlanor.ai.plumbing.presentation.views.InvisibleCenteredToolbar
import app.base.BaseMvpFragment
import app.databinding.ChangeEmailBinding
import app.listeners.BrowserLauncher
import app.collections.ViewFinder

/**
 * The presenter type is fixed to AccountPresenter by the base class. The fragment is its own click
 * listener, so onClick runs for every view registered with it; in this class only the next button
 * is registered.
 */
class EmailValidationFragment: BaseMvpFragment<AccountPresenter>(), View.OnClickListener {

    lateinit var binding: ChangeEmailBinding
    /**
     * Holds the dialog currently on screen, or null when none is shown; it is replaced on every
     * session-state update and cleared when the view is destroyed.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Optional: while it is null, text changes and submits are dropped without error because every
     * call on it is a safe call.
     */
    var registrationListener: EmailValidationListener? = null

    /**
     * Needs an attached activity, since activity!! throws otherwise, and an assigned binding; the
     * keyboard is hidden using the email field's window token before the listener is told to
     * retry. Shared by the keyboard action and the next button.
     */
    fun hideKeyboardAndSubmit() {
        (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(binding.emailField.windowToken, DEFAULT_FLAG)
        registrationListener?.onRetryClicked()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.nextButton.setOnClickListener(this)
        // Returns true only for IME_ACTION_NEXT, which consumes the event so the default focus
        // move does not happen; any other action returns false and keeps its default handling.
        binding.emailField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboardAndSubmit()
                true
            } else {
                false
            }
        }

        binding.emailField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Next is enabled only while the field holds at least one character; deleting the
                // last character disables it.
                binding.nextButton.isEnabled = (editable.isNotEmpty())
                // Sent after every edit with the whole current text, including an empty string
                // once the field is cleared.
                registrationListener?.onEmailChanged(editable.toString())
            }
        })

        // Tied to the view lifecycle, so updates stop once the view is destroyed. VALID (the two
        // emails match and the account is being created) counts as loading; null, MISMATCH and
        // RECHECK do not. Any existing dialog is dismissed first, so at most one is ever shown.
        presenter.sessionState.observe(viewLifecycleOwner) { loading ->
            progressDialog?.dismiss()
            progressDialog = if (loading == EmailMatchState.VALID) ProgressDialog.show(activity, null, null, true) else null
        }
        // On ON_DESTROY, any dialog still showing is dismissed so it does not outlive the view,
        // and the field is reset so a recreated view starts with no dialog.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        })
    }

    override fun onClick(view: View) {

        // The checks compare against layout ids, so a click from a view with any other id does
        // nothing.
        if (view.id == R.id.btnNextRegistration) {
            hideKeyboardAndSubmit()
        }
        if (view.id == R.id.support) {
            presenter.onSupportClicked()
        } else if (view.id == R.id.privacyPolicy) {
            // The privacy policy address comes from a string resource and is opened through
            // BrowserLauncher with the host activity.
            BrowserLauncher.openUrl(activity, getString(R.string.registration_advanced_url))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setUserVisibleHint(false)
        // Inflated with no parent and not attached, so the root's layout params are not resolved
        // against container; this view is returned as the fragment's view.
        val view = layoutInflater.inflate(R.layout.fragment_email_validation_screen, null, false)

        // Binds the layout's views; fails with the id of the first one that is missing
        var missingId = R.id.btnNextRegistration
        // missingId is set just before each lookup, so a failed lookup leaves it naming that view;
        // for example, if etEmail is absent, the exception reports etEmail.
        val nextButton = ViewFinder.findChildViewById(R.id.btnNextRegistration, view) as Button?
        if (nextButton != null) {
            missingId = R.id.etEmail
            val emailField = ViewFinder.findChildViewById(R.id.etEmail, view) as TextInputEditText?
            if (emailField != null) {
                missingId = R.id.imgGradient
                val gradientImage = ViewFinder.findChildViewById(R.id.imgGradient, view) as ImageView?
                if (gradientImage != null) {
                    missingId = R.id.inputLayoutEmail
                    // The email input layout and both supportservices containers are only checked
                    // for presence; they are not passed into the binding.
                    if ((ViewFinder.findChildViewById(R.id.inputLayoutEmail, view) as CenteredErrorTextInputLayout?) != null) {
                        missingId = R.id.registrationMainLayout
                        val mainLayout = ViewFinder.findChildViewById(R.id.registrationMainLayout, view) as RelativeLayout?
                        if (mainLayout != null) {
                            missingId = R.id.subtitle
                            val subtitle = ViewFinder.findChildViewById(R.id.subtitle, view) as TextView?
                            if (subtitle != null) {
                                missingId = R.id.supportservices
                                if ((ViewFinder.findChildViewById(R.id.supportservices, view) as LinearLayout?) != null) {
                                    missingId = R.id.supportservices_second
                                    if ((ViewFinder.findChildViewById(R.id.supportservices_second, view) as LinearLayout?) != null) {
                                        missingId = R.id.textGradient
                                        val textGradient = ViewFinder.findChildViewById(R.id.textGradient, view) as RelativeLayout?
                                        if (textGradient != null) {
                                            missingId = R.id.toolbar
                                            val toolbar = ViewFinder.findChildViewById(R.id.toolbar, view) as InvisibleCenteredToolbar?
                                            if (toolbar != null) {
                                                missingId = R.id.tvAdvancedSupport
                                                val advancedSupport = ViewFinder.findChildViewById(R.id.tvAdvancedSupport, view) as TextView?
                                                if (advancedSupport != null) {
                                                    missingId = R.id.tvPrivacyPolicy
                                                    val privacyPolicy = ViewFinder.findChildViewById(R.id.tvPrivacyPolicy, view) as TextView?
                                                    if (privacyPolicy != null) {
                                                        // The layout root must be a ConstraintLayout, or
                                                        // this cast throws ClassCastException.
                                                        val root = view as ConstraintLayout
                                                        binding = ChangeEmailBinding(
                                                            root,
                                                            nextButton,
                                                            emailField,
                                                            gradientImage,
                                                            mainLayout,
                                                            subtitle,
                                                            textGradient,
                                                            toolbar,
                                                            advancedSupport,
                                                            privacyPolicy
                                                        )
                                                        // This is the only return; if any lookup yields
                                                        // null, control falls through to the throw below.
                                                        return root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name of the missing id, which makes
        // the message point at the exact view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        /**
         * Passed as the flags argument of hideSoftInputFromWindow, where 0 requests no extra
         * hiding behaviour.
         */
        const val DEFAULT_FLAG = 0
    }
}

/*
 * Shows the login screen. It wires the login and support buttons, turns parts of two text views
 * into clickable links, and runs Google sign-in through Credential Manager, passing the credential
 * or error to the presenter. Presenter observation starts from whichever of setPresenter or
 * onActivityCreated finds both the view and the presenter present. The login button is disabled on
 * tap and re-enabled when the login state emits or a sign-in error has no message.
 */
package app.login

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.Observer
import androidx.lifecycle.coroutineScope
import app.base.BaseMvpFragment
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.cyteria.ixlanor.ai.plumbing.R
import kotlinx.coroutines.launch

class LoginFragment : BaseMvpFragment<LoginView>(), LoginView.SupportForm, View.OnClickListener {
    lateinit var _loginBtn: View
    lateinit var _supportBtn: View
    lateinit var _continueWithOtherBtn: TextView
    lateinit var _agreementText: TextView
    var dialog: Dialog? = null
    var otherDialog: Dialog? = null

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed; a view
     * must exist, hence the guards in both callers.
     */
    fun observePresenter() {
        presenter?.let { k ->
            k.getUserLiveData().observe(
                viewLifecycleOwner,
                LoginStateObserver(this, k)
            )
            // Any emission, null included, re-enables the login button.
            k.getLoginState().observe(
                viewLifecycleOwner, Observer<LoginError?>{ postLoginButtonState(false) }
            )

        }
    }

    fun postLoginButtonState(newState: Boolean) {
        // The flag is inverted: true disables the button and false enables it. Posting queues the
        // change on the button's UI thread, so the sign-in coroutine can call it too.
        _loginBtn.post { _loginBtn.isEnabled = !newState }
    }

    override fun setPresenter(presenter: LoginView) {
        super.setPresenter(presenter)
        if(view != null)
            observePresenter()
    }

    override fun showGoogleSignInDialog() {
        val signInWithGoogleOption =
            GetSignInWithGoogleOption.Builder(getString(R.string.default_web_client_id))
                .build()

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        val credentialManager = CredentialManager.create(requireContext())
        // Runs in the fragment's lifecycle scope, so a pending sign-in is cancelled when the
        // fragment is destroyed.
        lifecycle.coroutineScope.launch {
            googleSignInCoroutine(credentialManager,request)
        }
    }

    private suspend fun googleSignInCoroutine(
        credentialManager: CredentialManager,
        request: GetCredentialRequest
    ){
        try {
            // Suspends while the system shows the account picker; cancellation or no usable
            // account surfaces as GetCredentialException.
            val result = credentialManager.getCredential(
                requireContext(),
                request
            )
            presenter.onCredentialResponse(result)
        } catch (e: GetCredentialException) {
            // An error with no message does not reach the presenter; it only re-enables the login button.
            if(e.message != null)
                presenter.onCredentialError(e)
            else
                postLoginButtonState(false)
        }
    }

    override fun getAppVersion(): String {
        var pInfo: PackageInfo? = null
        var version: String? = ""
        try {
            pInfo = requireActivity().packageManager.getPackageInfo(
                requireActivity().packageName,
                0
            )
            // A null versionName throws here; the catch then leaves version as the empty string.
            version = pInfo.versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return version ?: ""
    }

    override fun getVersionCode(): String {
        var pInfo: PackageInfo? = null
        var code: Long? = null
        try {
            pInfo = requireActivity().packageManager.getPackageInfo(
                requireActivity().packageName,
                0
            )

            // API 28 and later expose the long version code; older releases only have the int
            // field, widened to Long.
            code = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                pInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns an empty string when the package lookup fails.
        return code?.toString() ?: ""
    }

    override fun getProblemDescription(): String {
        return getString(R.string.support_problem_description_cannot_sign_in)
    }

    override fun setReportText(content: String) {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; recipient,
        // subject and body come from extras.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_address_support)))
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_title_login))
            putExtra(Intent.EXTRA_TEXT, content)
        }
        // If no app can handle the intent, nothing happens and no error is shown.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        _loginBtn.setOnClickListener(this)
        _supportBtn.setOnClickListener(this)
        val strContinueOther = getString(R.string.continue_with)
        val spanContinueOther = getString(R.string.continue_with_span)
        val sbContinueOther = SpannableString(strContinueOther)
        // The match ignores case, and the link runs from the match to the end of the text, not
        // just over the phrase. For example, text "Or Continue with other" and phrase "continue"
        // give index 3, so characters 3 up to 22 become clickable; with no match, there is no
        // link.
        val spanIndex = strContinueOther.lowercase().indexOf(spanContinueOther.lowercase())
        val presenterLinkSpan =
            PresenterLinkSpan(this)
        if (spanIndex > -1) {
            sbContinueOther.setSpan(
                presenterLinkSpan,
                spanIndex,
                strContinueOther.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        _continueWithOtherBtn.text = sbContinueOther
        // LinkMovementMethod makes the ClickableSpans respond to taps; the transparent colour
        // hides the tap highlight.
        _continueWithOtherBtn.movementMethod = LinkMovementMethod.getInstance()
        _continueWithOtherBtn.highlightColor = Color.TRANSPARENT

        val agreement = getString(R.string.agreement_text)
        val openSources = getString(R.string.agreement_text_span1)
        val privacyPolicy = getString(R.string.agreement_text_span2)

        val sbText = SpannableString(agreement)
        val openSourcesSpan = OpenSourcesSpan(this)
        val privacyPolicySpan = PrivacyPolicySpan(this)

        // These searches are case-sensitive, and each link covers exactly its matched phrase.
        val openSourcesIndex = agreement.indexOf(openSources)
        val privacyPolicyIndex = agreement.indexOf(privacyPolicy)

        sbText.setSpan(openSourcesSpan,openSourcesIndex, openSourcesIndex + openSources.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sbText.setSpan(privacyPolicySpan,privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        _agreementText.text = sbText
        _agreementText.movementMethod = LinkMovementMethod.getInstance()
        _agreementText.highlightColor = Color.TRANSPARENT

        // Covers the case where setPresenter ran before the view existed.
        if (presenter!= null)
            observePresenter()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.login -> {
                // Disabled first so repeated taps cannot start a second sign-in while one is
                // pending.
                postLoginButtonState(true)
                presenter?.startGoogleLogin()
            }
            R.id.supportBtn ->{
                presenter?.onSupportRequested()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login,container,false).apply {
            // Each non-null assertion throws during inflation if the layout lacks that view ID.
            _loginBtn = findViewById(R.id.login)!!
            _supportBtn = findViewById(R.id.supportBtn)!!
            _continueWithOtherBtn = findViewById(R.id.continueWithOther)!!
            _agreementText = findViewById(R.id.agreementText)!!
        }
    }

    override fun onPause() {
        // Login state is cleared whenever the fragment leaves the foreground.
        presenter?.clearLoginState()
        super.onPause()
    }

}

/*
 * Runs the third account-deletion step: a screen showing the user's email with change-email,
 * send-and-logout and cancel buttons, acting as the presenter's view. Presenter callbacks swap the
 * single `dialog` field between progress and result layouts, each time dismissing the previous
 * dialog before building a new one with `createDialog`. Follow-up work is scheduled by posting
 * `DeleteAccountRunnable` with codes 0, 1, 3 or 4 on the send button. The `binding` is inflated in
 * `onCreate`, and `onCreateView` and every view callback rely on it already existing.
 */
package app.account2

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog

import app.base.BaseMvpFragment
import app.support.ProgressBarSizer

import com.firebase.ui.auth.AuthUI
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyteria.ixlanor.ai.plumbing.R
import databinding.ConfirmDialogBinding

class DeleteAccountStepThreeFragment :
    BaseMvpFragment<DeleteAccountPresenter>(), DeleteAccountPresenter.DeleteAccountView, View.OnClickListener {

    companion object {
        /**
         * Fallback width and height for dialog content when the activity's window size cannot be
         * read.
         */
        const val UNSET = 0
        private val TAG = DeleteAccountStepThreeFragment::class.simpleName
    }

    /**
     * Holds the one dialog currently on screen; each show method dismisses it before replacing it.
     */
    var dialog: Dialog? = null
    lateinit var binding: ConfirmDialogBinding

    /**
     * Returns null when the fragment has no activity; otherwise returns a dialog with no title
     * that the user cannot cancel, sized from the activity's decor view.
     */
    fun createDialog(@LayoutRes layoutRes: Int): Dialog? {
        var dialog: Dialog? = null
        activity?.let { act ->
            dialog = Dialog(act)
            // The no-title feature has to be requested before `setContentView` is called below.
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        val inflater = activity?.layoutInflater
        val dlgView = inflater?.inflate(layoutRes, null)

        // Dialog takes 91% of the screen width and 52% of its height
        val width = activity?.window?.decorView?.width?.times(.91f)?.toInt()
        // For example, a 1080 × 1920 decor view gives 982 × 998 pixels, since `toInt` truncates
        // 982.8 and 998.4.
        val height = activity?.window?.decorView?.height?.times(.52f)?.toInt()

        // If the activity is gone, the content falls back to 0 × 0 parameters.
        var layoutParams = LinearLayout.LayoutParams(UNSET, UNSET)
        if (width != null && height != null) {
            layoutParams = LinearLayout.LayoutParams(width, height)
        }

        // Content is set only when both the view and the dialog exist; otherwise the returned
        // dialog has no content.
        if (dlgView != null && dialog != null) {
            dialog?.setContentView(dlgView, layoutParams)
        }

        // `ProgressBarSizer` is registered as a global-layout listener on the inflated view.
        dlgView?.viewTreeObserver?.addOnGlobalLayoutListener(
            ProgressBarSizer(dlgView)
        )

        // Back presses and outside touches do not close it; only the explicit `dismiss` calls do.
        dialog?.setCancelable(false)
        return dialog
    }

    override fun postLayoutUpdate() {
        // `post` runs code 0 on the main thread after the current message, not during this call.
        binding.sendAndLogoutButton.post(DeleteAccountRunnable(this, 0))
    }

    /**
     * Dismisses only a showing dialog, and keeps the field pointing at it.
     */
    fun dismissDialog() {
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    override fun showSendingEmailProgress() {
        dialog?.dismiss()
        dialog = createDialog(R.layout.sending_email_progress)
        dialog?.show()
    }

    override fun showEmailUpdateFailed() {
        dialog?.dismiss()
        dialog = createDialog(R.layout.email_update_failed)
        dialog?.show()
        // After three seconds, the runnable with code 3 follows the failure dialog.
        binding.sendAndLogoutButton.postDelayed(
            DeleteAccountRunnable(this, 3),
            3000
        )
    }

    override fun showEmailUpdateSucceeded() {
        dialog?.dismiss()
        dialog = createDialog(R.layout.email_update_succeeded)
        dialog?.show()
        // After three seconds, the runnable with code 4 follows the success dialog.
        binding.sendAndLogoutButton.postDelayed(
            DeleteAccountRunnable(this, 4),
            3000
        )
    }

    override fun showEmailUpdateProgress() {
        dialog?.dismiss()
        dialog = createDialog(R.layout.email_update_progress)
        dialog?.show()
    }

    override fun onEmailUpdateComplete() {
    }


    /**
     * True only when the active network has Wi-Fi, cellular or Ethernet transport; false with no
     * context, no connectivity service or no active network's capabilities.
     */
    override fun isNetworkAvailable(): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        var result = false

        cm?.apply {
            val networkCapabilities = getNetworkCapabilities(activeNetwork)

            result = if (networkCapabilities != null) {
                networkCapabilities.run {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                }
            } else {
                false
            }
        }

        return result
    }

    override fun signOut() {
        // The ID-token request uses the web client ID resource, so the built client matches the
        // Google account used for Firebase sign-in.
        val gso = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        ).requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        context?.let {
            val signOutTask = GoogleSignIn.getClient(it, gso)

            signOutTask?.let { client ->
                presenter.revokeGoogleAccess(client).addOnSuccessListener {
                    AuthUI.getInstance().signOut(context!!)
                }.addOnFailureListener { e ->
                    FirebaseCrashlytics.getInstance().log("Error when trying to signout from firebase during account deletion")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    override fun showEmailRecentlySentAlert() {
        // The alert is built only when an activity exists; "yes" repeats the same continue action
        // as the send button.
        val builder = activity?.let { AlertDialog.Builder(it) }
        builder?.setTitle(R.string.email_recently_sent)
        builder?.setMessage(R.string.email_recently_sent_text)
        builder?.setCancelable(false)
        builder?.setPositiveButton(getString(R.string.yes)) { _, _ ->
            presenter.onContinueClicked()
        }

        builder?.setNegativeButton(getString(R.string.no)) { dialog, _ ->
            dialog.dismiss()
        }
        builder?.show()
    }

    override fun setUserEmail(userEmail: String) {
        binding.userEmail.text = userEmail
    }

    override fun dismissDialogOnPost() {
        // Code 1 is posted only when a dialog reference exists, whether or not that dialog is
        // showing.
        dialog?.let {
            binding.sendAndLogoutButton.post(
                DeleteAccountRunnable(this, 1)
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.changeEmailButton -> {
                dialog?.dismiss()
                // Replaces any open dialog with the change-email form; each view lookup below may
                // be null if the dialog or its view is missing.
                dialog = createDialog(R.layout.change_email_dialog_new)

                val emailLayout = dialog?.findViewById<TextInputLayout?>(R.id.textInputLayoutEmail)
                val emailRepeatLayout = dialog?.findViewById<TextInputLayout?>(R.id.textInputLayoutRepeatEmail)
                val editTextEmail = dialog?.findViewById<EditText?>(R.id.editTextRegEmail)
                val editTextRepeatEmail = dialog?.findViewById<EditText?>(R.id.editTextRegRepeatEmail)

                dialog?.apply {
                    val btnCancel = findViewById<View?>(R.id.cancel)
                    val btnUpdate = findViewById<View?>(R.id.update)

                    btnCancel?.setOnClickListener {
                        // Inside `apply`, `dialog` resolves to the fragment field, so this closes
                        // whatever dialog the field holds when the button is clicked.
                        dialog?.dismiss()
                    }

                    btnUpdate?.setOnClickListener(
                        ConfirmEmailClickListener(
                            editTextEmail,
                            editTextRepeatEmail,
                            emailLayout,
                            emailRepeatLayout,
                            this@DeleteAccountStepThreeFragment
                        )
                    )
                }

                dialog?.show()
            }
            R.id.sendAndLogoutButton -> {
                presenter.onContinueClicked()
            }
            R.id.cancelBtn -> presenter.navigateBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent here, so the binding exists before `onCreateView` returns its
        // root.
        binding = ConfirmDialogBinding.inflate(layoutInflater)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete_your_account, menu)
        // This step hides the menu's next action.
        menu.findItem(R.id.action_next).isVisible = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three buttons route to `onClick`, which switches on the view id.
        binding.changeEmailButton.setOnClickListener(this)
        binding.sendAndLogoutButton.setOnClickListener(this)
        binding.cancelBtn.setOnClickListener(this)
    }
}

/*
 * The constructor's type decides how each value is cast and handled: 0 as a LinkResult, 1 as an
 * EmailResult, 2 as a UserService.UserState and anything else as an ErrorInfo. Every branch except
 * the user-state one first dismisses and clears the owner's progressDialog; the user-state branch
 * does so only when signed in. Results become child-fragment display, back-stack pops, presenter
 * calls or dialogs built from dialog_alert_custom2. Those dialogs' buttons and dismissal go to
 * ActionClickListener and DialogDismissHandler with numeric codes. One observer is needed per
 * type, because a value of another class makes the cast throw.
 */
package app.verify

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import com.cyteria.ixlanor.ai.plumbing.R
import com.cyteria.ixlanor.ai.plumbing.presentation.createaccount.EmailSentDialog
import com.cyteria.ixlanor.ai.plumbing.user.UserService

import app.auth.ui.AccountVerifiedFragment
import app.auth.ui.EmailResult
import app.auth.ui.LinkResult

/**
 * Observes the verification results and performs the matching actions in the parent fragment.
 */
class EmailVerificationObserver(
        val owner: VerifyEmailFragment,
        val type: Int) : Observer<Any?> {

    /**
     * A null arg or one whose class does not match type throws at the non-nullable as cast.
     */
    override fun onChanged(arg: Any?) {
        when (type) {
            0 -> { // LinkResult
                val result = arg as LinkResult

                // The progress dialog is closed as soon as a result arrives, whatever its code.
                owner.progressDialog?.let {
                    it.dismiss()
                    owner.progressDialog = null
                }

                when (result.code) {
                    0 -> {
                        val args = Bundle().apply {
                            putString("EXTRA_EMAIL", result.email)
                        }
                        // The fragment is fetched or created with the email under EXTRA_EMAIL, and
                        // owner is set as its listener.
                        val f = owner.getOrCreateChildFragment(args, AccountVerifiedFragment::class.java) as AccountVerifiedFragment
                        f.listener = owner

                        // Only an exact "Signup" from presenter.getEmail() selects the
                        // create-account name; any other value, including null, selects the
                        // sign-in name.
                        val screenName = if ("Signup" == owner.presenter.getEmail()) {
                            owner.getString(R.string.screen_name_create_account_verified)
                        } else {
                            owner.getString(R.string.screen_name_sign_in_verified)
                        }
                        owner.presenter.trackScreen(screenName)
                    }
                    // Codes 21 to 23 show the plain error dialog; codes other than 0, 1 and 21 to
                    // 23 only close the progress dialog.
                    21, 22, 23 -> owner.showErrorDialog(result.message)

                    1 -> {
                        // Removing the old listener before dismissing stops the replaced dialog
                        // from firing its DialogDismissHandler.
                        owner.alertDialog?.setOnDismissListener(null)
                        owner.alertDialog?.dismiss()
                        // activity!! throws if the fragment is no longer attached when the result
                        // arrives.
                        owner.alertDialog = Dialog(owner.activity!!)
                        with(owner.alertDialog) {
                            val rootView = LayoutInflater.from(owner.activity!!).inflate(R.layout.dialog_alert_custom2, null)
                            this?.setContentView(rootView)

                            // The handler gets 0 here and 1 in the ErrorInfo dialog; the button
                            // listeners likewise get 0 and 1 here and 2 and 3 there.
                            this?.setOnDismissListener(DialogDismissHandler(owner, 0))

                            val title = rootView.findViewById<View>(R.id.title)!!
                            title.visibility = View.GONE

                            val text = rootView.findViewById<TextView>(R.id.text)!!
                            text.text = result.message

                            val leftButton = rootView.findViewById<Button>(R.id.btnLeft)!!
                            leftButton.setText(R.string.support)
                            leftButton.setOnClickListener(ActionClickListener(owner, 0))

                            val rightButton = rootView.findViewById<Button>(R.id.btnRight)!!
                            rightButton.setText(R.string.resend)
                            rightButton.setOnClickListener(ActionClickListener(owner, 1))

                            this?.show()
                        }
                    }
                }
            }
            1 -> { // EmailResult
                val result = arg as EmailResult
                owner.progressDialog?.let {
                    it.dismiss()
                    owner.progressDialog = null
                }
                // Only a result with code 0 at step 1 pops the back stack; every other result only
                // closes the progress dialog.
                if (result.code == 0 && result.step == 1) {
                    owner.activity!!.supportFragmentManager.popBackStackImmediate()
                }
            }
            2 -> { // UserState
                val result = arg as UserService.UserState
                when {
                    // A state that is not signed in is ignored and leaves any progress dialog
                    // showing.
                    result.isSignedIn -> {
                        owner.progressDialog?.let {
                            it.dismiss()
                            owner.progressDialog = null
                        }

                        owner.presenter.onUserLoaded(result)
                    }
                }
            }
            else -> {
                val errorInfo = arg as ErrorInfo

                owner.progressDialog?.let {
                    it.dismiss()
                    owner.progressDialog = null
                }
                when (errorInfo.code) {
                    // Code 0 only closes the progress dialog.
                    0 -> {
                    }
                    // Built like the LinkResult code-1 dialog, but the right button is labelled
                    // change_email and the left button support.
                    2 -> {
                        owner.alertDialog?.setOnDismissListener(null)
                        owner.alertDialog?.dismiss()
                        owner.alertDialog = Dialog(owner.activity!!)
                        with(owner.alertDialog) {
                            val rootView = LayoutInflater.from(owner.activity!!).inflate(R.layout.dialog_alert_custom2, null)
                            this?.setContentView(rootView)

                            this?.setOnDismissListener(DialogDismissHandler(owner, 1))

                            val title = rootView.findViewById<View>(R.id.title)!!
                            title.visibility = View.GONE

                            val text = rootView.findViewById<TextView>(R.id.text)!!
                            text.text = errorInfo.message

                            val rightButton = rootView.findViewById<Button>(R.id.btnRight)!!
                            rightButton.setText(R.string.change_email)
                            rightButton.setOnClickListener(ActionClickListener(owner, 2))

                            val leftButton = rootView.findViewById<Button>(R.id.btnLeft)!!
                            leftButton.setText(R.string.support)
                            leftButton.setOnClickListener(ActionClickListener(owner, 3))

                            this?.show()
                        }
                    }
                    // Codes 3, 21 and 22 show the plain error dialog with the error's message.
                    3, 21, 22 -> {
                        owner.showErrorDialog(errorInfo.message)
                    }
                    else -> {
                        // Any other code shows an EmailSentDialog whose window background is made
                        // transparent.
                        val dialog = EmailSentDialog(owner.activity!!)
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()
                    }
                }
            }
        }
    }
}

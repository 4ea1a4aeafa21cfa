/*
 * Checks an email field and its confirmation field on click, setting or clearing an error on each
 * layout. It passes the trimmed email to the fragment presenter's updateEmail only when the email
 * matches Android's email pattern and equals the confirmation.
 */
package app.account2

import android.util.Patterns
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.cyteria.ixlanor.ai.plumbing.R

class ConfirmEmailClickListener(
    private val emailField: EditText?,
    private val confirmEmailField: EditText?,
    private val emailLayout: TextInputLayout?,
    private val confirmEmailLayout: TextInputLayout?,
    private val fragment: DeleteAccountStepThreeFragment,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Trimming drops every character at or below a space, so control characters go as well. A
        // null field yields the string "null" through Kotlin's nullable toString.
        val emailStr = emailField?.text.toString().trim { it <= ' ' }
        val confirmEmailStr = confirmEmailField?.text.toString().trim { it <= ' ' }

        val isValidEmail = isValidEmail(emailStr)
        if (!isValidEmail) {
            emailLayout?.error = ("Invalid email")
        } else {
            emailLayout?.error = null
        }

        // The comparison runs after trimming and even when the email is invalid, so a single click
        // can show an error on both layouts.
        val equals = emailStr == confirmEmailStr
        if (!equals) {
            confirmEmailLayout?.error = fragment.getString(R.string.correspond_error)
            return
        } else {
            confirmEmailLayout?.error = null
        }

        if (!isValidEmail) {
            return
        }
        fragment.presenter.updateEmail(emailStr)
    }

    // validating email id
    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}

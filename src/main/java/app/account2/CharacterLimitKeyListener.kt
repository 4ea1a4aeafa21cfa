/*
 * Shows a short toast on every key event once the fourth-option field of the step-two fragment
 * holds 400 or more characters; returning false leaves each key unconsumed.
 */
package app.account2

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast

class CharacterLimitKeyListener(private val fragment: DeleteAccountStepTwoFragment): View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        val str = (fragment.binding.fourthOptionEditText as EditText).text.toString()

        if (str.length >= 400) {
            Toast.makeText(fragment.requireContext().applicationContext, "You have reached the maximum character length", Toast.LENGTH_SHORT).show()
        }

        return false
    }
}

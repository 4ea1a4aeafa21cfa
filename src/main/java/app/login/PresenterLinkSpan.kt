/*
 * Clickable span asking the fragment's presenter to navigate onward; drawn underlined, without
 * ClickableSpan's default link colour.
 */
package app.login

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class PresenterLinkSpan(val fragment: LoginFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        fragment.presenter?.navigateToNext()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
    }
}

/*
 * Clickable span that opens the open-sources link string in a browser, using the owning fragment's
 * activity.
 */
package app.login

import android.text.style.ClickableSpan
import android.view.View
import app.listeners.BrowserLauncher
import com.cyteria.ixlanor.ai.plumbing.R

class OpenSourcesSpan(val fragment: LoginFragment) : ClickableSpan(){
    override fun onClick(widget: View) {
        BrowserLauncher.openUrl(fragment.activity,fragment.getString(R.string.open_sources_link))
    }
}

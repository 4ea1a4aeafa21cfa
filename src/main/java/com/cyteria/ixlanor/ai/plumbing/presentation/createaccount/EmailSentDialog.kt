/*
 * Shows a dialog built from dialog_email_sent that the user cannot cancel and that closes itself
 * two seconds after it is created. onCreate inflates the layout and checks that its image and text
 * children exist. Only then does it install the layout as content and start the timer. show first
 * lets the base class display the dialog and then sets the window to a fixed fraction of the
 * screen size.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.createaccount

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyteria.ixlanor.ai.plumbing.R
import app.collections.ViewFinder

class EmailSentDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated with no parent. The root is later cast to ConstraintLayout, and
        // that cast throws ClassCastException if the layout's root is some other view type.
        val view = layoutInflater.inflate(R.layout.dialog_email_sent, null, false)
        // Each required child is checked in turn; the first missing one is reported
        var missingId = R.id.imageView5
        if ((ViewFinder.findChildViewById(R.id.imageView5, view) as ImageView?) != null) {
            missingId = R.id.textView4
            if ((ViewFinder.findChildViewById(R.id.textView4, view) as TextView?) != null) {
                setContentView(view as ConstraintLayout)

                setCancelable(false)
                setCanceledOnTouchOutside(false)

                // The 2000 ms delay is posted from onCreate, not from show, so the countdown
                // starts when the dialog is first created.
                Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, 2000
                )
                return
            }
        }
        // This line is reached only when a check fails. For example, if the image exists but
        // textView4 does not, missingId still holds textView4, and the message names that
        // resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun show() {
        super.show()

        window?.let {
            val params = it.attributes
            val displayMetrics = context.resources.displayMetrics
            // On a 1080 × 2400 screen the window becomes 572 × 720 pixels: 1080 × 0.53 = 572.4 and
            // 2400 × 0.3 = 720, and toInt truncates the fraction.
            val width = (displayMetrics.widthPixels * 0.53).toInt()
            val height = (displayMetrics.heightPixels * 0.3).toInt()

            params.width = width
            params.height = height

            it.attributes = params
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}

/*
 * Shows a dialog the user cannot cancel, with continue and send-a-question buttons. It also
 * declares the Listener interface that the two calibration dialogs in this package reuse. onCreate
 * inflates dialog_welcome_amazon_customer and checks eight ids in order. It then builds a
 * WelcomeAmazonCustomerBinding from the root, both buttons and the image, and registers this
 * dialog as both buttons' click handler. Clicks reach the listener with the literal
 * "WelcomeAmazonCustomerDialog", so one implementation can serve all three dialogs. show sizes the
 * window to 91% × 61% of the screen.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.cyteria.ixlanor.ai.plumbing.R
import databinding.WelcomeAmazonCustomerBinding
import app.collections.ViewFinder

class WelcomeAmazonCustomerDialog(context: Context) : Dialog(context), View.OnClickListener {

    lateinit var binding: WelcomeAmazonCustomerBinding
    /**
     * This must be set by the caller before a button is tapped. Otherwise onClick throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This layout has no close button, so the checks start at button_continue. The heading is
        // looked up as text_title rather than title.
        val view = layoutInflater.inflate(R.layout.dialog_welcome_amazon_customer, null, false)
        // Each required child is checked in turn; the first missing one is reported
        var missingId = R.id.button_continue
        val buttonContinue = ViewFinder.findChildViewById(R.id.button_continue, view) as Button?
        if (buttonContinue != null) {
            missingId = R.id.button_send_a_question
            val buttonSendAQuestion = ViewFinder.findChildViewById(R.id.button_send_a_question, view) as Button?
            if (buttonSendAQuestion != null) {
                missingId = R.id.guideline7
                if ((ViewFinder.findChildViewById(R.id.guideline7, view) as Guideline?) != null) {
                    missingId = R.id.guideline8
                    if ((ViewFinder.findChildViewById(R.id.guideline8, view) as Guideline?) != null) {
                        missingId = R.id.guideline9
                        if ((ViewFinder.findChildViewById(R.id.guideline9, view) as Guideline?) != null) {
                            missingId = R.id.imageView4
                            val imageView = ViewFinder.findChildViewById(R.id.imageView4, view) as ImageView?
                            if (imageView != null) {
                                missingId = R.id.text_description
                                if ((ViewFinder.findChildViewById(R.id.text_description, view) as TextView?) != null) {
                                    missingId = R.id.text_title
                                    if ((ViewFinder.findChildViewById(R.id.text_title, view) as TextView?) != null) {
                                        val layout = view as ConstraintLayout
                                        // This is the only assignment of binding, so binding stays
                                        // uninitialized whenever onCreate throws below.
                                        binding = WelcomeAmazonCustomerBinding(layout, buttonContinue, buttonSendAQuestion, imageView)
                                        setContentView(layout)
                                        // The back key and outside taps do nothing; only the
                                        // continue branch in onClick dismisses the dialog.
                                        setCancelable(false)
                                        setCanceledOnTouchOutside(false)

                                        binding.buttonContinue.setOnClickListener(this)
                                        binding.buttonSendAQuestion.setOnClickListener(this)
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun show() {
        super.show()
        window?.let { window ->
            val layoutParams = window.attributes
            val dm = context.resources.displayMetrics
            val width = (dm.widthPixels * 0.91).toInt()
            // This matches AmazonAfterCalibrationDialog. On a 1080 × 2400 screen the window is 982
            // × 1464 pixels, because toInt truncates 982.8 to 982.
            val height = (dm.heightPixels * 0.61).toInt()
            layoutParams.width = width
            layoutParams.height = height
            window.attributes = layoutParams
        }
    }

    override fun onClick(v: View) {

        // A click from any id not listed here falls through the when and has no effect.
        when (v.id) {
            R.id.button_continue -> {
                listener.onContinueClicked("WelcomeAmazonCustomerDialog")
                dismiss()
            }
            // Only the listener is notified here; the dialog stays open.
            R.id.button_send_a_question -> {
                listener.onSendQuestionClicked("WelcomeAmazonCustomerDialog")
            }
        }
    }

    /**
     * Each callback receives the simple name of the dialog that fired it, so one implementation
     * can tell the three dialogs apart. The dialog itself calls dismiss after onContinueClicked,
     * so an implementation does not need to close it.
     */
    interface Listener {
        fun onContinueClicked(calledFromWhere: String)
        fun onSendQuestionClicked(calledFromWhere: String)
    }
}

/*
 * Shows a dialog the user cannot cancel, with close, continue and send-a-question buttons, and
 * reports clicks to a WelcomeAmazonCustomerDialog.Listener tagged with this class's name. onCreate
 * inflates dialog_amazon_incomplete_setup_calibration and checks the same nine ids, in the same
 * order, as AmazonAfterCalibrationDialog. It then wraps the root, the buttons and the image in an
 * AmazonCalibrationBinding whose last argument is 1, and makes this dialog each button's click
 * handler. The listener must be assigned before any click. show sets the window to 91% of the
 * screen width and 56% of its height.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.cyteria.ixlanor.ai.plumbing.R
import databinding.AmazonCalibrationBinding
import app.collections.ViewFinder

class AmazonIncompleteSetupCalibrationDialog(context: Context) : Dialog(context), View.OnClickListener {

    lateinit var binding: AmazonCalibrationBinding
    /**
     * This class leaves the listener unassigned. onClick reads it, so a tap before a caller sets
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var listener: WelcomeAmazonCustomerDialog.Listener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_amazon_incomplete_setup_calibration, null, false)
        // Each required child is checked in turn; the first missing one is reported
        var missingId = R.id.button_close
        // A missing id gives null, which takes the error path below. A view of the wrong type
        // makes the cast throw before the check is reached.
        val buttonClose = ViewFinder.findChildViewById(R.id.button_close, view) as ImageButton?
        if (buttonClose != null) {
            missingId = R.id.button_continue
            val buttonContinue = ViewFinder.findChildViewById(R.id.button_continue, view) as Button?
            if (buttonContinue != null) {
                missingId = R.id.button_send_a_question
                val buttonSendAQuestion = ViewFinder.findChildViewById(R.id.button_send_a_question, view) as Button?
                if (buttonSendAQuestion != null) {
                    missingId = R.id.guideline7
                    // The guidelines, the description and the title must exist, but none of them
                    // is passed to the binding.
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
                                        missingId = R.id.title
                                        if ((ViewFinder.findChildViewById(R.id.title, view) as TextView?) != null) {
                                            val layout = view as ConstraintLayout
                                            // This is the only place binding is assigned. If any
                                            // check above fails, binding stays unset.
                                            binding = AmazonCalibrationBinding(layout, buttonClose, buttonContinue, buttonSendAQuestion, imageView, 1)
                                            setContentView(layout)
                                            // With both calls, only the handlers in onClick can
                                            // close the dialog; the back key and outside taps do
                                            // not.
                                            setCancelable(false)
                                            setCanceledOnTouchOutside(false)

                                            // All three buttons share this dialog as their click
                                            // handler, and onClick tells them apart by view id.
                                            binding.buttonClose.setOnClickListener(this)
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
        }
        // missingId holds the id of the first check that failed. getResourceName turns it into the
        // readable name used in the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun show() {
        super.show()
        window?.let { window ->
            val layoutParams = window.attributes
            val dm = context.resources.displayMetrics
            val width = (dm.widthPixels * 0.91).toInt()
            // On a 1080 × 2400 screen the window is 982 × 1344 pixels: 1080 × 0.91 = 982.8,
            // truncated to 982, and 2400 × 0.56 = 1344.
            val height = (dm.heightPixels * 0.56).toInt()
            layoutParams.width = width
            layoutParams.height = height
            window.attributes = layoutParams
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            // Close behaves exactly like continue: it reports onContinueClicked and then dismisses
            // the dialog.
            R.id.button_continue, R.id.button_close -> {
                listener.onContinueClicked("AmazonIncompleteSetupCalibrationDialog")
                dismiss()
            }

            // The dialog is not dismissed here, so the user returns to it after the listener has
            // handled the question.
            R.id.button_send_a_question -> {
                listener.onSendQuestionClicked("AmazonIncompleteSetupCalibrationDialog")
            }
        }
    }
}

/*
 * Shows a fixed-layout dialog with a title, a description and one dismiss button. onCreate binds
 * the three views and wires the button, and show then sets the window height from the screen
 * width.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.pairingerrorscreens.vpnErrorDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyteria.ixlanor.ai.plumbing.R

import settings.parse.GlStateHelper
import app.collections.ViewFinder

class UnableToConnectWifiDialog(context: Context) : Dialog(context), View.OnClickListener {

    companion object {
        @JvmField
        val LOG_TAG = "[" + UnableToConnectWifiDialog::class.simpleName + "]: "
    }

    lateinit var binding: GlStateHelper

    /**
     * Only the btnGotIt id is handled; clicks from any other view do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnGotIt -> dismiss()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root_view: View = layoutInflater.inflate(R.layout.dialog_unable_to_connect_wifi, null, false)
        // Id of the first required child view that is missing from the layout
        var missingId = R.id.btnGotIt
        // Views are looked up in the order button, description, title, and missingId is moved on
        // before each lookup, so a failure reports the first view that was absent.
        val btnGotIt = ViewFinder.findChildViewById(R.id.btnGotIt, root_view) as Button?
        if (btnGotIt != null) {
            missingId = R.id.text_desc
            val textDesc = ViewFinder.findChildViewById(R.id.text_desc, root_view) as TextView?
            if (textDesc != null) {
                missingId = R.id.text_title
                val textTitle = ViewFinder.findChildViewById(R.id.text_title, root_view) as TextView?
                if (textTitle != null) {
                    val layout = root_view as ConstraintLayout
                    binding = GlStateHelper(layout, btnGotIt, textDesc, textTitle)
                    setContentView(layout)
                    // The later setCanceledOnTouchOutside(true) call overrides this one, so the
                    // finished dialog cancels both on back press and on a tap outside it.
                    setCanceledOnTouchOutside(false)
                    setCancelable(true)
                    setCanceledOnTouchOutside(true)

                    binding.btnGotIt.setOnClickListener(this)
                    return
                }
            }
        }
        // Reached only when one of the lookups returned null; the resource name of missingId goes
        // into the exception message.
        val resourceName = root_view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    public override fun show() {
        super.show()
        // The resize runs after super.show and is skipped when the dialog has no window.
        if (window != null) {
            val layoutParams : WindowManager.LayoutParams = window!!.getAttributes()
            // Height comes from the display width, not its height: on a 1080-pixel-wide display
            // the window becomes 842 pixels tall (1080 × 0.78 = 842.4, truncated by toInt).
            layoutParams.height = (context.getResources().getDisplayMetrics().widthPixels * 0.78).toInt()

            window!!.setAttributes(layoutParams)
        }
    }

}

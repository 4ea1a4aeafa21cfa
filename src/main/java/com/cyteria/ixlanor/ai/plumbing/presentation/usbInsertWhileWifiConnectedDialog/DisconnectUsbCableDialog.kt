/*
 * Shows a dialog asking the user to unplug a USB cable, with a Lottie animation and a back button.
 * onCreate inflates the layout, checks that both required children exist, builds the binding and
 * wires the button, and show then widens the window. The back key and the back button both log the
 * same analytics event when a logger is given, then dismiss.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog

import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import app.base.BaseFragmentActivity
import bindings.DisconnectUsbCableBinding
import com.airbnb.lottie.LottieAnimationView
import com.cyteria.ixlanor.ai.plumbing.R
import app.heap.PrefsUtil.logEvent
import app.collections.ViewFinder.findChildViewById

class DisconnectUsbCableDialog(context: BaseFragmentActivity, val analytics: AnalyticsLogger?) :
    Dialog(context), View.OnClickListener {

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    lateinit var binding: DisconnectUsbCableBinding

    override fun getOnBackInvokedDispatcher(): OnBackInvokedDispatcher {
        return super.getOnBackInvokedDispatcher()
    }

    /**
     * Dismisses before the default back handling runs; with a null analytics logger nothing is
     * logged.
     */
    override fun onBackPressed() {
        analytics?.let {
            logEvent("onBackPressed", it)
        }
        this.dismiss()
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.backBtn -> {
                analytics?.let {
                    logEvent("onBackPressed", it)
                }
                this.dismiss()
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(
            R.layout.dialog_waiting_to_disconnect_usb,
            null,
            false
        )
        // Id of the first required child that could not be found
        var missingId = R.id.backBtn
        // Each lookup is nested inside the previous success, and missingId moves forward just
        // before it, so the exception names the first absent child; for example, a layout with
        // backBtn but no unplugAnimation reports unplugAnimation's resource name.
        val backBtn = findChildViewById(R.id.backBtn, view) as TextView?
        if (backBtn != null) {
            missingId = R.id.unplugAnimation
            val unplugAnimation = findChildViewById(R.id.unplugAnimation, view) as LottieAnimationView?
            if (unplugAnimation != null) {
                // The inflated root must be a LinearLayout, or this cast throws
                // ClassCastException.
                val root = view as LinearLayout
                binding = DisconnectUsbCableBinding(root, backBtn, unplugAnimation)
                setContentView(root)
                setCanceledOnTouchOutside(false)
                setCancelable(true)
                setCanceledOnTouchOutside(true)
                (binding.backBtn as TextView).setOnClickListener(this)
                analytics?.let { logEvent("onPopUpWaitingToUnplugTheUSB", it) }
                return
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun show() {
        super.show()
        window?.let {
            val attributes = it.attributes
            // With a 1080-pixel-wide display, 1080 * 0.91 = 982.8, which toInt truncates to 982
            // pixels; it runs after super.show() so it acts on the shown window.
            attributes.width = (context.resources.displayMetrics.widthPixels * 0.91).toInt()
            it.attributes = attributes
        }
    }
}

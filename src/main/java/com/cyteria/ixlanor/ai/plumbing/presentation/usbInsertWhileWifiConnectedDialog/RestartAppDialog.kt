/*
 * Asks the user whether to restart the app and reports the answer through an AppRestartListener
 * set by the caller. onCreate inflates the restart layout, verifies four required children in
 * order, builds the binding and makes the dialog the click handler for the accept and decline
 * buttons. onClick logs an analytics event and forwards the choice to the listener. Only a decline
 * dismisses the dialog here, while accept leaves it showing. show sizes the window to 91% of the
 * screen width.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.usbInsertWhileWifiConnectedDialog

import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseFragmentActivity
import com.cyteria.ixlanor.ai.plumbing.R
import dialogbindings.DeleteYourAccountFragmentBinding
import app.heap.PrefsUtil.logEvent
import app.collections.ViewFinder.findChildViewById

class RestartAppDialog(context: BaseFragmentActivity, val analytics: AnalyticsLogger?) :
    Dialog(context), View.OnClickListener {
    /**
     * Nullable and set after construction; when it is null, button clicks only log analytics.
     */
    var listener: AppRestartListener? = null

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Assigned in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DeleteYourAccountFragmentBinding
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.acceptAndRestartBtn -> {
                analytics?.let { logEvent("appRestartStarted", it) }
                listener?.onAcceptRestart()
            }

            R.id.declineBtn -> {
                analytics?.let { logEvent("appRestartDeclined", it) }
                listener?.onDeclineRestart()
                this.dismiss()
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogView =
            layoutInflater.inflate(R.layout.dialog_restart_app, null, false)

        // Id of the first required child that could not be found
        var missingId = R.id.acceptAndRestartBtn
        // missingId advances before each nested lookup, so if acceptAndRestartBtn and
        // cableConnectionMessage exist but declineBtn does not, the exception names declineBtn.
        val acceptAndRestartBtn = findChildViewById(R.id.acceptAndRestartBtn, dialogView) as Button?
        if (acceptAndRestartBtn != null) {
            missingId = R.id.cableConnectionMessage
            val cableConnectionMessage = findChildViewById(R.id.cableConnectionMessage, dialogView) as TextView?
            if (cableConnectionMessage != null) {
                missingId = R.id.declineBtn
                val declineBtn = findChildViewById(R.id.declineBtn, dialogView) as TextView?
                if (declineBtn != null) {
                    missingId = R.id.simLayout
                    val simLayout = findChildViewById(R.id.simLayout, dialogView) as LinearLayout?
                    if (simLayout != null) {
                        val root = dialogView as LinearLayout
                        binding = DeleteYourAccountFragmentBinding(
                            root,
                            acceptAndRestartBtn,
                            cableConnectionMessage,
                            declineBtn,
                            simLayout
                        )
                        setContentView(root)
                        // The back key may cancel the dialog, but touches outside it do not.
                        setCancelable(true)
                        setCanceledOnTouchOutside(false)
                        binding.acceptAndRestartBtn.setOnClickListener(this)
                        (binding.declineBtn as TextView).setOnClickListener(this)
                        analytics?.let { logEvent("onPopUpAppRestart", it) }
                        return
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(missingId))
    }

    override fun show() {
        super.show()
        window?.let {
            val attributes = it.attributes
            // For a 720-pixel-wide display the window becomes (720 * 0.91).toInt() = 655 pixels
            // wide.
            attributes.width = (context.resources.displayMetrics.widthPixels * 0.91).toInt()
            it.attributes = attributes
        }
    }

    /**
     * The dialog does not dismiss itself before onAcceptRestart, so the implementer decides what
     * happens to it after an accept.
     */
    interface AppRestartListener {
        fun onAcceptRestart()
        fun onDeclineRestart()
    }
}

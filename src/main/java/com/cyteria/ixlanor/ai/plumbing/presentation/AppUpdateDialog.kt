/*
 * Shows a dialog, which the user cannot cancel, asking them to update the app. It inflates
 * dialog_update_app and builds its binding by hand from four child views. The constructor clears
 * the window background. onCreate looks up the views, wires the update button to onClick and logs
 * an onPopUpAppUpdate event with both version strings. show then widens the window. Clicking
 * update opens the app's store page through a market: URI. If no activity handles that URI, it
 * tries a second URI built from a string resource plus the package name.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsLogger
import androidx.core.content.ContextCompat
import app.collections.ViewFinder
import app.databinding.DialogUpdateAppBinding
import app.heap.PrefsUtil
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent
import com.cyteria.ixlanor.ai.plumbing.R

class AppUpdateDialog(
    context: Context,
    private val localAppVersion: String,
    private val minAppVersion: String,
    private val analytics: AnalyticsLogger?,
    private val messageText: String?,
) : Dialog(context), View.OnClickListener {
    private lateinit var binding: DialogUpdateAppBinding

    init {
        // A color int of 0 is fully transparent, so only the inflated layout is drawn.
        window?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onClick(view: View?) {
        // Clicks on any other view are ignored. Clicking update neither dismisses nor closes the
        // dialog.
        if (view?.id == R.id.update) {
            // The click event is logged only when an analytics logger was passed in.
            analytics?.let { PrefsUtil.logEvent("onPopUpAppUpdateClicked", it) }
            val packageName = context.packageName
            try
            {
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW,
                                                             Uri.parse("market://details?id=" + packageName)), null)
            }
            catch (ignore: ActivityNotFoundException)
            {
                // Runs only when no activity can handle the market: URI. An
                // ActivityNotFoundException thrown here is not caught.
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW,
                                                             Uri.parse(context.getString(R.string.cyteriaDIY_play_store_link) + packageName)), null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.dialog_update_app, null, false)
        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.factoryLevelErrorTextView
        // Each lookup runs only if the one before it found its view. missingId is moved forward
        // before each lookup, so the exception at the end names the first absent view.
        val factoryLevelErrorTextView = ViewFinder.findChildViewById(R.id.factoryLevelErrorTextView, view) as TextView?
        if (factoryLevelErrorTextView != null) {
            missingId = R.id.message
            val message = ViewFinder.findChildViewById(R.id.message, view) as TextView?
            if (message != null) {
                missingId = R.id.title
                val title = ViewFinder.findChildViewById(R.id.title, view) as TextView?
                if (title != null) {
                    missingId = R.id.update
                    val update = ViewFinder.findChildViewById(R.id.update, view) as Button?
                    if (update != null) {
                        // This cast throws ClassCastException if the layout root is not a
                        // ConstraintLayout.
                        val root = view as ConstraintLayout
                        // binding is lateinit and is assigned only here, so reading it before
                        // onCreate throws.
                        binding = DialogUpdateAppBinding(root, factoryLevelErrorTextView, message, title, update)
                        setContentView(root)
                        // Together with the next line, this means neither the back button nor
                        // touches outside the dialog can close it. Only code calling dismiss can.
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        binding.update.setOnClickListener(this)


                        // With no messageText, factoryLevelErrorTextView keeps its text and visibility from the
                        // layout.
                        if (messageText != null) {
                            binding.factoryLevelErrorTextView.text = messageText
                            binding.factoryLevelErrorTextView.visibility = View.VISIBLE
                        }

                        analytics?.handleEvent(CyteriaEvent.Builder().setName("onPopUpAppUpdate")
                                                   .addExtra("local_app_version", localAppVersion)
                                                   .addExtra("min_app_version", minAppVersion)
                                                   .build())
                        return
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null. The message carries the full
        // resource name of that view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun show() {
        super.show()
        window?.run {
            attributes = attributes.apply {
                // Runs after super.show(), on every show call. It sets the width to 91% of the
                // screen; a 1080 px wide screen gives (1080 × 0.91).toInt() = 982 px.
                width = (context.resources.displayMetrics.widthPixels * 0.91).toInt()
            }
        }
    }
}

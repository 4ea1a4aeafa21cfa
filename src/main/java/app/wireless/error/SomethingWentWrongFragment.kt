/*
 * Shows the wireless error screen on a ConnectionErrorFragment base, driven by flags and an error
 * stored in its extras bundle. onCreateView binds the five views, and onActivityCreated wires the
 * clicks and fills the error text. It may also post a delayed factory-level message or prepare a
 * Wi-Fi dialog. setPresenter reports the error, sets button visibility, may show an event dialog
 * and shows any prepared Wi-Fi dialog, so that dialog appears only when setPresenter runs after
 * onActivityCreated. Clicks lead to presenter actions or a force-close info dialog, and
 * isTransitionRunning applies the same back flag that the close button checks.
 */
package app.wireless.error

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import app.connection.ConnectionErrorFragment
import app.connection.ConnectionView
import app.heap.PrefsUtil
import app.recording.ClickDismissListener
import app.promo.EventTrigger
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError
import com.ixlanor.ai.sdk.cyteria.wireless.FactoryLevelException
import com.cyteria.ixlanor.ai.plumbing.R
import com.cyteria.ixlanor.ai.plumbing.presentation.infoscreens.pairingerrorscreens.vpnErrorDialog.UnableToConnectWifiDialog

open class SomethingWentWrongFragment : ConnectionErrorFragment(),
    View.OnClickListener {

    /**
     * Set only for error code -27 in onActivityCreated, shown in setPresenter and cleared in
     * onDestroy.
     */
    var wifiErrorDialog: UnableToConnectWifiDialog? = null

    /**
     * Writes to closeButton, tryAgainButton and exitAppButton, so the view must already exist or
     * the lateinit reads throw.
     */
    override fun setPresenter(connectionView: ConnectionView) {
        super.setPresenter(connectionView)
        connectionError?.let {
            presenter.reportError("SomethingWentWrong", getErrorMessage(it))
        }
        extras?.let { bundle ->
            if (bundle.containsKey("EXTRA_IS_AFTER_CONNECTION_FLOW")) {
                val isAfterConnectionFlow: Boolean = bundle.getBoolean("EXTRA_IS_AFTER_CONNECTION_FLOW")
                val isSignedIn: Boolean = presenter.isUserSignedIn()
                if (isAfterConnectionFlow) {
                    // INVISIBLE hides close but keeps its space, while the try-again and exit
                    // buttons swap with GONE.
                    closeButton.visibility = View.INVISIBLE
                } else {
                    closeButton.visibility = View.VISIBLE
                }
                // Signed-in users get a retry button; everyone else gets only exit.
                if (isSignedIn) {
                    tryAgainButton.visibility = View.VISIBLE
                    exitAppButton.visibility = View.GONE
                } else {
                    tryAgainButton.visibility = View.GONE
                    exitAppButton.visibility = View.VISIBLE
                }
            }
        }
        // An event registered under the same name used for the error report has its dialog shown
        // through the child fragment manager.
        val trigger: EventTrigger? = presenter.wifiSetup.findEvent("SomethingWentWrong")
        if (trigger != null) {
            presenter.setupState.showDialog(childFragmentManager, trigger)
        }
        wifiErrorDialog?.let {
            // Both analytics events are logged each time this runs with a prepared dialog.
            PrefsUtil.logEvent(UnableToConnectWifiDialog.LOG_TAG, presenter.analyticsLogger)
            PrefsUtil.logEvent("onEPERMPopUp", presenter.analyticsLogger)
            it.show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        closeButton.setOnClickListener(this)
        tryAgainButton.setOnClickListener(this)
        forceCloseInfoButton.setOnClickListener(this)
        exitAppButton.setOnClickListener(this)
        // With no extras, or no error key, errorText keeps its layout text and visibility.
        extras?.let { bundle ->
            if (bundle.containsKey("EXTRA_ERROR_CODE")) {
                // The stored value must be a CyteriaConnectionError or null. Any other
                // Serializable makes this cast throw.
                val error: CyteriaConnectionError? = bundle.getSerializable("EXTRA_ERROR_CODE") as CyteriaConnectionError?
                if (error != null) {
                    val errorStr: String = getErrorMessage(error)
                    errorText.text = getString(R.string.pairing_error_description, errorStr)
                    // Error -23 carrying a FactoryLevelException replaces the text with a
                    // comparison of the two levels.
                    if (error.errorCode == -23) {
                        if (error.throwable != null && error.throwable is FactoryLevelException) {
                            val factoryLevelException: FactoryLevelException = error.throwable as FactoryLevelException
                            val appFactoryLevel: Int = factoryLevelException.appFactoryLevel
                            val cyteriaFactoryLevel: Int = factoryLevelException.cyteriaFactoryLevel
                            // App level 5 against device level 3 picks
                            // error_should_update_cyteria, 3 against 5 picks
                            // error_should_update_app, and equal levels are overridden to
                            // error_factory_level below.
                            var errorTextData: String = if (appFactoryLevel > cyteriaFactoryLevel) {
                                getString(R.string.error_should_update_cyteria, appFactoryLevel, cyteriaFactoryLevel)
                            } else {
                                getString(R.string.error_should_update_app, appFactoryLevel, cyteriaFactoryLevel)
                            }
                            if (appFactoryLevel == cyteriaFactoryLevel) {
                                errorTextData = getString(R.string.error_factory_level, appFactoryLevel, cyteriaFactoryLevel)
                            }
                            // The text is applied 50 ms later by FactoryLevelRunnable, and
                            // Handler() binds to the calling thread's looper.
                            Handler().postDelayed(
                                FactoryLevelRunnable(this, errorTextData),
                                50L
                            )
                        }
                    }
                    // Error -27 prepares a dialog with a transparent background that outside taps
                    // can't cancel, and setPresenter shows it later.
                    if (error.errorCode == -27) {
                        val nonNullContext: Context = requireContext()
                        val dialog: UnableToConnectWifiDialog = UnableToConnectWifiDialog(nonNullContext)
                        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
                        wifiErrorDialog = dialog
                        wifiErrorDialog?.setCanceledOnTouchOutside(false)
                    }
                    // Returning here keeps errorText visible whenever an error was present.
                    return
                }
                // Reached only when the key exists but holds null.
                errorText.visibility = View.GONE
            }
        }
    }

    override fun onClick(view: View?) {
        // A null view ends the click without any action.
        val id: Int = view?.id ?: return
        when (id) {
            // With the back flag set, close acts as the activity's back press, and otherwise it
            // opens the scanner.
            R.id.close -> {
                extras?.let { bundle ->
                    if (bundle.containsKey("EXTRA_SHOULD_ENABLE_BACK") && bundle.getBoolean("EXTRA_SHOULD_ENABLE_BACK")) {
                        activity?.onBackPressed()
                        return
                    }
                }
                presenter.openScanner()
            }
            R.id.tryAgainButton -> {
                presenter.retryConnection()
            }
            R.id.force_close_info_button -> {
                val forceCloseInfoDialog: Dialog = Dialog(requireContext())
                forceCloseInfoDialog.requestWindowFeature(1)
                val forceCloseInfoDialogWindow: Window? = forceCloseInfoDialog.window
                forceCloseInfoDialogWindow?.setBackgroundDrawable(ColorDrawable(0))
                val infoDialogView: View = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_force_close, null)
                infoDialogView.findViewById<View>(R.id.okButton)!!
                    .setOnClickListener(ClickDismissListener(forceCloseInfoDialog, 1))
                forceCloseInfoDialog.setContentView(infoDialogView)
                forceCloseInfoDialog.show()
                // The width is applied after show() at 91% of the screen, so a 1080 px screen
                // gives 982 px.
                val window: Window? = forceCloseInfoDialog.window
                if (window != null) {
                    val attributes: WindowManager.LayoutParams = window.attributes
                    attributes.width = (requireContext().resources.displayMetrics.widthPixels * 0.91).toInt()
                    window.attributes = attributes
                }
            }
            R.id.exitAppButton -> {
                presenter.finishView()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wireless_something_went_wrong, container, false).apply {
            // Each !! throws if the layout lacks the id; setPresenter and onActivityCreated depend
            // on these fields being set here.
            closeButton = findViewById<View>(R.id.close)!!
            tryAgainButton = findViewById<View>(R.id.tryAgainButton)!!
            errorText = findViewById<TextView>(R.id.errorText)!!
            forceCloseInfoButton = findViewById<View>(R.id.force_close_info_button)!!
            exitAppButton = findViewById<View>(R.id.exitAppButton)!!
        }
    }

    override fun onDestroy() {
        wifiErrorDialog = null
        super.onDestroy()
    }

    override fun isTransitionRunning(): Boolean {
        // Throws if extras is null. Outside the connection flow, the back flag gives false, and
        // otherwise the scanner opens and the result is true. After the connection flow the result
        // is true with no action.
        if (!extras!!.getBoolean("EXTRA_IS_AFTER_CONNECTION_FLOW", false)) {
            extras?.let { bundle ->
                if (bundle.containsKey("EXTRA_SHOULD_ENABLE_BACK") && bundle.getBoolean("EXTRA_SHOULD_ENABLE_BACK")) {
                    return false
                }
            }
            presenter.openScanner()
        }
        return true
    }

    /**
     * Assigned in onCreateView, so reading them earlier throws.
     */
    lateinit var closeButton: View
    lateinit var tryAgainButton: View
    lateinit var errorText: TextView
    lateinit var forceCloseInfoButton: View
    lateinit var exitAppButton: View

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
}

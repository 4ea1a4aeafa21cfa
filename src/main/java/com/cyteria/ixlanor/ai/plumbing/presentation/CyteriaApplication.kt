/*
 * Acts as the process-wide Application. It lazily builds a ServiceLocator and watches the process
 * lifecycle. When the app goes to the background, it cancels the Amazon popup timer, dismisses any
 * open Amazon popup, and schedules a delayed CyteriaWirelessWorker job under workTag. When the app
 * returns to the foreground, it cancels that job, may restart the timer, and may refresh remote
 * config. amazonState is kept in memory and mirrored into sessionPrefs through setAmazonState. A
 * succeeded AmazonTimerWorker triggers a popup on the last resumed activity, and the popups'
 * listener callbacks move the state forward. It also compares the installed version code against a
 * remote-config minimum version.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.heap.PrefsUtil
import app.main.ServiceLocator
import app.promo.RemoteConfigFetchListener
import app.util.AmazonPopupState
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs.AmazonAfterCalibrationDialog
import com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs.AmazonIncompleteSetupCalibrationDialog
import com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs.AmazonTimerWorker
import com.cyteria.ixlanor.ai.plumbing.presentation.dialogs.amazonCustomerDialogs.WelcomeAmazonCustomerDialog
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

open class CyteriaApplication : Application(), LifecycleObserver, WelcomeAmazonCustomerDialog.Listener{

    companion object {
        /**
         * Inside getMinSupportedVersion, a local string named defaultValue shadows this.
         */
        val defaultValue = 0
    }

    /**
     * Stays null until the first getAppContainer call. Both lifecycle handlers do nothing while it
     * is null.
     */
    private var appContainer: ServiceLocator? = null

    private var afterCalibrationDialog: AmazonAfterCalibrationDialog? = null
    private var incompleteSetupDialog: AmazonIncompleteSetupCalibrationDialog? = null
    /**
     * Set on every resume and never cleared in this class. Popups and info dialogs are shown on
     * it.
     */
    private var currentActivity: Activity? = null // Track current Activity

    /**
     * Fires when the whole process moves to the background, because onCreate registers this with
     * ProcessLifecycleOwner.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {

        val container = appContainer
        if (container != null) {


            if (container.sessionPrefs.getAmazonPopupState() != AmazonPopupState.nonAmazon) {

                // Stops any pending popup timer. onAppForegrounded reschedules it for states that
                // still need a popup.
                WorkManager.getInstance(this).cancelAllWorkByTag("AmazonTimerWorker")

                incompleteSetupDialog?.let {
                    it.dismiss()
                    // Both the stored state and the in-memory amazonState change here.
                    setAmazonState(AmazonPopupState.afterIncomplete) // Mark as dismissed
                    incompleteSetupDialog = null
                }

                afterCalibrationDialog?.let {
                    it.dismiss()
                    setAmazonState(AmazonPopupState.afterCalibPoped) // Mark as dismissed
                    afterCalibrationDialog = null
                }

            }

            val workRequest = OneTimeWorkRequest.Builder(CyteriaWirelessWorker::class.java)
            val connectionInfo = getAppContainer().connectivity
            val isUsbOn = connectionInfo.isConnected()
            // Delay before the wireless disconnect work runs: 3 s by default, 10 s when connected
            // over a cellular transport, 60 s while a Cyteria is connected.
            var usbConnectedDelay = 3000L

            if (isUsbOn) {
                val cm = connectionInfo.connectivityService as ConnectivityManager?
                val activeNetwork = cm?.activeNetwork
                if (cm != null && activeNetwork != null) {
                    // The !! throws NullPointerException if no capabilities are returned for the
                    // active network.
                    val network = cm.getNetworkCapabilities(activeNetwork)!!
                    if (network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        usbConnectedDelay = 10000L
                    }
                }
            }

            val workDelay = 60000L

            // Example: with a device connected, the delay is 60000 ms whatever the transport. With
            // no device but a connected cellular network, it is 10000 ms. Otherwise it is 3000 ms.
            val delay = if (getAppContainer().scanOrchestrator.isDeviceConnected()) workDelay
            else usbConnectedDelay

            // The workTag tag lets onAppForegrounded cancel this job if the app returns before the
            // delay ends.
            val work = workRequest
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .addTag(workTag)
                .build()

            // Schedule the wireless disconnect work
            WorkManager.getInstance(this).enqueue(Collections.singletonList(work))
            PrefsUtil.logEvent("onAppGoingBackground", container.analyticsLogger)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {
        val container = appContainer
        if (container != null) {

            // The timer restarts only for states that still lead to a popup. nonAmazon,
            // afterCalibPoped and afterIncomplete are skipped.
            if (amazonState != AmazonPopupState.nonAmazon &&
                amazonState != AmazonPopupState.afterCalibPoped &&
                amazonState != AmazonPopupState.afterIncomplete) {

                scheduleAmazonTimer()
            }

            // Cancels any wireless job queued by onAppBackgrounded that has not run yet.
            WorkManager.getInstance(this).cancelAllWorkByTag(workTag)

            PrefsUtil.logEvent("onAppGoingForeground", container.analyticsLogger)
            val remoteConfigService = container.wifiSetup

            // Remote config is refetched only while no device is connected.
            // RemoteConfigFetchListener handles the result.
            if (!container.scanOrchestrator.isDeviceConnected()) {
                remoteConfigService.remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(RemoteConfigFetchListener(remoteConfigService))
            }
        }
    }

    /**
     * Returns the legacy integer versionCode as text, or "0" if the package lookup fails.
     */
    fun getVersionCode(): String {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            return packageInfo.versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            "0"
        }
    }

    /**
     * Accepts the remote value only if it is exactly four digits. Example: "1250" is returned as
     * is, while "125", "12500" or a missing remote config all give "0".
     */
    fun getMinSupportedVersion(): String {
        val defaultValue = "0"
        val remoteConfig = appContainer?.wifiSetup?.remoteConfig
        val minVer = remoteConfig?.getString("Min_App_Version") ?: defaultValue

        val pattern = Pattern.compile("^\\d{4}$")
        val matcher = pattern.matcher(minVer)
        return when {
            matcher.matches() -> {
                minVer;
            }

            else -> defaultValue
        };

    }

    /**
     * Example: a current version of "1203" against a minimum of "1250" returns true. A minimum of
     * "0" returns false for any non-negative version code. toLong throws NumberFormatException on
     * non-numeric text.
     */
    fun isAppUpdateAvailable(): Boolean {
        // Call the function to fetch Min Supported Version
        val currentVer = getVersionCode()
        val minVer = getMinSupportedVersion()
        Log.d("[isThereAnAppUpdate]",
              "min Supported Version: ${minVer} current version: ${currentVer}")

        // Compare current version with the minimum version
        return currentVer.toLong() < minVer.toLong()
    }

    /**
     * appContainer is assigned before the apply block runs. The nested getAppContainer calls in
     * scheduleAmazonTimer then return this same container instead of building another one. On
     * first creation, the block turns off bath and signal recording, logs onAppOpened with device
     * details, and loads amazonState from sessionPrefs.
     */
    fun getAppContainer(): ServiceLocator {
        if (appContainer == null) {
            //instantiate necessities upon first app launch
            val container = ServiceLocator(this)
            appContainer = container
            container.apply {
                    //onLaunch
                    deviceSettings.setBathRecEnabled(false)
                    deviceSettings.signalRecEnabled = false
                    PrefsUtil.putBoolean(deviceSettings.preferences, "ENABLE_SIGNAL_REC", false)

                    analyticsLogger.handleEvent(CyteriaEvent.Builder().setName("onAppOpened")
                                          .addExtra("manufacturer", Build.MANUFACTURER)
                                          .addExtra("model", Build.MODEL)
                                          .addExtra("sdk_version", Build.VERSION.SDK_INT)
                                          .addExtra("supportedAbis", Arrays.toString(Build.SUPPORTED_ABIS))
                                          .build())
                    amazonState = sessionPrefs.getAmazonPopupState()

                    // scheduleAmazonTimer itself skips nonAmazon and afterCalibPoped. At launch,
                    // afterIncomplete is skipped as well.
                    if (amazonState != AmazonPopupState.afterIncomplete)
                    scheduleAmazonTimer()
                }
        }
        return appContainer!!
    }

    /**
     * Holds nonAmazon until the container is first built and loads the stored state.
     */
    private var amazonState: AmazonPopupState = AmazonPopupState.nonAmazon

    override fun onCreate() {
        super.onCreate()

        // Register Activity lifecycle callbacks
        this.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Track the current Activity when it is resumed
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })

        // Without this registration, onAppBackgrounded and onAppForegrounded would never be
        // called.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * # [setAmazonState] updates the [amazonState] state variable and the sessionPrefs file
     * with the new [AmazonPopupState].
     */

    fun setAmazonState(newState: AmazonPopupState) {
        // The in-memory value is set first. The getAppContainer call may build the container, and
        // that build reloads amazonState from sessionPrefs.
        amazonState = newState
        getAppContainer().sessionPrefs.setAmazonPopupState(newState)
    }

    /**
     * # [scheduleAmazonTimer] reads the popup delay in seconds from the remote config and
     * enqueues an [AmazonTimerWorker] to run after it.
     */

    fun scheduleAmazonTimer() {
        // afterIncomplete reads amazon_post_calibration_popup_timer, and every other eligible
        // state reads amazon_calibration_popup_timer. Example: a value of 30 gives an initial
        // delay of 30000 ms.
        if (amazonState != AmazonPopupState.nonAmazon && amazonState != AmazonPopupState.afterCalibPoped) {
            val notificationDelay =
                getAppContainer().wifiSetup.remoteConfig.getLong("amazon_calibration_popup_timer").let {
                    if (amazonState == AmazonPopupState.afterIncomplete) {
                        //Calibration Complete Notification Timer in Sec
                        val amazonPopupTime =
                            getAppContainer().wifiSetup.remoteConfig.getLong("amazon_post_calibration_popup_timer")
                        return@let amazonPopupTime
                    } else it
                }

            // set a deployment millisecond count to the amazon timer worker
            val work = OneTimeWorkRequest.Builder(AmazonTimerWorker::class.java)
                .addTag("AmazonTimerWorker")
                .setInitialDelay(notificationDelay * 1000L, TimeUnit.MILLISECONDS)
                .build()

            // enqueue the delayed work
            WorkManager.getInstance(this).enqueue(Collections.singletonList(work))
            // The popup shows once the timer work has succeeded
            Handler(Looper.getMainLooper()).post {
                // Posted to the main looper because LiveData.observeForever must be called on the
                // main thread.
                val liveData = WorkManager.getInstance(this).getWorkInfoByIdLiveData(work.id)
                liveData.observeForever(object : Observer<WorkInfo?> {
                    override fun onChanged(info: WorkInfo?) {
                        if (info != null && info.state == WorkInfo.State.SUCCEEDED) {
                            showAmazonPopup()
                        }
                        // The observer is removed once the work ends in any way. When
                        // onAppBackgrounded cancels the timer, the observer is removed without a
                        // popup being shown.
                        if (info != null && info.state.isFinished) {
                            liveData.removeObserver(this)
                        }
                    }
                })
            }

        }
    }

    /**
     * Shows the popup the current state calls for on the resumed activity: the incomplete-setup
     * popup while the customer is still in setup, the after-calibration popup once calibration
     * was reached.
     */
    private fun showAmazonPopup() {
        // With no resumed activity, no popup is shown and the state stays as it is.
        val activity = currentActivity ?: return
        when (amazonState) {
            // The dialog reference is kept so that onAppBackgrounded or onContinueClicked can
            // dismiss or release it. States other than onSetup and afterIncomplete show nothing.
            AmazonPopupState.onSetup -> incompleteSetupDialog = AmazonIncompleteSetupCalibrationDialog(activity).also {
                it.listener = this
                it.show()
            }

            AmazonPopupState.afterIncomplete -> afterCalibrationDialog = AmazonAfterCalibrationDialog(activity).also {
                it.listener = this
                it.show()
            }

            else -> {}
        }
    }

    /**
     * The dialog's name string selects the branch, and unknown names do nothing. Clearing each
     * reference keeps onAppBackgrounded from dismissing an already-answered popup and overwriting
     * its state.
     */
    override fun onContinueClicked(dialogName: String) {
        when (dialogName) {
            "WelcomeAmazonCustomerDialog" -> {
                PrefsUtil.logEvent("AmazonPopup_WelcomeContinueClicked", getAppContainer().analyticsLogger)
                setAmazonState(AmazonPopupState.onSetup)

            }

            "AmazonAfterCalibrationDialog" -> {
                PrefsUtil.logEvent("AmazonPopup_AfterCalibContinueClicked", getAppContainer().analyticsLogger)
                setAmazonState(AmazonPopupState.afterCalibPoped)
                afterCalibrationDialog = null

            }

            "AmazonIncompleteSetupCalibrationDialog" -> {
                PrefsUtil.logEvent("AmazonPopup_IncompleteContinueClicked", getAppContainer().analyticsLogger)
                setAmazonState(AmazonPopupState.afterIncomplete)
                incompleteSetupDialog = null

            }
        }
    }

    /**
     * Logs a click event per dialog and then opens the dialog's info screen on the current
     * activity. MainActivity and IntroActivity call showInfoDialog, SettingsActivity calls
     * showScreen, and any other activity gets nothing.
     */
    override fun onSendQuestionClicked(dialogName: String) {
        when (dialogName) {
            "WelcomeAmazonCustomerDialog" -> {
                PrefsUtil.logEvent("AmazonPopup_WelcomeSupportClicked", getAppContainer().analyticsLogger)
            }

            "AmazonAfterCalibrationDialog" -> {
                PrefsUtil.logEvent("AmazonPopup_AfterCalibSupportClicked", getAppContainer().analyticsLogger)
            }

            "AmazonIncompleteSetupCalibrationDialog" -> {
                PrefsUtil.logEvent("AmazonPopup_IncompleteSupportClicked", getAppContainer().analyticsLogger)
            }
        }

        when (currentActivity) {
            is MainActivity -> {
                val mainActivity = currentActivity as MainActivity
                mainActivity.controller.showInfoDialog(null, dialogName)

            }

            is IntroActivity -> {
                val introActivity = currentActivity as IntroActivity
                introActivity.navigator.showInfoDialog(null, dialogName)

            }

            is SettingsActivity -> {
                val settingsActivity = currentActivity as SettingsActivity
                settingsActivity.navigator.showScreen(null, dialogName)
            }

            else -> {}
        }
    }

    /**
     * The same tag is used to enqueue the wireless job in onAppBackgrounded and to cancel it in
     * onAppForegrounded.
     */
    val workTag = "stopWifiWork"



}

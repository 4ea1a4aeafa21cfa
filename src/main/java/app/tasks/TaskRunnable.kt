/*
 * A Runnable whose behaviour is picked by an integer id and fed by two untyped arguments. When
 * run, it casts those arguments to the types the chosen case expects and does one small action.
 * The cases forward player events to listeners, deliver Wi-Fi and status results, update the
 * recording batch dialog with a resolved address, route device events and connection errors to
 * screens, restart activities, observe a work request, show the purchase banner and handle scanned
 * codes. The caller must pair each id with arguments of exactly the types that case casts to, or a
 * ClassCastException is thrown when the task runs, not when it is built. Any id outside 0 to 19
 * goes to the last branch, which reads the arguments as a scan-result handler and a code string.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Address
import android.os.Build
import android.view.View

import androidx.lifecycle.MediatorLiveData

import com.google.android.gms.common.api.ResolvableApiException
import com.journeyapps.barcodescanner.BarcodeView
import com.ixlanor.ai.sdk.cyteria.ErrorApiName
import com.ixlanor.ai.sdk.cyteria.SensorType
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WiFiConnectionError
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WiFiException
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiConnectorCompat
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.WifiResult
import com.cyteria.ixlanor.ai.plumbing.R
import com.cyteria.ixlanor.ai.plumbing.logic.recording.batchdetails.RecordingBatchDialog
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RippleTargetViewBackgroundAnimation

import callback.ResultCallback

import catalog.Category

import connect.ConnectionErrorHandler

import connectivityerror.ConnectivityErrorScreen

import core.DeviceEvent
import core.StatusObserver

import deviceerror.DeviceErrorScreen

import generalerror.GeneralErrorScreen

import home.BannerTooltip
import home.HomeFragment
import home.SensorStateHandler
import home.ShowBannerTask

import jobs.JobManager
import jobs.StatusMapper

import livedata.MappingObserver

import location.AddressCallback
import location.LocationSettingsCallback

import logging.Logger

import navigation.NavigationDispatcher

import networkerror.NetworkErrorScreen

import permissions.LocationPermissionDialog

import scanner.ScanResultHandler
import scanner.ScannerAction
import scanner.ScannerFragment
import scanner.SettingsAction

import screens.ConnectionStatus
import screens.Navigator
import screens.SensorScreen

import starterror.StartErrorScreen

import status.StatusChecker

import support.SupportSession

import work.OneTimeRequest

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * taskId selects the case, and firstArg and secondArg are typed as Object, so nothing about their
 * types is checked until run() casts them.
 */
class TaskRunnable(val taskId: Int, val firstArg: Object, val secondArg: Object) : Runnable {
    override fun run() {
        when (taskId) {
            0->{
                // Cases 0 to 3 share one shape: the bridge's owner supplies both the listener list
                // and the instance passed to each callback, and only the callback and payload type
                // differ; an empty listener list makes the case do nothing.
                val bridge = firstArg as PlayerBridge
                val videoId = secondArg as String
                val owner = bridge.owner
                for (listener in owner.getListeners()) {
                    // getInstance() is called again for each listener, so every listener receives
                    // whatever the owner returns at the moment of its own call.
                    listener.onVideoId(owner.getInstance(), videoId)
                }
                return
            }
            1->{
                val bridge = firstArg as PlayerBridge
                val playbackRate = secondArg as PlaybackRate
                val owner = bridge.owner
                for (listener in owner.getListeners()) {
                    listener.onPlaybackRateChange(owner.getInstance(), playbackRate)
                }
                return
            }
            2->{
                val bridge = firstArg as PlayerBridge
                val playerState = secondArg as PlayerState
                val owner = bridge.owner
                for (listener in owner.getListeners()) {
                    listener.onStateChange(owner.getInstance(), playerState)
                }
                return
            }
            3->{
                val bridge = firstArg as PlayerBridge
                val playerError = secondArg as PlayerError
                val owner = bridge.owner
                for (listener in owner.getListeners()) {
                    listener.onError(owner.getInstance(), playerError)
                }
                return
            }
            4->{
                val callbackArg = firstArg as ResultCallback
                val resultArg = secondArg as WifiResult
                // This case only unpacks the callback and result; how the result reaches the
                // callback is decided inside WifiConnectorCompat.deliverResult.
                WifiConnectorCompat.deliverResult(callbackArg, resultArg)
                return
            }
            5->{
                // The AtomicBoolean is handed through unchanged, so notifyTimeout sees the same
                // flag object that whoever built this task still holds.
                val timeoutArg = firstArg as AtomicBoolean
                val callbackArg = secondArg as ResultCallback
                WifiConnectorCompat.notifyTimeout(timeoutArg, callbackArg)
                return
            }
            6->{
                val listenerArg = firstArg as StatusChecker.ResultListener
                val successArg = secondArg as Boolean
                // The boolean is unboxed from the Object argument, so passing null here throws
                // rather than delivering false.
                StatusChecker.ResultListener.deliverResult(listenerArg, successArg)
                return
            }
            7->{
                val callbackArg = firstArg as AddressCallback
                // Cases 7 and 8 differ only in the callback type holding the dialog; a null
                // address means lookup failed, e.g. null goes to onLocationUnavailable and a
                // non-null Address goes to onAddressResolved.
                val addressArg = secondArg as Address?
                val dialog = callbackArg.dialog
                // Loading is cleared before either outcome, so the dialog leaves its loading state
                // whether or not an address was found.
                dialog.setLoading(false)
                if (addressArg != null) {
                    RecordingBatchDialog.onAddressResolved(dialog, addressArg)
                } else {
                    RecordingBatchDialog.onLocationUnavailable(dialog)
                }
                return
            }
            8->{
                val callbackArg = firstArg as LocationSettingsCallback
                val addressArg = secondArg as Address?
                val dialog = callbackArg.dialog
                dialog.setLoading(false)
                if (addressArg != null) {
                    RecordingBatchDialog.onAddressResolved(dialog, addressArg)
                } else {
                    RecordingBatchDialog.onLocationUnavailable(dialog)
                }
                return
            }
            9->{
                val callbackArg = firstArg as LocationSettingsCallback
                // The exception carries a resolution the user can accept; if sending its intent
                // fails, the dialog falls back to the same unavailable path used for a null
                // address.
                val exceptionArg = secondArg as ResolvableApiException
                val dialog = callbackArg.dialog
                dialog.setLoading(false)
                try {
                    // Ask the user to enable location settings; 88 is the request code
                    exceptionArg.startResolutionForResult(dialog.activity, 88)
                } catch (e: IntentSender.SendIntentException) {
                    RecordingBatchDialog.onLocationUnavailable(dialog)
                }
                return
            }
            10->{
                val activityArg = firstArg as MainActivity
                val eventArg = secondArg as DeviceEvent
                // The dispatcher is force-cast to NavigationDispatcher, so a different dispatcher
                // type throws here instead of skipping the event.
                val screen = (activityArg.navigation.dispatcher as NavigationDispatcher).getCurrentScreen()
                // isAssignableFrom accepts SensorScreen and any subclass; with no current screen,
                // or a screen of another type, the event is silently dropped.
                if (screen != null && SensorScreen::class.java.isAssignableFrom(screen.javaClass)) {
                    (screen as SensorScreen).eventListener.onDeviceEvent(eventArg)
                }
                return
            }
            11->{
                // teardown and logging act on the activity held by the outer listener, while
                // relaunch receives the activity passed as secondArg; these need not be the same
                // instance.
                val restartListener = firstArg as MainActivity.UsbDialogListener.RestartListener
                val activityArg = secondArg as MainActivity
                val usbDialogListener = restartListener.outer
                val activity = usbDialogListener.activity
                activity.teardown()
                val mainActivity = usbDialogListener.activity
                // The session state is logged after teardown, so the logged value reflects the
                // state left by teardown rather than the state before it.
                Logger.log("clearCalled", mainActivity.session.state)
                mainActivity.navigation.relaunch(activityArg)
                return
            }
            12->{
                val closedArg = firstArg as SettingsActivity.UsbDialogListener.RestartListener
                val context: Context = secondArg as SettingsActivity
                // The restart is aimed at MainActivity and started from the settings screen's
                // context.
                val intent = Intent(context, MainActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                intent.addFlags(268468224)
                context.startActivity(intent)
                // The process is terminated right after the start request, so no code in the
                // current process runs past this call.
                Runtime.getRuntime().exit(0)
                return
            }
            13->{
                // Observe the status of the given work request
                val receiverArg = firstArg as CyteriaApplication
                val requestArg = secondArg as OneTimeRequest
                // The job manager is obtained from the application context, and the request id is
                // converted to a string and looked up as a one-element list.
                val jobManager = JobManager.getInstance(receiverArg.applicationContext)
                val id = requestArg.id
                val statuses = jobManager.database.jobSpecDao().getStatusesLiveData(Collections.singletonList(id.toString()))
                val mapper = StatusMapper()
                // A fresh lock object is created on every run, so it is shared only with this one
                // MappingObserver and not with any other mapping.
                val lock = Any()
                val mediator = MediatorLiveData<Any?>()
                mediator.addSource(statuses, MappingObserver(jobManager.taskExecutor, lock, mapper, mediator))
                // observeForever attaches with no lifecycle owner, so the StatusObserver stays
                // registered until something removes it.
                mediator.observeForever(StatusObserver(receiverArg, 0))
                return
            }
            14->{
                val sessionArg = firstArg as SupportSession
                val emailArg = secondArg as String
                // The client is reset and then given the email; the same email is also stored
                // under the "User Email" key of the user data map, and the !! throws if
                // getUserData returns null.
                sessionArg.client.reset()
                sessionArg.client.setEmail(emailArg)
                val userData = sessionArg.user.getUserData()
                userData!!.put("User Email", emailArg)
                return
            }
            15->{
                val fragment = firstArg as HomeFragment
                val tagArg = secondArg as String
                // A fragment with no context gets no change at all; otherwise the purchase button
                // is hidden first in every case.
                if (fragment.context != null) {
                    fragment.purchaseButton.toggle(0L, false)
                    // "Expand" re-shows the button after a 3000 delay, "Banner" shows the tooltip,
                    // and any other tag leaves the button hidden.
                    if (tagArg != "Banner") {
                        if (tagArg == "Expand") {
                            fragment.purchaseButton.toggle(3000L, true)
                        }
                    } else {
                        // The anchor is the PIPES category view; the first visible list item is
                        // used as the anchor only when that view is missing and no tooltip exists
                        // yet.
                        var view: View? = fragment.findCategoryView(Category.PIPES)
                        val tooltip = fragment.purchaseTooltip
                        if (tooltip != null) {
                            // An existing tooltip is hidden and then reused, and a new
                            // BannerTooltip is built only when none exists.
                            tooltip.toggle(0L, false)
                        }
                        if (fragment.purchaseTooltip == null) {
                            if (view == null) {
                                val layoutManager = fragment.layoutManager
                                view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())
                            }
                            fragment.purchaseTooltip = BannerTooltip(fragment.activity, fragment.tooltipParent)
                        }
                        val bannerTooltip = fragment.purchaseTooltip!!
                        val button = fragment.purchaseButton
                        bannerTooltip.scale = 3.0f
                        // Showing is posted to the tooltip's container, so it runs on a later pass
                        // of that view's message queue rather than inside this call.
                        bannerTooltip.container.post(ShowBannerTask(bannerTooltip, view, R.string.purchase_banner, false, button))
                        val shownTooltip = fragment.purchaseTooltip!!
                        val config = fragment.config
                        // bannerDuration is read from preferences once and cached in config, and
                        // later runs reuse the cached value; the default when unset is 5.
                        if (config.bannerDuration == null) {
                            config.bannerDuration = config.preferences.getLong("PURCHASE_BANNER_DURATION_MS", 5L)
                        }
                        // The duration is multiplied by 1000 before it is passed to toggle, so the
                        // default 5 becomes 5000.
                        shownTooltip.toggle(config.bannerDuration!! * 1000L, true)
                    }
                }
                return
            }
            16->{
                val handlerArg = firstArg as SensorStateHandler
                val sensorArg = secondArg as SensorType
                val connectionManager = handlerArg.connectionManager
                // For wireless sensors an existing Wi-Fi monitor is stopped before the
                // wireless-disconnected status is reported; every other sensor type goes to
                // handleDisconnect instead.
                if (sensorArg == SensorType.WIRELESS) {
                    val wifiMonitor = handlerArg.wifiMonitor
                    if (wifiMonitor != null) {
                        wifiMonitor.stop()
                    }
                    connectionManager.notifyStatus(ConnectionStatus.CYTERIA_WIRELESS_DISCONNECTED, handlerArg, null)
                } else {
                    connectionManager.handleDisconnect(handlerArg)
                }
                return
            }
            17->{
                val backgroundArg = firstArg as RippleTargetViewBackgroundAnimation
                val targetViewArg = secondArg as View
                // All of the work is done by the static animateFromView, which receives both the
                // background and the view to animate from.
                RippleTargetViewBackgroundAnimation.animateFromView(backgroundArg, targetViewArg)
                return
            }
            18->{
                val handlerArg = firstArg as ConnectionErrorHandler
                val errorArg = secondArg as CyteriaConnectionError
                // Loading is hidden before routing, so the error screen never appears on top of a
                // loading state.
                handlerArg.screen.hideLoading()
                val errorCode = errorArg.getErrorCode()
                val tag = handlerArg.tag
                // This default is kept only on the -14 Wi-Fi path when the error is WifiDisabled;
                // every other path names its screen explicitly.
                var dialogClass: Class<*> = ConnectivityErrorScreen::class.java
                val navigator = handlerArg.navigator
                // Routing by code: -26 leads to ConnectivityErrorScreen and -21 to
                // DeviceErrorScreen. -16 leads to StartErrorScreen for the SET_PROFILE_NATIVE or
                // START_NATIVE APIs and otherwise to GeneralErrorScreen. -14 leads to the
                // throwable checks below, and any other code leads to GeneralErrorScreen.
                if (errorCode != -26) {
                    if (errorCode != -21) {
                        if (errorCode != -16) {
                            if (errorCode == -14) {
                                if (errorArg.getThrowable() != null) {
                                    // The throwable is fetched a second time after the null check,
                                    // so the check relies on getThrowable returning the same value
                                    // on both calls.
                                    val throwable = errorArg.getThrowable()
                                    if (throwable is WiFiException) {
                                        val wifiError = throwable.getError()
                                        // A failure to connect to the network, or an unavailable
                                        // network, leads to NetworkErrorScreen. WifiDisabled keeps
                                        // the connectivity screen, and any other Wi-Fi error or
                                        // non-Wi-Fi throwable leads to GeneralErrorScreen.
                                        if (wifiError == WiFiConnectionError.FailedToConnectToNetwork
                                                || wifiError == WiFiConnectionError.NetworkUnavailable) {
                                            dialogClass = NetworkErrorScreen::class.java
                                        } else if (wifiError != WiFiConnectionError.WifiDisabled) {
                                            dialogClass = GeneralErrorScreen::class.java
                                        }
                                    } else {
                                        dialogClass = GeneralErrorScreen::class.java
                                    }
                                    (navigator as Navigator).showError(errorArg, tag, dialogClass)
                                    return
                                }
                                (navigator as Navigator).showError(errorArg, tag, GeneralErrorScreen::class.java)
                                return
                            }
                        } else if (errorArg.getApiName() == ErrorApiName.SET_PROFILE_NATIVE
                                || errorArg.getApiName() == ErrorApiName.START_NATIVE) {
                            (navigator as Navigator).showError(errorArg, tag, StartErrorScreen::class.java)
                            return
                        }
                        (navigator as Navigator).showError(errorArg, tag, GeneralErrorScreen::class.java)
                    } else {
                        (navigator as Navigator).showError(errorArg, tag, DeviceErrorScreen::class.java)
                    }
                } else {
                    (navigator as Navigator).showError(errorArg, tag, ConnectivityErrorScreen::class.java)
                }
                return
            }
            19->{
                val fragment = firstArg as ScannerFragment
                val codeArg = secondArg as String
                // Scanning is paused and the barcode view's decode mode is set to NONE before any
                // permission checks, so no further codes are decoded while this one is pending.
                fragment.pauseScanning()
                if (fragment.scannerView.getBarcodeView() != null) {
                    val barcodeView = fragment.scannerView.getBarcodeView()
                    barcodeView.decodeMode = BarcodeView.DecodeMode.NONE
                    barcodeView.G = null
                    barcodeView.l()
                }
                // When a permission is still needed, the code is stored in pendingCode instead of
                // being handled now, and only the permission request is started.
                if (fragment.presenter.isLocationPermissionRequired(fragment.activity)) {
                    fragment.pendingCode = codeArg
                    val permissionDialog = LocationPermissionDialog()
                    // A previous request combined with no rationale to show leads to the settings
                    // prompt; in every other case the rationale dialog is shown.
                    if (fragment.presenter.wasLocationPermissionRequested()
                            && !fragment.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                        permissionDialog.showSettingsPrompt(fragment.activity, SettingsAction(fragment), ScannerAction(fragment, 1))
                    } else {
                        LocationPermissionDialog.showRationale(fragment.activity, ScannerAction(fragment, 2))
                    }
                } else if (Build.VERSION.SDK_INT >= 33 && !fragment.presenter.hasNotificationPermission(fragment.activity) && !fragment.presenter.wasNotificationPermissionRequested()) {
                    fragment.pendingCode = codeArg
                    fragment.requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 225)
                } else {
                    // The code reaches the presenter directly only when neither permission branch
                    // applies.
                    fragment.presenter.handleScannedCode(codeArg)
                }
                return
            }
            else->{
                // Every taskId not matched above, including negative ones, ends up here.
                val handlerArg = firstArg as ScanResultHandler
                val codeArg = secondArg as String
                (handlerArg.navigator as Navigator).handleCode(codeArg)
                return
            }
        }
    }
}

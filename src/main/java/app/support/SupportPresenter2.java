/*
 * Drives the support request screen: the constructor reads the calling screen from saved state to
 * pick free-text mode, and builds two LiveData streams, one mapping user state and one
 * switch-mapping warranty state through SupportDataCollector. The view observes them through
 * getStatusLiveData and getDataLiveData. On next, the typed issue is added to supportData and the
 * navigator opens the support dialog with supportData, listDataToShow, the issue text and the
 * calling screen; back and debug clicks go straight to the navigator.
 */
package app.support;

import android.hardware.usb.UsbManager;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.billing.WarrantyViewModel;
import app.carrier.CarrierInfo;
import app.device.CyteriaManager;
import app.monitor.BatteryMonitor;
import app.settings.prefs.AppSettings;

import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

public final class SupportPresenter2 extends BasePresenter<SupportPresenter.SupportView> implements SupportPresenter {

    /**
     * Each dependency is stored as passed; go by the field types, as in analyticsTracker holding
     * the BatteryMonitor and clock holding the CarrierInfo.
     */
    public final UserService userService;
    public final AnalyticsLogger dataSource;
    public final BatteryMonitor analyticsTracker;

    public final AppSettings feedbackSender;
    public final WarrantyViewModel errorReporter;
    public final CarrierInfo clock;

    /**
     * Lazy: the collector runs on user-state changes only while this LiveData has an active
     * observer.
     */
    public final LiveData userLiveData;
    /**
     * Each warranty-state change makes the collector supply a new source LiveData, and only the
     * latest source is followed.
     */
    public final LiveData supportLiveData;

    public final Bundle savedState;

    public final app.listeners.SupportView navigator;

    public final CyteriaManager settingsStore;
    public final UsbManager usbManager;

    public final SimpleDateFormat dateFormat;
    /**
     * Labels for the device detail rows, 37 entries in display order.
     */
    public static final String[] INFO_LABELS = new String[]{
            "App Version",
            "Phone Brand",
            "Phone Model",
            "App Sub Version",
            "Version Code",
            "SDK Version",
            "Lib Version",
            "Serial Number",
            "Device Name",
            "VID PID",
            "OS Version",
            "Exception Message",
            "Extended Error",
            "Extended Error String",
            "Phone Battery Level",
            "Last Connection Time",
            "Last VID PID",
            "Last Serial",
            "App Opening Time",
            "FireBaseId",
            "FW Version",
            "FW Factory",
            "ESP Factory Level",
            "App Factory Level",
            "Cyteria Battery Status",
            "Cyteria Battery Level",
            "Battery state",
            "Cyteria Battery Reading Time",
            "FCC ID",
            "IC",
            "ID Voltage",
            "Charger IC",
            "Battery serial",
            "GetID",
            "UI Selected Device",
            "Carrier",
            "Board revision"
    };

    /**
     * True only for three named calling screens; reported as free-text mode.
     */
    public boolean isAmazonFlow = false;
    /**
     * Stays empty unless isAmazonFlow is set, so other callers pass an empty string in onNext.
     */
    public String callingScreen = "";

    /**
     * Not set in this class; onNext passes it on as it stands, null included.
     */
    public LinkedHashMap<String, String> listDataToShow;
    public SupportData supportData = new SupportData();

    public SupportPresenter2(SupportDialogFragment dialog,
                                     app.listeners.SupportView navigator,
                                     CyteriaManager settingsStore,
                                     UsbManager usbManager,
                                     UserService userService,
                                     BatteryMonitor batteryMonitor,
                                     AnalyticsLogger dataSource,
                                     Bundle savedState,
                                     AppSettings feedbackSender,
                                     WarrantyViewModel errorReporter,
                                     CarrierInfo clock) {
        super(dialog);
        this.dataSource = dataSource;
        this.settingsStore = settingsStore;
        this.usbManager = usbManager;
        this.userService = userService;
        this.savedState = savedState;
        this.analyticsTracker = batteryMonitor;
        this.navigator = navigator;
        this.feedbackSender = feedbackSender;
        this.errorReporter = errorReporter;
        this.clock = clock;
        // Uses the default locale; the pattern gives month/day/year and 12-hour time with an AM/PM
        // marker.
        this.dateFormat = new java.text.SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        // A null bundle or missing key keeps the defaults: not free-text, empty calling screen.
        // For example 'AmazonAfterCalibrationDialog' sets both fields, while any other name sets
        // neither.
        if (savedState != null) {
            String callingScreen = savedState.getString("CALLING_SCREEN");
            if (callingScreen != null) {
                isAmazonFlow =
                        callingScreen.equals("WelcomeAmazonCustomerDialog")
                                || callingScreen.equals("AmazonIncompleteSetupCalibrationDialog")
                                || callingScreen.equals("AmazonAfterCalibrationDialog");
                if (isAmazonFlow) {
                    this.callingScreen = callingScreen;
                }
            }
        }
        userLiveData = Transformations.map(userService.publicState, new SupportDataCollector(this, 0));
        supportLiveData = Transformations.switchMap(errorReporter.warrantyState, new SupportDataCollector(this, 1));
    }

    @Override
    public boolean isDebugEnabled() {
        return userService.refreshRecorderFlag();
    }

    @Override
    public boolean isFreeTextMode() {
        return isAmazonFlow;
    }

    @Override
    public void onDebugClicked() {
        navigator.openSettings();
    }

    @Override
    public LiveData getStatusLiveData() {
        return userLiveData;
    }

    @Override
    public void onBack() {
        navigator.dismissAllDialogs();
    }

    @Override
    public void onNext() {
        // Read from the view at click time, so the text reflects the current input.
        String issueText = view.getIssueText();
        supportData.addUserProblem(issueText);
        final Bundle args = new Bundle();
        args.putSerializable("extra_support_data", supportData);
        args.putSerializable("extra_list_data_to_show", listDataToShow);
        navigator.showSupportDialog(supportData, listDataToShow, issueText, callingScreen);
    }

    @Override
    public LiveData getDataLiveData() {
        return supportLiveData;
    }
}

/*
 * Collects diagnostics for a support request and hands them on to a summary screen. The data
 * covers app and library versions, the connected USB device, OS and phone details, analytics
 * values, error details from the launch bundle and registration info. onStart builds _supportData
 * and _listDataToShow and pushes the filtered list to the view. openSummaryScreen later sends both
 * to the navigator, so onStart must run first; otherwise the summary gets the empty SupportData
 * from the constructor and a null list. onNext goes to the summary directly for a registered user,
 * and otherwise through registration, whose callbacks both continue to the summary.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import app.monitor.BatteryMonitor;
import com.cyteria.ixlanor.ai.plumbing.presentation.IRegistrationNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.ISupportNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.MVPView;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.user.SignedInUser;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SupportPresenterImpl extends BaseMVPPresenter<SupportPresenter.SupportView> implements SupportPresenter, IRegistrationNavigator.RegistrationFinishedCallback {

    /**
     * Vendor and product ids compared in fillCyteriaMapData to decide whether a serial suffix or
     * the DEVICE_WESTBRIDGE label is appended to the VID PID row.
     */
    private static final int DEVICE_1_PID_1 = 0x1000;
    private static final int DEVICE_1_VID_1 = 0x2C9C;
    private static final int DEVICE_1_VID_2 = 0x2C2C;

    private static final int DEVICE_2_PID_1 = 0xF3;
    private static final int DEVICE_2_PID_2 = 0xF0;

    private static final int DEVICE_2_VID_1 = 0x4B4;

    /**
     * getDataForView walks this array, so the order here is the order of rows on screen. Collected
     * keys missing from it, such as "OS Version Int", "Advertising Id", "Screen Name" and
     * "Registration Key", go into SupportData but are never displayed.
     */
    private static final String[] KEYS_FOR_UI = new String[]{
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
            "Battery Level",
            "Last Connection Time",
            "Last VID PID",
            "Last Serial",
            "App Opening Time",
            "FireBaseId"
    };

    private static final int LAST_EMAIL_DIFF_MIN = 20;//minutes
    private static final String DEVICE_WESTBRIDGE = "Westbridge";

    private Analytics _analytics;
    private final ICyteriaWrapper _cyteriaWrapper;
    private final UsbManager _usbManager;
    private final AppSettings _appSettings;
    private final UserService _userService;
    /**
     * Replaced with the populated snapshot in onStart; until then it holds no collected data.
     */
    private SupportData _supportData;
    /**
     * Null until onStart runs; passed unchanged to the summary screen.
     */
    private LinkedHashMap<String, String> _listDataToShow;
    /**
     * Launch arguments carrying the calling screen and optional error details; may be null, in
     * which case those rows are simply absent.
     */
    private final Bundle _bundle;
    private final BatteryMonitor _batteryMonitor;
    private ISupportNavigator _supportNavigator;
    private IRegistrationNavigator _registrationNavigator;
    private final SimpleDateFormat _dateFormat;
    private DebugSettings _debugSettings;

    public SupportPresenterImpl(MVPView mvpView, ISupportNavigator supportNavigator, IRegistrationNavigator registrationNavigator, ICyteriaWrapper cyteriaWrapper,
                                UsbManager usbManager, AppSettings appSettings, UserService userService, BatteryMonitor iBatteryMonitor,
                                Analytics analytics, Bundle bundle, DebugSettings debugSettings) {
        super((SupportView) mvpView);
        _analytics = analytics;
        _cyteriaWrapper = cyteriaWrapper;
        _usbManager = usbManager;
        _appSettings = appSettings;
        _userService = userService;
        _supportData = new SupportData();
        _bundle = bundle;
        _batteryMonitor = iBatteryMonitor;
        _supportNavigator = supportNavigator;
        _registrationNavigator = registrationNavigator;
        _debugSettings = debugSettings;

        // Formats the analytics timestamps with a 12-hour clock and an AM/PM marker.
        _dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
    }

    @Override
    public void onStart() {
        // fillVersionsMapData runs first, so version rows come before device rows. Both helpers
        // return the map they were given, so cyteriaOSMapData and versionMapData are the same
        // object. registrationMapData stays empty when there is no registration.
        LinkedHashMap<String, String> versionMapData = new LinkedHashMap<>();
        LinkedHashMap<String, String> registrationMapData = new LinkedHashMap<>();
        LinkedHashMap<String, String> cyteriaOSMapData = fillCyteriaMapData(fillVersionsMapData(versionMapData));
        cyteriaOSMapData.put("OS Version", Build.VERSION.RELEASE + "");
        cyteriaOSMapData.put("OS Version Int", Build.VERSION.SDK_INT + "");
        cyteriaOSMapData.put("Phone Brand", Build.MANUFACTURER);
        cyteriaOSMapData.put("Phone Model", Build.MODEL);
        cyteriaOSMapData.put("FireBaseId", _analytics.getDeviceId());
        cyteriaOSMapData.put("Advertising Id", _analytics.getAdvertisingId());

        RegistrationObject registrationObject = _appSettings.getRegistrationData();
        if (registrationObject != null) {
            registrationMapData.put("User Name", registrationObject.getFullName());
            registrationMapData.put("User Email", registrationObject.getEmail());
            registrationMapData.put("Place of Purchase", registrationObject.getPlaceOfPurchase());
        }

        // The registration key read here is stored under "Registration Key" further down.
        String serialNumber = _appSettings.getRegistrationKey();
        String callingScreen = null;

        if (_bundle != null) {
            callingScreen = _bundle.getString("CALLING_SCREEN");
            // Each error row is added only when its key is present in the bundle; a present key
            // with a null value stores null, which getDataForView then drops from the display.
            if (_bundle.containsKey("THROWABLE_MESSAGE")) {
                cyteriaOSMapData.put("Exception Message", _bundle.getString("THROWABLE_MESSAGE", null));
            }

            if (_bundle.containsKey("ERROR_CODE")) {
                cyteriaOSMapData.put("Extended Error", _bundle.getString("ERROR_CODE"));
            }

            if (_bundle.containsKey("EXTENDED_ERROR_STRING")) {
                cyteriaOSMapData.put("Extended Error String", _bundle.getString("EXTENDED_ERROR_STRING"));
            }
        }
        if (_batteryMonitor != null) {
            // Shows the bare level number, or "Unavailable" while the monitor has no status yet;
            // with no monitor at all, the row is left out.
            String batteryFormatted = _batteryMonitor.status != null ?
                    String.valueOf(_batteryMonitor.status.level) : "Unavailable";
            cyteriaOSMapData.put("Battery Level", batteryFormatted);
        }

        if (_analytics != null) {
            // A time of zero or less means no connection was recorded, so null is stored and the
            // row disappears from the displayed list.
            cyteriaOSMapData.put("Last Connection Time", _analytics.getLastConnectionTime() > 0 ? _dateFormat.format(_analytics.getLastConnectionTime()) : null);
            cyteriaOSMapData.put("Last Serial", _analytics.getLastSerial());
            cyteriaOSMapData.put("Last VID PID", _analytics.getLastVidPid());
            cyteriaOSMapData.put("App Opening Time", _dateFormat.format(_analytics.getAppOpeningTime()));
        }

        cyteriaOSMapData.put("Screen Name", callingScreen);
        cyteriaOSMapData.put("Registration Key", serialNumber);

        _supportData = new SupportData(cyteriaOSMapData, registrationMapData, System.currentTimeMillis());

        // Only the KEYS_FOR_UI subset reaches the view, while the complete maps stay inside
        // _supportData for the summary.
        _listDataToShow = getDataForView(_supportData.getDeviceData());
        getMvpView().updateDeviceData(_listDataToShow);

        // Logged on every onStart, tagged with the calling screen, which may be null when there
        // was no bundle.
        _analytics.logEvent(new CyteriaEvent.Builder()
                .setName("onOpenSupportScreen")
                .addExtra("screen_name", callingScreen)
                .build());
    }

    /**
     * Copies entries in KEYS_FOR_UI order, skipping missing keys and null values. For example,
     * data holding "Phone Model" then "App Version" comes out with "App Version" first.
     */
    private LinkedHashMap<String, String> getDataForView(LinkedHashMap<String, String> data) {
        LinkedHashMap<String, String> filteredData = new LinkedHashMap<>();
        for (String key : KEYS_FOR_UI) {
            if (data.get(key) != null) {
                filteredData.put(key, data.get(key));
            }
        }
        return filteredData;
    }

    /**
     * Splits the view's version string at its first underscore. For "2.5.1_beta_3", the version is
     * "2.5.1" and substring(6) gives the sub version "beta_3". The string must contain an
     * underscore; without one, the substring start passes the end of the string and throws
     * StringIndexOutOfBoundsException.
     */
    private LinkedHashMap<String, String> fillVersionsMapData(LinkedHashMap<String, String> versionsMapData) {
        String appVersionWithSub = getMvpView().getAppVersion();
        String appVersion = appVersionWithSub.split("_")[0];
        String appSubVersion = appVersionWithSub.substring(appVersion.length() + 1);
        String appVersionCode = getMvpView().getAppVersionCode();
        String libVersionString = _cyteriaWrapper.getCyteriaLibVersionStr();
        // A null or empty value becomes "Not available"; a whitespace-only value passes this check
        // and trims to an empty string.
        libVersionString = libVersionString == null || libVersionString.isEmpty() ? "Not available" : libVersionString.trim();

        versionsMapData.put("App Version", appVersion);
        versionsMapData.put("App Sub Version", appSubVersion);
        versionsMapData.put("Version Code", appVersionCode);
        versionsMapData.put("SDK Version", _cyteriaWrapper.getCyteriaAndroidSdkVersionStr());
        versionsMapData.put("Lib Version", libVersionString);

        return versionsMapData;
    }

    /**
     * Writes the "Serial Number", "Device Name" and "VID PID" rows into the given map and returns
     * the same map.
     */
    private LinkedHashMap<String, String> fillCyteriaMapData(LinkedHashMap<String, String> cyteriaMapData) {
        if (_cyteriaWrapper.isConnected()) {
            String serialString = _cyteriaWrapper.getDeviceId();
            // When connected but the device id is null, the method returns here, so neither
            // "Device Name" nor "VID PID" is written.
            if(serialString == null) {
                cyteriaMapData.put("Serial Number", "Not available");
                return cyteriaMapData;
            } else
                cyteriaMapData.put("Serial Number", serialString);

            cyteriaMapData.put("Device Name", _cyteriaWrapper.getUsbDeviceDescriptor() != null ? _cyteriaWrapper.getUsbDeviceDescriptor().getProductName() : "-");
        } else {
            cyteriaMapData.put("Serial Number", "The device is disconnected");
            cyteriaMapData.put("Device Name", "The device is disconnected");
        }

        // The wrapper's descriptor is preferred; the UsbManager device list is the fallback only
        // when the wrapper has none.
        DeviceDescriptor descriptor = _cyteriaWrapper.getUsbDeviceDescriptor();
        String vidPidString = "";
        if (descriptor != null) {
            // "%04X" pads to four uppercase hex digits, so vendor 0x4B4 and product 0xF3 give
            // "04B4/00F3".
            vidPidString = String.format("%04X/%04X", descriptor.getVendorId(), descriptor.getProductId());
        } else {
            HashMap<String, UsbDevice> deviceList = _usbManager.getDeviceList();
            // An empty list leaves vidPidString empty, which is reported as "No USB devices
            // connected" at the end.
            if (deviceList == null || deviceList.isEmpty()) {
                // No device is currently connected
            } else if (deviceList.size() > 1) {
                // With several devices, descriptor stays null, so no serial suffix is added below.
                vidPidString = "More than one device detected";
            } else {
                UsbDevice device = deviceList.values().iterator().next();
                descriptor = new DeviceDescriptor(device);
                vidPidString = String.format("%04X/%04X", descriptor.getVendorId(), descriptor.getProductId());
            }
        }

        // Only descriptors matching the known id pairs receive a suffix. For the first family, the
        // suffix is the serial up to its first underscore: "2C9C/1000" with serial "AB12_X"
        // becomes "2C9C/1000,AB12". For the second family, the suffix is DEVICE_WESTBRIDGE. A null
        // serial, or any other ids, leaves the string unchanged.
        if (descriptor != null) {
            String deviceSerial = "";
            if (((descriptor.getVendorId() == DEVICE_1_VID_1) || (descriptor.getVendorId() == DEVICE_1_VID_2)) && (descriptor.getProductId() == DEVICE_1_PID_1)) {
                deviceSerial = descriptor.getSerialNumber() != null ? descriptor.getSerialNumber().split("_")[0] : "";
            } else if ((descriptor.getVendorId() == DEVICE_2_VID_1) && ((descriptor.getProductId() == DEVICE_2_PID_1) || (descriptor.getProductId() == DEVICE_2_PID_2))) {
                deviceSerial = DEVICE_WESTBRIDGE;
            }
            // The comma is added only with a non-empty suffix, so unmatched devices keep the plain
            // "VVVV/PPPP" form.
            vidPidString += (!deviceSerial.equals("") ? "," + deviceSerial : deviceSerial);
        }

        cyteriaMapData.put("VID PID", vidPidString.isEmpty() ? "No USB devices connected" : vidPidString);

        return cyteriaMapData;
    }

    /**
     * Without a signed-in user, asks the view for the pre-sign-in dialog; otherwise passes the
     * user's recorder flag to the view.
     */
    @Override
    public void enableUserDebugSettings() {
        SignedInUser user = _userService.getSignedInUser();
        if (user != null) {
            if (user.isRecorder()) {
                getMvpView().showRecorderMessage(true);
            } else {
                getMvpView().showRecorderMessage(false);
            }
        } else {
            getMvpView().showPreGoogleSigninDialog();
        }
    }

    @Override
    public void signInWithGoogle(final Intent intent) {
        getMvpView().showProgressDialog();
        _userService.signInToFirebaseWithIntent(intent, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                getMvpView().dismissProgressDialog();
                if (task.isSuccessful()) {
                    enableUserDebugSettings();
                } else {
                    getMvpView().showSignInFailedMessage();
                }
            }
        });
    }

    /**
     * Registered users go straight to the summary. Others are sent to registration with this
     * presenter as the callback, and onRegister or onSkipRegistration resumes the flow.
     */
    @Override
    public void onNext() {
        if (_appSettings.isUserRegistered()) {
            openSummaryScreen();
        } else {
            _registrationNavigator.openRegistrationScreen(this, false);
        }
    }

    @Override
    public void setRecorderName(String recorderName) {
        _debugSettings.setRecorderName(recorderName);
    }

    /**
     * Adds the view's current description to _supportData before navigating, so the summary
     * receives the snapshot together with the user's problem text.
     */
    private void openSummaryScreen() {
        String problemDescription = getMvpView().getDescription();
        _supportData.addUserProblem(problemDescription);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_support_data", _supportData);
        bundle.putSerializable("extra_list_data_to_show", _listDataToShow);
        _supportNavigator.openSummaryScreen(_supportData, _listDataToShow, problemDescription);
    }

    /**
     * Registering and skipping both end at the same summary screen; registration data already
     * gathered in onStart is not refreshed.
     */
    @Override
    public void onRegister() {
        openSummaryScreen();
    }

    @Override
    public void onSkipRegistration() {
        openSummaryScreen();
    }

    @Override
    public void onBack() {
        _supportNavigator.onBack();
    }
}

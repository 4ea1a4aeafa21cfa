/*
 * Builds the support-screen data for SupportPresenter2 as an androidx Function whose branch is
 * fixed by kind. With kind 0 it takes a user state and gathers app, SDK, device, USB, phone,
 * analytics, account and error-bundle details into an ordered map. It stores that map as the
 * presenter's SupportData, filters it by INFO_LABELS into the list the view shows, and logs a
 * screen-open event. Any other kind takes a warranty Resource, derives a purchase status and date,
 * adds both to that same SupportData and returns the status through a LiveData. The second branch
 * therefore depends on the first having already set supportData on the presenter.
 */
package app.support;

import android.hardware.usb.UsbDevice;
import android.os.BaseBundle;
import android.os.Build;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.ixlanor.ai.sdk.cyteria.wireless.FwVersion;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.BatteryInfoProvider;
import com.ixlanor.ai.sdk.cyteria.wireless.battery.CyteriaBatteryInfo;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationObject;
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import account.AuthSession;
import app.analytics.AnalyticsLogger;
import app.billing.Resource;
import app.billing.WarrantyEntry;
import app.device.CyteriaManager2;
import app.heap.PrefsUtil;
import app.monitor.BatteryMonitor;
import app.settings.prefs.PreferencesStore;

public final class SupportDataCollector implements androidx.arch.core.util.Function {
    public final SupportPresenter2 owner;
    /**
     * Selects the branch in apply: 0 for collecting from a user state, any other value for
     * handling a warranty resource.
     */
    public final int kind;

    public SupportDataCollector(SupportPresenter2 owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object o) {
        SupportPresenter2 supportPresenter2 = owner;
        int method = kind;
        // Default text for the purchase date. The warranty branch keeps it when no entry is found,
        // and the user branch reaches it through result as the phone battery fallback.
        String purchase = "Unavailable";
        Object result = purchase;

        switch (method) {
            case 0: {
                UserService.UserState user = (UserService.UserState) o;
                // map gathers app and device rows. linkedHashMap gathers only registration rows
                // and becomes the second map of SupportData. Both keep insertion order.
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                SupportPresenter.SupportView supportView = supportPresenter2.view;
                String appVersionName = supportView.getAppVersionName();
                // Cuts the version name at its first underscore: "2.1_beta_3" gives version "2.1"
                // and sub version "beta_3". The substring start expects an underscore to follow
                // the first segment.
                String versionName = appVersionName.split("_")[0];
                String appSubVersion = appVersionName.substring(versionName.length() + 1);
                String appVersion = supportView.getAppVersionCode();
                Object temp = supportPresenter2.settingsStore;
                CyteriaManager2 cyteriaManager = (CyteriaManager2) temp;
                String libVersion = "Not available";
                String libVersionStr = Cyteria.getCyteriaLibVersionStr();
                // A whitespace-only string passes this check and ends up empty after trim.
                if (libVersionStr != null && !libVersionStr.isEmpty())
                    libVersion = libVersionStr.trim();
                String sdkVersionStr = Cyteria.getCyteriaAndroidSdkVersionStr();
                map.put("App Version", versionName);
                map.put("App Sub Version", appSubVersion);
                map.put("Version Code", appVersion);
                map.put("SDK Version", sdkVersionStr);
                map.put("Lib Version", libVersion);
                // A connected device without a serial number skips the whole device section
                deviceInfo: {
                    if (cyteriaManager.isDeviceConnected()) {
                        String serialNumber2 = cyteriaManager.getSerialNumber2();
                        if (serialNumber2 == null) {
                            map.put("Serial Number", "Not available");
                            break deviceInfo;
                        }
                        map.put("Serial Number", serialNumber2);
                        String productName = cyteriaManager.getDeviceDescriptor2() != null ? cyteriaManager.getDeviceDescriptor2().getProductName() : "-";
                        map.put("Device Name", productName);
                    } else {
                        map.put("Serial Number", "The device is disconnected");
                        map.put("Device Name", "The device is disconnected");
                    }
                    // Read again here because the disconnected path never fetched the descriptor.
                    DeviceDescriptor deviceDescriptor = cyteriaManager.getDeviceDescriptor2();
                    String vidPidString;
                    if (deviceDescriptor != null) {
                        // Each ID becomes four uppercase hex digits, e.g. vendor 10 and product
                        // 255 give "000A/00FF".
                        vidPidString = String.format("%04X/%04X", deviceDescriptor.getVendorId(), deviceDescriptor.getProductId());
                    } else {
                        vidPidString = "";
                        // Without a descriptor, falls back to the USB manager. No devices leaves
                        // the string empty and more than one gives a fixed message. Exactly one is
                        // wrapped in a new DeviceDescriptor, so its IDs and the checks below still
                        // apply.
                        HashMap<String, UsbDevice> deviceList = supportPresenter2.usbManager.getDeviceList();
                        if (deviceList != null && !deviceList.isEmpty()) {
                            if (deviceList.size() > 1) {
                                vidPidString = "More than one device detected";
                            } else {
                                deviceDescriptor = new DeviceDescriptor(deviceList.values().iterator().next());
                                vidPidString = String.format("%04X/%04X", deviceDescriptor.getVendorId(), deviceDescriptor.getProductId());
                            }
                        }
                    }
                    if (deviceDescriptor != null) {
                        String slaveLibVersion;
                        // Picks a suffix from the IDs. Vendor 11420 or 11308 with product 4096
                        // takes the serial number text before its first underscore, e.g. serial
                        // "AB12_x" gives "AB12". Vendor 1204 with product 243 or 240 takes a fixed
                        // label, and anything else gets no suffix.
                        if ((deviceDescriptor.getVendorId() != 11420 && deviceDescriptor.getVendorId() != 11308) || deviceDescriptor.getProductId() != 4096) {
                            if (deviceDescriptor.getVendorId() == 1204 && (deviceDescriptor.getProductId() == 243 || deviceDescriptor.getProductId() == 240)) {
                                slaveLibVersion = "Westbridge";
                            } else {
                                slaveLibVersion = "";
                            }
                        } else if (deviceDescriptor.getSerialNumber() != null) {
                            slaveLibVersion = deviceDescriptor.getSerialNumber().split("_")[0];
                        } else {
                            slaveLibVersion = "";
                        }
                        // A non-empty suffix is joined with a comma, so "000A/00FF" and "AB12"
                        // give "000A/00FF,AB12".
                        if (!slaveLibVersion.equals("")) {
                            slaveLibVersion = "," + slaveLibVersion;
                        }
                        vidPidString = new StringBuilder(vidPidString).append(slaveLibVersion).toString();
                        // Only wireless sensors add the hardware, factory-level, firmware and
                        // battery rows below.
                        if (deviceDescriptor.getSensorType() == SensorType.WIRELESS) {
                            map.put("Board revision", deviceDescriptor.getBoardRevision());
                            map.put("FW Factory", String.valueOf(deviceDescriptor.isFactory()));
                            map.put("ESP Factory Level", String.valueOf(deviceDescriptor.getFactoryLevel()));
                            FwVersion fwVersion = supportView.getFirmwareVersion();
                            if (fwVersion != null) {
                                map.put("App Factory Level", String.valueOf(fwVersion.getAppFactoryLevel()));
                            }
                            BatteryInfoProvider batteryInfoProvider2 = cyteriaManager.getBatteryInfoProvider2();
                            if (batteryInfoProvider2 != null) {
                                CyteriaBatteryInfo cyteriaBatteryInfo = batteryInfoProvider2.getBatteryInfo();
                                map.put("Cyteria Battery Status", String.valueOf(cyteriaBatteryInfo.getVoltage()));
                                map.put("Cyteria Battery Level", String.valueOf(cyteriaBatteryInfo.getCalculatedSoc()));
                                map.put("Battery state", String.valueOf(cyteriaBatteryInfo.getState()));
                                // A reading time of 0 or less stores null. Null values are dropped
                                // later when the shown list is built.
                                map.put("Cyteria Battery Reading Time", cyteriaBatteryInfo.getLastBatteryReadingTime() > 0 ? supportPresenter2.dateFormat.format(cyteriaBatteryInfo.getLastBatteryReadingTime()) : null);
                            }
                            map.put("FCC ID", deviceDescriptor.getFccId());
                            map.put("IC", deviceDescriptor.getIc());
                            map.put("ID Voltage", deviceDescriptor.getIdVoltage());
                            map.put("Charger IC", deviceDescriptor.getChargerIc());
                            map.put("Battery serial", deviceDescriptor.getBatterySerial());
                            map.put("GetID", deviceDescriptor.toString());
                            map.put("FW Version", deviceDescriptor.getVersion());
                        }
                    }
                    // Empty here means there was no descriptor and no USB device, so the message
                    // takes its place.
                    if (vidPidString.isEmpty()) {
                        vidPidString = "No USB devices connected";
                    }
                    map.put("VID PID", vidPidString);
                }
                // Sits after the labeled block, so it still runs when a missing serial number
                // breaks out early.
                map.put("OS Version", "" + Build.VERSION.RELEASE);
                map.put("OS Version Int", "" + Build.VERSION.SDK_INT);
                map.put("Phone Brand", Build.MANUFACTURER);
                map.put("Phone Model", Build.MODEL);
                AnalyticsLogger analyticsLogger = supportPresenter2.dataSource;
                map.put("FireBaseId", analyticsLogger.userId);
                map.put("UID", user.getUserId());
                map.put("Advertising Id", analyticsLogger.advertisingId);
                map.put("Account Email", user.getEmail());
                String result2;
                // Only the first provider is reported, and a null or empty list gives an empty
                // string.
                if (user.getProviders() == null || user.getProviders().isEmpty()) {
                    result2 = "";
                } else {
                    result2 = user.getProviders().get(0);
                }
                map.put("Provider", result2);
                AuthSession authUser = user.authUser;
                // Gives "false" when there is no auth session, otherwise the verified flag as
                // "true" or "false".
                map.put("Verified", new StringBuilder().append(authUser != null && authUser.user.isEmailVerified()).append("").toString());
                RegistrationObject registrationObject = user.registrationInfo;
                if (registrationObject != null) {
                    linkedHashMap.put("User Email", registrationObject.getEmail());
                    linkedHashMap.put("Place of Purchase", registrationObject.getPlaceOfPurchase());
                }
                map.put("Carrier", supportPresenter2.clock.getCarrierName());
                // savedState supplies the calling screen and optional error details. Each error
                // key is copied only if present, so absent keys add no row.
                BaseBundle bundle = supportPresenter2.savedState;
                String string;
                if (bundle != null) {
                    string = bundle.getString("CALLING_SCREEN");
                    if (bundle.containsKey("THROWABLE_MESSAGE")) {
                        map.put("Exception Message", bundle.getString("THROWABLE_MESSAGE", null));
                    }
                    if (bundle.containsKey("ERROR_CODE")) {
                        map.put("Extended Error", bundle.getString("ERROR_CODE"));
                    }
                    if (bundle.containsKey("EXTENDED_ERROR_STRING")) {
                        map.put("Extended Error String", bundle.getString("EXTENDED_ERROR_STRING"));
                    }
                } else {
                    string = null;
                }
                String screenName = string;
                BatteryMonitor batteryStatus = supportPresenter2.analyticsTracker;
                if (batteryStatus != null) {
                    BatteryMonitor.BatteryStatus batteryStatus2 = batteryStatus.status;
                    // Falls back to result, which still holds "Unavailable", when no battery
                    // status has arrived yet.
                    map.put("Phone Battery Level", String.valueOf(batteryStatus2 != null ? Integer.valueOf(batteryStatus2.level) : result));
                }
                long connectTime = analyticsLogger.connectTime;
                // As with the battery reading time, 0 or less stores null and the row is not
                // shown.
                map.put("Last Connection Time", connectTime > 0 ? supportPresenter2.dateFormat.format(connectTime) : null);
                map.put("Last Serial", analyticsLogger.serialNumber);
                map.put("Last VID PID", analyticsLogger.vendorProductId);
                map.put("App Opening Time", supportPresenter2.dateFormat.format(analyticsLogger.startTime));
                map.put("Pseudo Id", analyticsLogger.getCyteriaStatus());
                PreferencesStore cyteriaInternalApiRequester = supportPresenter2.feedbackSender;
                if (cyteriaInternalApiRequester != null) {
                    String result3 = cyteriaInternalApiRequester.preferences.getString("PREFS_UI_SELECTED_DEVICE", null);
                    if (result3 != null) {
                        map.put("UI Selected Device", result3);
                    }
                }
                // Re-putting an existing key in a LinkedHashMap keeps its first position. This
                // refreshes the level added in the device section, or appends it if that section
                // was skipped.
                if (temp != null) {
                    CyteriaManager2 wm = (CyteriaManager2) temp;
                    if (wm.getBatteryInfoProvider2() != null) {
                        map.put("Cyteria Battery Level", String.valueOf(wm.getBatteryInfoProvider2().getBatteryInfo().getCalculatedSoc()));
                    }
                }
                map.put("Screen Name", screenName);
                // The current time stamps when this data was gathered.
                SupportData data = new SupportData(map, linkedHashMap, System.currentTimeMillis());
                supportPresenter2.supportData = data;
                LinkedHashMap<String, String> deviceData = supportPresenter2.supportData.getDeviceData();
                LinkedHashMap<String, String> linkedHashMap2 = new LinkedHashMap<>();
                String[] keys = SupportPresenter2.INFO_LABELS;
                // Reads exactly the first 37 entries of INFO_LABELS in their order, so the array
                // must hold at least 37. Keys with no value or a null value are skipped.
                for (int i = 0; i < 37; i++) {
                    String next = keys[i];
                    if (deviceData.get(next) != null) {
                        linkedHashMap2.put(next, deviceData.get(next));
                    }
                }
                // The shown subset follows INFO_LABELS order rather than the order in which rows
                // were collected.
                supportPresenter2.listDataToShow = linkedHashMap2;
                supportView.showInfoItems(linkedHashMap2);
                // Logs an onUISupportScreenOpen event carrying the calling screen name, which is
                // null when no bundle was saved.
                CyteriaEvent.Builder builder = new CyteriaEvent.Builder();
                String eventName = "onUISupportScreenOpen";
                CyteriaEvent.Builder builder2 = builder.setName(eventName);
                String str3 = "screen_name";
                CyteriaEvent.Builder builder3 = builder2.addExtra(str3, screenName);
                CyteriaEvent cyteriaEvent = builder3.build();
                analyticsLogger.handleEvent(cyteriaEvent);
                // Returns the input user state unchanged.
                return user;
            }
            default: {
                Resource resource = (Resource) o;
                androidx.lifecycle.MutableLiveData<String> purchaseDataMutableLiveData = new androidx.lifecycle.MutableLiveData<>();
                // Reads the purchase-attempt counter, which defaults to 0. Any recorded attempt
                // turns the starting status into "Attempt".
                int purchaseAttempts = supportPresenter2.errorReporter.preferences.preferences.getInt("PREFS_PURCHASE_ATTEMPTS_COUNTER", 0);
                String purchaseStatus = purchaseAttempts > 0 ? "Attempt" : "Unavailable";
                // Only a successful resource with a non-null list can replace the defaults.
                if (resource.isSuccess()) {
                    Object warranties = resource.value;
                    if (warranties != null) {
                        // Each entry overwrites both status and date, so the last entry wins and
                        // an empty list keeps the defaults. Only the exact gold product ID yields
                        // Gold, and every other ID counts as Silver.
                        for (WarrantyEntry warrantyEntry : (List<WarrantyEntry>) warranties) {
                            String warrantyPurchase = "Silver warranty";
                            if ((warrantyEntry.productId).equals("cyteria.inwall.warranty.gold")) {
                                warrantyPurchase = "Gold warranty";
                            }
                            purchaseStatus = warrantyPurchase;
                            // Locale.US keeps the yyyy-MM-dd digits in ASCII regardless of device
                            // locale.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            purchase = simpleDateFormat.format(Long.valueOf(warrantyEntry.timestamp));
                        }
                    }
                }
                // Both values go onto the SupportData that the kind 0 branch created.
                supportPresenter2.supportData.addPurchaseStatus(purchaseStatus);
                supportPresenter2.supportData.addPurchaseTimestamp(purchase);
                // postValue delivers on the main thread after this returns. Only the status is
                // posted, and the date is stored only in SupportData.
                purchaseDataMutableLiveData.postValue(purchaseStatus);
                return purchaseDataMutableLiveData;
            }
        }
    }
}

/*
 * Holds a support report as two insertion-ordered string maps, one of device data and one of user
 * data, plus a timestamp, and renders them as plain text. The Gson SerializedName annotations fix
 * the JSON names deviceData, userData and timestamp. The KEY_ constants serve as map keys, and
 * DEVICE_KEYS_FOR_EMAIL decides which device entries toString prints and in what order. User data
 * is always printed in full, in map order.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SupportData implements Serializable {
	public static final String KEY_ID_VOLTAGE = "ID Voltage";
	public static final String KEY_VID_PID = "VID PID";
	public static final String KEY_USER_EMAIL = "User Email";
	public static final String KEY_PROVIDER = "Provider";
	public static final String KEY_VERIFIED = "Verified";
	public static final String KEY_CARRIER = "Carrier";

	public static final String KEY_APP_VERSION = "App Version";
	public static final String KEY_APP_SUB_VERSION = "App Sub Version";
	public static final String KEY_VERSION_CODE = "Version Code";
	public static final String KEY_SDK_VERSION = "SDK Version";
	public static final String KEY_LIB_VERSION = "Lib Version";
	public static final String KEY_OS_VERSION = "OS Version";
	public static final String KEY_OS_VERSION_INT = "OS Version Int";
	public static final String KEY_SERIAL_NUMBER = "Serial Number";
	public static final String KEY_DEVICE_NAME = "Device Name";
	public static final String KEY_CHARGER_IC = "Charger IC";
	public static final String KEY_BATTERY_LEVEL = "Battery Level";
	public static final String KEY_PHONE_BATTERY_LEVEL = "Phone Battery Level";

	public static final String KEY_PHONE_BRAND = "Phone Brand";
	public static final String KEY_PHONE_MODEL = "Phone Model";
	
	public static final String KEY_PROBLEM_DESCRIPTION = "Problem Description";
	public static final String KEY_EXCEPTION_MESSAGE = "Exception Message";
	public static final String KEY_EXTENDED_ERROR = "Extended Error";
	public static final String KEY_EXTENDED_ERROR_STRING = "Extended Error String";
	public static final String KEY_LAST_CONNECTION_TIME = "Last Connection Time";
	public static final String KEY_APP_OPENING_TIME = "App Opening Time";
	public static final String KEY_GET_ID = "GetID";

	public static final String EXTRA_THROWABLE_MESSAGE = "THROWABLE_MESSAGE";
	public static final String EXTRA_ERROR_CODE = "ERROR_CODE";
	public static final String EXTRA_EXTENDED_ERROR_STRING = "EXTENDED_ERROR_STRING";
	public static final String KEY_USER_NAME = "User Name";

	public static final String KEY_LAST_VID_PID = "Last VID PID";

	public static final String KEY_LAST_SERIAL = "Last Serial";

	public static final String KEY_IC = "IC";

	public static final String KEY_UID = "UID";

	public static final String KEY_CYTERIA_FACTORY_LEVEL = "ESP Factory Level";

	public static final String KEY_APP_FACTORY_LEVEL = "App Factory Level";

	public static final String KEY_FIRMWARE_VERSION = "FW Version";
	public static final String KEY_CYTERIA_BATTERY_STATUS = "Cyteria Battery Status";
	public static final String KEY_CYTERIA_BATTERY_LEVEL = "Cyteria Battery Level";
	public static final String KEY_CYTERIA_BATTERY_READING_TIME = "Cyteria Battery Reading Time";

	/**
	 * VAL_ constants are ready-made map values rather than keys.
	 */
	public static final String VAL_DEVICE_DISCONNECTED = "The device is disconnected";
	public static final String VAL_NO_USB_DEVICES_CONNECTED = "No USB devices connected";
	public static final String VAL_NOT_AVAILABLE = "Not available";
	public static final String KEY_FCC = "FCC ID";
	public static final String KEY_REGISTRATION = "Registration Key";
	public static final String KEY_ACCOUNT_EMAIL = "Account Email";
	public static final String KEY_ADVERTISING_ID = "Advertising Id";
	public static final String KEY_USER_PSEUDO_ID = "Pseudo Id";
	public static final String KEY_BATTERY_STATE = "Battery state";
	public static final String KEY_BATTERY_SERIAL = "Battery serial";
	public static final String KEY_BOARD_REVISION = "Board revision";

	public static final String KEY_CYTERIA_FW_FACTORY = "FW Factory";
	
	/**
	 * Fixes which device keys toString prints and their order. A key missing from this list, such
	 * as KEY_USER_EMAIL, stays in the map and in Gson's JSON but is never printed.
	 */
	private static final String[] DEVICE_KEYS_FOR_EMAIL;
	
	static {
		// Keys declared further down are written as SupportData.KEY_... because a simple-name
		// reference to a static field before its declaration is a compile error in an initializer.
		// Being compile-time constants, their values are already set at this point.
		DEVICE_KEYS_FOR_EMAIL = new String[] { 
				KEY_PROBLEM_DESCRIPTION,
				KEY_APP_VERSION,
				KEY_APP_SUB_VERSION,
				KEY_VERSION_CODE,
				KEY_SDK_VERSION,
				KEY_LIB_VERSION,
				KEY_SERIAL_NUMBER,
				KEY_DEVICE_NAME,
				KEY_VID_PID,
				KEY_OS_VERSION,
				KEY_OS_VERSION_INT,
				KEY_ID_VOLTAGE,
				KEY_CHARGER_IC,
				KEY_PHONE_BRAND,
				KEY_PHONE_MODEL,
				KEY_EXCEPTION_MESSAGE,
				KEY_EXTENDED_ERROR,
				KEY_EXTENDED_ERROR_STRING,
				KEY_BATTERY_LEVEL,
				KEY_LAST_CONNECTION_TIME,
				KEY_LAST_VID_PID,
				KEY_LAST_SERIAL,
				KEY_APP_OPENING_TIME,
				SupportData.KEY_FIREBASE_ID,
				KEY_UID,
				KEY_USER_PSEUDO_ID,
				KEY_ACCOUNT_EMAIL,
				KEY_PROVIDER,
				KEY_VERIFIED,
				KEY_CARRIER,
				SupportData.KEY_UI_SELECTED_DEVICE, 
				KEY_BOARD_REVISION,
				KEY_BATTERY_SERIAL,
				SupportData.KEY_SCREEN_NAME
				};		
	};

	public static final String KEY_FIREBASE_ID = "FireBaseId";
	public static final String KEY_PLACE_OF_PURCHASE = "Place of Purchase";
	public static final String VAL_PURCHASE_ATTEMPT = "Attempt";
	public static final String VAL_PURCHASE_SILVER = "Silver warranty";
	public static final String VAL_PURCHASE_GOLD = "Gold warranty";
	public static final String VAL_PURCHASE_UNAVAILABLE = "Unavailable";
	public static final String KEY_PURCHASE_STATUS = "Purchase Status";
	public static final String KEY_PURCHASE_TIMESTAMP = "Purchase Timestamp";
	public static final String KEY_UI_SELECTED_DEVICE = "UI Selected Device";
	public static final String KEY_SCREEN_NAME = "Screen Name";

	
	@SerializedName("deviceData")
	private LinkedHashMap<String, String> _deviceData;
	
	@SerializedName("userData")
	private LinkedHashMap<String, String> _userData;
	
	@SerializedName("timestamp")
	private long _timestamp;

    /**
     * Leaves both maps null. Until they are filled, for example by Gson deserialization, toString
     * and the add methods throw NullPointerException.
     */
    public SupportData() {
    }

    /**
     * Stores the caller's maps by reference, so later changes the caller makes to them show up
     * here and in toString.
     */
    public SupportData(LinkedHashMap<String, String> deviceData,
					   LinkedHashMap<String, String> userData,
					   long timestamp) {
		this._deviceData = deviceData;
		this._userData = userData;
		this._timestamp = timestamp;
	}

	/**
	 * Returns the live map, so changes made through it affect this object.
	 */
	public LinkedHashMap<String, String> getDeviceData() {
		return _deviceData;
	}

	public long getTimestamp() {
		return _timestamp;
	}

	public LinkedHashMap<String, String> getUserData() {
		return _userData;
	}

    public void setUserData(LinkedHashMap<String,String> userData) {
        _userData = userData;
    }

	
	/**
	 * Walks DEVICE_KEYS_FOR_EMAIL rather than the map, so output order follows the array and keys
	 * that are missing or hold null are skipped. For example, "OS Version" with value "13" becomes
	 * "OS Version - \t13" followed by a blank line. Locale.US keeps the formatting independent of
	 * the device language.
	 */
	private String deviceDataToString() {
		StringBuilder dataDescriptionSb = new StringBuilder();

		for (String key : DEVICE_KEYS_FOR_EMAIL) {
			if (_deviceData.get(key) != null) {
				dataDescriptionSb.append(String.format(Locale.US, "%s - \t%s\n\n", key, _deviceData.get(key)));
			}
		}

		return dataDescriptionSb.toString();
	}

	/**
	 * Prints every user entry in insertion order as "key: value" plus a newline. A null value is
	 * appended as the text null.
	 */
	private String userDataToString() {
		StringBuilder dataDescriptionSb = new StringBuilder();

		for (Map.Entry<String, String> descriptionKeyValue : _userData.entrySet()) {
			dataDescriptionSb.append(descriptionKeyValue.getKey()).append(": ")
					.append(descriptionKeyValue.getValue()).append("\n");
		}
		return dataDescriptionSb.toString();
	}
	
	/**
	 * Purchase status and timestamp are stored in the device map and its JSON form, but toString
	 * leaves them out because their keys are not in DEVICE_KEYS_FOR_EMAIL. Putting a key again
	 * replaces its value without moving its position.
	 */
	public void addPurchaseStatus(String purchaseStatus) {
		_deviceData.put(KEY_PURCHASE_STATUS, purchaseStatus);
	}

	public void addPurchaseTimestamp(String purchaseTimemstamp) {
		_deviceData.put(KEY_PURCHASE_TIMESTAMP, purchaseTimemstamp);
	}

	/**
	 * KEY_PROBLEM_DESCRIPTION is the first entry of DEVICE_KEYS_FOR_EMAIL, so the description
	 * heads the device section of toString.
	 */
	public void addUserProblem(String problemDescription) {
		_deviceData.put(KEY_PROBLEM_DESCRIPTION, problemDescription);
	}

	@Override
	public String toString() {
		// User data comes first, separated from the device section by two newlines. Each helper
		// throws if its map is still null.
		return userDataToString() + "\n\n" + deviceDataToString();
	}

}

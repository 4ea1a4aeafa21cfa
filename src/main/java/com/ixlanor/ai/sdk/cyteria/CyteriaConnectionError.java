/*
 * Carries one failed SDK operation as a serializable value. It holds an SDK-side code from the
 * negative ERROR_ constants, the native library's result code (0 to 14) with its extended number
 * and string, the device and the exception, and optionally the task and API that produced it. Both
 * constructors store their arguments as given; the shorter one leaves the API name and source
 * null. getFormattedString renders the four codes, and getDetailedErrorString wraps them with the
 * source, API name and exception message when these are present. The two IntDef annotations let
 * lint check that ints passed in come from those code sets.
 */
package com.ixlanor.ai.sdk.cyteria;

import androidx.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CyteriaConnectionError implements Serializable {

    /**
     * The SDK-side codes below run from -1 to -27 and never overlap the non-negative native result
     * codes, so the sign of a number shows which set it comes from.
     */
    public static final int NOT_SDK_RELATED_ERROR = -1;

    public static final int ERROR_USB_PERMISSION = -2;

    public static final int ERROR_NO_HANDLER = -3;
    /**
     * Message strings like this are constants only. The class never stores them, and
     * getDetailedErrorString prints the exception's own message instead.
     */
    public static final String ERROR_NO_HANDLER_EXCEPTION = "No Cyteria device handler!";

    public static final int ERROR_UNSUPPORTED_DEVICE = -4;
    public static final String ERROR_UNSUPPORTED_DEVICE_EXCEPTION = "Got SecurityException - OS not supported!";
    public static final int ERROR_SECURITY = -5;
    public static final int ERROR_WESTBRIDGE_DEVICE = -6;
    public static final int ERROR_CONNECTION_ABORTED = -7;

    // native libs / firmware related
    public static final int ERROR_USB_CONNECTION_FAILED_TO_OPEN = -8;
    public static final int ERROR_NATIVE_LIB_ERROR = -9;
    public static final int ERROR_USB_DEVICE_NAME_NULL = -10;
    public static final int ERROR_FAILED_TO_EXTRACT_DB = -11;
    public static final int ERROR_CONNETION_TIMEOUT = -12;
    public static final int ERROR_EXTERNAL_STORAGE_INACCSSIBLE = -13;

    // wireless
    public static final int ERROR_WIRELESS_CONNECTION_FAILED = -14;
    public static final int ERROR_WIRELESS_NO_HANDLER = -15;
    public static final int ERROR_WIRELESS_NATIVE_LIB_ERROR = -16;
    public static final int ERROR_WIRELESS_CONNECTION_ABORTED = -17;
    public static final int ERROR_WIRELESS_GET_ID_READ_ERROR = -18;
    public static final int ERROR_WIRELESS_GET_ID_PARSE_ERROR = -19;
    public static final int ERROR_WIRELESS_GET_ID_IO_ERROR = -20;
    public static final int ERROR_WIRELESS_ALREADY_CONNECTED_TO_ANOTHER_DEVICE = -21;

    public static final int ERROR_NATIVE_LIB_TRIGGER_ERROR = -22;
    public static final int ERROR_APP_AND_CYTERIA_FACTORY_LEVEL_NOT_MATCHED = -23;
    public static final int ERROR_OTA_TASK_FAILED = -24;
    public static final int ERROR_BACKGROUND_TIMEOUT = -25;
    public static final int ERROR_SOCKET_TIMEOUT = -26;
    public static final int ERROR_SOCKET_VPN = -27;
    /**
     * Equal to NOT_SDK_RELATED_ERROR; the CyteriaErrorCode set lists only this name for -1.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final String ERROR_UNKNOWN_EXCEPTION = "Device name is NULL!";

    public static final String ERROR_USB_PERMISSION_EXCEPTION = "USB Permissions denied!";
    public static final String ERROR_USB_CONNECTION_EXCEPTION = "USB connection failed to open";
    public static final String ERROR_WESTBRIDGE_DEVICE_EXCEPTION = "Device has Westbridge issue";

    /**
     * Result codes returned by the native library
     * for a connection attempt.
     *
     */

    public static final int LIB_ERROR_CONNECT_SUCCESS = 0;

    /**
     * Each annotation here marks the constant itself. Membership in CyteriaLibErrorCode comes only
     * from the list in its IntDef, so LIB_ERROR_CONNECT_SUCCESS (0) belongs to the set even
     * without an annotation.
     */
    @CyteriaLibErrorCode
    /**Unable to setup DB.*/
    public static final int LIB_ERROR_DB_ERR = 1;

    @CyteriaLibErrorCode
    /**Unable to setup Octopus.*/
    public static final int LIB_ERROR_OCTOPUS_ERR = 2;

    @CyteriaLibErrorCode
    /**Unable to initialize PLL.*/
    public static final int LIB_ERROR_PLL_ERR = 3;

    @CyteriaLibErrorCode
    /**Unable to initialize VCO.*/
    public static final int LIB_ERROR_VCO_ERR = 4;

    @CyteriaLibErrorCode
    /**USB error.*/
    public static final int LIB_ERROR_USB_ERR = 5;

    @CyteriaLibErrorCode
    /**STD failed.*/
    public static final int LIB_ERROR_STD_ERR = 6;

    @CyteriaLibErrorCode
    /**Malformed signals.*/
    public static final int LIB_ERROR_MALFORMED_SIGNALS_ERR = 7;

    @CyteriaLibErrorCode
    /** Failed to find the device*/
    public static final int LIB_ERROR_NO_DEVICE_ERR = 8;

    /**
     * Codes 9 to 14 carry no annotation of their own but are still members of CyteriaLibErrorCode.
     */
    public static final int LIB_FW_DOWNLOAD_ERR = 9;

    public static final int LIB_FW_FILE_ERROR = 10;

    public static final int SOCKET_CONNECT_ERR = 11;
    public static final int SOCKET_RESET_ERR = 12;
    public static final int SOCKET_TIMEOUT_ERR = 13;
    public static final int SOCKET_FAILURE_ERR = 14;

    /**
     * _nativeResult and _nativeExtendedString are final. The other fields are not, but no code in
     * this class changes them after construction.
     */
    @CyteriaLibErrorCode
    private final int _nativeResult;
    private final String _nativeExtendedString;
    private int _nativeExtendedError;
    private DeviceDescriptor _device;
    private int _errorCode;
    private Throwable _throwable;
    /**
     * Null after the six-argument constructor, in which case getDetailedErrorString leaves out
     * both the "Api Name: " part and the source prefix.
     */
    private ErrorApiName _apiName;
    private CyteriaErrorSource _errorSource;

    /**
     * Stores the arguments unchanged, with no checks. Because it leaves _apiName and _errorSource
     * null, getDetailedErrorString starts straight at the formatted codes.
     */
    public CyteriaConnectionError(DeviceDescriptor device,
                                  int errorCode,
                                  @CyteriaLibErrorCode int nativeResult,
                                  int nativeExtendedError,
                                  String nativeExtendedString,
                                  Throwable exception) {
        _throwable = exception;
        _errorCode = errorCode;
        _device = device;
        _nativeResult = nativeResult;
        _nativeExtendedError = nativeExtendedError;
        _nativeExtendedString = nativeExtendedString;
    }

    /**
     * Parts appear in a fixed order: source, API name, the formatted codes, then the exception
     * message. Null parts are skipped. With source CONNECTION_TASK, no API name, code -8, native
     * 5, extended 0, a null string and no exception, the result is "ConnectToCyteria: APP SDK
     * error: -8, Native library result: 5, Native library extended Error: 0, Native library error
     * string: null".
     */
    public String getDetailedErrorString() {
        StringBuilder errorDescription = new StringBuilder();
        if(_errorSource != null) {
            errorDescription.append(_errorSource.getSource());
            errorDescription.append(": ");
        }
        if(_apiName != null) {
            errorDescription.append("Api Name: ");
            errorDescription.append(_apiName.getErrorString());
            errorDescription.append(", ");
        }
        errorDescription.append(getFormattedString());
        // getLocalizedMessage may itself return null, and StringBuilder then appends the word
        // null.
        if(_throwable != null) {
            errorDescription.append(", App exception Message: ");
            errorDescription.append(_throwable.getLocalizedMessage());
        }

        return errorDescription.toString();
    }

    /**
     * Always prints all four values, and a null extended string appears as the word null. %d
     * follows the default locale's digit rules. With code -2, native 0, extended 0 and string "x"
     * the result is "APP SDK error: -2, Native library result: 0, Native library extended Error:
     * 0, Native library error string: x".
     */
    public String getFormattedString() {
        return String.format(
                "APP SDK error: %d, Native library result: %d, Native library extended Error: %d, Native library error string: %s",
                _errorCode,
                _nativeResult,
                _nativeExtendedError,
                _nativeExtendedString);
    }

    /**
     * Full form, for when the failing task and API are known. Either may still be null, and
     * getDetailedErrorString skips whichever part is null.
     */
    public CyteriaConnectionError(DeviceDescriptor device,
                                  ErrorApiName apiName,
                                  CyteriaErrorSource errorSource,
                                  int errorCode,
                                  @CyteriaLibErrorCode int nativeResult,
                                  int nativeExtendedError,
                                  String nativeExtendedString,
                                  Throwable exception) {
        _throwable = exception;
        _errorCode = errorCode;
        _device = device;
        _nativeResult = nativeResult;
        _nativeExtendedError = nativeExtendedError;
        _nativeExtendedString = nativeExtendedString;
        _apiName = apiName;
        _errorSource = errorSource;
    }

    public ErrorApiName getApiName() {
        return _apiName;
    }

    public DeviceDescriptor getDevice() {
        return _device;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public CyteriaErrorSource getErrorSource() {
        return _errorSource;
    }

    public int getNativeExtendedError() {
        return _nativeExtendedError;
    }

    public String getNativeExtendedString() {
        return _nativeExtendedString;
    }

    @CyteriaLibErrorCode
    public int getNativeResult() {
        return _nativeResult;
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    /**
     * Uses SOURCE retention, so only lint checks it; at run time any int can be passed where
     * CyteriaLibErrorCode is expected. The list covers all fifteen native codes from 0 to 14.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LIB_ERROR_CONNECT_SUCCESS,
            LIB_ERROR_DB_ERR,
            LIB_ERROR_OCTOPUS_ERR,
            LIB_ERROR_PLL_ERR,
            LIB_ERROR_VCO_ERR,
            LIB_ERROR_USB_ERR,
            LIB_ERROR_STD_ERR,
            LIB_ERROR_MALFORMED_SIGNALS_ERR,
            LIB_ERROR_NO_DEVICE_ERR,
            LIB_FW_FILE_ERROR,
            LIB_FW_DOWNLOAD_ERR,
            SOCKET_CONNECT_ERR,
            SOCKET_RESET_ERR,
            SOCKET_TIMEOUT_ERR,
            SOCKET_FAILURE_ERR})
    public @interface CyteriaLibErrorCode {
    }

    /**
     * Covers every SDK-side code from -1 to -27, 27 values in all. IntDef compares values, so lint
     * also accepts NOT_SDK_RELATED_ERROR, which equals ERROR_UNKNOWN.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ERROR_UNKNOWN,
            ERROR_CONNECTION_ABORTED,
            ERROR_CONNETION_TIMEOUT,
            ERROR_NO_HANDLER,
            ERROR_NATIVE_LIB_ERROR,
            ERROR_WESTBRIDGE_DEVICE,
            ERROR_USB_CONNECTION_FAILED_TO_OPEN,
            ERROR_UNSUPPORTED_DEVICE,
            ERROR_USB_PERMISSION,
            ERROR_USB_DEVICE_NAME_NULL,
            ERROR_FAILED_TO_EXTRACT_DB,
            ERROR_EXTERNAL_STORAGE_INACCSSIBLE,
            ERROR_WIRELESS_NATIVE_LIB_ERROR,
            ERROR_WIRELESS_NO_HANDLER,
            ERROR_WIRELESS_CONNECTION_FAILED,
            ERROR_WIRELESS_CONNECTION_ABORTED,
            ERROR_WIRELESS_ALREADY_CONNECTED_TO_ANOTHER_DEVICE,
            ERROR_WIRELESS_GET_ID_IO_ERROR,
            ERROR_WIRELESS_GET_ID_PARSE_ERROR,
            ERROR_WIRELESS_GET_ID_READ_ERROR,
            ERROR_NATIVE_LIB_TRIGGER_ERROR,
            ERROR_APP_AND_CYTERIA_FACTORY_LEVEL_NOT_MATCHED,
            ERROR_OTA_TASK_FAILED,
            ERROR_BACKGROUND_TIMEOUT,
            ERROR_SOCKET_TIMEOUT,
            ERROR_SOCKET_VPN,
            ERROR_SECURITY})
    public @interface CyteriaErrorCode {
    }
}

package app.ui.fragment;

/**
 * The screen SetupFragment opens first. It travels in the SCREEN_OPTION extra as its ordinal, and
 * SetupFragment.initScreen switches on that ordinal, so the order must not change.
 */
public enum ScreenOption {
    DEFAULT,
    CYTERIA_WIFI_DISCONNECTED,
    CYTERIA_WIRELESS_ERROR,
    CYTERIA_USB_DISCONNECTED,
    CYTERIA_WIFI_CONNECTION_ERROR
}

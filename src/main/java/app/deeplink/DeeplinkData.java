package app.deeplink;

/**
 * What a deep link told the app: the id of the Cyteria to pair with, empty when none.
 */
public final class DeeplinkData {
    public String cyteriaId = "";
}

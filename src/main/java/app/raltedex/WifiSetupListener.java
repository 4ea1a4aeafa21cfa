/*
 * Callback contract for the moment the overall setup reports that it has finished.
 */
package app.raltedex;

public interface WifiSetupListener {
    void onSetupFinished();
}

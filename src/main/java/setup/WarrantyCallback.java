package setup;

/**
 * What the warranty screen asks of the main flow once the user goes on: the scanner.
 */
public interface WarrantyCallback {
    void openScannerFragment();
}

/*
 * Plain mutable holder for a base, an infinite and a linear scan-mode adapter.
 */
package app.scanner;

public final class AdapterHolder {

    public ScanModeAdapter adapter;
    public InfiniteScanModeAdapter infiniteAdapter;
    public LinearScanModeAdapter linearAdapter;
}

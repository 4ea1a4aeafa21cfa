/*
 * Holds a single ScanSession in a final field fixed at construction.
 */
package scan.model;

import scan.session.ScanSession;

public final class ScannerHolder {
    public final ScanSession scanner;

    public ScannerHolder(ScanSession scanner) {
        this.scanner = scanner;
    }
}

/*
 * Describes one recorded stream; equality and hashing use only the path, which must be set before
 * either is called.
 */
package app.recording;

import report.ScanReport;

public final class Recording  {
    public String path;
    public String name;
    public ScanReport tags;
    public DeviceLinkManager.SyncState syncState;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Recording && path.equals(((Recording) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}

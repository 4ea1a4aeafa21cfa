/*
 * One row of the warranty list: product, serial, order, time and a status, 1 for entries from the
 * server and 2 for purchases still pending on the device.
 */
package app.billing;

public final class WarrantyEntry {
    public final int status;
    public final long timestamp;
    public final String serialNumber;
    public final String orderId;
    public final String productId;

    public WarrantyEntry(String string, String string2, String string3, long l, int n) {
        this.productId = string;
        this.serialNumber = string2;
        this.orderId = string3;
        this.timestamp = l;
        this.status = n;
    }
}

/*
 * Hands out ByteArrayOutputStream's internal buf without copying; only its first size() bytes hold
 * written data.
 */
package app.io

import java.io.ByteArrayOutputStream

public class ExposedByteArrayOutputStream(size: Int) : ByteArrayOutputStream(size) {
    public fun getBuf() = this.buf
}

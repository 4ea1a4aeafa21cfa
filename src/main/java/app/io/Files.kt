/*
 * Byte and text helpers for streams and files. Text appended to a file is encoded by
 * encodeToStream, either in one call or in fixed-size chunks through a CharsetEncoder that carries
 * a split character between chunks. readBytes drains a stream into a growing buffer through
 * copyTo. readLines pulls lines once from a LineIterable and closes the reader. closeFinally
 * closes a resource without hiding an earlier failure.
 */
package app.io

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

public fun File.appendText(text: String) {
    FileOutputStream(this, true).use {
        it.encodeToStream(text, Charsets.UTF_8)
    }
}

/**
 * A close failure is attached to cause as suppressed rather than thrown, so the original exception
 * stays primary; with no cause, close errors propagate.
 */
fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> Unit
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}

fun InputStream.copyTo(out: ByteArrayOutputStream) {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var bytes = read(buffer)
    // read returns -1 only at end of stream, so a read of 0 bytes keeps looping.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytes = read(buffer)
    }
}

public fun InputStream.readBytes(): ByteArray {
    // available() is only an estimate, so it sets the starting capacity, at least
    // DEFAULT_BUFFER_SIZE, and not how much is read.
    val buffer = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, this.available()))
    copyTo(buffer)
    return buffer.toByteArray()
}

fun BufferedReader.readLines(): ArrayList<String> {
    val result = ArrayList<String>()
    this.use { reader ->
        LineIterable(reader).constrainOnce().forEach { result.add(it) }
    }
    return result
}

fun FileOutputStream.encodeToStream(text: String, charset: Charset) {
    // Text shorter than 16,384 chars (2 * 8192) is encoded in one call; longer text goes through
    // the chunk loop.
    if (text.length < 2 * BUFFER_SIZE) {
        write(text.toByteArray(charset))
        return
    }
    val charBuffer = CharBuffer.allocate(BUFFER_SIZE)
    val nioCharset = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE)
    // Sized for the worst case of a full char buffer, e.g. a maxBytesPerChar of 3 gives 8192 * 3 =
    // 24,576 bytes.
    val byteBuffer = ByteBuffer.allocate(BUFFER_SIZE * Math.ceil(nioCharset.maxBytesPerChar()
            .toDouble()).toInt())
    var remaining = 0
    var i = 0
    while (i < text.length) {
        // Only the space left after a carried-over char is filled: with remaining = 1, at most
        // 8191 new chars are copied in.
        val readLength = Math.min(BUFFER_SIZE - remaining, text.length - i)
        val newI = i + readLength
        text.toCharArray(charBuffer.array(), remaining, i, newI)
        charBuffer.limit(remaining + readLength)
        // endOfInput is true only for the last chunk, so before that the encoder may leave a
        // trailing char unencoded.
        val coderResult = nioCharset.encode(charBuffer, byteBuffer, newI == text.length)
        // Because the byte buffer fits the worst case, each encode should end in underflow; any
        // other result fails this check.
        check(coderResult.isUnderflow)
        write(byteBuffer.array(), 0, byteBuffer.position())

        // keep a single unencoded char (e.g. half of a surrogate pair) for the next round
        remaining = if (charBuffer.position() != charBuffer.limit()) {
            charBuffer.put(0, charBuffer.get())
            1
        } else {
            0
        }
        charBuffer.clear()
        byteBuffer.clear()
        i = newI
    }
}

/**
 * Chunk size, in chars, for encodeToStream.
 */
private val BUFFER_SIZE = 8 * 1024

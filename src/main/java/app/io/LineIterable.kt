/*
 * Turns a BufferedReader into a lazy Sequence of lines. hasNext reads one line ahead and caches
 * it, and next hands out the cached line and clears it. Every iterator reads the same reader, so
 * each line is delivered once.
 */
package app.io

import java.io.BufferedReader
import java.util.NoSuchElementException

class LineIterable(val reader: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> = object : Iterator<String> {
        var nextValue: String? = null
        var done = false

        override fun hasNext(): Boolean {
            if (nextValue == null && !done) {
                nextValue = reader.readLine()
                // After end of stream, done stops any further readLine calls.
                if (nextValue == null) done = true
            }
            return nextValue != null
        }

        override fun next(): String {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            val answer = nextValue
            nextValue = null
            return answer!!
        }
    }
}

/*
 * Answers getRandom with whatever this instance's own RandomHolder returns.
 */
package random.provider

import java.util.Random

class RandomProvider : BaseRandomSource() {

    private val randomHolder = RandomHolder()

    override fun getRandom(): Random {
        return randomHolder.get()
    }
}

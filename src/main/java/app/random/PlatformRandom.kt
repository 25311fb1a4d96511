package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class PlatformRandom : kotlin.random.Random() {
    /**
     * Returns the calling thread's own generator, so threads never share one.
     */
    val impl: Random get() = ThreadLocalRandom.current()

    // The upper bitCount bits of the next int, as the stdlib's platform random takes them.
    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}

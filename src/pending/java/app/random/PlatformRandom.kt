package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class PlatformRandom : kotlin.random.a_2() {
    /**
     * Returns the calling thread's own generator, so threads never share one.
     */
    override fun c(): Random = ThreadLocalRandom.current()
}

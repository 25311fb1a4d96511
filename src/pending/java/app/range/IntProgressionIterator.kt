package app.range

import java.util.NoSuchElementException

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, last: Int, private val step: Int) : kotlin.collections.IntIterator() {
    private val last: Int

    private var notDone: Boolean
    private var next: Int

    init {
        this.last = last
        this.notDone = if (step > 0) first <= last else first >= last
        // An empty progression parks next at last with notDone false, so the first call throws.
        this.next = if (notDone) first else last
    }

    override fun hasNext(): Boolean = notDone

    override fun a(): Int {
        val value = next
        // Iteration ends on reaching last instead of stepping past it.
        if (value == last) {
            if (!notDone) throw NoSuchElementException()
            notDone = false
        }
        else {
            next += step
        }
        return value
    }
}

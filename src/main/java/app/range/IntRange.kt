/*
 * Models a closed range of Int values from first to last inclusive, iterated upward one value at a
 * time by IntProgressionIterator, with bounds checks and value-based equality.
 */
package app.range

/**
 * A range of values of type `Int`.
 */
public class IntRange(start: Int, endInclusive: Int) : Iterable<Int> {
    public val first: Int = start
    public val last: Int = endInclusive

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, 1)

    /**
     * All empty ranges compare equal whatever their bounds, so IntRange(5, 3) equals EMPTY (1, 0),
     * and hashCode gives them all -1 to match.
     */
    override fun equals(other: Any?): Boolean =
            other is IntRange && (isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last)

    override fun hashCode(): Int =
            if (isEmpty()) -1 else (31 * first + last)

    public val start: Int get() = first
    public val endInclusive: Int get() = last

    companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }

    fun contains(value: Int): Boolean = first <= value && value <= last
    fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"
}

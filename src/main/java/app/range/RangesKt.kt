package app.range

/**
 * Returns a range from this value up to but excluding the specified [to] value.
 * If `to` is less than or equal to [Int.MIN_VALUE], an empty range is returned.
 */
public infix fun Int.until(to: Int): IntRange {
    // At Int.MIN_VALUE, to - 1 would wrap to Int.MAX_VALUE, so EMPTY is returned; e.g. 3 until 3
    // gives 3..2, which is empty.
    return if (to <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, to - 1)
}

/**
 * Returns a progression from this value down to the specified [to] value with the step -1.
 */
public infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Inverted bounds throw rather than favouring either one; e.g. 12.coerceIn(1, 10) is 10 and
    // 0.coerceIn(1, 10) is 1.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Returns the smaller of two values.
 */
public fun min(a: Int, b: Int): Int {
    return if (a < b) a else b
}

/**
 * Returns the smaller of two values.
 */
public fun min(a: Long, b: Long): Long {
    return if (a < b) a else b
}

/**
 * Returns the larger of two values.
 */
public fun max(a: Int, b: Int): Int {
    return if (a > b) a else b
}

/**
 * Returns the larger of two values.
 */
public fun max(a: Long, b: Long): Long {
    return if (a > b) a else b
}

package app.handler

import kotlinx.coroutines.x_2

/**
 * Sealed, so direct subclasses must be declared in this package and module.
 */
sealed class MainDispatcher : x_2() {
}

/*
 * Declares an empty sealed subtype of the coroutine main dispatcher.
 */
package app.handler

import kotlinx.coroutines.MainCoroutineDispatcher

sealed class MainDispatcher : MainCoroutineDispatcher() {
}

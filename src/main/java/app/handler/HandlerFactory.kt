/*
 * Creates Handlers whose messages are asynchronous, going through reflection because the APIs used
 * are not called directly. On first use the object also tries to build a main-looper coroutine
 * dispatcher.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.lang.reflect.Constructor

object HandlerFactory {
    // Async handlers come from Handler.createAsync on API 28+, else from the hidden async constructor.
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // Below API 16, or when async is false, the code falls through to a plain Handler.
        if (Build.VERSION.SDK_INT >= 16 && async) {
            return if (Build.VERSION.SDK_INT >= 28) {
                // The static method is invoked with a null receiver.
                Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            } else {
                val constructor: Constructor<Handler>?
                try {
                    constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (e: NoSuchMethodException) {
                    // Without the three-argument constructor the handler is synchronous.
                    return Handler(looper)
                }
                // The null callback and true request asynchronous messages.
                constructor.newInstance(looper, null, true)
            }
        }
        return Handler(looper)
    }

    init {
        // Builds the main-thread dispatcher on load; failures are swallowed and the result is not kept.
        val mainDispatcher: HandlerDispatcher? = runCatching {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }.getOrNull()
    }
}

/*
 * Holds the EventBus settings as package-private fields. It resolves a default logger and a
 * main-thread helper when none was set. Both fall back according to whether Android logging and a
 * main Looper can be reached, so the same code also runs outside Android.
 */
package eventbus;

import android.os.Looper;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBusBuilder {
    /**
     * Created once per class load and used by every builder that does not set its own executor.
     */
    private final static ExecutorService DEFAULT_EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    boolean logSubscriberExceptions = true;
    boolean logNoSubscriberMessages = true;
    boolean sendSubscriberExceptionEvent = true;
    boolean sendNoSubscriberEvent = true;
    boolean throwSubscriberException;
    boolean eventInheritance = true;
    boolean ignoreGeneratedIndex;
    boolean strictMethodVerification;
    ExecutorService executorService = DEFAULT_EXECUTOR_SERVICE;
    List<org.greenrobot.eventbus.meta.SubscriberInfoIndex> subscriberIndexes;
    Logger logger;
    MainThreadSupport mainThreadSupport;

    EventBusBuilder() {
    }

    // Returns the main looper, or null where it cannot be obtained
    Object getMainLooperOrNull() {
        // Outside an Android runtime this call can throw, and that is mapped to null.
        try {
            return Looper.getMainLooper();
        } catch (RuntimeException e) {
            return null;
        }
    }

    Logger getLogger() {
        if (logger != null) {
            return logger;
        } else {
            // When no logger was set, each call builds a new one. The Android logger is used only
            // if Android logging is available and a main Looper exists; otherwise it is
            // System.out.
            return Logger.AndroidLogger.isAndroidLogAvailable() && (getMainLooperOrNull() != null) ? new Logger.AndroidLogger("EventBus") : new Logger.SystemOutLogger();
        }
    }

    MainThreadSupport getMainThreadSupport() {
        if (mainThreadSupport != null) {
            return mainThreadSupport;
        } else if (Logger.AndroidLogger.isAndroidLogAvailable()) {
            Object looperOrNull = getMainLooperOrNull();
            // Returns null when no main Looper exists. A null return means there is no main-thread
            // support.
            return looperOrNull != null ? new MainThreadSupport.AndroidHandlerMainThreadSupport((Looper) looperOrNull) : null;
        } else {
            return null;
        }
    }
}

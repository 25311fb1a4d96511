/*
 * Receives a result and its Status together in one call.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;

interface ResultCallback2<ResultT> {
    void onResult(ResultT resultT, Status status);
}

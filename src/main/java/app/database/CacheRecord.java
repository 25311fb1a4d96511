/*
 * Immutable value pairing a timestamp with a State and a Config; create delegates to the
 * AutoValue-generated subclass, which supplies equals, hashCode and toString.
 */
package app.database;

import com.google.auto.value.AutoValue;

import app.model.Config;
import app.model.State;

@AutoValue
public abstract class CacheRecord {

    public abstract long getTimestamp();

    public abstract State getState();

    public abstract Config getConfig();


    public static CacheRecord create(long timestamp, State state, Config config) {
        return new AutoValue_CacheRecord(timestamp, state, config);
    }
}

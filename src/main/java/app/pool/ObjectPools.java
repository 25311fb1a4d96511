/*
 * Wraps an androidx Pools.Pool with a factory and a reset step, so acquire never returns null and
 * released objects are reset before reuse. acquire takes an instance from the backing pool or
 * creates a new one when the pool is empty. release marks Poolable instances as pooled, resets
 * them and then hands them back. Bounded pools use a reset that does nothing, while list pools
 * clear each list on release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;


import java.util.ArrayList;
import java.util.List;

public final class ObjectPools {

  /**
   * One shared resetter that never touches its argument, which is why noOpResetter can cast it to
   * any T.
   */
  private static final Resetter<Object> NOOP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
          // do nothing
        }
      };

  @SuppressWarnings(value={"rawtypes", "unchecked"})
  private static <T extends Poolable> Pools.Pool<T> wrapWithNoOpResetter(
      Pools.Pool<T> pool, Factory<T> factory) {
    return newWrappedPool(pool, factory, ObjectPools.<T>noOpResetter());
  }

  private static <T> Pools.Pool<T> newWrappedPool(
      Pools.Pool<T> pool,
      Factory<T> factory,
      Resetter<T> resetter) {
    return new ResettingPool<T>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> noOpResetter() {
    return (Resetter<T>) NOOP_RESETTER;
  }

  private static final class ResettingPool<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    ResettingPool(
        Pools.Pool<T> pool,
        Factory<T> factory,
        Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @SuppressWarnings(value={"rawtypes"})
    @Override
    public boolean release(T instance) {
      // The in-pool flag is set before the reset and the backing release, so the state already
      // reads as pooled while the object is being reset.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getState().setInPool(true);
      }
      resetter.reset(instance);
      // A SynchronizedPool returns false when it is full; the instance has still been marked
      // pooled and reset, and it is not stored.
      return pool.release(instance);
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // Null means the backing pool is empty, so the factory supplies a fresh instance.
      if (result == null) {
        result = factory.create();
        // Logs only when verbose logging is enabled for the FactoryPools tag.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // The flag is cleared for both pooled and newly created instances.
      if (result instanceof Poolable) {
        ((Poolable) result).getState().setInPool(false);
      }
      return result;
    }
  }

  public static <T extends Poolable> Pools.Pool<T> createBoundedPool(
      int maxPoolSize,
      Factory<T> factory) {
    // maxPoolSize limits how many idle instances are kept, not how many can be created;
    // SynchronizedPool rejects a size of zero or less.
    return wrapWithNoOpResetter(new Pools.SynchronizedPool<T>(maxPoolSize), factory);
  }

  public static <T> Pools.Pool<List<T>> listPool() {
    // Keeps at most 20 idle lists.
    return createListPool(20);
  }

  public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
    Factory<List<T>> factory =
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<T>();
          }
        };
    Resetter<List<T>> resetter =
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            // Clearing on release means acquire always hands out an empty list.
            object.clear();
          }
        };
    return newWrappedPool(
        new Pools.SynchronizedPool<List<T>>(maxPoolSize),
        factory,
        resetter);
  }

  public interface Poolable {
    StateVerifier getState();
  }

  /**
   * Called by acquire whenever the backing pool has no instance to give.
   */
  public interface Factory<T> {
    T create();
  }

  public interface Resetter<T> {
    void reset(T object);
  }
}

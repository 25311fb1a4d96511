package app.pool;

/**
 * Marks whether a pooled object currently sits in its pool; the role Glide's package-private
 * StateVerifier plays for its FactoryPools.
 */
public class StateVerifier {
  private volatile boolean inPool;

  public void setInPool(boolean inPool) {
    this.inPool = inPool;
  }
}

package identity;

/**
 * Gives the id of this installation.
 */
public interface IdProvider {
    String getInstallationId();
}

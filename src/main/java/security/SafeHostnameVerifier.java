package security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Checks a host name with the connection's own verifier, and refuses when there is none or the
 * check itself fails.
 */
public class SafeHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifier delegate;

    public SafeHostnameVerifier(HostnameVerifier delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (delegate == null) {
            return false;
        }
        try {
            return delegate.verify(hostname, session);
        } catch (RuntimeException e) {
            return false;
        }
    }
}

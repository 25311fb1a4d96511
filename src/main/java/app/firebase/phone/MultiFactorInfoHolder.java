/*
 * Abstract base that exposes the list of enrolled MultiFactorInfo entries.
 */
package app.firebase.phone;

import com.google.firebase.auth.MultiFactorInfo;

import java.util.List;

public abstract class MultiFactorInfoHolder {
    public abstract List<MultiFactorInfo> getEnrolledFactors();
}

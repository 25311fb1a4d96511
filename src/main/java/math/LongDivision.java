/*
 * Divides two longs and rounds the quotient by the given RoundingMode. An exact quotient is
 * returned as is. Otherwise the truncated quotient is kept or moved one step away from zero,
 * depending on the mode.
 */
package math;

import com.google.common.base.Preconditions;

import java.math.RoundingMode;

public final class LongDivision {
    public static long divide(long dividend, long divisor, RoundingMode mode) {
        Preconditions.checkNotNull(mode);
        long div = dividend / divisor;
        long rem = dividend - (divisor * div);
        if (rem == 0) {
            return div;
        }
        boolean increment;
        // Sign of the true quotient: the shift gives -1 when the signs differ and 0 otherwise, and
        // OR 1 turns these into -1 and 1.
        int signum = (((int) ((dividend ^ divisor) >> 63)) | 1);
        switch (mode) {
            // Reached only with a nonzero remainder, so this check always throws
            // IllegalStateException.
            case UNNECESSARY:
                Preconditions.checkState(rem == 0);
                // fall through
            case DOWN:
                increment = false;
                break;
            case UP:
                increment = true;
                break;
            case CEILING:
                increment = signum > 0;
                break;
            case FLOOR:
                increment = signum < 0;
                break;
            case HALF_EVEN:
            case HALF_DOWN:
            case HALF_UP:
                long remainder = Math.abs(rem);
                // Compares 2|rem| with |divisor| without doubling, which avoids overflow. For 7/2
                // under HALF_EVEN, div 3 and rem 1 give 0, a tie, and the odd 3 rounds to 4.
                long cmpRemainder = remainder - (Math.abs(divisor) - remainder);
                if (cmpRemainder == 0) {
                    increment = mode == RoundingMode.HALF_UP | ((mode == RoundingMode.HALF_EVEN)
                            & ((div & 1L) != 0));
                } else {
                    increment = cmpRemainder > 0;
                }
                break;
            default:
                throw new AssertionError();
        }
        return increment ? div + signum : div;
    }
}

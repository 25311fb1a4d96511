/*
 * Formats a millisecond duration as zero-padded minutes and seconds, rounding to the nearest whole
 * second.
 */
package time;

public class TimeFormatter {
    public static String formatMillis(long timeMs) {
        if (timeMs == 0) {
            return "00:00";
        }
        // round to the nearest second before splitting into minutes and seconds
        long totalSeconds = (timeMs + 500) / 1000;
        // Minutes are not folded into hours: 3,725,400 ms rounds to 3725 s and prints "62:05", and
        // more than 99 minutes print with extra digits.
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        String minutesStr = String.valueOf(minutes);
        if (minutes == 0) {
            minutesStr = "00";
        } else if (minutes < 10) {
            minutesStr = "0" + minutes;
        }

        String secondsStr = String.valueOf(seconds);
        // Values up to 499 ms also round to 0 s and print "00:00".
        if (seconds == 0) {
            secondsStr = "00";
        } else if (seconds < 10) {
            secondsStr = "0" + seconds;
        }

        return minutesStr + ":" + secondsStr;
    }
}

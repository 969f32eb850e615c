// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Times as the app reads them: epoch ms, "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss", in the JVM's zone. */
public final class Clock {

    public static final long DAY = 24L * 60 * 60 * 1000;

    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String today() {
        return date(now());
    }

    public static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(ms);
    }

    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm[:ss]" to epoch ms; -1 when it doesn't parse. */
    public static long parse(String s) {
        String[] forms = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : forms) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(f);
                format.setLenient(false);
                return format.parse(s.trim()).getTime();
            } catch (ParseException e) {
                // next form
            }
        }
        return -1;
    }

    /** Whole days from date a to date b ("yyyy-MM-dd"), e.g. to index a day in a series. */
    public static int daysBetween(String a, String b) {
        return (int) Math.round((parse(b) - parse(a)) / (double) DAY);
    }

    /** Midnight of today plus the given days, plus "HH:mm[:ss]" if given (seed times). */
    static long dayOffset(int days, String hms) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        if (hms != null) {
            String[] p = hms.split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
            c.set(Calendar.SECOND, p.length > 2 ? Integer.parseInt(p[2]) : 0);
        }
        return c.getTimeInMillis();
    }
}

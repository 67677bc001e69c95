package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times sent by the servers ("yyyy-MM-dd'T'HH:mm:ss.SSS", optionally without the milliseconds)
 * shown as text relative to now ("5 minutes ago", "Yesterday"), or as the date once older than
 * a week. Text that is no such time is shown as it is.
 */
public class TimeUtils {

    private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};

    public static String formatTime(Context context, String serverTime) {
        Date date = parse(serverTime);
        if (date == null) {
            return serverTime == null ? "" : serverTime;
        }
        long now = System.currentTimeMillis();
        if (now - date.getTime() >= DateUtils.WEEK_IN_MILLIS) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        }
        return DateUtils.getRelativeTimeSpanString(Math.min(date.getTime(), now), now,
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    static Date parse(String serverTime) {
        if (StringUtils.isEmpty(serverTime)) {
            return null;
        }
        for (String format : FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(serverTime);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return null;
    }
}

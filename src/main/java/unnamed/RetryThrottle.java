/*
 * Limits repeated attempts by blocking them for a growing time after every fourth recorded
 * attempt. The count and the block end are kept in app preferences, so they survive restarts.
 * isAllowed reports whether a block is running, recordAttempt counts and may start a block, and
 * reset clears both. An optional listener receives the block end.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.Date;

public final class RetryThrottle {

    protected Context context;
    private long intervalMillis = 60000; // 1min
    protected int count;
    private Date blockedUntil = null;

    public RetryThrottle(Context context) {
        this.context = context;
        this.count = AppCustom.getAppPreferences().getInt("app_countProperty", 0);
        long milliseconds = AppCustom.getAppPreferences().getLong("app_dateProperty", 0);
        if(milliseconds!=0) {
            this.blockedUntil = new Date(milliseconds);
        }
    }

    public boolean isAllowed() {
        if (blockedUntil == null || blockedUntil.before(new Date())) {
            return true;
        } else {
            if(listener!=null) {
                listener.onBlocked(blockedUntil);
            }
            return false;
        }
    }

    /**
     * Every fourth count starts a block of 60000 ms, doubled for each earlier block. Count 4
     * blocks for 1 minute, 8 for 2 minutes and 12 for 4 minutes. The count is saved on every call,
     * but the end time only when a new block starts.
     */
    public void recordAttempt() {
        int maxAttempt = 4;
        count++;
        SharedPreferences.Editor edit = AppCustom.getAppPreferences().edit();
        edit.putInt("app_countProperty", count);
        if (count < maxAttempt) {
            edit.apply();
            return;
        }
        // Once an earlier block has expired, counts between multiples of four are saved silently.
        // While a block is still running, the listener is told its end again.
        if(blockedUntil != null && blockedUntil.before(new Date())){
            if(count % maxAttempt != 0) {
                edit.apply();
                return;
            }
        }
        if (count % maxAttempt == 0) {
            int n = (count / maxAttempt) - 1;
            long multiplicationTime = (long) (intervalMillis * Math.pow(2.0, (double) n));
            long now = new Date().getTime();
            blockedUntil = new Date(now + multiplicationTime);
            edit.putLong("app_dateProperty", blockedUntil.getTime());
        }
        edit.apply();
        if(listener!=null && blockedUntil!=null) {
            listener.onBlocked(blockedUntil);
        }
    }

    protected ThrottleListener listener = null;
    public interface ThrottleListener {
        void onBlocked(Date blockedUntil);
    }

    public void reset() {
        count = 0;
        blockedUntil = null;
        SharedPreferences.Editor edit = AppCustom.getAppPreferences().edit();
        edit.putInt("app_countProperty", count);
        edit.putLong("app_dateProperty", 0);
        edit.apply();
    }

    public void setListener(ThrottleListener listener) {
        this.listener = listener;
    }

}

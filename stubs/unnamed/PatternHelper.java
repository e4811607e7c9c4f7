// Stand-in for PatternLockView's PatternLockUtils.patternToString under the name the unlock screen
// uses (com.andrognito.patternlockview, not served here); the same string as PatternUtils.
package unnamed;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternHelper {

    public static String toPatternString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        return PatternUtils.patternToString(patternLockView, pattern);
    }
}

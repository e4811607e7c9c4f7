// Stand-in for PatternLockView's PatternLockUtils (com.andrognito.patternlockview, not served here):
// a pattern as the string of its dot ids (row * dot count + column), in the order drawn.
package unnamed;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternUtils {

    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return sb.toString();
    }
}

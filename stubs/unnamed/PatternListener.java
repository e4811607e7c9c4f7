// Stand-in for PatternLockView's PatternLockViewListener (com.andrognito.patternlockview, not served
// here). A listener implements the events it needs.
package unnamed;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternListener {
    default void onPatternStarted() {
    }

    default void onPatternProgress(List<PatternLockView.Dot> progressPattern) {
    }

    default void onPatternComplete(List<PatternLockView.Dot> pattern) {
    }

    default void onPatternCleared() {
    }
}

// Stand-in for Firebase Remote Config's continuation that turns a fetch result into a plain
// completion (not served here).
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class FetchContinuation implements Continuation<Void, Void> {
    public static final FetchContinuation INSTANCE = new FetchContinuation();

    @Override
    public Void then(Task<Void> task) {
        return null;
    }
}

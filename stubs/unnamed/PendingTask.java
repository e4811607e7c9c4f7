// Stand-in for Play Core's Task (PendingTask), not served here: a task that is already complete
// with its result; success listeners run on the main thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class PendingTask<T> {
    private final T result;

    PendingTask(T result) {
        this.result = result;
    }

    public PendingTask<T> addOnSuccessListener(SuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}

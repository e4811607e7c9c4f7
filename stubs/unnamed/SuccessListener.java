// Stand-in for Play Core's OnSuccessListener (SuccessListener), not served here.
package unnamed;

public interface SuccessListener<T> {
    void onSuccess(T result);
}

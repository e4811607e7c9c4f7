/*
 * Single-method callback that reports whether the lock screen check passed.
 */
package unnamed;

/**
 * Receives the outcome of a lock screen: true when the right PIN, pattern or password was given.
 */
public interface PasswordCallback {
    void onPasswordValidated(boolean passwordResult);
}

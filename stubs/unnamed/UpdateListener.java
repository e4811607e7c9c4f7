// Stand-in for Play Core's InstallStateUpdatedListener (UpdateListener), not served here; the
// state passed is an UpdateState.
package unnamed;

public interface UpdateListener {
    void onStateUpdate(Object state);
}

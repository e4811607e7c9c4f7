// Stand-in for Play Core's InstallState (UpdateState), not served here. No install ever runs here,
// so none is reported.
package unnamed;

public class UpdateState {
    /** Install status (11 = DOWNLOADED). */
    public int installStatus;
}

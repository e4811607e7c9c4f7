// Stand-in for Play Core's connection to the Play Store's update service (UpdateClient), not served
// here. There is no store to connect to.
package unnamed;

import android.content.Context;

public class UpdateClient {
    public UpdateClient(Context context) {
    }
}

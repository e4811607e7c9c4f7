/*
 * Support-library fragment that calls AppCustom.isDebugBuild on every resume, after the base
 * onResume.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.jalvonia.secure.notes.pages.AppCustom;

public class CustomAppScreen extends Fragment
{
    @Override
    public void onResume()
    {
        super.onResume();
        AppCustom.isDebugBuild();
    }
}

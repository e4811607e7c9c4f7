package unnamed;

import com.jalvonia.secure.notes.pages.AppCustom;

/**
 * Fragment that runs the build check on every resume.
 */
public class CustomAppScreen extends BaseFragment
{
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after the base class's resume handling.
        AppCustom.isDebugBuild();
    }
}

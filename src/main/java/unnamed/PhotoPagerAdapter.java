package unnamed;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a {@link PhotoFragment} for each photo to swipe through
 */
public final class PhotoPagerAdapter extends ge {
    private List<Uri> uris;
    private ArrayList<File> files;

    /**
     * uris and files are matched by index. files must have at least as many entries as uris.
     */
    public PhotoPagerAdapter(ld fm, List<Uri> uris, ArrayList<File> files){
        super(fm.c());
        this.uris = uris;
        this.files = files;
    }

    /**
     * The page count follows uris only.
     */
    @Override
    public int c(){ return uris.size(); }

    @Override
    public ft a(int i){
        return PhotoFragment.newInstance(uris.get(i), files.get(i));
    }
}

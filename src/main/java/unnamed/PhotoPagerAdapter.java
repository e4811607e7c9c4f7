/*
 * Supplies a ViewPager with one PhotoFragment per position, pairing the uris and files lists by
 * index.
 */
package unnamed;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a {@link PhotoFragment} for each photo to swipe through
 */
public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private List<Uri> uris;
    private ArrayList<File> files;

    public PhotoPagerAdapter(FragmentActivity fm, List<Uri> uris, ArrayList<File> files){
        super(fm.getSupportFragmentManager());
        this.uris = uris;
        this.files = files;
    }

    @Override
    public int getCount(){ return uris.size(); }

    @Override
    public Fragment getItem(int i){
        // FragmentStatePagerAdapter may call this again for a page it has dropped, so each call
        // builds a fresh fragment from the lists.
        return PhotoFragment.newInstance(uris.get(i), files.get(i));
    }
}

/*
 * Binds the views of SecureGalleryFragment from an inflated layout and releases them. The
 * constructor looks up the grid, progress wheel, empty-list image and text, and the speed-dial
 * button by id and assigns them to the fragment's fields. unbind nulls the same fields and can run
 * only once.
 */
package com.jalvonia.secure.notes.pages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;
import com.leinardi.android.speeddial.SpeedDialView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class SecureGalleryFragment_ViewBinding implements Unbinder {
    private SecureGalleryFragment target;

    public SecureGalleryFragment_ViewBinding(SecureGalleryFragment target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is missing or the view has a
        // different type, so a layout without any of these five views fails here.
        target.filesGridView = Utils.findRequiredViewAsType(source, R.id.filesGridView, "field 'filesGridView'", RecyclerView.class);
        target.progressWheelSecureGallery = Utils.findRequiredViewAsType(source, R.id.progressWheelSecureGallery, "field 'progressWheelSecureGallery'", ProgressWheel.class);
        target.emptyListImage = Utils.findRequiredViewAsType(source, R.id.empty_list_image, "field 'emptyListImage'", ImageView.class);
        target.emptyListText = Utils.findRequiredViewAsType(source, R.id.empty_list_text, "field 'emptyListText'", TextView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.secureGalleryFab, "field 'fab'", SpeedDialView.class);
    }

    @Override
    public void unbind() {
        SecureGalleryFragment target = this.target;
        // A second unbind throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filesGridView = null;
        target.progressWheelSecureGallery = null;
        target.emptyListImage = null;
        target.emptyListText = null;
        target.fab = null;
    }
}

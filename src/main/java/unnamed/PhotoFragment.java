/*
 * Shows one image in a zoomable PhotoView as a page of the photo pager. newInstance stores a URI
 * and a file as arguments, and onCreate reads them back. When a URI is present, onCreate keeps the
 * file only if it is encrypted. onCreateView then either decrypts the file through FileBytesTask,
 * whose onLoadStarted and onLoadFinished callbacks run a loading animation and hand the bytes to
 * Glide, or lets Glide load the URI directly. Taps on the photo, around it or on the loading image
 * are forwarded to the host activity when it implements PhotoClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.jalvonia.secure.notes.R;

import java.io.File;

/**
 * Responsible for showing a decrypted image.
 * Notifies the parent activity, if it listens, that the photo was clicked.
 */
public final class PhotoFragment extends Fragment implements
        FileBytesTask.BytesCallback {

    private PhotoView photoView;
    private File file;
    /**
     * Set in onAttach only when the host implements PhotoClickListener and cleared in onDetach, so
     * every use checks it for null.
     */
    private PhotoClickListener clickListener;
    private ImageView loadingImage;
    private Uri uri;

    /**
     * Taps outside the image bounds also count as clicks, so the empty area around a small photo
     * still reaches the host.
     */
    OnOutsidePhotoTapListener outsideTapListener = new OnOutsidePhotoTapListener() {
        @Override
        public void onOutsidePhotoTap(ImageView imageView) {
            if (clickListener != null) clickListener.onPhotoClicked();
        }
    };

    /**
     * Called when the photo is tapped
     */
    OnPhotoTapListener photoTapListener = new OnPhotoTapListener() {
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
            if (clickListener != null) clickListener.onPhotoClicked();
        }
    };

    public interface PhotoClickListener {
        void onPhotoClicked();
    }

    public PhotoFragment() {}

    /**
     * The argument keys must match the ones read back in onCreate(Bundle), or the page opens with no
     * image.
     */
    public static PhotoFragment newInstance(Uri uri, File file) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable("uriOfDisplayImage", uri);
        args.putSerializable("fileOfDisplayImage", file);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PhotoClickListener) {
            clickListener = (PhotoClickListener) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            uri = getArguments().getParcelable("uriOfDisplayImage");
            file = (File) getArguments().getSerializable("fileOfDisplayImage");

            // A missing URI becomes Uri.EMPTY rather than null. With a URI, a file that
            // FileEncryptor does not recognise as encrypted is dropped, so the URI is loaded
            // instead.
            if (uri == null) {
                uri = Uri.EMPTY;
            } else if (!FileEncryptor.isEncryptedFile(file)) {
                file = null;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo_gallery_page,
                container, false);

        loadingImage = (ImageView) rootView.findViewById(R.id.loading_img);

        photoView = (PhotoView) rootView.findViewById(R.id.photo_view);
        // Allows zooming up to four times the fitted size.
        photoView.setMaximumScale(4);

        loadingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onPhotoClicked();
            }
        });

        photoView.setOnOutsidePhotoTapListener(outsideTapListener);
        photoView.setOnPhotoTapListener(photoTapListener);

        // holder activity can be already destroyed
        if (file != null || getActivity() == null) {
            // The file is decrypted off the main thread on the shared thread pool, so several
            // pages can decrypt at once; results come back through onLoadStarted and
            // onLoadFinished.
            new FileBytesTask(this, file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Without a file, Glide loads the URI as is, cross-fading it in and fitting it to the
            // view.
            Glide.with(getActivity())
                    .load(uri)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(new RequestOptions().fitCenter())
                    .into(photoView);
        }

        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so the tap listeners stop calling into an activity this fragment has left.
        clickListener = null;
    }

    @Override
    public void onLoadStarted() {
        if (getContext() == null) return;
        // The animation drawable is set only once; later loads reuse it and restart it.
        if ((AnimationDrawable) loadingImage.getBackground() == null) {
            loadingImage.setBackgroundResource(R.drawable.decrypting_anim_trasnp);
        }
        ((AnimationDrawable) loadingImage.getBackground()).start();
    }

    @Override
    public void onLoadFinished(byte[] bytes) {
        // The loading image is cleared before the activity check, so the animation is removed even
        // when the bytes are not shown.
        loadingImage.setBackground(null);
        if (getActivity() == null || getActivity().isFinishing()) return;

        Glide.with(getActivity())
                .load(bytes)
                .transition(new DrawableTransitionOptions().crossFade())
                .apply(new RequestOptions().fitCenter())
                .into(photoView);
    }
}

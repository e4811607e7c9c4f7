/*
 * Turns horizontal swipes on note cards into actions. Cards move left or right with no dragging,
 * fade as they travel, and a finished swipe is passed to OnSwipeListener with the adapter
 * position. The public action field, one of SwipeAction's values, picks the icon behind the card
 * and decides whether a card may be swiped at all; it is read on every getMovementFlags call.
 * Every view holder passed in must be a NoteListAdapter.NoteViewHolder, because the drawing and
 * clearing methods cast to it without checking.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchUIUtil;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.models.adapters.NoteListAdapter;

public final class SwipeToActionCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Integer codes for the swipe behavior; NONE is the default set in the constructor.
     */
    public static final class SwipeAction {
        public static final int
                NONE = 1,
                ARCHIVE = 2,
                TRASH = 3,
                DELETE_FOREVER = 4;

        private static final int[] VALUES = {NONE, ARCHIVE, TRASH, DELETE_FOREVER};

        public static int[] values() {
            return VALUES.clone();
        }

        protected SwipeAction() {
        }
    }

    private String tag = "RecTouchHelper";
    /**
     * Changing this takes effect on the next getMovementFlags call, which sets both the icon and
     * whether swiping is allowed.
     */
    public int action;
    /**
     * Stays 0 when the constructor gets no activity.
     */
    private final float screenWidth;
    /**
     * Set on the first drawn frame with real movement and reset in clearView, so the background
     * sides are chosen once per gesture.
     */
    private boolean swiping = false;

    public interface OnSwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int position);
    }

    private OnSwipeListener listener;

    public SwipeToActionCallback(FragmentActivity activity, OnSwipeListener listener) {
        // Drag flags are 0 and swipe flags are LEFT and RIGHT, so the default getMovementFlags
        // allows only horizontal swipes.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        int width = 0;
        action = SwipeAction.NONE;
        this.listener = listener;
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        }
        screenWidth = width;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Dragging is never enabled, so there is no reordering to accept.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                           RecyclerView.ViewHolder viewHolder) {
        // Both background images get the archive icon unless the action is DELETE_FOREVER.
        int iconRes = R.drawable.ic_baseline_archive_24px;

        // Inflate delete icon instead of archive icon
        if (action == SwipeAction.DELETE_FOREVER) {
            iconRes = R.drawable.ic_baseline_delete_forever_24px;
        }

        if (viewHolder instanceof NoteListAdapter.NoteViewHolder) {
            ((NoteListAdapter.NoteViewHolder) viewHolder)
                    .bgSwipeImageLeft.setImageResource(iconRes);
            ((NoteListAdapter.NoteViewHolder) viewHolder)
                    .bgSwipeImageRight.setImageResource(iconRes);
        }

        switch (action) {
            // ARCHIVE returns 0, so no card can be swiped while this action is set.
            case SwipeAction.ARCHIVE:
                return 0;
            case SwipeAction.TRASH:
                // No swipe for notes showing the archive icon
                if (viewHolder instanceof NoteListAdapter.NoteViewHolder
                    && ((NoteListAdapter.NoteViewHolder) viewHolder).archiveIcon
                        .getVisibility() == View.VISIBLE) {
                    return 0;
                }
                // In TRASH mode, only cards whose archiveIcon is not visible can be swiped.
                return super.getMovementFlags(recyclerView, viewHolder);
        }

        return super.getMovementFlags(recyclerView, viewHolder);
    }

    private void fadeCard(RecyclerView.ViewHolder viewHolder,
                                         float dX) {
        // Opacity falls with distance: on a 1080-pixel-wide screen, dX of -270 gives 1 - 270/1080
        // = 0.75.
        float opacity = 1 - Math.abs(dX) / screenWidth;
        ((NoteListAdapter.NoteViewHolder) viewHolder).root.setAlpha(opacity);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        CardView root = ((NoteListAdapter.NoteViewHolder) viewHolder).root;
        // The card is reset to its resting state and full opacity, and swiping is cleared for the
        // next gesture.
        getDefaultUIUtil().clearView(root);
        swiping = false;
        ((NoteListAdapter.NoteViewHolder) viewHolder).root.setAlpha(1.0f);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {

        CardView root = ((NoteListAdapter.NoteViewHolder) viewHolder).root;
        ImageView leftBg = ((NoteListAdapter.NoteViewHolder) viewHolder).bgSwipeImageLeft;
        ImageView rightBg = ((NoteListAdapter.NoteViewHolder) viewHolder).bgSwipeImageRight;

        // Only the root card view is translated, not the whole itemView.
        getDefaultUIUtil().onDraw(c, recyclerView, root, dX, dY, actionState, isCurrentlyActive);
        fadeCard(viewHolder, dX);

        // When note got swiped, setting the leftBg and rightBg selectively
        // to be visible only when they should be
        if ((int) dX != 0) {
            // Truncating dX means movements under one pixel choose no side yet.
            if (!swiping) {
                // A negative dX is a leftward swipe, which shows the right background and hides
                // the left one; a positive dX does the reverse.
                if (dX < 0) {
                    leftBg.setVisibility(View.INVISIBLE);
                    rightBg.setVisibility(View.VISIBLE);
                    swiping = true;
                } else {
                    leftBg.setVisibility(View.VISIBLE);
                    rightBg.setVisibility(View.INVISIBLE);
                    swiping = true;
                }
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is not passed on; the listener gets only the holder and its adapter
        // position.
        listener.onSwiped(viewHolder, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swipeFlags) {
        return super.convertToAbsoluteDirection(dragFlags, swipeFlags);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (null != viewHolder) {
            ItemTouchUIUtil defaultUiUtil = getDefaultUIUtil();
        }
    }
}

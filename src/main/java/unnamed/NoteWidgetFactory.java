/*
 * Supplies the rows of a note-list home screen widget. The widget's note ids are kept in app
 * preferences under "widget_<appWidgetId>", loaded through DbHelper in onCreate and reloaded in
 * onDataSetChanged. getViewAt builds each RemoteViews row from NotePreviewFormatter's output, the
 * lock flag, the category and note colors and the first attachment's thumbnail. It also attaches a
 * fill-in intent that carries the note for clicks.
 */
package unnamed;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.List;

public final class NoteWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private AppCustom app;
    private int appWidgetId;
    private int navigationIndex;
    private List<Note> notes;
    private final int thumbnailWidth = 80;
    private final int thumbnailHeight = 80;

    /**
     * app must be the AppCustom application because it is cast; a missing widget id extra leaves
     * AppWidgetManager.INVALID_APPWIDGET_ID.
     */
    public NoteWidgetFactory(Application app, Intent intent) {
        this.app = (AppCustom) app;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override public void onCreate() {
        String key = "widget_" + String.valueOf(appWidgetId);
        // A missing key yields an empty id string, which is passed to getNotes as is.
        String ids = AppCustom.getAppPreferences().getString(key, "");
        notes = DbHelper.getInstance().getNotes(ids, true);
    }

    @Override public void onDataSetChanged() {
        // The widget host calls this before rows are requested again, so the note list and
        // navigation index are refreshed once here rather than per row.
        navigationIndex = NavigationUtils.getNavigationIndex();
        String key = "widget_" + String.valueOf(appWidgetId);
        String ids = AppCustom.getAppPreferences().getString(key, "");
        notes = DbHelper.getInstance().getNotes(ids, true);
    }

    /**
     * The system unbinds the list service while the widget stays on screen, so the widget's note
     * ids are kept; BaseNoteWidget.onDeleted removes them with the widget.
     */
    @Override public void onDestroy() {
    }

    @Override public int getCount() {
        return notes.size();
    }

    @Override public RemoteViews getViewAt(int position) {
        RemoteViews listItem = new RemoteViews(app.getPackageName(), R.layout.note_layout_widget);
        Note note = notes.get(position);

        Spanned[] spanned = NotePreviewFormatter.formatNotePreview(note);

        if (spanned[0].toString().isEmpty()) {
            listItem.setInt(R.id.note_title, "setVisibility", View.GONE);
        } else {
            listItem.setInt(R.id.note_title, "setVisibility", View.VISIBLE);
            listItem.setTextViewText(R.id.note_title, spanned[0]);
        }

        // Locked notes hide their content here regardless of the formatter, whose own blanking
        // also depends on the lock screen state.
        if (note.isLocked()) {
            listItem.setInt(R.id.lockedIcon, "setVisibility", View.VISIBLE);
            listItem.setInt(R.id.note_content, "setVisibility", View.GONE);
        } else {
            listItem.setInt(R.id.lockedIcon, "setVisibility", View.GONE);

            if (spanned[1].toString().isEmpty()) {
                listItem.setInt(R.id.note_content, "setVisibility", View.GONE);
            } else {
                listItem.setInt(R.id.note_content, "setVisibility", View.VISIBLE);
                listItem.setTextViewText(R.id.note_content, spanned[1]);
            }
        }

        // The category stripe shows only when the "color_categories" preference (default true) is
        // on and the category has a color, stored as a decimal integer string; otherwise the
        // stripe is set to transparent.
        if (AppCustom.getAppPreferences().getBoolean("color_categories", true) && note.getCategory() != null && note.getCategory().color != null) {
            int colorRgb = Integer.parseInt(note.getCategory().color);
            listItem.setInt(R.id.tag_marker, "setBackgroundColor", colorRgb);
        } else {
            listItem.setInt(R.id.tag_marker, "setBackgroundColor", Color.TRANSPARENT);
        }

        // note.color must parse as an integer. "0" selects the default list-item background from
        // resources; any other value is used directly as the ARGB color.
        if (Integer.parseInt(note.color) != 0) {
            listItem.setInt(R.id.root, "setBackgroundColor", Integer.parseInt(note.color));
        } else {
            int color = ContextCompat.getColor(AppCustom.getAppContext(), R.color.note_list_item_default_bg);
            listItem.setInt(R.id.root, "setBackgroundColor", color);
        }

        // The first attachment is thumbnailed at 80×80, falling back to
        // the generic file icon. Locked notes never show a thumbnail.
        if (!note.isLocked() && note.getAttachments().size() > 0) {
            FileAttachment firstAttachment = note.getAttachments().get(0);

            Bitmap bitmap = FileThumbnails.createThumbnail(app, firstAttachment, thumbnailWidth, thumbnailHeight);
            if (bitmap != null) {
                listItem.setBitmap(R.id.attachmentThumbnail, "setImageBitmap", bitmap);
            } else {
                listItem.setImageViewResource(R.id.attachmentThumbnail, R.drawable.file_icon);
            }

            listItem.setInt(R.id.attachmentThumbnail, "setVisibility", View.VISIBLE);
        } else {
            listItem.setInt(R.id.attachmentThumbnail, "setVisibility", View.GONE);
        }

        // The fill-in intent is merged into the widget's pending intent template, so a click
        // delivers the tapped note under the "note" extra.
        Bundle extras = new Bundle();
        extras.putParcelable("note", notes.get(position));
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        listItem.setOnClickFillInIntent(R.id.root, fillInIntent);

        return listItem;
    }

    /**
     * Returning null makes the host show its default loading view.
     */
    @Override public RemoteViews getLoadingView() {
        return null;
    }

    @Override public int getViewTypeCount() {
        return 1;
    }

    /**
     * Ids are positions and are declared unstable, in line with a note list that is reloaded
     * wholesale on each data change.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public boolean hasStableIds() {
        return false;
    }
}

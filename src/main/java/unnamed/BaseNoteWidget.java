/*
 * Home-screen note widgets share this base: each update or resize wires six buttons to
 * PendingIntents that open MainActivity with a widget-specific action and the widget ID. It also
 * picks small and low flags from the widget's minimum size, hands both to a subclass's
 * buildRemoteViews and pushes the result. Per-widget settings live in app preferences under keys
 * built from the widget ID. setWidgetType and setWidgetValue write them, getWidgetType,
 * getCategoryId and getWidgetTitle read the type string back, and onDeleted removes both keys.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;

/**
 * Subclasses supply only the layout through buildRemoteViews; getClass() in onUpdate resolves to
 * the concrete subclass, so each widget kind refreshes only its own instances.
 */
public abstract class BaseNoteWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // All instances of this provider are refreshed, not only the IDs passed in, so every
        // widget of this kind gets fresh intents on each update.
        int[] allWidgetIDs = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        for (int widgetID : allWidgetIDs)
            setupWidgetButtons(context, appWidgetManager, widgetID);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing changes the minimum width and height, so the views are rebuilt to pick the
        // small or low variant.
        setupWidgetButtons(context, appWidgetManager, appWidgetId);
    }

    private void setupWidgetButtons(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Intent openListIntent = new Intent(context, MainActivity.class);
        openListIntent.setAction("action_widget_show_list");
        openListIntent.putExtra("widget_id", appWidgetId);
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // drops any existing task so MainActivity starts fresh on the widget action.
        openListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All six intents share the request code appWidgetId and the same target, and their
        // distinct actions keep the PendingIntents apart. The per-widget request code keeps
        // different widgets' intents from replacing each other, and FLAG_UPDATE_CURRENT refreshes
        // the widget_id extra on an existing match.
        PendingIntent openListPendingIntent = PendingIntent.getActivity(context, appWidgetId, openListIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent openNoteIntent = new Intent(context, MainActivity.class);
        openNoteIntent.setAction("action_widget");
        openNoteIntent.putExtra("widget_id", appWidgetId);
        openNoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openNotePendingIntent = PendingIntent.getActivity(context, appWidgetId, openNoteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent openNoteChecklistIntent = new Intent(context, MainActivity.class);
        openNoteChecklistIntent.setAction("action_widget_checklist");
        openNoteChecklistIntent.putExtra("widget_id", appWidgetId);
        openNoteChecklistIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openNoteChecklistPendingIntent = PendingIntent.getActivity(context, appWidgetId, openNoteChecklistIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent openNoteSketchIntent = new Intent(context, MainActivity.class);
        openNoteSketchIntent.setAction("action_widget_sketch");
        openNoteSketchIntent.putExtra("widget_id", appWidgetId);
        openNoteSketchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openNoteSketchPendingIntent = PendingIntent.getActivity(context, appWidgetId, openNoteSketchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent openRecordAudioIntent = new Intent(context, MainActivity.class);
        openRecordAudioIntent.setAction("action_widget_record_voice");
        openRecordAudioIntent.putExtra("widget_id", appWidgetId);
        openRecordAudioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openRecordAudioPendingIntent = PendingIntent.getActivity(context, appWidgetId, openRecordAudioIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent openTakePhotoIntent = new Intent(context, MainActivity.class);
        openTakePhotoIntent.setAction("action_widget_take_photo");
        openTakePhotoIntent.putExtra("widget_id", appWidgetId);
        openTakePhotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openTakePhotoPendingIntent = PendingIntent.getActivity(context, appWidgetId, openTakePhotoIntent, PendingIntent.FLAG_IMMUTABLE);

        // The options report the widget's current minimum size in dp, which decides the small and
        // low flags below.
        Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

        // a low widget gets a lower width limit for the small layout
        boolean isLow = false;

        boolean isSmall;
        // Example: 150x100 gives isLow true and isSmall true, 200x100 is not small, and 200x150
        // is small because the 230 limit applies.
        if (widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) < 120) {
            isLow = true;
            isSmall = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) < 170;
        } else isSmall = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) < 230;

        // add PendingIntents with action
        SparseArray<PendingIntent> pendingIntents = new SparseArray<>();
        pendingIntents.put(R.id.widget_title_btn, openListPendingIntent);
        pendingIntents.put(R.id.take_a_note_btn, openNotePendingIntent);
        pendingIntents.put(R.id.control_checklist_btn, openNoteChecklistPendingIntent);
        pendingIntents.put(R.id.control_sketch_btn, openNoteSketchPendingIntent);
        pendingIntents.put(R.id.control_mic_btn, openRecordAudioPendingIntent);
        pendingIntents.put(R.id.control_camera_btn, openTakePhotoPendingIntent);

        // Keys in pendingIntents are view IDs, so the subclass looks up the intent for each button
        // its layout contains.
        RemoteViews views = buildRemoteViews(context, appWidgetId, isSmall, isLow, pendingIntents);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Called once per widget on every update or resize. isLow means the minimum height was under
     * 120 dp, and isSmall was judged against a width limit of 170 or 230 to match.
     */
    protected abstract RemoteViews buildRemoteViews(
            Context context, int appWidgetId, boolean isSmall, boolean isLow, SparseArray<PendingIntent> pendingIntents);

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The type and note-id keys are removed for each deleted ID.
        for (int id : appWidgetIds)
            AppCustom.getAppPreferences().edit().remove("widget_type".concat(String.valueOf(id))).remove("widget_" + id).apply();
    }

    /**
     * The key is widget_ followed by the ID, e.g. widget_7. apply() updates the in-memory
     * preferences at once and writes to disk asynchronously.
     */
    public static void setWidgetValue(int widgetID, String value) {
        AppCustom.getAppPreferences().edit().putString("widget_" + String.valueOf(widgetID), value).apply();
    }

    /**
     * The key is widget_type followed by the ID with no separator, e.g. widget_type7.
     * getWidgetType reads PINNED, REMINDERS, anything containing CATEGORY, and treats any other
     * value as navigation.
     */
    public static void setWidgetType(int widgetID, String value) {
        AppCustom.getAppPreferences().edit().putString("widget_type".concat(String.valueOf(widgetID)), value).apply();
    }

    /**
     * The text after the CATEGORY marker is the ID: CATEGORY12 gives 12, and xCATEGORY5 gives 5.
     */
    public static long getCategoryId(int widgetId) {
        String widgetType = AppCustom.getAppPreferences().getString("widget_type".concat(String.valueOf(widgetId)), null);
        long categoryId = -1;
        if (widgetType != null && widgetType.contains("CATEGORY")) {
            String[] array = widgetType.split("CATEGORY");
            // A value with nothing after the marker, such as plain CATEGORY, splits into fewer
            // than two parts and returns -1.
            if (array.length < 2)
                return -1;

            // A non-numeric suffix leaves categoryId at -1 after printing the stack trace, so
            // callers see -1 for any missing or unparsable ID.
            try { categoryId = Long.parseLong(array[1]); }
            catch (NumberFormatException e) { e.printStackTrace(); }
        }

        return categoryId;
    }

    public static int getWidgetType(int widgetId) {
        String widgetType = AppCustom.getAppPreferences().getString("widget_type".concat(String.valueOf(widgetId)), null);
        // A missing or empty type means navigation. CATEGORY is matched with contains before the
        // exact PINNED and REMINDERS checks, so CATEGORY12 counts as a category widget.
        if (widgetType == null || widgetType.isEmpty())
            return WidgetType.NAVIGATION;
        else if (widgetType.contains("CATEGORY"))
            return WidgetType.CATEGORY;
        else if (widgetType.equals("PINNED"))
            return WidgetType.PINNED;
        else if (widgetType.equals("REMINDERS"))
            return WidgetType.REMINDERS;
        else
            return WidgetType.NAVIGATION;
    }

    public static String getWidgetTitle(Context context, int widgetId) {
        int widgetType = getWidgetType(widgetId);
        String title = "";
        // Navigation widgets take the first entry of navigation_list as their title.
        if (widgetType == WidgetType.NAVIGATION)
            title = context.getResources().getStringArray(R.array.navigation_list)[0];
        else if (widgetType == WidgetType.CATEGORY) {
            long categoryId = getCategoryId(widgetId);
            // A category type without a parsable ID leaves the title empty and skips the database
            // lookup.
            if (categoryId != -1)
                title = DbHelper.getInstance().getCategory(categoryId).toString();
        } else if (widgetType == WidgetType.PINNED)
            title = context.getString(R.string.pinned);
        else if(widgetType == WidgetType.REMINDERS)
            title = context.getString(R.string.stats_reminders);
        return title;
    }

    /**
     * Constants returned by getWidgetType; NAVIGATION is also the fallback for unknown strings.
     */
    public interface WidgetType {
        int NAVIGATION = 1;
        int PINNED = 2;
        int REMINDERS = 3;
        int CATEGORY = 4;
    }
}

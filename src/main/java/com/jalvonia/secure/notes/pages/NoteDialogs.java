/*
 * Shows two single-choice dialogs built with MaterialDialog and passes the picked item to the
 * caller's callback. The category list is read from DbHelper each time it opens. The colour values
 * are read from resources.
 */
package com.jalvonia.secure.notes.pages;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;

import java.util.ArrayList;

import unnamed.Category;

/**
 * The choices the note editor and the note list both offer: a category and a note colour.
 */
final class NoteDialogs {

    interface CategoryChoice {
        /**
         * category is null for the last item, "uncategorized"; name is the chosen item's text.
         */
        void onChosen(Category category, CharSequence name);
    }

    interface ColorChoice {
        /**
         * The colour as an ARGB int in decimal.
         */
        void onChosen(String color);
    }

    /**
     * Lists the categories by name, then "uncategorized".
     */
    static void chooseCategory(Context context, int title, final CategoryChoice choice) {
        final ArrayList<Category> categories = DbHelper.getInstance().getCategories();
        ArrayList<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.toString());
        }
        // The extra item is appended after the categories. Because of this, an index below the
        // category count maps to a category and any higher index gives null. For example, with 3
        // categories, which 0 to 2 returns a Category and which 3 returns null.
        names.add(context.getString(R.string.uncategorized));
        new MaterialDialog.Builder(context)
                .title(title)
                .items(names)
                .itemsCallback((dialog, view, which, text) ->
                        choice.onChosen(which < categories.size() ? categories.get(which) : null, text))
                .show();
    }

    static void chooseColor(Context context, final ColorChoice choice) {
        // The values are looked up by the clicked position in the names array, so both arrays must
        // list the same colours in the same order. The int is passed through String.valueOf, so a
        // colour with a high alpha byte prints as a negative number.
        final int[] colors = context.getResources().getIntArray(R.array.note_color_values);
        new MaterialDialog.Builder(context)
                .title(R.string.note_color)
                .items(R.array.note_color_names)
                .itemsCallback((dialog, view, which, text) -> choice.onChosen(String.valueOf(colors[which])))
                .show();
    }
}

/*
 * Drives CategoryActivity through its real views (the name field, the colour swatches and the save
 * and delete buttons), then checks the category rows DbHelper holds and the result code the
 * activity set. The last test instead starts MainActivity through NotesuiTestSupport and builds
 * drawer rows straight from the tag list's adapter, to check how a view recycled from a coloured
 * row is reset.
 */
package com.jalvonia.secure.notes;

import static com.jalvonia.secure.notes.NotesuiTestSupport.storeCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.CategoryActivity;
import com.jalvonia.secure.notes.pages.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Category;
import unnamed.Note;

/** Categories: created, renamed and recoloured, deleted with their notes kept. */
@RunWith(RobolectricTestRunner.class)
public class NotesuiCategoryTest {

    @Test
    public void newCategoryIsSaved() {
        // Only this test sets the noHome extra; the others start the activity without it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("noHome", true);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.category_name)).setText("Travel");
        activity.findViewById(R.id.category_save).performClick();

        // A valid save both reports RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The database started empty, so the saved category is the first one listed.
        assertEquals("Travel", DbHelper.getInstance().getCategories().get(0).name);
    }

    @Test
    public void categoryWithoutNameIsNotSaved() {
        // Nothing is typed, so the name stays empty and the save click must store no category.
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        activity.findViewById(R.id.category_save).performClick();
        assertTrue(DbHelper.getInstance().getCategories().isEmpty());
    }

    @Test
    public void categoryIsRenamedAndRecoloured() {
        Category category = storeCategory("Wrok");
        // Passing the stored category opens it for editing instead of creating a new one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("category", category);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.category_name)).setText("Work");
        android.view.ViewGroup colors = activity.findViewById(R.id.category_colors);
        // The fourth swatch is clicked; the saved colour must be the fourth entry of
        // category_color_values, kept as its decimal string.
        colors.getChildAt(3).performClick();
        activity.findViewById(R.id.category_save).performClick();

        Category saved = DbHelper.getInstance().getCategory(category.id);
        assertEquals("Work", saved.name);
        assertEquals(String.valueOf(activity.getResources().getIntArray(R.array.category_color_values)[3]), saved.color);
    }

    @Test
    public void deletedCategoryLeavesItsNotesUncategorized() {
        Category category = storeCategory("Old");
        Note note = new Note();
        note.setTitle("Kept");
        note.setCategory(category);
        // The returned note is kept because its id is used to read the row back after the
        // deletion.
        note = DbHelper.getInstance().updateNote(note, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("category", category);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();

        activity.findViewById(R.id.category_delete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Deletion waits for confirmation in a MaterialDialog, and the positive button gives it.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Drains the work the confirmation posts before the result and the rows are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CategoryActivity.RESULT_DELETED, shadowOf(activity).getResultCode());
        assertNull(DbHelper.getInstance().getCategory(category.id));
        // The note survives the deletion and only loses its category.
        assertNull(DbHelper.getInstance().getNote(note.id).getCategory());
    }

    @Test
    public void drawerRowOfACategoryWithoutColourShowsAPlainIcon() throws Exception {
        NotesuiTestSupport.prepareDevice();
        storeCategory("Work");
        // Home is built from its name alone, so its colour is left unset; the lookup below tells
        // the two categories apart by a non-null colour.
        DbHelper.getInstance().updateCategory(new Category("Home"));
        ActivityController<MainActivity> main = NotesuiTestSupport.start(new Intent());
        // The drawer's tagList is read by name through NotesuiTestSupport.field.
        ListView tags = NotesuiTestSupport.field(main.get().getSupportFragmentManager().findFragmentByTag("fragment_drawer"), "tagList");
        ListAdapter adapter = tags.getAdapter();
        // Position of the coloured category: 0 if the first item has a colour, otherwise 1; the
        // uncoloured one is then at 1 - work.
        int work = ((Category) adapter.getItem(0)).color != null ? 0 : 1;

        // the coloured category's row, recycled for the other
        View row = adapter.getView(1 - work, adapter.getView(work, null, tags), tags);

        // The recycled view must not keep the colour filter set for the coloured row; a null
        // filter means a plain icon.
        assertNull(((ImageView) row.findViewById(R.id.icon)).getDrawable().getColorFilter());
        // Closed explicitly because this class has no @After hook to do it.
        main.pause().stop().destroy();
    }
}

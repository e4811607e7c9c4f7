/*
 * Edits one category's name, description and colour and writes it back through DbHelper, or
 * deletes it after a confirmation. The category arrives serialized in the intent; without one, a
 * blank Category is filled in and the delete button is hidden. The colour is kept as the decimal
 * text of a colour int: swatches are tagged with that text, selectColor marks the match, and
 * onSaveInstanceState keeps the choice across recreation.
 */
package com.jalvonia.secure.notes.pages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;

import unnamed.Category;

/**
 * Creates a category, or edits or deletes the one in the "category" extra. The result is
 * RESULT_OK when saved and 1 when deleted.
 */
public class CategoryActivity extends AppCompatActivity {

    /**
     * Equal to Activity.RESULT_FIRST_USER, so the caller can tell it apart from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_DELETED = 1;

    private Category category;
    private EditText name;
    private EditText description;
    private LinearLayout colors;
    /**
     * The chosen colour as the decimal text of a colour int, the same form as the swatch tags and
     * category.color.
     */
    private String color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = findViewById(R.id.category_toolbar);
        setSupportActionBar(toolbar);

        category = (Category) getIntent().getSerializableExtra("category");
        boolean isNew = category == null;
        if (isNew) {
            category = new Category();
        }
        getSupportActionBar().setTitle(isNew ? R.string.create_new_category : R.string.category);
        // From the drawer's "new category" entry there is no way up
        getSupportActionBar().setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra("noHome", false));

        name = findViewById(R.id.category_name);
        description = findViewById(R.id.category_description);
        colors = findViewById(R.id.category_colors);
        name.setText(category.name);
        description.setText(category.description);
        int[] values = getResources().getIntArray(R.array.category_color_values);
        // A category without a colour starts on the first colour of the array; a saved state
        // overrides both, so a rotation keeps an unsaved pick.
        color = category.color != null ? category.color : String.valueOf(values[0]);
        if (savedInstanceState != null) {
            color = savedInstanceState.getString("color", color);
        }
        for (int value : values) {
            View swatch = new View(this);
            // Width 0 with weight 1 gives every swatch an equal share of the row; the margins are
            // raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(4, 0, 4, 0);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(value);
            swatch.setTag(String.valueOf(value));
            swatch.setOnClickListener(v -> selectColor((String) v.getTag()));
            colors.addView(swatch);
        }
        // Called after the swatches exist so the alpha pass has views to mark; a colour not in the
        // array leaves every swatch dimmed.
        selectColor(color);

        View delete = findViewById(R.id.category_delete);
        delete.setVisibility(isNew ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(v -> confirmDelete());
        findViewById(R.id.category_save).setOnClickListener(v -> save());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("color", color);
    }

    private void selectColor(String value) {
        color = value;
        for (int i = 0; i < colors.getChildCount(); i++) {
            View swatch = colors.getChildAt(i);
            // Tags are compared as strings, so the value must be in the same decimal form as the
            // tags.
            swatch.setAlpha(value.equals(swatch.getTag()) ? 1.0f : 0.3f);
        }
    }

    private void save() {
        // A name that is blank after trimming is refused with an error on the field, and nothing
        // is stored.
        String title = name.getText().toString().trim();
        if (title.isEmpty()) {
            name.setError(getString(R.string.category_name_needed));
            return;
        }
        category.name = title;
        category.description = description.getText().toString().trim();
        category.color = color;
        // The same call stores both new and existing categories.
        DbHelper.getInstance().updateCategory(category);
        setResult(RESULT_OK);
        finish();
    }

    private void confirmDelete() {
        new MaterialDialog.Builder(this)
                .content(R.string.delete_category_confirmation)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    // Deletion happens only on the positive button; cancelling leaves the screen
                    // open.
                    DbHelper.getInstance().deleteCategory(category);
                    setResult(RESULT_DELETED);
                    finish();
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

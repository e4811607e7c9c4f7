/*
 * Inflates every layout file in the module's layout folder through a context wrapped in the app
 * theme, and collects each failure's root cause so one run reports every broken layout instead of
 * stopping at the first.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every layout of the app inflates under the app theme: its view classes exist and its attributes
 * and resources resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class ResLayoutsTest {

    @Test
    public void everyAppLayoutInflates() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.EliteNotesTheme);
        // The path is resolved against the working directory; list() gives null when the folder is
        // not there, and the sort then throws.
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        List<String> failures = new ArrayList<>();
        for (String file : files) {
            String name = file.replace(".xml", "");
            // getIdentifier gives 0 for an unknown name, and inflating 0 throws, so that case is
            // reported like any other failure.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException | LinkageError e) {
                // Inflation wraps the error it hits, so the innermost cause names the real
                // problem, such as a view class that cannot be loaded.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(name + ": " + cause);
            }
        }
        assertTrue(files.length + " layouts, failing:\n" + String.join("\n", failures), failures.isEmpty());
    }
}

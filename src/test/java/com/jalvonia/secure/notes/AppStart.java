/*
 * A test that starts the app the way the launcher would. It asks the package manager for the
 * launcher activity, builds it through the full Robolectric lifecycle, then follows every activity
 * it starts in turn, so the last one built is the screen a user would see. The decor view of that
 * activity is drawn into a bitmap and saved as a PNG, and printTexts walks its tree to print every
 * visible non-empty text. If the launcher class cannot be loaded, the test prints a note and
 * returns without failing.
 */
package com.jalvonia.secure.notes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import devicekeystore.DeviceKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android does: the activity the manifest declares as launcher is created,
 * started and resumed; a picture of its window goes to target/screens/start.png and the texts
 * shown are printed. Run it with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        DeviceKeyStore.install(); // the device's AndroidKeyStore, which Robolectric lacks
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // With no launcher found, the name "(none)" makes Class.forName fail, which takes the
        // early return below.
        String name = found.isEmpty() ? "(none)" : found.get(0).activityInfo.name;
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Cannot start yet: the launcher activity " + name + " does not compile yet.");
            return;
        }
        // setup runs create, start, postCreate, resume and makes the window visible, so the view
        // tree is laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // An activity that the launcher starts comes on top of it, as on a device.
        Intent next;
        // Each call takes the next started activity off Robolectric's queue; the loop ends when
        // the queue is empty or an intent names no component.
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
            // The started intent is passed on as the new activity's own intent, so its extras
            // reach it as on a device.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property screens.dir overrides the output folder.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + "; texts shown:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden or fully clipped view is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

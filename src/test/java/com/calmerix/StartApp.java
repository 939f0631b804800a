/*
 * Launches the app the way the home screen would, under Robolectric, by looking up the launcher
 * activity through the package manager and starting it fully. It waits for the first API calls,
 * then renders the window into a 480 by 800 PNG. It then prints every visible text and every
 * request ApiStandIn recorded. It asserts nothing itself; its output is meant to be read.
 */
package com.calmerix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app's launcher activity as Android would, against the
 * API stand-in, waits for its requests, saves the screen as target/screens/start.png and prints
 * the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app's activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher activity; with none, get(0) throws and the run fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible, as a real launch would.
        final Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        // Waits for the first request, then settles three more seconds so later requests and their
        // answers land before the capture.
        Device.waitFor("the first requests", () -> ApiStandIn.requests().size() > 0);
        Device.settle(3000);

        View root = activity.getWindow().getDecorView();
        // A fixed 480 by 800 layout keeps the capture independent of the default display size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(screen));
        File out = new File("target/screens/start.png");
        // Creates target/screens if needed; try-with-resources closes the stream even when
        // compress fails.
        out.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        System.out.println("== " + activity.getClass().getName() + " (screen: " + out.getAbsolutePath() + ")");
        printTexts(root, "");
        System.out.println("== requests to the API stand-in:");
        for (String request : ApiStandIn.requests()) {
            System.out.println("  " + request);
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped with its whole subtree, so only what is on screen
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so texts print flat in depth-first order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}

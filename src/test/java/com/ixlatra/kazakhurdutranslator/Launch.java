/*
 * Not a check but a launcher run as a test. It builds an intent for the activity named by a system
 * property, adds extras from other properties, starts the activity through its full setup, and
 * prints its title and every visible text. Only under native graphics mode does it also draw the
 * decor view into a bitmap and save it as a PNG.
 */
package com.ixlatra.kazakhurdutranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the screen named by -Dactivity (extras from -Dextra.NAME=value) as Android would, prints
 * the texts it shows and, under -Drobolectric.graphicsMode=NATIVE (x86 only: Robolectric's native
 * graphics has no Linux Arm library), writes target/NAME.png. Run alone: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        // A name without a dot is taken as a class in the app's package, so both MainActivity and
        // a fully qualified name work.
        Class<? extends Activity> type = Class.forName(name.contains(".") ? name
                : "com.ixlatra.kazakhurdutranslator." + name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                String value = System.getProperty(key);
                // extra.LESSON_ID=3 becomes the int extra LESSON_ID = 3, since substring(6) drops
                // "extra.". A non-numeric value stays a string, and digits beyond int range make
                // parseInt throw.
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key.substring(6), Integer.parseInt(value));
                } else {
                    intent.putExtra(key.substring(6), value);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println(activity.getTitle());
        printTexts(root);
        // Drawing needs native graphics, so in other modes the run ends after the texts.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + type.getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE views are skipped with their whole subtree; TextView subclasses
        // such as buttons and edit fields print too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

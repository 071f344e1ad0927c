/*
 * Captures the launcher and then the Mine tab after the app's requests have answered. printTexts
 * lists only visible, non-empty texts.
 */
package com.alvator.alvator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.mode.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): starts the backend stand-in on a free loopback port, points the
 * app at it, builds the launcher, writes target/start.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + TestBackend.get().baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Responses arrive on other threads, so the test idles, sleeps, and idles again to let
        // late results reach the main looper before the capture.
        TestBackend.idleUntil(() -> true);
        Thread.sleep(1500);
        TestBackend.idleUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() gave it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        printTexts(root);
        // The tab switch loads its page later, so the test waits for a view of that page and then
        // idles again before printing.
        activity.findViewById(R.id.main_tab_mine).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.mine_sign) != null);
        Thread.sleep(500);
        TestBackend.idleUntil(() -> true);
        System.out.println("the Mine tab:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible view is skipped with its whole subtree, so hidden pages add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

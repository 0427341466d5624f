/*
 * Builds MainNewsActivity on a 360 by 640 dp xhdpi screen, which is 720 by 1280 px, with native
 * graphics so drawing produces real pixels. The run waits for the first page's news list, then
 * gives big images up to three seconds to arrive. It then prints every visible text and draws the
 * window into a bitmap saved as PNG.
 */
package com.melnodex.duonews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonews.ui.MainNewsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start command's run (not a test): opens the launcher against the stand-in, prints the screen, writes its PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstScreenRun {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    @Test
    public void showFirstScreen() throws Exception {
        MainNewsActivity activity = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.duo_news_view_pager);
        // getChildAt(0) is the first page the pager created. Its adapter and its laid-out rows
        // must both number more than one.
        TestHost.waitUntil(() -> {
            RecyclerView list = pager.getChildAt(0).findViewById(R.id.news_recycler_view);
            return list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1;
        });
        // The deadline is wall-clock time, so the wait ends after three seconds even if no image
        // arrives; a missing image is simply absent from the picture.
        long end = System.currentTimeMillis() + 3000;
        TestHost.waitUntil(() -> System.currentTimeMillis() > end || imagesShown(activity.getWindow().getDecorView()));
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getString(R.string.app_name) + " ===");
        dump(decor);
        // The bitmap is an ARGB_8888 one of the decor's laid-out size, and draw paints the whole
        // view tree into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path comes from the screenshot system property, or else
        // target/screenshots/first-screen.png. Parent folders are created first.
        File out = new File(System.getProperty("screenshot", "target/screenshots/first-screen.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot " + decor.getWidth() + "x" + decor.getHeight() + " -> " + out.getAbsolutePath());
    }

    private static boolean imagesShown(View v) {
        // Only shown views with the big-image id count, and the result is true as soon as any one
        // of them has a drawable.
        if (v instanceof ImageView && v.isShown() && v.getId() == R.id.news_item_big_img) {
            return ((ImageView) v).getDrawable() != null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (imagesShown(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void dump(View v) {
        // A hidden or off-screen view is skipped together with its whole subtree, so only text
        // actually on screen is printed.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}

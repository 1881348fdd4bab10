/*
 * Tests the engine's drawing and state on a 720x1280 Screen and reads the results straight from
 * the Screen's bitmap, moving the shadow clock by hand between frames.
 */
package com.brineria.wallpaper.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * These are the background colours read at the corner: NIGHT with no time set, EMERALD for
     * Emerald Day, and COLD_MORNING and SUNNY for the two times set in timeOfDayPicksTheBitmapSet.
     */
    static final int NIGHT = 0xFFBEAFE1, COLD_MORNING = 0xFFBED7F0, EMERALD = 0xFFAAE1B4, SUNNY = 0xFFFFEBA0;

    Wallpaper.WallpaperEngine engine;

    @Before
    public void start() {
        engine = WallpaperSystem.start(720, 1280);
    }

    void setPref(String key, String value) {
        // commit writes synchronously, so the next drawFrame already sees the value.
        engine.preferences.edit().putString(key, value).commit();
    }

    // the background is drawn through RGB_565, so colours are matched within a few steps
    static boolean near(int color, int pixel) {
        // Compares the four 8-bit channels, alpha included: 0xFFBEAFE1 against 0xFFBDAEE6 differs
        // by at most 5 and matches, while a channel that is off by 9 fails.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((color >> shift & 0xFF) - (pixel >> shift & 0xFF)) > 8) return false;
        }
        return true;
    }

    // the bottom corner of the frame, which no leaf has reached yet
    static int corner(Wallpaper.WallpaperEngine engine) {
        // Bottom-left pixel, which assumes the 720x1280 size that every test starts with.
        return WallpaperSystem.frame(engine).getPixel(0, 1279);
    }

    /**
     * A pixel near several of the colours is counted once for each of them.
     */
    static int count(Bitmap frame, int... colors) {
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                for (int color : colors) {
                    if (near(color, frame.getPixel(x, y))) n++;
                }
            }
        }
        return n;
    }

    @Test
    public void shownFrameDrawsBackgroundNamesAndLeaves() throws InterruptedException {
        // let the leaves fall into view, then show the wallpaper
        for (int i = 0; i < 10; i++) {
            // Ten steps of 200 ms move the clock two seconds, with a frame drawn at each step.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            engine.drawFrame();
        }
        Bitmap frame = WallpaperSystem.frame(engine);
        // After clearing to transparent, anything found below was drawn by the Draw thread while
        // shown.
        frame.eraseColor(0);
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        // the Draw thread ends, after any frame that it began while shown
        engine.onDestroy();
        engine.draw.join();

        assertTrue(near(NIGHT, corner(engine)));
        // the names, dark on the middle band of the screen, which no leaf has reached yet
        int dark = 0;
        for (int y = 540; y < 680; y++) {
            for (int x = 0; x < 720; x++) {
                // Red under 120 counts as dark; the NIGHT background's red is 0xBE (190), so the
                // background never counts.
                if (Color.red(frame.getPixel(x, y)) < 120) dark++;
            }
        }
        assertTrue(dark > 50);
        // the night leaves
        assertTrue(count(frame, 0xFF781432, 0xFF965014, 0xFF143C28) > 100);
    }

    @Test
    public void timeOfDayPicksTheBitmapSet() {
        setPref("timePref", "Cold Morning");
        engine.drawFrame();
        assertTrue(near(COLD_MORNING, corner(engine)));
        // A pixel of a leaf bitmap shows which set of bitmaps was loaded.
        assertEquals(0xFFA01E46, engine.leaf.getPixel(20, 20));

        setPref("timePref", "Midnight");
        engine.drawFrame();
        assertTrue(near(SUNNY, corner(engine)));
        assertEquals(0xFF5A8C14, engine.leaf3.getPixel(20, 20));
    }

    @Test
    public void leafCountFollowsTheSettingAcrossSurfaceChanges() {
        SurfaceHolder holder = engine.getSurfaceHolder();
        String[] amounts = {"Few", "Many", "Heaps"};
        int[] counts = {5, 10, 20};
        for (int i = 0; i < amounts.length; i++) {
            setPref("leafPref", amounts[i]);
            engine.drawFrame();
            assertEquals(counts[i], engine.leaves.size());
            // The count must survive a surface change at the same size.
            engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
            assertEquals(counts[i], engine.leaves.size());
        }
    }

    @Test
    public void namesShrinkToAQuarterOfTheBackgroundDownToTheSmallestSize() {
        SurfaceHolder holder = engine.getSurfaceHolder();
        // mPaint is read by reflection, so the test measures with the very Paint that the engine
        // sized.
        Paint paint = ReflectionHelpers.getField(engine, "mPaint");
        setPref("name1", "Ann");
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        // 180 is a quarter of the 720-pixel width; the names fit at the chosen size but not at one
        // unit larger.
        assertTrue(paint.measureText(engine.names) <= 180);
        paint.setTextSize(paint.getTextSize() + 1);
        assertTrue(paint.measureText(engine.names) > 180);

        setPref("name1", "Ann".repeat(100));
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        // A 300-character name cannot fit, so the size stops at the floor of 10.
        assertEquals(10f, paint.getTextSize(), 0f);
    }

    @Test
    public void aLeafPastTheScreenIsReplaced() {
        int size = engine.leaves.size();
        Wallpaper.WallpaperEngine.Particle below = engine.leaves.get(0);
        // This puts one leaf 51 pixels past the bottom edge, and the next line puts another 51
        // pixels past the left edge.
        below.position.y = 1280 + 51;
        Wallpaper.WallpaperEngine.Particle left = engine.leaves.get(1);
        left.position.x = -51;
        engine.drawFrame();
        // Each leaf is replaced in its own slot, so the list keeps its size.
        assertNotSame(below, engine.leaves.get(0));
        assertNotSame(left, engine.leaves.get(1));
        assertEquals(size, engine.leaves.size());
    }

    @Test
    public void aDestroyedEngineStopsItsDrawThread() throws InterruptedException {
        engine.onDestroy();
        // The timeout keeps a thread that never ends from hanging the test.
        engine.draw.join(1000);
        assertFalse(engine.draw.isAlive());
    }
}

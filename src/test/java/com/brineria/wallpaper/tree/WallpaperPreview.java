/*
 * Writes a PNG of what the running wallpaper draws, for looking at by eye; native graphics mode
 * makes the Screen's bitmap hold really rendered pixels.
 */
package com.brineria.wallpaper.tree;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the wallpaper as a phone would show it, on a 720x1280 screen, lets its Draw thread run
 * for about a second and writes the last frame to target/wallpaper.png.
 * Run: mvn test -Dtest=WallpaperPreview
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {

    @Test
    public void preview() throws Exception {
        Wallpaper.WallpaperEngine engine = WallpaperSystem.start(720, 1280);
        engine.onVisibilityChanged(true);
        // Robolectric's clock stands still unless moved, so it is moved along with real time.
        for (int i = 0; i < 33; i++) {
            // 33 steps of 30 ms give about one second, both in real time for the Draw thread and
            // on the shadow clock.
            Thread.sleep(30);
            ShadowSystemClock.advanceBy(Duration.ofMillis(30));
        }
        engine.onVisibilityChanged(false);
        // the Draw thread ends, after any frame that it began while shown
        engine.onDestroy();
        // Waiting for the thread to end keeps it from drawing into the bitmap while the bitmap is
        // being compressed.
        engine.draw.join();
        try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            WallpaperSystem.frame(engine).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

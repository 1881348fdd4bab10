/*
 * Sets the Screen as the engine's surface holder by reflection before onCreate, so that
 * getSurfaceHolder hands it back. Then it runs the create, surface-created and surface-changed
 * callbacks in that order.
 */
package com.brineria.wallpaper.tree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's wallpaper system and screen, which Robolectric does not provide. It
 * does their part and no more: creates the Wallpaper service, takes an engine from it and gives
 * that engine a surface whose frames land in a Bitmap. Posting a frame shows nothing.
 */
public final class WallpaperSystem {

    public static Wallpaper.WallpaperEngine start(int width, int height) {
        Wallpaper service = Robolectric.buildService(Wallpaper.class).create().get();
        Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
        Screen screen = new Screen(width, height);
        ReflectionHelpers.setField(engine, "mSurfaceHolder", screen);
        engine.onCreate(screen);
        engine.onSurfaceCreated(screen);
        engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, width, height);
        return engine;
    }

    // the last frame the engine drew
    public static Bitmap frame(Wallpaper.WallpaperEngine engine) {
        return ((Screen) engine.getSurfaceHolder()).frame;
    }

    static final class Screen extends BaseSurfaceHolder {
        final Bitmap frame;

        Screen(int width, int height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public void onUpdateSurface() {
        }

        @Override
        public void onRelayoutContainer() {
        }

        @Override
        public boolean onAllowLockCanvas() {
            return true;
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}

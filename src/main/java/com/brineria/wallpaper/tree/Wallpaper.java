/*
 * Runs a live wallpaper that draws a background image, a line of two names and a set of falling,
 * spinning leaf sprites. The engine reads its settings from the "wallpapersettings" preferences:
 * the time-of-day style picks one of four sets of four bitmaps, and the leaf setting picks how
 * many leaves fall. A preference change only raises a flag, and the next drawn frame reloads the
 * bitmaps and rebuilds the leaves. A background Draw thread calls drawFrame every 30 ms while the
 * wallpaper is visible, and system callbacks also draw directly. drawFrame and onSurfaceChanged
 * are synchronized on the engine, so sizing, leaf rebuilding and drawing never overlap.
 */
package com.brineria.wallpaper.tree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class Wallpaper extends WallpaperService {
    private final Handler mHandler = new Handler();
    // display for phone info
    Display display;
    // density of current display
    float density = 1.0f;
    boolean checksBattery = false;
    boolean checksSignal = false;
    // touch events are not used
    boolean usesTouch = false;

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Caches the display density; drawBackground multiplies it into the text's vertical offset, so
     * at density 2.0 the names sit 60 px above centre instead of 30.
     */
    public void onCreate() {
        super.onCreate();
        display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = outMetrics.density;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Each wallpaper instance gets its own engine, with its own bitmaps, leaves, paint and Draw
     * thread.
     */
    public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        // text and bitmap paint
        private final Paint mPaint = new Paint();

        private long mStartTime;
        private float mCenterX;
        private float mCenterY;

        private float mOffset;

        // user touches
        private float mTouchX = -1;
        private float mTouchY = -1;

        private boolean mVisible;

        // bitmap settings
        public final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
        /**
         * Set in onSurfaceChanged and read by decodeBitmap to decide which screen side to size
         * against.
         */
        boolean isLandscape = false;

        Typeface typeFace;

        private Paint testPaint;

        Bitmap leaf;
        Bitmap leaf2;
        Bitmap leaf3;

        Bitmap background;
        Draw draw;

        SharedPreferences preferences;

        float textWidth = 0;
        float textHeight = 0;

        int screen_height = 0;
        int screen_width = 0;

        /**
         * Time of the previous frame; 0 means no frame has been drawn yet, and drawBackground
         * treats that as no elapsed time.
         */
        long last = 0;

        /**
         * Fixed by onSharedPreferenceChanged at 5, 10 or 20, and used by addLeaves as the number
         * of leaves to create.
         */
        int leafNumber = 5;
        ArrayList<Particle> leaves = new ArrayList<Particle>();
        Random r = new Random();

        Resources res;

        String names = "";

        /**
         * Set by the preference listener and cleared by drawBackground once it has reloaded the
         * bitmaps; because the constructor calls the listener, the very first frame loads the
         * bitmaps.
         */
        boolean settingsChanged = false;

        String backPref = "";


        /**
         * The listener is called by hand with a null key after it is registered, so names, leaf
         * count and style are filled in and the reload flag is set before the Draw thread starts.
         * If the font asset fails to load, the exception is swallowed and the paint keeps its
         * default typeface.
         */
        WallpaperEngine() {
            draw = new Draw();
            // config the paint
            mPaint.setAntiAlias(true);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.STROKE);
            res = getResources();
            mStartTime = SystemClock.elapsedRealtime();

            try {
                typeFace = Typeface.createFromAsset(getAssets(), "fonts/TKO.ttf");
                mPaint.setTypeface(typeFace);
            } catch (Exception e) {
            }
            // load up our saved preferences + listener to know if they are changed
            preferences = getSharedPreferences("wallpapersettings", Wallpaper.MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(preferences, null);

            mPaint.setFakeBoldText(false);
            mPaint.setStrokeWidth(0);
            mPaint.setTextSize(150);

            draw.start();
        }

        private Particle getNewParticle() {
            Particle p = new Particle();
            // Roughly 30% of leaves use leaf3, and the rest split evenly between leaf2 and leaf.
            // The leaf bitmaps must already be loaded, because the start height is read from the
            // chosen image.
            p.image = r.nextFloat() > 0.7 ? leaf3 : r.nextBoolean() ? leaf2 : leaf;
            // The leaf starts at a random x across the screen and at a y between minus twice its
            // height and 0, so it drops in from above the top edge.
            p.position = new Vector2(r.nextFloat() * screen_width, r.nextFloat() * p.image.getHeight() * -2);
            // Speeds are in pixels per millisecond, scaled against 1280 px. On a 720x1280 screen,
            // x speed is in [-0.056, 0.056) and y speed is in [0.1, 0.2), so a leaf falls the full
            // height in about 6.4 to 12.8 s.
            p.speed = new Vector2((r.nextFloat() * 0.2f - 0.1f) * (screen_width / 1280f), (r.nextFloat() * 0.1f + 0.1f) * (screen_height / 1280f));
            // The spin is always in one direction, at up to 0.2 degrees per ms, which is about 6
            // degrees per 30 ms frame.
            p.rotationSpeed = r.nextFloat() * 0.2f;

            return p;
        }

        /**
         * Ticks about every 30 ms, so at most about 33 frames per second. The loop ends when the
         * engine is destroyed, which interrupts it.
         */
        public class Draw extends Thread {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // The thread keeps ticking while the wallpaper is hidden; it only skips the
                    // drawing.
                    if (mVisible) {
                        drawFrame();
                    }
                }
            }
        }

        // shrink the text until it fits a quarter of the background width
        private void refitText(String str) {
            // Each recursive call shrinks the text by 1 px. On a 1080 px wide background the limit
            // is 270 px, and shrinking stops at minTextSize (10) even if the text still does not
            // fit.
            if (mPaint.measureText(str) > (background.getWidth() * 0.25f)) {
                if (mPaint.getTextSize() > minTextSize) {
                    mPaint.setTextSize(mPaint.getTextSize() - 1);
                    refitText(str);
                }
            }
        }

        // load up a bitmap from a drawable
        public Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig) {
            int width = sprite.getIntrinsicWidth();
            int height = sprite.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            Canvas canvas = new Canvas(bitmap);
            sprite.setBounds(0, 0, width, height);
            sprite.draw(canvas);

            return bitmap;
        }

        private Bitmap decodeBitmap(int resID) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight; it returns no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resID, options);

            int inSampleSize = 1;
            int requiredSize = 0;

            // Landscape means width > height, so in either branch the required size is the longer
            // screen side.
            if (isLandscape) {
                requiredSize = screen_width;
            } else {
                requiredSize = screen_height;
            }

            if (options.outHeight <= requiredSize) {
                int outWidth = options.outWidth;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // inSampleSize stays 1 here, so the second pass decodes the resource at full size.
            options2.inSampleSize = inSampleSize;
            options2.inPurgeable = true;
            return BitmapFactory.decodeResource(res, resID, options2);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Every key is reread whatever key changed, which is why the constructor can call this
            // with a null key.
            backPref = sharedPreferences.getString("timePref", "Twilight Promise");

            String leafPref = sharedPreferences.getString("leafPref", "Few");

            String name1 = sharedPreferences.getString("name1", "Set names in");
            String name2 = sharedPreferences.getString("name2", "settings screen.");

            // Each name is trimmed before joining, so " Ann " and "Bob" give "Ann + Bob"; with
            // nothing saved the text reads "Set names in + settings screen.".
            names = name1.trim() + " + " + name2.trim();

            // Any leaf setting other than "Few" or "Many" gives 20 leaves.
            if (leafPref.equalsIgnoreCase("Few")) {
                leafNumber = 5;
            } else if (leafPref.equalsIgnoreCase("Many")) {
                leafNumber = 10;
            } else {
                leafNumber = 20;
            }

            // The bitmaps are not reloaded here; the next frame drawn does it, on whichever thread
            // calls drawFrame.
            settingsChanged = true;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // usesTouch is false, so touch delivery stays off and onTouchEvent only runs if this
            // is changed.
            if (usesTouch) {
                setTouchEventsEnabled(true);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Interrupting wakes the Draw thread out of its sleep, and it returns.
            draw.interrupt();
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                // Draws at once so a newly shown wallpaper does not wait up to 30 ms for the next
                // tick.
                drawFrame();
            }
        }

        /**
         * Shares the engine's lock with drawFrame, so the Draw thread cannot draw while the sizes
         * and leaves are being rebuilt; the nested drawFrame call reenters the same lock.
         */
        @Override
        public synchronized void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                                  int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mCenterX = width / 2.0f;
            mCenterY = height / 2.0f;
            screen_height = height;
            screen_width = width;
            if (width > height) {
                isLandscape = true;
            } else {
                isLandscape = false;
            }
            // redraw with the new surface size
            try {
                // If the style flag is set, this first draw loads the bitmaps; any exception is
                // swallowed so resizing continues.
                drawFrame();
            } catch (Exception e) {
            }
            // Runs after drawFrame, which loads the leaf bitmaps that getNewParticle reads. Any
            // leaves drawFrame already made are dropped, so the count stays as set.
            leaves.clear();
            addLeaves();
            // The size is reset to 150 first, because refitText can only shrink the text.
            mPaint.setTextSize(150);
            refitText(names);
        }

        private void addLeaves() {
            for (int i = 0; i < leafNumber; i++) {
                leaves.add(getNewParticle());
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            // A pixel offset of -540 is stored as -216.
            mOffset = xPixelOffset * 0.4f;
            drawFrame();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // A move clears the stored touch point; any other action records its coordinates.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTouchX = -1;
                mTouchY = -1;
            } else {
                mTouchX = event.getX();
                mTouchY = event.getY();
            }
            super.onTouchEvent(event);
        }

        synchronized void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas can return null when the surface is not ready, and in that case the
                // frame is skipped.
                c = holder.lockCanvas();
                if (c != null) {
                    drawBackground(c);
                }
            } catch (Exception e) {
                // The finally block still runs after this return, so a canvas that was locked is
                // always posted.
                return;
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

        private float minTextSize = 10f;

        private float maxTextSize = 70f;
        int called = 0;

        void drawBackground(Canvas c) {
            if (settingsChanged) {
                settingsChanged = false;
                // A non-null background means a set was loaded before; all four bitmaps are loaded
                // together, so the three leaves are recycled along with it.
                if (background != null) {
                    background.recycle();
                    leaf.recycle();
                    leaf2.recycle();
                    leaf3.recycle();
                    System.gc();
                }
                // Style names are matched ignoring case, and any unmatched value, including an
                // empty one, falls through to the sunny set; the default "Twilight Promise"
                // selects the night set.
                if (backPref.equalsIgnoreCase("Cold Morning")) {
                    background = loadBitmap(res.getDrawable(R.drawable.background_coldmorning), FAST_BITMAP_CONFIG);
                    System.gc();
                    leaf = BitmapFactory.decodeResource(res, R.drawable.leaf_coldmorning);
                    leaf2 = BitmapFactory.decodeResource(res, R.drawable.leaf2_coldmorning);
                    leaf3 = BitmapFactory.decodeResource(res, R.drawable.leaf3_coldmorning);
                } else if (backPref.equalsIgnoreCase("Emerald Day")) {
                    background = loadBitmap(res.getDrawable(R.drawable.background), FAST_BITMAP_CONFIG);
                    System.gc();
                    leaf = BitmapFactory.decodeResource(res, R.drawable.leaf);
                    leaf2 = BitmapFactory.decodeResource(res, R.drawable.leaf2);
                    leaf3 = BitmapFactory.decodeResource(res, R.drawable.leaf3);
                } else if (backPref.equalsIgnoreCase("Twilight Promise")) {
                    background = loadBitmap(res.getDrawable(R.drawable.background_night), FAST_BITMAP_CONFIG);
                    System.gc();
                    leaf = BitmapFactory.decodeResource(res, R.drawable.leaf_night);
                    leaf2 = BitmapFactory.decodeResource(res, R.drawable.leaf2_night);
                    leaf3 = BitmapFactory.decodeResource(res, R.drawable.leaf3_night);
                } else {
                    background = loadBitmap(res.getDrawable(R.drawable.background_sunny), FAST_BITMAP_CONFIG);
                    System.gc();
                    leaf = BitmapFactory.decodeResource(res, R.drawable.leaf_sunny);
                    leaf2 = BitmapFactory.decodeResource(res, R.drawable.leaf2_sunny);
                    leaf3 = BitmapFactory.decodeResource(res, R.drawable.leaf3_sunny);
                }

                // Until onSurfaceChanged has stored a width the screen size is unknown, so leaves
                // are not spawned here; onSurfaceChanged builds them instead.
                if (screen_width > 0) {
                    mPaint.setTextSize(150);
                    refitText(names);
                    leaves.clear();
                    addLeaves();
                }
            }


            long now = SystemClock.elapsedRealtime();
            long elapsed = (now - last);
            // The first frame, or a gap longer than 250 ms (such as after being hidden for 5 s),
            // counts as zero elapsed time, so leaves do not jump.
            if (last == 0)
                elapsed = 0;
            if (elapsed > 250)
                elapsed = 0;

            Particle p;
            for (int i = 0; i < leaves.size(); i++) {
                p = leaves.get(i);
                p.update(elapsed);
            }
            // draw all the things here
            c.drawBitmap(background, mCenterX - background.getWidth() / 2, mCenterY - background.getHeight() / 2, mPaint);

            c.save();
            c.translate(mCenterX, mCenterY);
            // The names are rotated 14 degrees counterclockwise about the screen centre; starting
            // x at -width/2.5 places 40% of the text left of centre and 60% right.
            c.rotate(-14);
            // The shared paint is made slightly translucent for the text only and then restored,
            // because the same paint draws the bitmaps.
            mPaint.setAlpha(225);
            c.drawText(names, -mPaint.measureText(names) / 2.5f, (-30 * density), mPaint);
            mPaint.setAlpha(255);
            c.restore();

            for (int i = 0; i < leaves.size(); i++) {
                p = leaves.get(i);
                c.save();
                c.translate(p.position.x, p.position.y);
                c.rotate(p.rotation);
                // Each leaf is drawn centred on its position and rotated by its accumulated angle.
                c.drawBitmap(p.image, -p.image.getWidth() / 2, -p.image.getHeight() / 2, mPaint);
                c.restore();
                // A leaf that has left the screen is drawn one last time, then replaced in place,
                // so the list size stays at leafNumber.
                if (!p.isVisible)
                    leaves.set(i, getNewParticle());
            }
            last = now;
        }

        class Particle {
            Vector2 position;
            Vector2 speed;
            float rotation;
            float rotationSpeed;
            Bitmap image;

            boolean isVisible = true;

            /**
             * elapsed is in milliseconds and the speeds are in pixels or degrees per millisecond.
             * A leaf counts as gone once it is more than 50 px past the bottom or either side; it
             * never becomes visible again and is replaced by drawBackground.
             */
            public void update(long elapsed) {
                position.x += elapsed * speed.x;
                position.y += elapsed * speed.y;
                rotation += elapsed * rotationSpeed;

                if (position.y - 50 > screen_height) {
                    isVisible = false;
                }
                if (position.x + 50 < 0 || position.x - 50 > screen_width) {
                    isVisible = false;
                }
            }
        }

        class Vector2 {
            float x;
            float y;

            public Vector2(float newX, float newY) {
                x = newX;
                y = newY;
            }
        }
    }
}

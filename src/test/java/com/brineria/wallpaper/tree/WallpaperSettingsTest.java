/*
 * Drives the settings activity beside an engine started on a 720x1280 Screen, and checks that each
 * dialog's choice lands in the preferences the engine reads. Clicks take effect only once the main
 * looper is idled, so every helper idles it before anything is checked.
 */
package com.brineria.wallpaper.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSettingsTest {
    Wallpaper.WallpaperEngine engine;
    ListView list;

    @Before
    public void open() {
        engine = WallpaperSystem.start(720, 1280);
        list = Robolectric.buildActivity(WallpaperSettings.class).setup().get().getListView();
    }

    // clicks an entry of the screen and hands back the dialog it opens
    AlertDialog click(int position) {
        // The view is null and the id is the position; the list's click handling opens that
        // preference's dialog.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // picks an item of a list entry's dialog, which then closes itself
    void choose(int entry, int item) {
        shadowOf(click(entry)).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenShowsTimeLeavesAndNames() {
        assertEquals(3, list.getAdapter().getCount());
        String[] titles = {"Time of day", "Leaves", "Names"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((Preference) list.getAdapter().getItem(i)).getTitle());
        }
    }

    @Test
    public void choosingATimeOfDayRedrawsTheWallpaper() {
        // Entry 0 is Time of day, and item 1 of its list is stored as Emerald Day.
        choose(0, 1);
        assertEquals("Emerald Day", engine.preferences.getString("timePref", null));
        // drawFrame runs on the test thread, so the new background is in the frame before the
        // corner is read.
        engine.drawFrame();
        assertTrue(WallpaperTest.near(WallpaperTest.EMERALD, WallpaperTest.corner(engine)));
    }

    @Test
    public void choosingTheLeafAmountSetsTheLeaves() {
        // Item 2 of the Leaves list gives 20 leaves once a frame is drawn.
        choose(1, 2);
        engine.drawFrame();
        assertEquals(20, engine.leaves.size());
    }

    EditText field(AlertDialog dialog, int index) {
        // Walks the dialog's custom view: its first child, that child's first child, then the
        // child at index; the tests use indices 1 and 3 as the two name fields.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        return (EditText) ((ViewGroup) scroll.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void namesAreSavedOnOkAndKeptOnCancel() {
        SharedPreferences preferences = engine.preferences;
        AlertDialog dialog = click(2);
        assertEquals("", field(dialog, 1).getText().toString());
        assertEquals("", field(dialog, 3).getText().toString());
        // The padding spaces are kept in the stored value but trimmed in engine.names, which shows
        // the two names as "Ann + Bob".
        field(dialog, 1).setText(" Ann");
        field(dialog, 3).setText("Bob ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Names set.", ShadowToast.getTextOfLatestToast());
        assertEquals(" Ann", preferences.getString("name1", null));
        assertEquals("Ann + Bob", engine.names);

        dialog = click(2);
        assertEquals(" Ann", field(dialog, 1).getText().toString());
        assertEquals("Bob ", field(dialog, 3).getText().toString());
        field(dialog, 1).setText("Cy");
        // Cancel stores nothing, so both the preference and engine.names keep the values saved by
        // the OK above.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" Ann", preferences.getString("name1", null));
        assertEquals("Ann + Bob", engine.names);
    }
}

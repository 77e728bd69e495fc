/*
 * Robolectric tests of the main menu: clickTile clicks a gallery tile and returns the intent that
 * click started. The first test checks those intents, a drawer link, the settings item and two
 * menu-key presses against the expected screens and drawer state. settle replays the drawer slide,
 * since nothing is drawn here. The second test feeds the first tile's intent into a fresh help
 * screen and checks its text.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private static Intent clickTile(MainMenuActivity menu, int position) {
        Gallery gallery = menu.findViewById(R.id.gallery1);
        // The clicked view is built fresh from the adapter with no convert view, and the position
        // doubles as the id. getNextStartedActivity then takes the oldest unread intent off
        // Robolectric's queue, so every earlier start must already have been read.
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Robolectric does not draw, so the drawer's slide is stepped here through its computeScroll. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 10 ms give one second of looper time, and each is followed by computeScroll
        // so the drawer's scroller advances as a drawn frame would move it.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            drawer.computeScroll();
        }
    }

    /** The tiles, a drawer link, the settings item and the menu key each do their part. */
    @Test
    public void tilesDrawerMenuAndMenuKey() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The order matches tile positions 0 to 3 in the gallery.
        Class<?>[] screens = {HelpActivity.class, VideoPlayActivity.class, LickNotesActivity.class, PerformanceActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), clickTile(menu, i).getComponent().getClassName());
        }

        NavigationView nav = menu.findViewById(R.id.navigation);
        // Runs the drawer item's action directly, so the drawer need not be open.
        nav.getMenu().performIdentifierAction(R.id.ribbon_facebook, 0);
        Intent link = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(menu.getString(R.string.webfacebook), link.getDataString());

        shadowOf(menu).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = menu.findViewById(R.id.myDrawerLayout);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // The same key event goes in twice: the first press is expected to open the start drawer
        // and the second to close it.
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, key);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, key);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** The first tile's screen shows the help text. */
    @Test
    public void helpTileShowsHelpText() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent intent = clickTile(menu, 0);
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ViewGroup content = help.findViewById(android.R.id.content);
        // Relies on the help text being the first child of the layout's root view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
        assertTrue(text.isShown());
    }
}

/*
 * Checks under Robolectric that the app, started through its splash screen, reaches the main
 * screen with its toolbar title, its six tabs in order and its drawer entries.
 */
package com.pelnotra.mp3player;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromSplashToTheMainScreenWithItsTabsAndDrawer() throws Exception {
        Host.setUp();
        Mp3PlayerActivity main = Host.start();

        assertEquals("My Music", main.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) tabNames.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("Songs", "Playlists", "Artists", "Albums", "Genres", "Folders"), tabNames);

        // On a first start "Like App" is not listed yet.
        assertEquals(Arrays.asList("Settings", "Sensor", "Themes", "Equalizer", "Ringtone Cutter", "Sleep Timer", "Share App"),
                drawerEntries(main));
    }

    static List<String> drawerEntries(Mp3PlayerActivity main) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawerList);
        // A RecyclerView creates its rows only in a layout pass, so the drawer is laid out by
        // hand. Rows that do not fit into the 2000-pixel height are never created and would be
        // missing from the list.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 500, 2000);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            entries.add(((TextView) drawer.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return entries;
    }
}

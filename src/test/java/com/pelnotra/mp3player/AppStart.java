package com.pelnotra.mp3player;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mp3player.activities.Mp3PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start under Robolectric, its host here (README: Start). It does the host's part
 * (Host.setUp), scans the MP3 files of the folder given by -Dmusic and of the folders below it into
 * the media library, starts the app from SplashActivity and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        String music = System.getProperty("music");
        if (music != null) scanFolder(new File(music));
        Mp3PlayerActivity main = Host.start();

        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        StringBuilder line = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            line.append(tabs.getTabAt(i).isSelected() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(tabs.getTabAt(i).isSelected() ? "]" : "");
        }
        System.out.println(line);
        System.out.println("Drawer: " + AppStartTest.drawerEntries(main));
        ListView songs = (ListView) main.findViewById(R.id.list_songs);
        int count = songs == null ? 0 : songs.getAdapter().getCount();
        System.out.println("Songs (" + count + "):");
        for (int i = 0; i < count; i++) {
            View row = songs.getAdapter().getView(i, null, songs);
            System.out.println("  " + text(row, R.id.txt_listitem_filename) + " | "
                    + text(row, R.id.txt_listitem_artist) + " | " + text(row, R.id.txt_listitem_duration));
        }
    }

    /** Scans the folder's MP3 files and those of the folders below it, as a media scan walks them. */
    private static void scanFolder(File folder) throws Exception {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) scanFolder(file);
            else if (file.getName().toLowerCase().endsWith(".mp3")) Host.scan(file);
        }
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}

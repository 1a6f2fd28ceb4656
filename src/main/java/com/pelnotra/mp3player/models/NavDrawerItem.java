package com.pelnotra.mp3player.models;

/**
 * One entry of the navigation drawer, shown by its title.
 */
public class NavDrawerItem {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

package com.pelnotra.mp3player.helper;

import com.pelnotra.mp3player.services.MusicService;

/**
 * Holds the bound MusicService so every screen reaches the same player. It is null until a screen
 * has bound the service.
 */
public class G {

    public static MusicService serviceMusic;
}

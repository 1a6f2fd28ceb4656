package com.pelnotra.mp3player;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Stand-in for the device's audio effects (android.media.audiofx Equalizer and BassBoost): what a
 * device's effects report and Robolectric's do not. robolectric.properties hands both shadows to
 * every run in this host, the start included.
 */
public class DeviceAudioEffects {

/**
 * Robolectric's Equalizer has 5 bands but a band level range of 0..0 and no presets; Android's
 * own equalizer reports -1500..1500 millibels, and its presets set the band levels.
 */
@Implements(Equalizer.class)
public static class DeviceEqualizer extends ShadowEqualizer {

    static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;
    static final String[] PRESET_NAMES = {"Normal", "Rock"};
    static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}};

    /** The equalizer the app made last (Robolectric 4.18.1 does not list them on SDK 35). */
    static Equalizer latest;

    @RealObject
    private Equalizer equalizer;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        latest = equalizer;
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(Equalizer.PARAM_STRING_SIZE_MAX).order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                value.putShort(MIN_LEVEL).putShort(MAX_LEVEL);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                value.putShort((short) PRESET_NAMES.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                value.put(PRESET_NAMES[key.getInt(4)].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        value.flip();
        return Optional.of(value);
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int status = super.native_setParameter(psize, param, vsize, value);
        ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        if (psize == 4 && key.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (short band = 0; band < PRESET_LEVELS[preset].length; band++) {
                equalizer.setBandLevel(band, PRESET_LEVELS[preset][band]);
            }
        }
        return status;
    }
}

/**
 * Robolectric's BassBoost answers every unset parameter with 4 bytes, too many for the strength
 * (a short) before one is set; Android's reports strength 0 and that it can set one.
 */
@Implements(BassBoost.class)
public static class DeviceBassBoost extends ShadowAudioEffect {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
            case BassBoost.PARAM_STRENGTH_SUPPORTED:
                value.putInt(1);
                break;
            case BassBoost.PARAM_STRENGTH:
                value.putShort((short) 0);
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        value.flip();
        return Optional.of(value);
    }
}
}

package com.dw.btime.parenting;

import android.app.Application;
import android.content.ComponentName;

import com.dw.btime.musicplayer.bbmusic.BBMusicService;
import com.dw.btime.testing.ScreenRig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** What the parenting screens' tests need around ScreenRig: items the server holds that no app call makes, and the bound player. */
public final class Held {
    private Held() {
    }

    /** Puts an item of this kind (dto class name) into the stand-in's store, as the server holds it for the signed-in device. */
    public static JsonObject item(ScreenRig rig, String kind, String idField, String json) throws Exception {
        Field f = rig.server.getClass().getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(rig.server);
        Method save = store.getClass().getDeclaredMethod("save", String.class, String.class, JsonObject.class, long.class);
        save.setAccessible(true);
        return (JsonObject) save.invoke(store, kind, idField, JsonParser.parseString(json).getAsJsonObject(), 0L);
    }

    /** The course and audio player service hands its binder to the screens that bind it. */
    public static void player() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BBMusicService.class),
                Robolectric.buildService(BBMusicService.class).create().get().onBind(null));
    }
}

package com.dw.btime;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.testing.ScreenRig;

import java.util.Date;

/** Test data as the app makes it: a baby created through the engine (as the create-baby screen does), against the API stand-in. */
public final class Babies {
    private Babies() {
    }

    public static long create(String nick) throws InterruptedException {
        return create(nick, 300);
    }

    /** A baby of that many days. */
    public static long create(String nick, int days) throws InterruptedException {
        BabyData b = new BabyData();
        b.setNickName(nick);
        b.setBirthday(new Date(System.currentTimeMillis() - days * 86400000L));
        b.setGender("m");
        b.setRelationship(1);
        b.setRight(1);
        BTEngine.singleton().getBabyMgr().createBaby(b, "Mom");
        ScreenRig.idle(1000);
        for (BabyData baby : BTEngine.singleton().getBabyMgr().getBabyList()) {
            if (nick.equals(baby.getNickName())) {
                return baby.getBID();
            }
        }
        throw new AssertionError("baby not created: " + nick);
    }
}

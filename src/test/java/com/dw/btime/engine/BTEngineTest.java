package com.dw.btime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine starts on the native stand-ins (stubs/native on java.library.path) and switches servers. */
@RunWith(RobolectricTestRunner.class)
public class BTEngineTest {

    @Test
    public void initLoadsNativesAndBuildsEveryManager() {
        Application app = RuntimeEnvironment.getApplication();
        BTEngine old = BTEngine.singleton();
        BTEngine.releaseSingletion();
        BTEngine engine = BTEngine.singleton();
        assertNotSame(old, engine);
        engine.init(app);

        assertEquals(Config.HOST_NAME, engine.getConfig().getHost(true));
        assertEquals(Config.APP_KEY, engine.getConfig().getAppKey());
        assertNotNull(engine.getDatabaseHelper().getWritableDatabase());
        Object[] mgrs = {engine.getUserMgr(), engine.getBabyMgr(), engine.getImMgr(), engine.getActivityMgr(),
                engine.getGrowthMgr(), engine.getMsgMgr(), engine.getCommunityMgr(), engine.getMallMgr(),
                engine.getLitClassMgr(), engine.getPregnantMgr(), engine.getIdeaMgr(), engine.getAdScreenMgr(),
                engine.getCloudCommand(), engine.getMessageLooper()};
        for (Object m : mgrs) {
            assertNotNull(m);
        }
        assertFalse(engine.isLogin());
    }

    @Test
    public void serverSwitchPicksCustomHostThenOfficial() {
        Config config = BTEngine.singleton().getConfig();
        String host = Config.HOST_NAME;
        String key = Config.APP_KEY;
        try {
            config.setServerUrl(3, "http://127.0.0.1:9");
            assertTrue(config.isTestCustomIp());
            assertEquals("http://127.0.0.1:9", config.getHost(false));
            assertEquals("https://127.0.0.1:9", config.getHttpsHost());
            assertEquals("YOUR_TEST_APP_KEY", config.getAppKey());

            config.setServerUrl(1, null);
            assertFalse(config.isTestCustomIp());
            assertEquals("https://api.appserver.example", config.getHttpsHost());
            assertEquals("YOUR_APP_KEY", config.getAppKey());
        } finally {
            Config.HOST_NAME = host;
            Config.APP_KEY = key;
        }
    }
}

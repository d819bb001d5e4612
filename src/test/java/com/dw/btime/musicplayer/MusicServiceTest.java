package com.dw.btime.musicplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Test
    public void bindsAsTheParentingScreensBindItAndStaysInBackgroundWhileStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Robolectric hands a bind for this component the binder the service itself returns.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));

        final MusicService[] bound = {null};
        // As ParentAstTaskListActivity binds it.
        assertTrue(app.bindService(new Intent(app, MusicService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName n, IBinder binder) {
                bound[0] = ((MusicService.BTBinder) binder).getService();
                bound[0].setUpStopForeground();
            }

            @Override
            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(service, bound[0]);
        assertSame(MusicService.State.Stopped, service.getState());
        service.setUpAsForeground();
        assertFalse(shadowOf(service).isForegroundStopped() || shadowOf(service).getLastForegroundNotification() != null);
    }
}

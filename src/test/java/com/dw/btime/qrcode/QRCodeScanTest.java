package com.dw.btime.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dw.btime.Help;
import com.dw.btime.login.StartPath;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.qrcode.activity.QRCodeScanResultActivity;
import com.dw.btime.testing.ScreenRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Scanning a QR code: the server tells what the scanned text opens, and the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {
    private final ScreenRig rig = new ScreenRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** As the More tab's scan button opens the scanner; the camera's decoder reads this text. */
    private static Activity scan(Activity main, String text) throws Exception {
        main.startActivity(new Intent(main, QRCodeScanActivity.class));
        Activity scanner = StartPath.next(main);
        Field f = QRCodeScanActivity.class.getDeclaredField("analyzeCallback");
        f.setAccessible(true);
        ((com.dw.btime.qrcode.utils.CodeUtils.AnalyzeCallback) f.get(scanner)).onAnalyzeSuccess(null, text);
        ScreenRig.idle(1500);
        assertTrue(scanner.isFinishing());
        return StartPath.next(scanner);
    }

    @Test
    public void aScannedLinkOpensInTheWebViewAndAScannedTextShowsAsText() throws Exception {
        Activity main = rig.mainTab("13800007401");

        String link = rig.server.url() + "/web/class/7401";
        Activity web = scan(main, link);
        assertEquals(Help.class, web.getClass());
        assertEquals(link, web.getIntent().getStringExtra("webview_url"));

        Activity result = scan(main, "Oak School 7401");
        assertEquals(QRCodeScanResultActivity.class, result.getClass());
        assertTrue(ScreenRig.texts(result.getWindow().getDecorView()), ScreenRig.texts(result.getWindow().getDecorView()).contains("Oak School 7401"));
    }

    /** Text that only has a link somewhere inside it shows as text, not as a web page. */
    @Test
    public void aScannedTextWithALinkInsideShowsAsText() throws Exception {
        Activity main = rig.mainTab("13800007402");
        Activity result = scan(main, "Oak School, see http://oak.example/7402");
        assertEquals(QRCodeScanResultActivity.class, result.getClass());
    }
}

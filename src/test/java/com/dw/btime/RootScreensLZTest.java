/*
 * Robolectric tests that launch screens and check two behaviours. Before each test the ScreenRig
 * is started and a baby id is stored, and every intent built by `to` carries that id as "bid".
 * `everyScreenOpens` launches each screen in a table and checks that it is still open and shows an
 * expected view. It gathers every failure and then asserts once. The other two tests check that
 * the media picker's waiting dialog follows the media scanner broadcasts, and that the camera's
 * GPS parameters are cleared once the location is reset to null.
 */
package com.dw.btime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.dw.btime.media.VideoActivity;
import com.dw.btime.media.camera.CameraCompatActivity;
import com.dw.btime.media.camera.SimpleCameraActivity;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.EditLargeViewActivity;
import com.dw.btime.media.largeview.IMLargeViewActivity;
import com.dw.btime.media.largeview.LitEditLargeViewActivity;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerLargeViewActivity;
import com.dw.btime.mediapicker.CropImage;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.compat.CameraCompat;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.qrcode.activity.QRCodeScanResultActivity;
import com.dw.btime.testing.ScreenRig;
import com.dw.btime.vaccine.VaccineListChooseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Each screen of the root package (L to Z) and of media, mediapicker, qrcode and vaccine opens with the intent its callers build. */
@RunWith(RobolectricTestRunner.class)
public class RootScreensLZTest {
    /**
     * Shared by all tests; it is started in setUp and stopped in tearDown, and its static `idle`
     * is called after each launch or broadcast so that posted work runs before the assertions.
     */
    private final ScreenRig rig = new ScreenRig();
    /**
     * Set fresh in setUp from the value `Babies.create` returns, and read by `to`, so it holds
     * zero only if an intent is built before setUp runs.
     */
    private long bid;

    @Before
    public void setUp() throws Exception {
        rig.start();
        bid = Babies.create("Leo");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * Builds an explicit intent aimed at the class within the test application. Since putExtra
     * returns the same Intent, callers can chain their own extras onto it.
     */
    private Intent to(Class<? extends Activity> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("bid", bid);
    }

    @Test
    public void everyScreenOpens() throws Exception {
        // A real 40x40 PNG in the cache directory gives CropImage a data Uri and the clipper
        // screen an input path. The try-with-resources block closes the stream, so the file is
        // complete before any screen reads it.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each row pairs a launch intent with the id of a view that must exist once the screen has
        // set up. The id is autoboxed to Integer and unboxed again in the check below.
        Object[][] table = {
                {to(LitNewsActivity.class).putExtra("group_type", 1).putExtra("group_id", 3L), R.id.title_bar},
                {to(LocationManualActivity.class).putExtra("title", "Park"), R.id.manual_edit},
                {to(LocationSearchActivity.class).putExtra("manual", false), R.id.progress},
                {to(LocationTabActivity.class).putExtra("address", "Main St").putExtra("title", "Park").putExtra("isCurrent", true), R.id.title_bar},
                {to(NewActAudioActivity.class), R.id.layout_audio_control},
                {to(NoDisturbActivity.class), R.id.notify_time},
                {to(OriginFileActivity.class).putExtra("id", 7L).putExtra("secret", "s"), R.id.title_bar},
                {to(PerAccountInfo.class), R.id.title_bar},
                {to(PersonInfo.class), R.id.title_bar},
                {to(PersonInfoInput.class).putExtra("edit_person_info_type", 1).putExtra("last_edit_person_info", "Mia"), R.id.title_bar},
                {to(PingResultActivity.class), R.id.title_bar},
                {to(Policy.class), R.id.title_bar},
                {to(PrivacyMainActivity.class), R.id.title_bar},
                {to(RelationshipList.class), R.id.title_bar},
                {to(RelativeCodeList.class), R.id.title_bar},
                {to(RelativeInfo.class).putExtra("uid", 5L).putExtra("frommsg", true), R.id.progress},
                {to(RelativeInfoInput.class).putExtra("relative_code_rsname", "Aunt"), R.id.title_bar},
                {to(RelativeInfoNickInput.class).putExtra("title", "Nana"), R.id.title_bar},
                {to(RelativeRecListActivity.class), R.id.title_bar},
                {to(RelativeSelectListActivity.class), R.id.title_bar},
                {to(RelativeTransferListActivity.class), R.id.title_bar},
                {to(ResetPwd.class), R.id.title_bar},
                {to(SelectActPrivacyActivity.class), R.id.title_bar},
                {to(SelectActTimeActivity.class).putExtra("capture_time", System.currentTimeMillis()), R.id.title_bar},
                {to(SelectBabyActivity.class), R.id.title_bar},
                {to(SelectBabyDialog.class).putExtra("type", "image/*"), R.id.title_bar},
                {to(SelectCopyRelativeActivity.class), R.id.title_bar},
                {to(SendInvite.class), R.id.title_bar},
                {to(SendInviteInfoActivity.class).putExtra("uid", 5L).putExtra("title", "Join"), R.id.title_bar},
                {to(SendInviteInfoAvtivity.class).putExtra("uid", 5L).putExtra("title", "Join"), R.id.title_bar},
                {to(Setting.class), R.id.tv_logout},
                {to(SettingBabyNewsActivity.class), R.id.empty},
                {to(SettingParentingActivity.class), R.id.vaccine},
                {to(TimeLineLocalActivity.class), R.id.layout_act_container},
                {to(SelectBabyBaseActivity.class), R.id.list},
                // Bases of other screens (registered, opened by no caller): they open without a layout of their own.
                {to(LitNewsBaseActivity.class), android.R.id.content},
                {to(WebContentBaseActivity.class), android.R.id.content},
                {to(TimeLineStatisActivity.class).putExtra("year", 2026).putExtra("month", 5), R.id.progress},
                {to(VaccineCellActivity.class).putExtra("vaccine_is_custom_add", true), R.id.vaccine_details_scroll},
                {to(ValidatePassword.class).putExtra("phone", "13900139000").putExtra("intel_code", "+86"), R.id.title_bar},
                {to(ValidatePhone.class).putExtra("phone", "13900139000").putExtra("intel_code", "+86"), R.id.root},
                {to(VideoSettingActivity.class), R.id.title_bar},
                {to(VideoActivity.class).putExtra("video_url", "http://127.0.0.1/v.mp4"), R.id.root},
                {to(CameraCompatActivity.class), R.id.layout_camera_root},
                {to(SimpleCameraActivity.class), R.id.camera_main},
                {to(BaseLargeViewActivity.class), R.id.large_view_root},
                {to(DeleteLargeViewActivity.class), R.id.large_view_root},
                {to(EditLargeViewActivity.class), R.id.large_view_root},
                {to(IMLargeViewActivity.class), R.id.large_view_root},
                {to(LitEditLargeViewActivity.class), R.id.large_view_root},
                {to(PickerLargeViewActivity.class), R.id.large_view_root},
                {to(ShareLargeViewActivity.class), R.id.large_view_root},
                {to(StickerLargeViewActivity.class), R.id.viewpager},
                {to(CropImage.class).setDataAndType(Uri.fromFile(png), "image/*").putExtra("aspectX", 1).putExtra("aspectY", 1)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(png.getParent(), "out.jpg"))), R.id.crop_view},
                {to(MediaPicker.class), R.id.title_bar},
                {to(QRCodeScanActivity.class), R.id.title_bar},
                {to(QRCodeScanResultActivity.class).putExtra("qrcode_result_url", "hello"), R.id.ll_container},
                {to(com.dw.btime.vaccine.VaccineCellActivity.class).putExtra("vaccine_is_custom_add", true), R.id.vaccine_details_scroll},
                {to(VaccineListChooseActivity.class), R.id.title_bar},
                {to(com.dw.btime.media.clipper.MainActivity.class).putExtra("input_file", png.getPath()), R.id.clipper_video},
        };
        // Failures are collected rather than asserted one by one, so a single run reports every
        // broken screen instead of stopping at the first.
        List<String> bad = new ArrayList<>();
        for (Object[] row : table) {
            Intent intent = (Intent) row[0];
            // Used only to label failure messages.
            String name = intent.getComponent().getShortClassName();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() drives the activity through creation, start and resume, so exceptions in
                // any of those steps land in the catch below.
                Activity a = Robolectric.buildActivity(c, intent).setup().get();
                ScreenRig.idle(200);
                // A screen that calls finish() during setup counts as a failure even if its view
                // exists. Finishing is checked first, so a screen that both finishes and lacks the
                // view is reported as "finished".
                if (a.isFinishing() || a.findViewById((Integer) row[1]) == null) {
                    bad.add(name + (a.isFinishing() ? " finished" : " lacks its view"));
                }
            } catch (Throwable t) {
                // The loop walks down to the innermost cause. For example, a RuntimeException
                // wrapping a NullPointerException is reported as the NullPointerException together
                // with its top frame, which points nearer the real fault.
                Throwable r = t;
                while (r.getCause() != null) {
                    r = r.getCause();
                }
                // An empty string stands in for the frame when the throwable has no stack trace,
                // which keeps the indexing from going out of bounds.
                bad.add(name + " " + r + " at " + (r.getStackTrace().length > 0 ? r.getStackTrace()[0] : ""));
            }
        }
        // The message lists one failure per line, so the report shows every failing screen at
        // once.
        assertTrue(String.join("\n", bad), bad.isEmpty());
    }

    @Test
    public void scanningDialogClosesWhenTheScanFinishes() throws Exception {
        MediaPicker picker = Robolectric.buildActivity(MediaPicker.class, to(MediaPicker.class)).setup().get();
        ScreenRig.idle(200);
        String all = picker.getString(R.string.folder_all_photo);
        // The picker browses to its all-photos folder with images included before any scanner
        // broadcast is sent.
        picker.onBrowserTo(com.dw.btime.mediapicker.ImageManager.INCLUDE_IMAGES, null, null, all, 0, true);
        ScreenRig.idle(200);
        Uri storage = Uri.parse("file:///sdcard");
        // A scanner-started broadcast for the storage Uri must raise a showing dialog. The latest
        // dialog is kept, so the later check is made on that same object.
        picker.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, storage));
        ScreenRig.idle(200);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting != null && waiting.isShowing());
        // The scanner-finished broadcast for the same Uri must dismiss that dialog.
        picker.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, storage));
        ScreenRig.idle(200);
        assertFalse(waiting.isShowing());
    }

    @Test
    public void aPhotoTakenAfterTheLocationIsClearedCarriesNoLocation() throws Exception {
        // Registering camera info under id 0 lets the later openCamera("0") find a camera in
        // Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraCompat compat = new CameraCompat(RuntimeEnvironment.getApplication(), CameraCompat.CompatMode.AUTO);
        compat.openCamera("0", null);
        ICaptureCallback ignore = new ICaptureCallback() {
            @Override
            public void onCaptureCompleted(byte[] data) {
            }

            @Override
            public void onCaptureFail(Throwable throwable) {
            }
        };
        // The latitude 31.25 is expected to reach the camera parameters as the string "31.25".
        Location park = new Location("gps");
        park.setLatitude(31.25);
        park.setLongitude(121.5);
        compat.setGpsInfo(park);
        compat.takePicture(ignore);
        // The test reads the private "camera" field by reflection so it can inspect the parameters
        // that takePicture applied.
        java.lang.reflect.Field field = CameraCompat.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(compat);
        assertEquals("31.25", camera.getParameters().get("gps-latitude"));

        // Resetting to null and taking a second picture must leave no "gps-latitude" key. This
        // shows that earlier GPS data is removed, not just left unchanged.
        compat.setGpsInfo(null);
        compat.takePicture(ignore);
        assertNull(camera.getParameters().get("gps-latitude"));
        // Releases the camera opened above.
        compat.releaseCamera();
    }
}

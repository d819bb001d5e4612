/*
 * Lets the user pick a baby and a month range, then opens the book-making screen for that range.
 * initIntent reads the baby id and the two mall ids from the intent. If a mall id is missing, a
 * tip is shown and the screen closes. If the baby id is missing, the baby picker opens instead.
 * Once a baby is known, loadBaby fills in the avatar, name and age. Each date label opens one
 * shared picker, which stores the start at the first moment of its month and the end at the last
 * second of its month. The make button checks the range, starts BBBookMakeActivity, and passes its
 * OK result back to the caller.
 */
package com.dw.btime.bbbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.core.BTImageLoader;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDatePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class BBBookDateSelectActivity extends BaseActivity{
    private ImageView avatarView;
    private MonitorTextView nameView;
    private TextView ageView;
    private TextView startTimeView;
    private TextView endTimeView;
    private Button makeButton;

    private BabyData baby;
    private Date startDate;
    private Date endDate;
    /**
     * Tells the shared picker callback which date to write: the start date or the end date. The
     * label click listener sets it before showDatePicker runs.
     */
    private boolean selectingStart = false;
    private long babyId;
    private long mallNumIid;
    private long mallTemplateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Each id defaults to -1 when the extra is absent, so a negative value means the caller
        // did not supply it.
        babyId = intent.getLongExtra("bid", -1);
        mallNumIid = intent.getLongExtra("mall_numiid", -1);
        mallTemplateId = intent.getLongExtra("mall_template_id", -1);
        // Both mall ids are required. Without them, a tip is shown and the screen finishes, and
        // the return skips baby selection.
        if (mallTemplateId < 0 || mallNumIid < 0){
            CommonUI.showTipInfo(this, R.string.str_mall_detail_is_version_old);
            finish();
            return;
        }
        // When there is no baby id, the baby picker opens. Its answer arrives in onActivityResult
        // under request code 70, and loadBaby runs from there.
        if (babyId < 0){
            selectBaby();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_book_date_select;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        View backView = findViewById(R.id.img_title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        avatarView = (ImageView)findViewById(R.id.img_book_date_baby_avatar);
        nameView = (MonitorTextView)findViewById(R.id.tv_book_date_baby_name);
        ageView = (TextView)findViewById(R.id.tv_book_date_baby_age);
        startTimeView = (TextView)findViewById(R.id.tv_book_date_start_time);
        endTimeView = (TextView)findViewById(R.id.tv_book_date_end_time);
        makeButton = (Button)findViewById(R.id.btn_book_date_make);

        View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both labels, and the clicked view's id decides which date is
                // being edited.
                selectingStart = v.getId() == R.id.tv_book_date_start_time;
                showDatePicker();
            }
        };
        dateClickListener = BTViewUtils.createInternalClickListener(dateClickListener, 300L);
        startTimeView.setOnClickListener(dateClickListener);
        endTimeView.setOnClickListener(dateClickListener);

        makeButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkTimeRange returns true only when both dates are set, so the getTime calls
                // below cannot hit a null.
                if (checkTimeRange()){
                    Intent newBookIntent = BBBookMakeActivity.buildIntent(BBBookDateSelectActivity.this,
                            babyId, mallNumIid, mallTemplateId, startDate.getTime(), endDate.getTime());
                    // Request code 171 is matched in onActivityResult, so the result of a finished
                    // book reaches this screen.
                    startActivityForResult(newBookIntent, 171);
                }
            }
        }));
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Only a positive id is loaded here. While the baby picker is still pending, babyId is -1
        // and loading waits for the picker's result.
        if (babyId > 0){
            loadBaby();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker is cancelled or returns an id that is not positive, the screen closes,
        // because there is no baby to show.
        if (requestCode == 70){
            if (resultCode == Activity.RESULT_OK){
                babyId = data.getLongExtra("bid", -1);
                if (babyId > 0){
                    loadBaby();
                }else {
                    finish();
                }
            }else {
                finish();
            }
        }else if (requestCode == 171){
            if (resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Reads the baby from the engine's baby manager. An unknown id closes the screen, because
     * every view below needs the baby's data.
     */
    private void loadBaby(){
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby == null){
            finish();
            return;
        }
        String avatar = baby.getAvatar();
        // Falls back to the default avatar. If both are empty, the placeholder drawable is shown
        // instead.
        if (TextUtils.isEmpty(avatar)){
            avatar = baby.getDefAvatar();
        }
        if (!TextUtils.isEmpty(avatar)) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            fileItem.fitType = 2;
            fileItem.isAvatar = true;
            fileItem.isSquare = true;
            fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.baby_book_avatar_width_height);
            fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.baby_book_avatar_width_height);
            // A value containing "http" is loaded as a URL. Any other value is passed to the
            // loader as gsonData.
            if (avatar.contains("http")) {
                fileItem.url = avatar;
            } else {
                fileItem.gsonData = avatar;
            }
            BTImageLoader.loadImage(this, fileItem, avatarView, R.drawable.ic_default_avatar);
        }else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        String realNotes = baby.getNickName();
        nameView.setBTText(realNotes);

        // A null baby type counts as 0. Type 1 gets its age text from the birthday through
        // Utils.getBabyAge. Every other type uses BTDateUtils.getBBBookBabyAge, measured against
        // the current date.
        int type = 0;
        if (baby.getBabyType() != null){
            type = baby.getBabyType();
        }
        String ageStr;
        if (type == 1){
            ageStr = Utils.getBabyAge(this, baby.getBirthday(), type);
        }else {
            ageStr = BTDateUtils.getBBBookBabyAge(this, baby, new Date(), true);
        }
        ageView.setText(ageStr);
    }

    private void showDatePicker(){
        BTDatePickerDialog dlg = new BTDatePickerDialog(this,
                true, 0L, System.currentTimeMillis(), false, false, false);
        // The picker opens at the date already chosen for this side, or at today when that side is
        // still unset.
        Calendar calendar = Calendar.getInstance();
        if (selectingStart && startDate != null){
            calendar.setTime(startDate);
        }else if (!selectingStart && endDate != null){
            calendar.setTime(endDate);
        }
        // Calendar.MONTH is zero-based, so 1 is added here. For April, 3 becomes 4. The callback's
        // monthOfYear is used as zero-based, both in setMonth and in the label.
        dlg.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        dlg.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                if (selectingStart){
                    startDate = new Date();
                    // first day of month before changing year/month, so a short month does not roll over
                    startDate.setDate(1);
                    // The Date year is counted from 1900, so 1900 is subtracted before setYear.
                    startDate.setYear(year - 1900);
                    startDate.setMonth(monthOfYear);
                    startDate.setDate(1);
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    // The label shows a two-digit month. A monthOfYear of 2 gives "03", and 10
                    // gives "11".
                    String month = String.valueOf(monthOfYear + 1);
                    if (monthOfYear < 9){
                        month = "0" + month;
                    }
                    startTimeView.setText(year + "-" + month);
                }else {
                    endDate = new Date();
                    // first day of month before changing year/month, so a short month does not roll over
                    endDate.setDate(1);
                    endDate.setYear(year - 1900);
                    endDate.setMonth(monthOfYear);
                    // Calendar finds the real length of the chosen month. February of a leap year
                    // gives 29, so the end falls on day 29 at 23:59:59.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, 1);
                    int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    endDate.setDate(maxDay);
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);

                    String month = String.valueOf(monthOfYear + 1);
                    if (monthOfYear < 9){
                        month = "0" + month;
                    }
                    endTimeView.setText(year + "-" + month);
                }
            }
        });
        // The dialog title names the side being set.
        if (selectingStart){
            dlg.setBlockTitleStrId(R.string.please_set_start_time);
        }else {
            dlg.setBlockTitleStrId(R.string.please_set_end_time);
        }
        dlg.show();
    }

    /**
     * Passes only when both dates are set and the start is strictly earlier than the end. Choosing
     * the same month for both still passes, because the start is day 1 at 00:00 and the end is the
     * last day at 23:59:59.
     */
    private boolean checkTimeRange(){
        if (startDate == null){
            CommonUI.showError(this, getString(R.string.please_set_start_time));
            return false;
        }
        if (endDate == null){
            CommonUI.showError(this, getString(R.string.please_set_end_time));
            return false;
        }
        // A start equal to or later than the end is rejected, for example an end month chosen
        // before the start month.
        if (startDate.compareTo(endDate) >= 0){
            CommonUI.showError(this, getString(R.string.please_set_correct_time));
            return false;
        }
        return true;
    }

    private void selectBaby(){
        Intent intent = SelectBabyActivity.buildIntent(
                this, 1, 0, false);
        // Request code 70 is handled in onActivityResult, which loads the chosen baby or closes
        // the screen.
        startActivityForResult(intent, 70);
    }

    /**
     * The extra keys match the ones initIntent reads. Passing -1 for bid makes this screen ask for
     * a baby.
     */
    public static Intent buildIntent(Context context, long bid, long mallNumIid, long mallTemplateId){
        Intent intent = new Intent(context, BBBookDateSelectActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("mall_numiid", mallNumIid);
        intent.putExtra("mall_template_id", mallTemplateId);
        return intent;
    }
}

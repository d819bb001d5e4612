/*
 * Shows a class member's cards in a list, under a header with the student's avatar, name, school
 * and class text and a graduation mark, and lets the user report an active card as lost. onCreate
 * finds the class and student through the lit-class manager and draws the header. It then shows
 * any cached card list and asks the manager for fresh card info. Two message receivers answer the
 * card-info and card-loss requests by rebuilding the list from the manager's cache. showCards
 * turns cards into typed rows in the inherited mItems, and CardAdapter draws each row by that
 * type.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTListBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.LitEmptyItem;
import com.dw.btime.litclass.view.StudentCardInfoItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;

public class LitClassCheckInActivity extends BTListBaseActivity {
    private long studentId;
    private long litClassId;
    /**
     * Set by showCards to true when no non-null card has status 0 or 2; the adapter reads it to
     * pick the tip text.
     */
    private boolean allLoss = false;
    /**
     * True when the class status is 2; it is set only in onCreate, so the header, bind button and
     * tip row keep that value for the screen's whole life.
     */
    private boolean graduated = false;
    /**
     * Tracks whether the screen is in the background, so the card-loss reply shows no error toasts
     * while paused.
     */
    private boolean paused;
    private CardAdapter adapter;
    /**
     * Fixed pixel height given to the empty row so that it fills the screen area left below the
     * title bar and list header.
     */
    private int emptyItemHeight;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView schoolView;
    private TextView graduateView;
    private View bindView;
    /**
     * Kept as a field only so onDestroy can drop the reference to the avatar load request.
     */
    private FileItem avatarItem;
    private String studentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen height minus the header zones, title bar, status bar and 2 more pixels. For
        // example, 1920 - 500 - 150 - 20 - 144 - 72 - 2 = 1032 px for the empty row.
        emptyItemHeight = ScreenUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_avatar_zone_height)
                - getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_bind_height)
                - getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_div_height)
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                - ScreenUtils.getStatusBarHeight(this) - 2;
        Intent intent = getIntent();
        // A missing extra gives class id 0, and a null class status counts as 0, which is not
        // graduated.
        litClassId = intent.getLongExtra("id", 0);
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if (litClass != null) {
            int status = litClass.getStatus() == null ? 0 : litClass.getStatus();
            graduated = status == 2;
            Student student = litClass.getStudent();
            // studentId stays 0 when the class has no student or sid; the card lookups and
            // requests are still made with that 0.
            if (student != null && student.getSid() != null) {
                studentId = student.getSid();
            }
        }
        // The layout must be set before initViews, because initViews looks up the list, empty and
        // progress views in it.
        setContentView(R.layout.lit_class_check_in);
        initViews();
        refreshHeader();
        // Cached cards are drawn at once so the list is not blank while the request runs. With no
        // cache, setState is called with 1, and the reply handler later calls it with 0.
        List<StudentCardInfo> cardInfoList = BTEngine.singleton().getLitClassMgr().getStudentCardInfoList(litClassId, studentId);
        if (cardInfoList != null && !cardInfoList.isEmpty()) {
            showCards(cardInfoList, false);
        } else {
            setState(1, false, false, false);
        }
        // The request is always sent, even when cached cards were shown; the reply arrives through
        // the "/litclass/student/card/infos/get" receiver.
        BTEngine.singleton().getLitClassMgr().requestCardInfos(litClassId, studentId);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the avatar request item when the screen is destroyed.
        avatarItem = null;
    }

    private void refreshHeader() {
        // The header views exist only after addHeaderView has run, so a call before that does
        // nothing.
        if (nameView == null || schoolView == null || graduateView == null) {
            return;
        }
        // Graduation visibility is applied before the class lookup, so it is set even when the
        // class or student cannot be found.
        if (graduated) {
            graduateView.setVisibility(View.VISIBLE);
        } else {
            graduateView.setVisibility(View.GONE);
        }
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if (litClass == null) return;
        Student student = litClass.getStudent();
        if (student == null) return;
        // School and class names are joined with no separator. For example, "Sunny School" and
        // "Class 2" become "Sunny SchoolClass 2".
        StringBuilder classSb = new StringBuilder();
        if (!TextUtils.isEmpty(litClass.getSchoolName())) {
            classSb.append(litClass.getSchoolName());
        }
        if (!TextUtils.isEmpty(litClass.getName())) {
            classSb.append(litClass.getName());
        }
        if (!TextUtils.isEmpty(classSb)) {
            schoolView.setBTText(classSb);
        } else {
            schoolView.setText("");
        }
        studentName = student.getName();
        if (!TextUtils.isEmpty(studentName)) {
            nameView.setText(studentName);
        } else {
            nameView.setText("");
        }
        if (!TextUtils.isEmpty(student.getAvatar())) {
            avatarItem = new FileItem(0, 0, 2, "avatar_key");
            avatarItem.isAvatar = true;
            avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_avatar_width);
            avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_check_in_head_avatar_height);
            // An avatar string containing "http" is loaded as a URL; anything else is passed to
            // the loader as gsonData.
            if (student.getAvatar().contains("http")) {
                avatarItem.url = student.getAvatar();
            } else {
                avatarItem.gsonData = student.getAvatar();
            }
            // The load result arrives asynchronously. A null bitmap falls back to the default
            // avatar, and nothing is drawn if the avatar view is gone.
            BTImageLoader.loadImage(this, avatarItem, new SimpleITarget() {
                @Override
                public void loadResult(Object from, int index) {
                    showAvatar((Bitmap) from, index);
                }

                public void showAvatar(Bitmap bmp, int index) {
                    if (avatarView != null) {
                        if (bmp != null) {
                            avatarView.setImageBitmap(bmp);
                        } else {
                            avatarView.setImageResource(R.drawable.ic_default_avatar);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // On success the list is rebuilt from the manager's cache. On failure an empty row marked
        // as a network error is shown only when no rows exist yet, so cards already on screen are
        // kept.
        registerMessageReceiver("/litclass/student/card/infos/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    reloadCards();
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        showCards(null, true);
                    }
                }
            }
        });
        // Reply to the loss request sent from showLossDialog. It first closes the wait dialog
        // opened there, then reloads the cards on success. A failure shows a network tip for
        // network errors and the server's error text otherwise, but only while the screen is not
        // paused.
        registerMessageReceiver("/litclass/student/card/lose", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    reloadCards();
                }
                if (!paused && !BaseActivity.isMessageOK(msg)) {
                    if (!BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        String error = getErrorInfo(msg);
                        CommonUI.showError(LitClassCheckInActivity.this, error);
                    } else {
                        CommonUI.showTipInfo(LitClassCheckInActivity.this, R.string.str_net_not_avaliable);
                    }
                }
            }
        });
    }

    private void initViews() {
        // mListView, mEmpty and mProgress are fields inherited from BTListBaseActivity.
        mListView = (ListView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_check_in_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                closeActivity();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        // The header is attached here, before showCards first sets the adapter on the list.
        addHeaderView();
    }

    private void closeActivity() {
        finish();
    }

    private void addHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.lit_class_check_in_head, mListView, false);
        avatarView = (ImageView) view.findViewById(R.id.avatar_iv);
        nameView = (MonitorTextView) view.findViewById(R.id.name_tv);
        schoolView = (MonitorTextView) view.findViewById(R.id.school_tv);
        graduateView = (TextView) view.findViewById(R.id.graduate_tv);
        bindView = view.findViewById(R.id.bind_view);
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindClick();
            }
        });
        mListView.addHeaderView(view);
    }

    private void onBindClick() {
        // For a graduated class, the bind button only shows a tip, which includes the student's
        // name when one is known, and opens nothing.
        if (graduated) {
            if (!TextUtils.isEmpty(studentName)) {
                CommonUI.showTipInfo(this, getResources()
                        .getString(R.string.str_lit_already_graduate, studentName));
            } else {
                CommonUI.showTipInfo(this, R.string.str_lit_already_graduate1);
            }
            return;
        }
        // The extras pass the class and student ids to LitClassAddTypeActivity along with the
        // update type and flag.
        logClick("Click_Bind", null, null);
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_update_type", 9);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("id", litClassId);
        intent.putExtra("lit_class_student_id", studentId);
        startActivity(intent);
    }

    /**
     * Reads whatever the manager has cached for this class and student. A null or empty result
     * gives the empty row, without the network-error flag.
     */
    private void reloadCards() {
        List<StudentCardInfo> cardInfoList = BTEngine.singleton().getLitClassMgr().getStudentCardInfoList(litClassId, studentId);
        showCards(cardInfoList, false);
    }

    // Item types: 0 = card, 1 = title, 2 = empty, 3 = tip
    private void showCards(List<StudentCardInfo> cardInfoList, boolean netError) {
        // Builds a new row list. With cards, it holds a title row, one row per non-null card, and
        // a tip row when all cards are lost or the class is graduated. With no cards, it holds a
        // single empty row carrying netError.
        List<BaseItem> items = new ArrayList<>();
        if (cardInfoList != null && !cardInfoList.isEmpty()) {
            items.add(new BaseItem(1));
            boolean aIsLoss = true;
            for (int i = 0; i < cardInfoList.size(); i++) {
                StudentCardInfo cardInfo = cardInfoList.get(i);
                if (cardInfo == null)
                    continue;
                // A null card ID is treated as 0 when matching against old rows.
                long cardID = cardInfo.getCardID() != null ? cardInfo.getCardID() : 0;
                StudentCardInfoItem item = null;
                // An existing card row with the same ID is updated and reused. It is also removed
                // from the old list, so each old row is claimed by at most one new card.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem baseItem = mItems.get(j);
                        if (baseItem == null || baseItem.itemType != 0)
                            continue;
                        StudentCardInfoItem cardItem = (StudentCardInfoItem) baseItem;
                        if (cardItem.cardID == cardID) {
                            item = cardItem;
                            cardItem.update(cardInfo);
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (item == null) {
                    item = new StudentCardInfoItem(0, cardInfo);
                }
                // A card counts as not lost when its status is 0 or 2. For example, statuses [1,
                // 1] leave aIsLoss true and add the tip row, while [1, 0] set it false. A list
                // holding only null cards also leaves it true.
                if (item.status == 0 || item.status == 2) {
                    aIsLoss = false;
                }
                items.add(item);
            }
            allLoss = aIsLoss;
            if (allLoss || graduated) {
                items.add(new BaseItem(3));
            }
        } else {
            LitEmptyItem item = new LitEmptyItem(2);
            item.netError = netError;
            items.add(item);
        }
        mItems = items;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        // The adapter is created and attached on the first call only; later calls just notify it
        // of the new mItems.
        if (adapter == null) {
            adapter = new CardAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation first. On confirm, it logs the click with the card id, opens a wait
     * dialog and sends the loss request; the loss receiver closes the dialog.
     */
    private void showLossDialog(final long cardId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_lit_loss_dlg_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        logClick("Click_Loss", null, String.valueOf(cardId));
                        showWaitDialog();
                        BTEngine.singleton().getLitClassMgr().requestLossCard(cardId, studentId, litClassId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Caches the three views of a card row in the row's tag, so recycled rows skip findViewById.
     */
    static class CardViewHolder {
        private TextView cardView;
        private TextView lossView;
        private View backgroundView;
    }

    class CardAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            // Four view types, one per itemType from 0 to 3. getItemViewType returns itemType, so
            // a recycled convertView always has the layout for its row.
            return 4;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // An out-of-range position has no item and is reported as type 0.
            return item != null ? item.itemType : 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null)
                return null;
            View view = convertView;
            // A layout is inflated only when there is no recycled view; a recycled view already
            // has the right layout and, for cards, its holder tag.
            if (view == null) {
                if (item.itemType == 0) {
                    view = LayoutInflater.from(LitClassCheckInActivity.this)
                            .inflate(R.layout.lit_class_check_in_card_item_view, parent, false);
                    CardViewHolder holder = new CardViewHolder();
                    holder.cardView = (TextView) view.findViewById(R.id.card_tv);
                    holder.lossView = (TextView) view.findViewById(R.id.loss_tv);
                    holder.backgroundView = view.findViewById(R.id.bg_view);
                    view.setTag(holder);
                } else if (item.itemType == 1) {
                    view = LayoutInflater.from(LitClassCheckInActivity.this)
                            .inflate(R.layout.lit_check_in_title_item_view, parent, false);
                } else if (item.itemType == 3) {
                    view = LayoutInflater.from(LitClassCheckInActivity.this)
                            .inflate(R.layout.check_in_tip_item_view, parent, false);
                } else if (item.itemType == 2) {
                    view = LayoutInflater.from(LitClassCheckInActivity.this)
                            .inflate(R.layout.check_in_empty_item_view, parent, false);
                    // The empty row gets the fixed height computed in onCreate instead of the
                    // layout's own height.
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            emptyItemHeight);
                    view.setLayoutParams(lp);
                }
            }
            if (item.itemType == 0) {
                CardViewHolder holder = (CardViewHolder) view.getTag();
                final StudentCardInfoItem cardItem = (StudentCardInfoItem) item;
                // Only a status 0 card gets a click listener that opens the loss dialog. Other
                // statuses clear the listener, because a recycled view may still hold an old one.
                if (cardItem.status == 0) {
                    holder.lossView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLossDialog(cardItem.cardID);
                        }
                    });
                } else {
                    holder.lossView.setOnClickListener(null);
                }
                // Status 0 shows the report-loss action, status 1 shows the lost label, and any
                // other status shows the graduated label. Statuses other than 0 share the same
                // grey text and card background.
                if (cardItem.status == 0) {
                    holder.lossView.setText(R.string.str_lit_check_in_report_loss);
                    holder.lossView.setTextColor(0xFFF6B10B);
                    holder.lossView.setBackgroundResource(R.drawable.bg_head_invite);
                    holder.backgroundView.setBackgroundResource(R.drawable.bg_lit_class_check_in_card_avaliable);
                } else if (cardItem.status == 1) {
                    holder.lossView.setText(R.string.str_lit_check_in_lost);
                    holder.lossView.setTextColor(0xFF969696);
                    holder.lossView.setBackgroundResource(0);
                    holder.backgroundView.setBackgroundResource(R.drawable.bg_lit_class_check_in_card_loss);
                } else {
                    holder.lossView.setText(R.string.str_lit_check_in_graduate);
                    holder.lossView.setTextColor(0xFF969696);
                    holder.lossView.setBackgroundResource(0);
                    holder.backgroundView.setBackgroundResource(R.drawable.bg_lit_class_check_in_card_loss);
                }
                String num = cardItem.cardNum;
                if (!TextUtils.isEmpty(num)) {
                    holder.cardView.setText(num);
                } else {
                    holder.cardView.setText("");
                }
            } else if (item.itemType == 2) {
                LitEmptyItem emptyItem = (LitEmptyItem) item;
                // The empty and tip layouts are cast straight to TextView, so their root view must
                // be a TextView.
                TextView emptyTextView = (TextView) view;
                if (emptyItem.netError) {
                    emptyTextView.setText(R.string.empty_prompt_network_exception);
                } else {
                    emptyTextView.setText("");
                }
            } else if (item.itemType == 3) {
                TextView emptyTextView = (TextView) view;
                // Graduation takes priority over allLoss when choosing the tip text; the tip row
                // is only added when at least one of them is true.
                if (graduated) {
                    emptyTextView.setText(R.string.str_lit_check_in_graduate_tip);
                } else if (allLoss) {
                    emptyTextView.setText(R.string.str_lit_all_loss);
                }
            }
            return view;
        }
    }

    private void logClick(String logName, String logkey, String logValue) {
        // Sends the click under this page's name, with the class id and the optional value as
        // extra info.
        AliAnalytics.logLitClassV3(getPageName(), logName, logkey, AliAnalytics.getLitClassExtInfo(String.valueOf(litClassId), logValue));
    }

    @Override
    public String getPageName() {
        // Page name used by logClick for analytics events.
        return "LitClass_Checkin";
    }
}

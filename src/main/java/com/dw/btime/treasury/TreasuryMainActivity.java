/*
 * Shows the treasury landing screen: a title bar with back handling and a set of entry rows
 * (search, article, recipe, listening, a switch-gated web entry, favorites), each of which opens
 * another screen when clicked. In onCreate the activity binds to MusicService through a connection
 * object. Playback events arrive through the OnMusicPlayStateListener methods and all lead to
 * updatePlayState, which puts a play control on the title bar and schedules or cancels progress
 * messages on the handler. onStop and onResume move the service into and out of foreground mode,
 * and onDestroy unbinds, clears the handler and empties the treasury cache. Static methods taking
 * a thiz argument expose private fields to code outside the class.
 */
package com.dw.btime.treasury;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.musicplayer.MusicService;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.Utils;

import java.util.HashMap;
import java.util.Map;

import unnamed.MusicServiceConnection;
import unnamed.TreasuryBackListener;
import unnamed.TreasuryMainHandler;
import unnamed.TreasuryPlayListener;

public class TreasuryMainActivity extends BaseActivity implements View.OnClickListener,
        MusicService.OnMusicPlayStateListener {
    /**
     * Null until setMusicService stores a service; every use below checks for null first, and
     * onDestroy resets it.
     */
    private MusicService musicService;
    private ServiceConnection serviceConnection;
    private TitleBar titleBar;
    private ImageView rightToolView;
    /**
     * Starts at 0 and is only read or written through getPendingCode and setPendingCode; nothing
     * in this class interprets it.
     */
    private int pendingCode = 0;
    /**
     * Set by exit() before finish(), so onStop does not promote the music service to foreground
     * while this screen is closing.
     */
    private boolean finishing = false;

    /**
     * What code of the progress message; updatePlayState posts it 50 ms after entering Playing and
     * removes it on pause or stop, and onDestroy removes it as well.
     */
    private static final int MSG_UPDATE_PROGRESS = 100;

    @SuppressLint("HandlerLeak")
    private Handler handler = new TreasuryMainHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BTEngine.singleton().getCommonMgr().addLogEvent(200, 2, null);
        setContentView(R.layout.activity_treasury);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.str_treasury_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TreasuryBackListener(this));
        initEntryViews();
        // The connection is kept in a field so onDestroy can unbind the same instance;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        serviceConnection = new MusicServiceConnection(this);
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }
    /**
     * Lets code holding the activity close it through exit(), so the finishing flag is set before
     * the activity finishes.
     */
    public static void finishActivity(TreasuryMainActivity activity) {
        activity.exit();
    }

    private void exit(){
        finishing = true;
        TreasuryMainActivity.this.finish();
    }
    /**
     * Releasing the back key goes through exit() so finishing is set; the method returns false for
     * every key, including back, so it never reports the event as consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(); 
        }
        return false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            // Passing null removes every pending message and Runnable, not only progress updates,
            // so the handler does no further work for a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (musicService != null) {
            musicService.setUpStopForeground();
            musicService.unregisterCallback(TreasuryMainActivity.this);
            musicService = null;
        }
        // The treasury cache is cleared only after the service and handler are released.
        BTEngine.singleton().getTreasuryMgr().clearCache();
    }

    /**
     * Each row reuses the child ids tv_content and tv_content_des, so the row is found first and
     * its children are looked up inside it; every row gets a left icon with the
     * public_entry_padding gap.
     */
    private void initEntryViews() {
        View searchView = findViewById(R.id.ll_treasury_search);
        searchView.setOnClickListener(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.public_entry_padding);
        View view = findViewById(R.id.rl_treasury_article);
        view.setOnClickListener(this);
        TextView tvArticle = (TextView) view.findViewById(R.id.tv_content);
        tvArticle.setText(R.string.str_treasury_file_article);
        tvArticle.setCompoundDrawablesWithIntrinsicBounds(2130838633, 0, 0, 0);
        tvArticle.setCompoundDrawablePadding(padding);
        TextView tvArticleDesc = (TextView) view.findViewById(R.id.tv_content_des);
        tvArticleDesc.setText(R.string.str_treasury_file_article_desc);
        tvArticleDesc.setVisibility(View.GONE);

        view = findViewById(R.id.rl_treasury_cook);
        view.setOnClickListener(this);
        TextView tvCook = (TextView) view.findViewById(R.id.tv_content);
        tvCook.setText(R.string.str_treasury_file_cook);
        tvCook.setCompoundDrawablesWithIntrinsicBounds(2130838696, 0, 0, 0);
        tvCook.setCompoundDrawablePadding(padding);
        TextView tvCookDesc = (TextView) view.findViewById(R.id.tv_content_des);
        tvCookDesc.setText(R.string.str_treasury_file_cook_desc);
        tvCookDesc.setVisibility(View.GONE);

        view = findViewById(R.id.rl_treasury_knowledge);
        view.setOnClickListener(this);
        TextView tvKnowledge = (TextView) view.findViewById(R.id.tv_content);
        tvKnowledge.setText(R.string.str_treasury_file_knowledge);
        tvKnowledge.setCompoundDrawablesWithIntrinsicBounds(2130838703, 0, 0, 0);
        tvKnowledge.setCompoundDrawablePadding(padding);
        TextView tvKnowledgeDesc = (TextView) view.findViewById(R.id.tv_content_des);
        tvKnowledgeDesc.setText(R.string.str_treasury_file_knowledge_desc);
        // Here the whole knowledge row is hidden, not just its description, so it cannot be
        // clicked and onClick has no case for it.
        view.setVisibility(View.GONE);

        view = findViewById(R.id.rl_treasury_ting);
        view.setOnClickListener(this);
        TextView tvTing = (TextView) view.findViewById(R.id.tv_content);
        tvTing.setText(R.string.str_treasury_file_ting);
        tvTing.setCompoundDrawablesWithIntrinsicBounds(2130838704, 0, 0, 0);
        tvTing.setCompoundDrawablePadding(padding);
        TextView tvTingDesc = (TextView) view.findViewById(R.id.tv_content_des);
        tvTingDesc.setText(R.string.str_treasury_file_ting_desc);
        tvTingDesc.setVisibility(View.GONE);

        view = findViewById(R.id.rl_treasury_dzdp);
        view.setOnClickListener(this);
        TextView tvDzdp = (TextView) view.findViewById(R.id.tv_content);
        tvDzdp.setText(R.string.str_treasury_file_dzdp);
        tvDzdp.setCompoundDrawablesWithIntrinsicBounds(2130838669, 0, 0, 0);
        tvDzdp.setCompoundDrawablePadding(padding);
        TextView tvDzdpDesc = (TextView) view.findViewById(R.id.tv_content_des);
        tvDzdpDesc.setText(R.string.str_treasury_file_ting_desc);
        tvDzdpDesc.setVisibility(View.GONE);
        View divider = findViewById(R.id.divider_dzdp);
        View extra = findViewById(R.id.extra_dzdp_bottom);
        // The row, its divider and its bottom spacer are shown or hidden together, based on
        // BtimeSwitcher.isDzdpOpen().
        if (com.dw.btime.util.BtimeSwitcher.isDzdpOpen()) {
            view.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            extra.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            extra.setVisibility(View.GONE);
        }

        view = findViewById(R.id.rl_treasury_favorite);
        view.setOnClickListener(this);
        TextView tvFavorite = (TextView) view.findViewById(R.id.tv_content);
        tvFavorite.setText(R.string.str_treasury_file_favorite);
        tvFavorite.setCompoundDrawablesWithIntrinsicBounds(2130838673, 0, 0, 0);
        tvFavorite.setCompoundDrawablePadding(padding);
        // The favorite row sets no description text; it only hides the description view.
        TextView tvFavoriteDesc = (TextView) view.findViewById(R.id.tv_content_des);
        tvFavoriteDesc.setVisibility(View.GONE);
    }

    /**
     * Static entry point that lets outside code forward a playback state to updatePlayState.
     */
    public static void onPlayStateChanged(TreasuryMainActivity thiz, MusicService.State state) {
        thiz.updatePlayState(state);
    }

    /**
     * Acts only on Playing, Paused and Stopped; a null or other state leaves the title bar
     * untouched. Each accepted call installs the right tool again and attaches a new play
     * listener.
     */
    private void updatePlayState(MusicService.State state) {
        if (state != null && (state == MusicService.State.Playing
                || state == MusicService.State.Paused
                || state == MusicService.State.Stopped)) {
            rightToolView = null;
            if (rightToolView == null) {
                // The view returned for the right tool is cached so getRightToolView can hand it
                // out.
                rightToolView = (ImageView) titleBar.setRightTool(19);
                titleBar.setOnPlayListener(new TreasuryPlayListener(this));
                if (state == MusicService.State.Playing) {
                    if (handler != null) {
                        // Removing before sending keeps at most one pending progress message; for
                        // example, two onPlay calls 10 ms apart leave a single message, due 50 ms
                        // after the second call.
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 50);
                    }
                } else if (state == MusicService.State.Paused || state == MusicService.State.Stopped) {
                    if (handler != null) {
                        // Pausing or stopping cancels the pending progress update, so progress is
                        // refreshed only while playing.
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case opens one screen. Search passes type 7, and page entries pass
        // treasury_content_type 0, 2 or 5 for article, recipe and listening. The web entry opens
        // Help with a URL and action 1009. Listening and favorites use request codes 123 and 125,
        // which onActivityResult checks.
        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_treasury_search:
                commonMgr.addLogEvent(202, 2, null);
                Map<String,String> params = new HashMap<>();
                params.put("From", "library");
                Flurry.logEvent("Open Library Search", params);
                intent = new Intent(TreasuryMainActivity.this, TreasurySearchListActivity.class);
                intent.putExtra("type", 7);
                startActivity(intent);
                break;
            case R.id.rl_treasury_article:
                Flurry.logEvent("Open Library Article");
                intent = new Intent(TreasuryMainActivity.this, TreasuryPageActivity.class);
                intent.putExtra("treasury_content_type", 0);
                startActivity(intent);
                break;
            case R.id.rl_treasury_cook:
                Flurry.logEvent("Open Library Recipe");
                intent = new Intent(TreasuryMainActivity.this, TreasuryPageActivity.class);
                intent.putExtra("treasury_content_type", 2);
                startActivity(intent);
                break;
            case R.id.rl_treasury_ting:
                Flurry.logEvent("Open Library Tingting");
                intent = new Intent(TreasuryMainActivity.this, TreasuryPageActivity.class);
                intent.putExtra("treasury_content_type", 5);
                startActivityForResult(intent, 123);
                break;
            case R.id.rl_treasury_dzdp:
                Flurry.logEvent("Open Library DZDianPing");
                commonMgr.addLogEvent(208, 2, null);
                intent = new Intent(TreasuryMainActivity.this, Help.class);
                intent.putExtra("webview_url",
                        "http://m.dianping.com/wed/mobile/baby/index?cityid=*&source=qbb&utm_source=qbb_qz&utm_medium=innter_page&utm_campaign=m");
                intent.putExtra("webview_action", 1009);
                startActivity(intent);
                break;
            case R.id.rl_treasury_favorite:
                Flurry.logEvent("Open Library Favorite");
                commonMgr.addLogEvent(206, 2, null);
                intent = new Intent(TreasuryMainActivity.this, TreasuryFavoriteActivity.class);
                startActivityForResult(intent, 125);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The title bar is refreshed only for RESULT_OK with request code 123, 79, 124 or 125, and
        // only when the service is bound and isPlayed() is true; this class itself starts only 123
        // and 125.
        if (resultCode == RESULT_OK) {
            if (requestCode == 123 || requestCode == 79
                    ||requestCode == 124 || requestCode == 125) {
                if (musicService != null && musicService.isPlayed()) {
                    updatePlayState(musicService.getState());
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Foreground mode is entered only when the service is bound, the stop was not caused by
        // exit(), and AppUtils reports the app as not resumed, for example after the user leaves
        // the app.
        if (musicService != null && !finishing && !com.dw.btime.util.AppUtils.isAppResume(TreasuryMainActivity.this)) {
            musicService.setUpAsForeground();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen takes the service out of foreground mode again, undoing the
        // onStop step.
        if (musicService != null) {
            musicService.setUpStopForeground();
        }
    }

    @Override
    public void onPlay(TreasuryAudioItem data) {
        updatePlayState(MusicService.State.Playing);
    }

    /**
     * onPrepare, onRemain and onPosition do nothing here; only onPlay, onPaused and onStopped
     * change the UI.
     */
    @Override
    public void onPrepare() {
    }

    @Override
    public void onPaused() {
        updatePlayState(MusicService.State.Paused);
    }

    @Override
    public void onStopped() {
        updatePlayState(MusicService.State.Stopped);
    }

    @Override
    public void onRemain(int remain, long total) {
    }

    @Override
    public void onPosition(int position) {
    }

    /**
     * Stores the service reference that the null-checked lifecycle and result code above rely on.
     */
    public static void setMusicService(TreasuryMainActivity thiz, MusicService musicService) {
        thiz.musicService = musicService;
    }

    public static MusicService getMusicService(TreasuryMainActivity thiz) {
        return thiz.musicService;
    }

    public static ImageView getRightToolView(TreasuryMainActivity thiz) {
        return thiz.rightToolView;
    }

    /**
     * pendingCode is written and read only through these two static methods.
     */
    public static void setPendingCode(TreasuryMainActivity thiz, int pendingCode) {
        thiz.pendingCode = pendingCode;
    }

    public static int getPendingCode(TreasuryMainActivity thiz) {
        return thiz.pendingCode;
    }

    public static Handler getHandler(TreasuryMainActivity thiz) {
        return thiz.handler;
    }
}

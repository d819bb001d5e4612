/*
 * Runs the two-step flow for creating a gesture password. The user draws a pattern on the lock
 * view once, and the code holds it in the pattern field. The user then draws it again: a match
 * saves it through GesturePWDUtils and finishes with RESULT_OK, while a mismatch discards the
 * first drawing and starts over. Each drawing is mirrored onto nine small tip images by
 * updateTips, which first uses resetTips to set them all back to the unselected drawable.
 */
package com.dw.btime;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.view.LockPatternView;

import java.util.List;

public class GesturePWDCreateActivity extends BaseActivity {
    /**
     * Nine thumbnail indicators, one per lock-grid cell, indexed row * 3 + column. They are
     * assigned in onCreate and only touched through updateTips and resetTips.
     */
    private ImageView tipImage0;
    private ImageView tipImage1;
    private ImageView tipImage2;
    private ImageView tipImage3;
    private ImageView tipImage4;
    private ImageView tipImage5;
    private ImageView tipImage6;
    private ImageView tipImage7;
    private ImageView tipImage8;

    private TextView tipText;
    private LockPatternView lockPatternView;

    /**
     * First drawing, kept as the string from GesturePWDUtils.patternToString. It is null or empty
     * while waiting for the first drawing, and non-empty while waiting for the confirming one.
     */
    private String pattern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gesture_pwd_create);

        TitleBar titleBar = (TitleBar)this.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lock_pwd_title);
        // Left tool type 1 goes with the back listener set below, which simply finishes without
        // setting a result.
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        tipImage0 = (ImageView) findViewById(R.id.iv_lock_tip_0);
        tipImage1 = (ImageView) findViewById(R.id.iv_lock_tip_1);
        tipImage2 = (ImageView) findViewById(R.id.iv_lock_tip_2);
        tipImage3 = (ImageView) findViewById(R.id.iv_lock_tip_3);
        tipImage4 = (ImageView) findViewById(R.id.iv_lock_tip_4);
        tipImage5 = (ImageView) findViewById(R.id.iv_lock_tip_5);
        tipImage6 = (ImageView) findViewById(R.id.iv_lock_tip_6);
        tipImage7 = (ImageView) findViewById(R.id.iv_lock_tip_7);
        tipImage8 = (ImageView) findViewById(R.id.iv_lock_tip_8);
        tipText = (TextView) findViewById(R.id.tv_tip);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_view);
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // A null cell list is treated as no drawing: the view is cleared and the stored
                // first pattern is kept.
                if (pattern == null) {
                    lockPatternView.clearPattern();
                    return;
                }
                // The minimum length applies only to the first drawing, so at least 3 cells are
                // needed. A 2-cell first drawing is shown on the tips with a red (0xffff0000)
                // warning and discarded, and the field stays empty.
                if (TextUtils.isEmpty(GesturePWDCreateActivity.this.pattern) && pattern.size() <= 2) {
                    updateTips(pattern);
                    tipText.setText(R.string.str_lock_pwd_too_short);
                    tipText.setTextColor(0xffff0000);
                    lockPatternView.clearPattern();
                    return;
                }
                String patternStr = GesturePWDUtils.patternToString(pattern);
                // If the conversion yields an empty string, nothing happens: the view is not
                // cleared and the state does not change.
                if (!TextUtils.isEmpty(patternStr)) {
                    // First valid drawing: store it, show the grey "draw again" tip and clear the
                    // view for the confirming drawing.
                    if (TextUtils.isEmpty(GesturePWDCreateActivity.this.pattern)) {
                        GesturePWDCreateActivity.this.pattern = patternStr;
                        updateTips(pattern);
                        tipText.setText(R.string.str_lock_pwd_unlock_tip);
                        tipText.setTextColor(0xff969696);
                        lockPatternView.clearPattern();
                    } else {
                        if (GesturePWDCreateActivity.this.pattern.equals(patternStr)) {
                            // The order matters for later screens: the password is saved, the lock
                            // is turned open, the unlock screen is flagged to show, and unlock
                            // state 1 is recorded before the success toast and RESULT_OK.
                            GesturePWDUtils.setGesturePWD(patternStr);
                            GesturePWDUtils.setGesturePWDOpen(true);
                            GesturePWDUtils.setGesturePWDUnlockShow(true);
                            GesturePWDUtils.setGesturePWDUnlockState(1);
                            CommonUI.showTipInfo(GesturePWDCreateActivity.this, R.string.str_lock_pwd_succeed);
                            GesturePWDCreateActivity.this.setResult(RESULT_OK);
                            finish();
                        } else {
                            updateTips(pattern);
                            // On a mismatch the stored first drawing is cleared, so the next
                            // drawing counts as a new first drawing and must again have at least 3
                            // cells.
                            GesturePWDCreateActivity.this.pattern = null;
                            lockPatternView.clearPattern();
                            tipText.setText(R.string.str_lock_pwd_inconformity);
                            tipText.setTextColor(0xffff0000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Highlights the tip image of each drawn cell. For example, a cell at row 1, column 2 gives
     * index 1 * 3 + 2 = 5 and lights tipImage5. A null list returns without resetting, so the
     * previous highlight stays. Null cells, and any index outside 0..8, are skipped.
     */
    private void updateTips(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return;
        }
        // Clears the highlight from any earlier drawing first, so only the cells of this pattern
        // stay lit.
        resetTips();
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            if (cell == null) {
                continue;
            }
            int index = cell.getRow() * 3 + cell.getColumn();
            if (index == 0) {
                if (tipImage0 != null) {
                    tipImage0.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 1) {
                if (tipImage1 != null) {
                    tipImage1.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 2) {
                if (tipImage2 != null) {
                    tipImage2.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 3) {
                if (tipImage3 != null) {
                    tipImage3.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 4) {
                if (tipImage4 != null) {
                    tipImage4.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 5) {
                if (tipImage5 != null) {
                    tipImage5.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 6) {
                if (tipImage6 != null) {
                    tipImage6.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 7) {
                if (tipImage7 != null) {
                    tipImage7.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            } else if (index == 8) {
                if (tipImage8 != null) {
                    tipImage8.setImageResource(R.drawable.ic_lock_pwd_top_tip_2);
                }
            }
        }
    }

    /**
     * Sets all nine tip images to the unselected drawable. Any image that was not found is
     * skipped.
     */
    private void resetTips() {
        if (tipImage0 != null) {
            tipImage0.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage1 != null) {
            tipImage1.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage2 != null) {
            tipImage2.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage3 != null) {
            tipImage3.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage4 != null) {
            tipImage4.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage5 != null) {
            tipImage5.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage6 != null) {
            tipImage6.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage7 != null) {
            tipImage7.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
        if (tipImage8 != null) {
            tipImage8.setImageResource(R.drawable.ic_lock_pwd_top_tip_1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

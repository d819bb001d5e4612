/*
 * Shows a text message in the subscription conversation on top of IMBaseTextItemView and turns
 * links in its content into clickable spans. setInfo fills the text and hands tap handling to a
 * shared BTMovementMethod with the caller's listener. It also sets the failed icon and the
 * progress bar from the item's local state.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.dw.btime.R;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.view.IMBaseTextItemView;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.view.BTMovementMethod;

public class ScriptionClientA1ItemView extends IMBaseTextItemView {

    public ScriptionClientA1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    public void setInfo(ScriptionItem item, BTMovementMethod.OnBTMovementListener listener) {
        if (item != null) {
            setAvatar(null);
            setProgressBarState(false);
            mMsgId = item.mid;
            // The id is narrowed to int, so only its low 32 bits are kept as the local id.
            mLocalId = (int) item.mid;
            if (!TextUtils.isEmpty(item.content)) {
                // Content containing both "<a" and "</a>" is treated as HTML, and its link spans
                // are swapped for the app's own span type. Anything else is plain text scanned for
                // links.
                if (item.content.contains("<a") && item.content.contains("</a>")) {
                    mContentTv.setBTText(Html.fromHtml(item.content));
                    IMUtils.replaceWithBTURLSpan(mContentTv);
                } else {
                    mContentTv.setBTText(item.content);
                    // A highlight colour of 0 is fully transparent, so tapped link text gets no
                    // highlight background.
                    mContentTv.setHighlightColor(0);
                    /*
                     * 英文下的邮件匹配
                     */
                    Linkify.addLinks(mContentTv, RegexUtils.EMAIL_ADDRESS, null, null, null);
                    /*
                     * 英文环境下的Web地址匹配
                     */
                    Linkify.addLinks(mContentTv, RegexUtils.WEB_URL, null, new Linkify.MatchFilter() {
                        @Override
                        public boolean acceptMatch(CharSequence s, int start, int end) {
                            // Keeps only web address matches that contain no Chinese characters.
                            return !RegexUtils.isContainChinese(s.subSequence(start, end).toString());
                        }
                    }, null);
                    /*
                     * 匹配电话号码
                     */
                    Linkify.addLinks(mContentTv, RegexUtils.PHONE, null, null, null);
                    /*
                     * 匹配IP地址
                     */
                    Linkify.addLinks(mContentTv, RegexUtils.IP_ADDRESS, null, null, null);
                    IMUtils.replaceWithBTClickableSpan(mContentTv);
                }
                // The movement method is one shared instance, and the listener is added to it on
                // every setInfo call.
                BTMovementMethod method = BTMovementMethod.getInstance();
                method.addOnBTMovementListener(listener);
                mContentTv.setMovementMethod(method);
            } else {
                mContentTv.setBTText("");
            }
            // local 3 shows the failed icon, any other positive value shows the progress bar, and
            // zero or negative shows neither.
            if (item.local > 0) {
                if (item.local == 3) {
                    mFailedIv.setVisibility(View.VISIBLE);
                    setProgressBarState(false);
                } else {
                    mFailedIv.setVisibility(View.GONE);
                    setProgressBarState(true);
                }
            } else {
                setProgressBarState(false);
                mFailedIv.setVisibility(View.GONE);
            }
        }
    }

}

/*
 * Turns tool type numbers into views and routes their taps back out through listener fields.
 * createTool inflates the view for a type and side, and putTool tags it with {type, side},
 * attaches the shared toolClick handler and adds it to the left or right container. toolClick
 * later reads that tag to pick onLeftToolClick or onRightToolClick, which call whatever listener
 * the matching setter stored. Right tools are also indexed by type in rightTools so hasTool and
 * showTool can find them; left tools are not indexed. Every touch on the bar first passes a
 * gesture detector for double taps, and updateAlpha fades the background, the bottom line and the
 * icon of the view handed to setLeftTv.
 */
package com.dw.btime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with a centred title and tool slots on both sides. A tool is picked by its type
 * number (setLeftTool, setRightTool, addRightTool); a tap on it goes to the listener that belongs
 * to that type. Types that are no tool (0, -1, -99, ...) just empty the slot.
 */
public class TitleBar extends RelativeLayout {
    // left tools
    private static final int TOOL_BACK = 1;
    /**
     * Left and right types are separate number spaces: 6, 9 and 12 name different tools on each
     * side, and 5 is cancel on both. The side flag stored in each tool's tag decides which table
     * applies.
     */
    private static final int TOOL_CANCEL = 5;
    private static final int TOOL_LEFT_CANCEL = 6;
    private static final int TOOL_LEFT_MORE = 9;
    private static final int TOOL_BABY_LIST = 12;
    private static final int TOOL_CHACHA = 17;
    // right tools
    private static final int TOOL_NEXT = 2;
    private static final int TOOL_ADD = 3;
    private static final int TOOL_OK = 4;
    private static final int TOOL_SAVE = 6;
    private static final int TOOL_DELETE = 7;
    private static final int TOOL_INVITE = 8;
    private static final int TOOL_MORE = 9;
    private static final int TOOL_SHARE = 10;
    private static final int TOOL_CONFIRM = 11;
    private static final int TOOL_SHARE_IMG = 12;
    private static final int TOOL_SEND = 13;
    private static final int TOOL_PLAY = 14;
    private static final int TOOL_SEARCH = 15;
    private static final int TOOL_JOIN = 16;
    private static final int TOOL_DUIHAO = 18;
    private static final int TOOL_GOOD_CARD = 19;
    private static final int TOOL_MALL_SHARE = 21;
    private static final int TOOL_CAMERA = 23;
    private static final int TOOL_EDIT = 24;
    private static final int TOOL_MY_COURSE = 26;
    private static final int TOOL_REFRESH = 27;
    private static final int TOOL_HOME = 28;

    /**
     * Containers filled by putTool; setLeftTool and setRightTool empty them before adding.
     */
    private ViewGroup leftContainer;
    private ViewGroup rightContainer;
    private TextView titleTv;
    private ImageView btLine;
    /**
     * View whose back icon updateAlpha swaps. It is set only through setLeftTv and reset to null
     * by removeLeftTool, so replacing the left tool stops the swapping until setLeftTv is called
     * again.
     */
    private TextView leftTv;
    /**
     * Right tools by type, for hasTool and showTool. A second tool of the same type overwrites the
     * entry, so only the newest one is found, while both stay in the container.
     */
    private final SparseArray<View> rightTools = new SparseArray<>();
    /**
     * Fed from dispatchTouchEvent before the children see the event, so double taps are seen even
     * on tools that consume their own touches.
     */
    private GestureDetector gestureDetector;

    /**
     * One slot per listener kind. Each setter overwrites its slot, and a null slot makes the
     * matching tap do nothing.
     */
    private OnBackListener onBackListener;
    private TitleBarBackListener titleBarBackListener;
    private OnCancelListener onCancelListener;
    private OnNextListener onNextListener;
    private OnAddListener onAddListener;
    private OnOkListener onOkListener;
    private OnSaveListener onSaveListener;
    private OnDeleteListener onDeleteListener;
    private OnInviteListener onInviteListener;
    private OnMoreListener onMoreListener;
    private OnShareListener onShareListener;
    private OnConfirmListener onConfirmListener;
    private OnSendListener onSendListener;
    private OnPlayListener onPlayListener;
    private OnSearchListener onSearchListener;
    private OnJoinListener onJoinListener;
    private OnBabyListListener onBabyListListener;
    private OnChachaListener onChachaListener;
    private OnDuihaoListener onDuihaoListener;
    private OnGoodCardListener onGoodCardListener;
    private OnMallShareListener onMallShareListener;
    private OnCameraClickListener onCameraClickListener;
    private OnEditClickListener onEditClickListener;
    private OnMyCourseListener onMyCourseListener;
    private OnDoubleClickTitleListener onDoubleClickTitleListener;
    private OnClickTitleListener onClickTitleListener;

    /**
     * All three constructors end in init, and every setter relies on the child views that init
     * looks up.
     */
    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this layout itself (attach true), so the ids below are found among its
        // children.
        LayoutInflater.from(context).inflate(R.layout.bt_title_bar, this, true);
        leftContainer = (ViewGroup) findViewById(R.id.title_bar_left);
        rightContainer = (ViewGroup) findViewById(R.id.title_bar_right);
        titleTv = (TextView) findViewById(R.id.title_bar_title);
        btLine = (ImageView) findViewById(R.id.view_title_bar_line);
        titleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickTitleListener != null) {
                    onClickTitleListener.onClickTitle(v);
                }
            }
        });
        // setOnClickListener makes the title clickable, so it is turned back off here. The title
        // lets taps pass to the bar until setOnClickTitleListener or setTitleClickable enables it.
        titleTv.setClickable(false);
        // A double tap anywhere on the bar goes to the double-click listener; single taps still
        // reach the tools, which handle their own clicks.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClickTitleListener != null) {
                    onDoubleClickTitleListener.onDoubleClickTitle(TitleBar.this);
                    return true;
                }
                // Without a listener the double tap is left unhandled.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored; it only watches the event stream.
        gestureDetector.onTouchEvent(ev);
        // Claim the gesture while a double-click listener waits, so its second tap arrives.
        return super.dispatchTouchEvent(ev) || onDoubleClickTitleListener != null;
    }

    private final OnClickListener toolClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is {type, side} as written by putTool, with side 0 for left and 1 for right;
            // views without such a tag are ignored. For example, {6, 1} goes to onRightToolClick
            // and the save listener, while {6, 0} goes to onLeftToolClick and the cancel listener.
            Object tag = v.getTag(R.id.title_bar);
            if (!(tag instanceof int[])) {
                return;
            }
            int[] t = (int[]) tag;
            if (t[1] == 0) {
                onLeftToolClick(t[0], v);
            } else {
                onRightToolClick(t[0], v);
            }
        }
    };

    /**
     * Calls the listener for a left tool type; an unset listener or an unknown type does nothing.
     */
    private void onLeftToolClick(int type, View v) {
        switch (type) {
            case TOOL_BACK:
                // OnBackListener wins: the TitleBarBackListener is called only when none is set,
                // never both.
                if (onBackListener != null) {
                    onBackListener.onBack(v);
                } else if (titleBarBackListener != null) {
                    titleBarBackListener.onBack();
                }
                break;
            case TOOL_CANCEL:
            case TOOL_LEFT_CANCEL:
                if (onCancelListener != null) {
                    onCancelListener.onCancel(v);
                }
                break;
            case TOOL_LEFT_MORE:
                if (onMoreListener != null) {
                    onMoreListener.onMore(v);
                }
                break;
            case TOOL_BABY_LIST:
                if (onBabyListListener != null) {
                    onBabyListListener.onBabyList(v);
                }
                break;
            case TOOL_CHACHA:
                if (onChachaListener != null) {
                    onChachaListener.onChacha(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Calls the listener for a right tool type. Share text (10) and share image (12) both reach
     * the share listener, and a type with no case here, or an unset listener, does nothing.
     */
    private void onRightToolClick(int type, View v) {
        switch (type) {
            case TOOL_NEXT:
                if (onNextListener != null) onNextListener.onNext(v);
                break;
            case TOOL_ADD:
                if (onAddListener != null) onAddListener.onAdd(v);
                break;
            case TOOL_OK:
                if (onOkListener != null) onOkListener.onOk(v);
                break;
            case TOOL_CANCEL:
                if (onCancelListener != null) onCancelListener.onCancel(v);
                break;
            case TOOL_SAVE:
                if (onSaveListener != null) onSaveListener.onSave(v);
                break;
            case TOOL_DELETE:
                if (onDeleteListener != null) onDeleteListener.onDelete(v);
                break;
            case TOOL_INVITE:
                if (onInviteListener != null) onInviteListener.onInvite(v);
                break;
            case TOOL_MORE:
                if (onMoreListener != null) onMoreListener.onMore(v);
                break;
            case TOOL_SHARE:
            case TOOL_SHARE_IMG:
                if (onShareListener != null) onShareListener.onShare(v);
                break;
            case TOOL_CONFIRM:
                if (onConfirmListener != null) onConfirmListener.onConfirm(v);
                break;
            case TOOL_SEND:
                if (onSendListener != null) onSendListener.onSend(v);
                break;
            case TOOL_PLAY:
                if (onPlayListener != null) onPlayListener.onPlay(v);
                break;
            case TOOL_SEARCH:
                if (onSearchListener != null) onSearchListener.onSearch(v);
                break;
            case TOOL_JOIN:
                if (onJoinListener != null) onJoinListener.onJoin(v);
                break;
            case TOOL_DUIHAO:
                if (onDuihaoListener != null) onDuihaoListener.onDuihao(v);
                break;
            case TOOL_GOOD_CARD:
                if (onGoodCardListener != null) onGoodCardListener.onGoodCard(v);
                break;
            case TOOL_MALL_SHARE:
                if (onMallShareListener != null) onMallShareListener.onMallShare(v);
                break;
            case TOOL_CAMERA:
                if (onCameraClickListener != null) onCameraClickListener.onCameraClick(v);
                break;
            case TOOL_EDIT:
                if (onEditClickListener != null) onEditClickListener.onEditClick(v);
                break;
            case TOOL_MY_COURSE:
                if (onMyCourseListener != null) onMyCourseListener.onMyCourseClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a text tool without attaching it, leaving putTool to add it. A textId of 0 keeps
     * the layout's own text, and an icon id of 0 leaves that side without a drawable; e.g. (back
     * layout, 0, arrow, 0) gives an arrow with the layout's text.
     */
    private TextView inflateText(ViewGroup parent, int layout, int textId, int leftIcon, int rightIcon) {
        TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
        if (textId != 0) {
            tv.setText(textId);
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
        return tv;
    }

    /**
     * Inflates an icon tool from the shared image layout, unattached.
     */
    private ImageView inflateImage(ViewGroup parent, int icon) {
        ImageView iv = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_image, parent, false);
        iv.setImageResource(icon);
        return iv;
    }

    /**
     * Builds the view of a tool, or null when the type names none.
     */
    private View createTool(int type, boolean left, ViewGroup parent) {
        // Left types are looked up apart from right ones, since the same number can mean a
        // different tool on each side.
        if (left) {
            switch (type) {
                case TOOL_BACK:
                    return inflateText(parent, R.layout.title_bar_back, 0, R.drawable.ic_titlebarv1_back_b, 0);
                case TOOL_CANCEL:
                case TOOL_LEFT_CANCEL:
                    return inflateText(parent, R.layout.title_bar_back, R.string.str_cancel, 0, 0);
                case TOOL_LEFT_MORE:
                    return inflateImage(parent, R.drawable.ic_titlebar_more_black);
                case TOOL_BABY_LIST:
                    return inflateText(parent, R.layout.title_bar_back, 0, R.drawable.ic_titlebarv1_back_b, R.drawable.pgnt_title_arrow_down);
                case TOOL_CHACHA:
                    return inflateImage(parent, R.drawable.ic_register_close);
                default:
                    return null;
            }
        }
        // Text tools here use the next layout and icon tools the image layout; cancel (5) uses the
        // right-side layout, not the back layout the left cancel uses.
        switch (type) {
            case TOOL_NEXT:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_title_bar_rbtn_next, 0, 0);
            case TOOL_ADD:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_title_bar_rbtn_add, 0, 0);
            case TOOL_OK:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_title_bar_rbtn_done, 0, 0);
            case TOOL_CANCEL:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_cancel, 0, 0);
            case TOOL_SAVE:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_save, 0, 0);
            case TOOL_DELETE:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_delete, 0, 0);
            case TOOL_INVITE:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_invite, 0, 0);
            case TOOL_MORE:
                return inflateImage(parent, R.drawable.ic_titlebar_more_black);
            case TOOL_SHARE:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_title_bar_rbtn_share, 0, 0);
            case TOOL_CONFIRM:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_title_bar_rbtn_confirm, 0, 0);
            case TOOL_SHARE_IMG:
                return inflateImage(parent, R.drawable.ic_community_item_share);
            case TOOL_SEND:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_title_bar_rbtn_send, 0, 0);
            case TOOL_PLAY:
                return inflateImage(parent, R.drawable.parenting_music_play_flag_v2);
            case TOOL_SEARCH:
                return inflateImage(parent, R.drawable.ic_search);
            case TOOL_JOIN:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_event_post_to_join, 0, 0);
            case TOOL_DUIHAO:
                return inflateImage(parent, R.drawable.ic_mall_coupon_checked);
            case TOOL_GOOD_CARD:
                return inflateImage(parent, R.drawable.ic_mall_main_item);
            case TOOL_MALL_SHARE:
                return inflateImage(parent, R.drawable.ic_mall_detail_share_no_bg);
            case TOOL_CAMERA:
                return inflateImage(parent, R.drawable.ic_item_action_camera);
            case TOOL_EDIT:
                return inflateText(parent, R.layout.title_bar_next, R.string.str_title_bar_rbtn_modify, 0, 0);
            case TOOL_MY_COURSE:
                return inflateText(parent, R.layout.title_bar_next, R.string.course_my, 0, 0);
            case TOOL_REFRESH:
                return inflateImage(parent, R.drawable.ic_back_arrow);
            case TOOL_HOME:
                return inflateImage(parent, R.drawable.icon_titlebar_home);
            default:
                return null;
        }
    }

    /**
     * Builds the tool, tags it with {type, side} for toolClick, adds it to its container and
     * indexes right tools in rightTools. An unknown type such as 0 or -1 adds nothing and returns
     * null. Nothing is removed here, so callers decide whether the slot is cleared first.
     */
    private View putTool(int type, boolean left) {
        ViewGroup parent = left ? leftContainer : rightContainer;
        View tool = createTool(type, left, parent);
        if (tool != null) {
            tool.setTag(R.id.title_bar, new int[]{type, left ? 0 : 1});
            tool.setOnClickListener(toolClick);
            parent.addView(tool);
            if (!left) {
                rightTools.put(type, tool);
            }
        }
        return tool;
    }

    /**
     * Replaces the left tool; returns the new tool's view, or null when the type names none.
     */
    public View setLeftTool(int type) {
        // Clears every left view and leftTv first, so at most one tool from these methods sits on
        // the left.
        removeLeftTool();
        return putTool(type, true);
    }

    /**
     * As setLeftTool(type); a back tool gets the dark or the white arrow, and withText adds the
     * word "back" beside it.
     */
    public View setLeftTool(int type, boolean darkIcon, boolean withText) {
        // The back tool is built with the dark arrow; this sets the dark or white one and
        // optionally the back text. Other types, and the null from an unknown type, are returned
        // unchanged.
        View tool = setLeftTool(type);
        if (type == TOOL_BACK && tool instanceof TextView) {
            TextView tv = (TextView) tool;
            tv.setCompoundDrawablesWithIntrinsicBounds(darkIcon
                    ? R.drawable.ic_titlebarv1_back_b : R.drawable.ic_titlebarv1_back_w, 0, 0, 0);
            if (withText) {
                tv.setText(R.string.str_back);
            }
        }
        return tool;
    }

    public void removeLeftTool() {
        // Also drops leftTv, since that view may have been removed with the rest.
        leftContainer.removeAllViews();
        leftTv = null;
    }

    /**
     * Replaces all right tools; returns the new tool's view, or null when the type names none.
     */
    public View setRightTool(int type) {
        // Map and container are cleared together, so hasTool and showTool never find a removed
        // view.
        rightContainer.removeAllViews();
        rightTools.clear();
        return putTool(type, false);
    }

    /** As setRightTool(type), with text in place of the tool's own (for a text tool). */
    public View setRightTool(int type, String text) {
        View tool = setRightTool(type);
        // Icon tools ignore the text; null from an unknown type passes through.
        if (tool instanceof TextView) {
            ((TextView) tool).setText(text);
        }
        return tool;
    }

    /**
     * Adds a right tool beside the ones already there.
     */
    public View addRightTool(int type) {
        // Keeps the existing right tools. A second tool of the same type is still added to the
        // bar, and rightTools then points at the newest one.
        return putTool(type, false);
    }

    /**
     * Only right tools are tracked, so a left type answers false unless a right tool uses the same
     * number.
     */
    public boolean hasTool(int type) {
        return rightTools.get(type) != null;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden tool gives up its width; untracked types do
     * nothing.
     */
    public void showTool(int type, boolean visible) {
        View tool = rightTools.get(type);
        if (tool != null) {
            tool.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * The left view whose back icon updateAlpha switches between white and dark.
     */
    public void setLeftTv(TextView tv) {
        this.leftTv = tv;
    }

    public void setTitle(int resId) {
        titleTv.setText(resId);
    }

    /**
     * Emoji codes in the text show as their pictures.
     */
    public void setTitle(CharSequence title) {
        // Null is set directly instead of being passed to the smiley parser.
        if (title == null) {
            titleTv.setText(null);
        } else {
            titleTv.setText(SmileyParser.getInstance().addSmileySpans(getContext(), title, false));
        }
    }

    public void setTitleNoEmoji(CharSequence title) {
        titleTv.setText(title);
    }

    public CharSequence getTitle() {
        return titleTv.getText();
    }

    public TextView getTitleView() {
        return titleTv;
    }

    public void setTitleColor(int color) {
        titleTv.setTextColor(color);
    }

    public void setTitleSize(int sp) {
        // The size is taken in sp, so it follows the user's font scale.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTitleClickable(boolean clickable) {
        titleTv.setClickable(clickable);
    }

    /**
     * Shows an arrow right of the title: down when folded, up when unfolded; none if !show.
     */
    public void setTitleRightSwitchChange(boolean show, boolean unfolded) {
        // Replaces all four compound drawables of the title, so any left, top or bottom drawable
        // is cleared too; arrow 0 means no arrow.
        int arrow = 0;
        if (show) {
            arrow = unfolded ? R.drawable.pgnt_title_arrow_up : R.drawable.pgnt_title_arrow_down;
        }
        titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
    }

    public ImageView getBtLine() {
        return btLine;
    }

    public void setBtLineVisible(boolean visible) {
        if (btLine != null) {
            btLine.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Fades the bar's background (0 clear .. 255 opaque). With changeLeft the back icon set
     * through setLeftTv turns dark over an opaque bar and white over a clear one; with line the
     * bottom line fades too.
     */
    public void updateAlpha(int alpha, boolean changeLeft, boolean line) {
        Drawable bg = getBackground();
        if (bg != null) {
            // mutate() lets this drawable hold its own alpha, so other views sharing the same
            // background resource do not fade with it.
            bg.mutate().setAlpha(alpha);
        }
        if (changeLeft && leftTv != null) {
            // The threshold is the midpoint: 128..255 gives the dark arrow and 0..127 the white
            // one, e.g. 200 turns it dark.
            leftTv.setCompoundDrawablesWithIntrinsicBounds(alpha > 127
                    ? R.drawable.ic_titlebarv1_back_b : R.drawable.ic_titlebarv1_back_w, 0, 0, 0);
        }
        if (line && btLine != null) {
            // View alpha runs 0..1, so 255 maps to 1.0 and 128 to about 0.5.
            btLine.setAlpha(alpha / 255f);
        }
    }

    public void updateBTLineAlphaAndBg(int alpha) {
        // Fades the background and the line, but leaves the left icon alone.
        updateAlpha(alpha, false, true);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.onBackListener = listener;
    }

    /**
     * Overload for the view-less callback. It fills a separate slot, so both can be set, and
     * onLeftToolClick prefers OnBackListener.
     */
    public void setOnBackListener(TitleBarBackListener listener) {
        this.titleBarBackListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    public void setOnNextListener(OnNextListener listener) {
        this.onNextListener = listener;
    }

    public void setOnAddListener(OnAddListener listener) {
        this.onAddListener = listener;
    }

    public void setOnOkListener(OnOkListener listener) {
        this.onOkListener = listener;
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.onSaveListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    public void setOnInviteListener(OnInviteListener listener) {
        this.onInviteListener = listener;
    }

    public void setOnMoreListener(OnMoreListener listener) {
        this.onMoreListener = listener;
    }

    public void setOnShareListener(OnShareListener listener) {
        this.onShareListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    public void setOnSendListener(OnSendListener listener) {
        this.onSendListener = listener;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.onPlayListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.onSearchListener = listener;
    }

    public void setOnJoinListener(OnJoinListener listener) {
        this.onJoinListener = listener;
    }

    public void setOnBabyListListener(OnBabyListListener listener) {
        this.onBabyListListener = listener;
    }

    public void setOnChachaListener(OnChachaListener listener) {
        this.onChachaListener = listener;
    }

    public void setOnDuihaoListener(OnDuihaoListener listener) {
        this.onDuihaoListener = listener;
    }

    public void setOnGoodCardListener(OnGoodCardListener listener) {
        this.onGoodCardListener = listener;
    }

    public void setOnMallShareListener(OnMallShareListener listener) {
        this.onMallShareListener = listener;
    }

    public void setOnCameraClickListener(OnCameraClickListener listener) {
        this.onCameraClickListener = listener;
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        this.onEditClickListener = listener;
    }

    public void setOnMyCourseListener(OnMyCourseListener listener) {
        this.onMyCourseListener = listener;
    }

    public void setOnDoubleClickTitleListener(OnDoubleClickTitleListener listener) {
        // Any non-null listener also makes dispatchTouchEvent claim every gesture on the bar.
        this.onDoubleClickTitleListener = listener;
    }

    /**
     * A tap on the title; it also makes the title clickable.
     */
    public void setOnClickTitleListener(OnClickTitleListener listener) {
        this.onClickTitleListener = listener;
        // A null listener makes the title unclickable again, so taps pass through to the bar.
        titleTv.setClickable(listener != null);
    }

    public void setOnClickTitleTextListener(OnClickTitleTextListener listener) {
        // Shares the slot with setOnClickTitleListener; whichever is set last wins.
        setOnClickTitleListener(listener);
    }

    public interface OnBackListener {
        void onBack(View v);
    }

    /**
     * Variant without the tapped view; it is called only when no OnBackListener is set.
     */
    public interface TitleBarBackListener {
        void onBack();
    }

    public interface OnCancelListener {
        void onCancel(View v);
    }

    public interface OnNextListener {
        void onNext(View v);
    }

    public interface OnAddListener {
        void onAdd(View v);
    }

    public interface OnOkListener {
        void onOk(View v);
    }

    public interface OnSaveListener {
        void onSave(View v);
    }

    public interface OnDeleteListener {
        void onDelete(View v);
    }

    public interface OnInviteListener {
        void onInvite(View v);
    }

    public interface OnMoreListener {
        void onMore(View v);
    }

    public interface OnShareListener {
        void onShare(View v);
    }

    public interface OnConfirmListener {
        void onConfirm(View v);
    }

    public interface OnSendListener {
        void onSend(View v);
    }

    public interface OnPlayListener {
        void onPlay(View v);
    }

    public interface OnSearchListener {
        void onSearch(View v);
    }

    public interface OnJoinListener {
        void onJoin(View v);
    }

    public interface OnBabyListListener {
        void onBabyList(View v);
    }

    public interface OnChachaListener {
        void onChacha(View v);
    }

    public interface OnDuihaoListener {
        void onDuihao(View v);
    }

    public interface OnGoodCardListener {
        void onGoodCard(View v);
    }

    public interface OnMallShareListener {
        void onMallShare(View v);
    }

    public interface OnCameraClickListener {
        void onCameraClick(View v);
    }

    public interface OnEditClickListener {
        void onEditClick(View v);
    }

    public interface OnMyCourseListener {
        void onMyCourseClick(View v);
    }

    public interface OnDoubleClickTitleListener {
        void onDoubleClickTitle(View v);
    }

    public interface OnClickTitleListener {
        void onClickTitle(View v);
    }

    /**
     * Adds no method; such a listener is stored and called as an OnClickTitleListener.
     */
    public interface OnClickTitleTextListener extends OnClickTitleListener {
    }
}

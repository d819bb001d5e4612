/*
 * Builds a fixed-height title bar with a title, a bottom line, a left slot and a right slot; each
 * slot can hold a generated text, image, button or image-plus-text item. The constructors read
 * slot types, resource ids and colours from XML attributes, inflate the bar layout, then build the
 * configured items. The public add methods build the same items later in code. Each side keeps a
 * type field and three view fields; the setup and add methods null the two fields that do not
 * match the type. Taps on the whole bar go through a GestureDetector that separates single taps
 * from double taps, while each slot container reports its own clicks.
 */
package com.dw.btime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

public class TitleBarV1 extends RelativeLayout {
    // Item types for the left and right slots
    private static final int TYPE_TEXT = 0;
    /**
     * Type codes match the integer read from the slot-type attributes; the image-plus-text type is
     * stored in the text view field, not the image field.
     */
    private static final int TYPE_IMG = 1;
    private static final int TYPE_BUTTON = 2;
    private static final int TYPE_IMG_TEXT = 3;

    private View titleBarView;
    private MonitorTextView titleText;
    private ViewGroup leftContainer;
    private ViewGroup rightContainer;
    private ImageView bottomLine;

    private MonitorTextView leftText;
    private ImageView leftImage;
    private Button leftButton;
    /**
     * -1 marks a slot with no generated item; each setup method has no else branch, so any value
     * outside 0 to 3 also builds nothing.
     */
    private int leftType = -1;
    private MonitorTextView rightText;
    private ImageView rightImage;
    private Button rightButton;
    private int rightType = -1;

    /**
     * Each listener may stay null; every dispatch point checks for null before calling it.
     */
    private OnDoubleClickTitleListener doubleClickListener;
    private OnClickTitleListener clickListener;
    private OnLeftItemClickListener leftItemClickListener;
    private OnRightItemClickListener rightItemClickListener;

    /**
     * Horizontal inset in pixels, set once from 12 dp in init; it serves as padding for text items
     * and as margin for buttons, always on the outer edge.
     */
    private int itemPadding;
    private GestureDetector gestureDetector;
    /**
     * Resource ids and colours read from XML use 0 as unset; the setup methods skip any id not
     * above 0 and any colour equal to 0, so a fully transparent colour (value 0) cannot be applied
     * through attributes.
     */
    private int leftTextResId;
    private int leftTextColor;
    private int leftImageResId;
    private int leftButtonBackgroundResId;
    private int leftButtonTextColor;
    private int rightTextResId;
    private int rightTextColor;
    private int rightImageResId;
    private int rightButtonBackgroundResId;
    private int rightButtonTextColor;

    /**
     * Both constructors take an AttributeSet and run the same init, so item configuration always
     * starts from XML attributes.
     */
    public TitleBarV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBarV1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Computed first because setupItems, reached at the end of init, pads and margins items
        // with it.
        this.itemPadding = ScreenUtils.dp2px(getContext(), 12);
        // The detector handles all taps on the bar itself; it receives events through the
        // OnTouchListener set in initViews.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Fires only after the double-tap timeout passes with no second tap, then
                        // runs the OnClickListener set in initViews, which forwards to
                        // clickListener.
                        return performClick();
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Returns true whether or not a listener is set, so the double tap always
                        // counts as handled.
                        if (doubleClickListener != null) {
                            doubleClickListener.onDoubleClickTitle(TitleBarV1.this);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true makes the OnTouchListener consume ACTION_DOWN, so the
                        // view's own touch handling does not act on the gesture and the detector
                        // sees it from the start.
                        return true;
                    }
                });
        // Values are read by index into the styleable array; the -1 and 0 defaults stand for
        // absent attributes and match the checks in the setup methods.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarV1);
        leftType = a.getInt(0, -1);
        rightType = a.getInt(6, -1);
        leftTextResId = a.getResourceId(4, 0);
        leftTextColor = a.getColor(5, 0);
        leftImageResId = a.getResourceId(3, 0);
        leftButtonBackgroundResId = a.getResourceId(1, 0);
        leftButtonTextColor = a.getColor(2, 0);
        rightTextResId = a.getResourceId(10, 0);
        rightTextColor = a.getColor(11, 0);
        rightImageResId = a.getResourceId(9, 0);
        rightButtonBackgroundResId = a.getResourceId(7, 0);
        rightButtonTextColor = a.getColor(8, 0);
        // All needed values are already copied into fields, so the TypedArray can be recycled
        // here.
        a.recycle();
        // Inflated with this as parent only to resolve layout params, then added with full-width,
        // fixed-height params aligned to the top, so the height from the layout's root is
        // replaced.
        titleBarView = LayoutInflater.from(getContext()).inflate(R.layout.bt_title_bar_v1, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        params.addRule(ALIGN_PARENT_TOP);
        addView(titleBarView, params);
        // Called last because setupItems reads the attribute fields and itemPadding set above.
        initViews();
    }

    private void initViews() {
        titleText = titleBarView.findViewById(R.id.title_bar_title);
        // Every event goes to the detector and its result is returned; since the detector consumes
        // each down event, taps reach the OnClickListener below through performClick in
        // onSingleTapConfirmed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // This listener is the only path to clickListener; it passes the bar itself as the view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickTitle(v);
                }
            }
        });

        leftContainer = titleBarView.findViewById(R.id.title_bar_left);
        // Clicks on the left container report the container view, not the generated item, to
        // leftItemClickListener.
        leftContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftItemClickListener != null) {
                    leftItemClickListener.onLeftItemClick(v);
                }
            }
        });

        rightContainer = titleBarView.findViewById(R.id.title_bar_right);
        // Same as the left side, forwarding the right container to rightItemClickListener.
        rightContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightItemClickListener != null) {
                    rightItemClickListener.onRightItemClick(v);
                }
            }
        });
        bottomLine = titleBarView.findViewById(R.id.bt_line);
        // Runs after both containers are found, since the setup methods add children to them.
        setupItems();
    }

    private void setupItems() {
        // With neither side configured nothing is built; otherwise each side is handled on its
        // own, and a side left at -1 falls through every branch of its setup method.
        if (leftType == -1 && rightType == -1) {
            return;
        }
        setupLeftItem();
        setupRightItem();
    }

    /**
     * Builds one child in leftContainer according to leftType, applying only the attribute values
     * that are set, and nulls the view fields that do not match the type.
     */
    private void setupLeftItem() {
        if (leftType == TYPE_TEXT) {
            leftText = createTextView(leftContainer);
            applyPadding(leftText, true);
            if (leftTextResId > 0) {
                leftText.setText(leftTextResId);
            }
            if (leftTextColor != 0) {
                leftText.setTextColor(leftTextColor);
            }
            leftImage = null;
            leftButton = null;
        } else if (leftType == TYPE_IMG) {
            leftImage = createImageView(leftContainer);
            if (leftImageResId > 0) {
                leftImage.setImageResource(leftImageResId);
            }
            leftText = null;
            leftButton = null;
        } else if (leftType == TYPE_BUTTON) {
            leftButton = createButton(leftContainer);
            // Buttons get an outer margin instead of padding, so the button's background itself is
            // inset from the edge by itemPadding.
            applyMargin(leftButton, true);
            if (leftTextResId > 0) {
                leftButton.setText(leftTextResId);
            }
            if (leftButtonBackgroundResId > 0) {
                leftButton.setBackgroundResource(leftButtonBackgroundResId);
            }
            if (leftButtonTextColor != 0) {
                leftButton.setTextColor(leftButtonTextColor);
            }
            leftImage = null;
            leftText = null;
        } else if (leftType == TYPE_IMG_TEXT) {
            leftText = createTextView(leftContainer);
            applyPadding(leftText, true);
            if (leftTextResId > 0) {
                leftText.setText(leftTextResId);
            }
            if (leftTextColor != 0) {
                leftText.setTextColor(leftTextColor);
            }
            if (leftImageResId > 0) {
                // The image goes before the text at its intrinsic size; the right side places it
                // after the text instead.
                leftText.setCompoundDrawablesWithIntrinsicBounds(leftImageResId, 0, 0, 0);
            }
            leftImage = null;
            leftButton = null;
        }
    }

    /**
     * Mirrors setupLeftItem on rightContainer, with padding and margin on the right edge and the
     * image-text drawable placed after the text.
     */
    private void setupRightItem() {
        if (rightType == TYPE_TEXT) {
            rightText = createTextView(rightContainer);
            applyPadding(rightText, false);
            if (rightTextResId > 0) {
                rightText.setText(rightTextResId);
            }
            if (rightTextColor != 0) {
                rightText.setTextColor(rightTextColor);
            }
            rightImage = null;
            rightButton = null;
        } else if (rightType == TYPE_IMG) {
            rightImage = createImageView(rightContainer);
            if (rightImageResId > 0) {
                rightImage.setImageResource(rightImageResId);
            }
            rightText = null;
            rightButton = null;
        } else if (rightType == TYPE_BUTTON) {
            rightButton = createButton(rightContainer);
            applyMargin(rightButton, false);
            if (rightTextResId > 0) {
                rightButton.setText(rightTextResId);
            }
            if (rightButtonBackgroundResId > 0) {
                rightButton.setBackgroundResource(rightButtonBackgroundResId);
            }
            if (rightButtonTextColor != 0) {
                rightButton.setTextColor(rightButtonTextColor);
            }
            rightImage = null;
            rightText = null;
        } else if (rightType == TYPE_IMG_TEXT) {
            rightText = createTextView(rightContainer);
            applyPadding(rightText, false);
            if (rightTextResId > 0) {
                rightText.setText(rightTextResId);
            }
            if (rightTextColor != 0) {
                rightText.setTextColor(rightTextColor);
            }
            if (rightImageResId > 0) {
                // Image after the text, mirroring the left side's image-before-text placement.
                rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImageResId, 0);
            }
            rightImage = null;
            rightButton = null;
        }
    }

    /**
     * Insets only the outer edge: a left item gets setPadding(itemPadding, 0, 0, 0), a right item
     * setPadding(0, 0, itemPadding, 0); any padding from the inflated layout is replaced.
     */
    private void applyPadding(View view, boolean isLeft) {
        if (view == null) {
            return;
        }
        view.setPadding(isLeft ? this.itemPadding : 0, 0, isLeft ? 0 : this.itemPadding, 0);
    }

    private void applyMargin(View view, boolean isLeft) {
        if (view == null) {
            return;
        }
        // The cast needs the button's params to be LinearLayout.LayoutParams or it throws
        // ClassCastException; when none are set, wrap-width and full-height params are created.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        if (isLeft) {
            params.leftMargin = this.itemPadding;
        } else {
            params.rightMargin = this.itemPadding;
        }
        // Setting the params again makes the changed margin take effect in the next layout pass.
        view.setLayoutParams(params);
    }

    private MonitorTextView createTextView(ViewGroup viewGroup) {
        // Inflating with the container but attachToRoot false gives the view params from that
        // container; it is then appended after any existing children, so repeated calls stack
        // items rather than replace them.
        MonitorTextView monitorTextView = (MonitorTextView) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_text, viewGroup, false);
        viewGroup.addView(monitorTextView);
        return monitorTextView;
    }

    private ImageView createImageView(ViewGroup viewGroup) {
        ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_image, viewGroup, false);
        viewGroup.addView(imageView);
        return imageView;
    }

    private Button createButton(ViewGroup viewGroup) {
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_button, viewGroup, false);
        viewGroup.addView(button);
        return button;
    }

    /**
     * Replaces any earlier listener; passing null stops dispatch for double taps.
     */
    public void setOnDoubleClickTitleListener(OnDoubleClickTitleListener listener) {
        this.doubleClickListener = listener;
    }

    public void setOnClickTitleListener(OnClickTitleListener listener) {
        this.clickListener = listener;
    }

    public void setOnLeftItemClickListener(OnLeftItemClickListener leftItemClickListener) {
        this.leftItemClickListener = leftItemClickListener;
    }

    public void setOnRightItemClickListener(OnRightItemClickListener rightItemClickListener) {
        this.rightItemClickListener = rightItemClickListener;
    }

    /**
     * Clears every child of the left container, custom items included, and resets the type, views
     * and stored attribute values to their unset defaults; call it before an add method to replace
     * the left item instead of stacking another.
     */
    public void removeLeft() {
        if (leftContainer != null) {
            leftContainer.removeAllViews();
        }
        leftText = null;
        leftImage = null;
        leftButton = null;
        leftType = -1;
        leftTextResId = 0;
        leftTextColor = 0;
        leftImageResId = 0;
        leftButtonBackgroundResId = 0;
        leftButtonTextColor = 0;
    }

    public void removeRight() {
        if (rightContainer != null) {
            rightContainer.removeAllViews();
        }
        rightText = null;
        rightImage = null;
        rightButton = null;
        rightType = -1;
        rightTextResId = 0;
        rightTextColor = 0;
        rightImageResId = 0;
        rightButtonBackgroundResId = 0;
        rightButtonTextColor = 0;
    }

    /**
     * Sets leftType and appends a new text item without clearing the container; the colour is
     * always applied, so passing 0 gives fully transparent text.
     */
    public MonitorTextView addLeftText(int resId, int color) {
        leftType = TYPE_TEXT;
        leftText = createTextView(leftContainer);
        applyPadding(leftText, true);
        if (resId > 0) {
            leftText.setText(resId);
        }
        leftText.setTextColor(color);
        leftImage = null;
        leftButton = null;
        return leftText;
    }

    /**
     * Same as the id form, but a null or empty string leaves the text from the inflated layout.
     */
    public MonitorTextView addLeftText(String text, int color) {
        leftType = TYPE_TEXT;
        leftText = createTextView(leftContainer);
        applyPadding(leftText, true);
        if (!TextUtils.isEmpty(text)) {
            leftText.setText(text);
        }
        leftText.setTextColor(color);
        leftImage = null;
        leftButton = null;
        return leftText;
    }

    public ImageView addLeftImage(int resId) {
        leftType = TYPE_IMG;
        leftImage = createImageView(leftContainer);
        if (resId > 0) {
            leftImage.setImageResource(resId);
        }
        leftText = null;
        leftButton = null;
        return leftImage;
    }

    /**
     * Acts only on an image item created by addLeftImage or the image attribute type; with no such
     * item or an id not above 0 it does nothing.
     */
    public void updateLeftImage(int resId) {
        if (leftImage != null && resId > 0) {
            leftImage.setImageResource(resId);
        }
    }

    /**
     * A background id not above 0 keeps the layout's background, while the colour is always set,
     * even when it is 0.
     */
    public Button addleftButton(int resId, int bgId, int color) {
        leftType = TYPE_BUTTON;
        leftButton = createButton(leftContainer);
        applyMargin(leftButton, true);
        if (resId > 0) {
            leftButton.setText(resId);
        }
        if (bgId > 0) {
            leftButton.setBackgroundResource(bgId);
        }
        leftButton.setTextColor(color);
        leftText = null;
        leftImage = null;
        return leftButton;
    }

    public Button addleftButton(String text, int bgId, int color) {
        leftType = TYPE_BUTTON;
        leftButton = createButton(leftContainer);
        applyMargin(leftButton, true);
        if (!TextUtils.isEmpty(text)) {
            leftButton.setText(text);
        }
        if (bgId > 0) {
            leftButton.setBackgroundResource(bgId);
        }
        leftButton.setTextColor(color);
        leftText = null;
        leftImage = null;
        return leftButton;
    }

    /**
     * Uses the right-side background drawable and white text as fixed defaults, also for a left
     * button.
     */
    public Button addleftButton(String text) {
        leftType = TYPE_BUTTON;
        leftButton = createButton(leftContainer);
        applyMargin(leftButton, true);
        if (!TextUtils.isEmpty(text)) {
            leftButton.setText(text);
        }
        leftButton.setBackgroundResource(R.drawable.bg_title_bar_right);
        leftButton.setTextColor(Color.WHITE);
        leftText = null;
        leftImage = null;
        return leftButton;
    }

    public Button addleftButton(int resId) {
        leftType = TYPE_BUTTON;
        leftButton = createButton(leftContainer);
        applyMargin(leftButton, true);
        if (resId > 0) {
            leftButton.setText(resId);
        }
        leftButton.setBackgroundResource(R.drawable.bg_title_bar_right);
        leftButton.setTextColor(Color.WHITE);
        leftText = null;
        leftImage = null;
        return leftButton;
    }

    /**
     * The item is kept in leftText, so updateLeftImage does not affect its drawable.
     */
    public MonitorTextView addLeftImageText(String text, int color, int imgId) {
        leftType = TYPE_IMG_TEXT;
        leftText = createTextView(leftContainer);
        applyPadding(leftText, true);
        if (!TextUtils.isEmpty(text)) {
            leftText.setText(text);
        }
        leftText.setTextColor(color);
        if (imgId > 0) {
            leftText.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
        }
        leftImage = null;
        leftButton = null;
        return leftText;
    }

    public MonitorTextView addLeftImageText(int resId, int color, int imgId) {
        leftType = TYPE_IMG_TEXT;
        leftText = createTextView(leftContainer);
        applyPadding(leftText, true);
        if (resId > 0) {
            leftText.setText(resId);
        }
        leftText.setTextColor(color);
        if (imgId > 0) {
            leftText.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
        }
        leftImage = null;
        leftButton = null;
        return leftText;
    }

    /**
     * Unlike the other add methods, applies the colour only when non-zero, so passing 0 keeps the
     * colour from the inflated layout.
     */
    public MonitorTextView addRightText(int resId, int color) {
        rightType = TYPE_TEXT;
        rightText = createTextView(rightContainer);
        applyPadding(rightText, false);
        if (resId > 0) {
            rightText.setText(resId);
        }
        if (color != 0) {
            rightText.setTextColor(color);
        }
        rightImage = null;
        rightButton = null;
        return rightText;
    }

    public MonitorTextView addRightText(String text, int color) {
        rightType = TYPE_TEXT;
        rightText = createTextView(rightContainer);
        applyPadding(rightText, false);
        if (!TextUtils.isEmpty(text)) {
            rightText.setText(text);
        }
        rightText.setTextColor(color);
        rightImage = null;
        rightButton = null;
        return rightText;
    }

    /**
     * Appends an image item to the right container; an id not above 0 leaves whatever image the
     * layout sets.
     */
    public ImageView addRightImage(int resId) {
        rightType = TYPE_IMG;
        rightImage = createImageView(rightContainer);
        if (resId > 0) {
            rightImage.setImageResource(resId);
        }
        rightText = null;
        rightButton = null;
        return rightImage;
    }

    public Button addRightButton(int resId, int bgId, int color) {
        rightType = TYPE_BUTTON;
        rightButton = createButton(rightContainer);
        applyMargin(rightButton, false);
        if (resId > 0) {
            rightButton.setText(resId);
        }
        if (bgId > 0) {
            rightButton.setBackgroundResource(bgId);
        }
        rightButton.setTextColor(color);
        rightText = null;
        rightImage = null;
        return rightButton;
    }

    public Button addRightButton(String text, int bgId, int color) {
        rightType = TYPE_BUTTON;
        rightButton = createButton(rightContainer);
        applyMargin(rightButton, false);
        if (!TextUtils.isEmpty(text)) {
            rightButton.setText(text);
        }
        if (bgId > 0) {
            rightButton.setBackgroundResource(bgId);
        }
        rightButton.setTextColor(color);
        rightText = null;
        rightImage = null;
        return rightButton;
    }

    /**
     * Same fixed background and white text as the single-argument left buttons.
     */
    public Button addRightButton(String text) {
        rightType = TYPE_BUTTON;
        rightButton = createButton(rightContainer);
        applyMargin(rightButton, false);
        if (!TextUtils.isEmpty(text)) {
            rightButton.setText(text);
        }
        rightButton.setBackgroundResource(R.drawable.bg_title_bar_right);
        rightButton.setTextColor(Color.WHITE);
        rightText = null;
        rightImage = null;
        return rightButton;
    }

    public Button addRightButton(int resId) {
        rightType = TYPE_BUTTON;
        rightButton = createButton(rightContainer);
        applyMargin(rightButton, false);
        if (resId > 0) {
            rightButton.setText(resId);
        }
        rightButton.setBackgroundResource(R.drawable.bg_title_bar_right);
        rightButton.setTextColor(Color.WHITE);
        rightText = null;
        rightImage = null;
        return rightButton;
    }

    /**
     * Image placed after the text; the view is stored in rightText, like a plain text item.
     */
    public MonitorTextView addRightImageText(String text, int color, int imgId) {
        rightType = TYPE_IMG_TEXT;
        rightText = createTextView(rightContainer);
        applyPadding(rightText, false);
        if (!TextUtils.isEmpty(text)) {
            rightText.setText(text);
        }
        rightText.setTextColor(color);
        if (imgId > 0) {
            rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgId, 0);
        }
        rightImage = null;
        rightButton = null;
        return rightText;
    }

    public MonitorTextView addRightImageText(int resId, int color, int imgId) {
        rightType = TYPE_IMG_TEXT;
        rightText = createTextView(rightContainer);
        applyPadding(rightText, false);
        if (resId > 0) {
            rightText.setText(resId);
        }
        rightText.setTextColor(color);
        if (imgId > 0) {
            rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgId, 0);
        }
        rightImage = null;
        rightButton = null;
        return rightText;
    }

    /**
     * A null or empty string is passed through and clears the title, unlike the id form, which
     * ignores ids not above 0.
     */
    public void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setTitleText(int resId) {
        if (titleText != null && resId > 0) {
            titleText.setText(resId);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public ImageView getBtLine() {
        return bottomLine;
    }

    /**
     * Appends the view next to any generated item without changing leftType or the left view
     * fields; removeLeft removes it along with the rest.
     */
    public void addLeftCustomItem(View view) {
        if (leftContainer != null && view != null) {
            leftContainer.addView(view);
        }
    }

    /**
     * Inflates into the container's params and appends; returns null when resId is not above 0.
     */
    public View addLeftCustomItem(int resId) {
        View view = null;
        if (leftContainer != null && resId > 0) {
            view = LayoutInflater.from(this.getContext()).inflate(resId, leftContainer, false);
            leftContainer.addView(view);
        }
        return view;
    }

    /**
     * Hands the change to BTViewUtils: visible when true, gone when false.
     */
    public void setBtLineVisible(boolean visible) {
        if (bottomLine != null) {
            if (visible) {
                BTViewUtils.setViewVisible(bottomLine);
            } else {
                BTViewUtils.setViewGone(bottomLine);
            }
        }
    }

    public void setBottomLineColor(int color) {
        if (bottomLine != null) {
            bottomLine.setBackgroundColor(color);
        }
    }

    public void addRightCustomItem(View view) {
        if (rightContainer != null && view != null) {
            rightContainer.addView(view);
        }
    }

    public View addRightCustomItem(int resId) {
        View view = null;
        if (rightContainer != null && resId > 0) {
            view = LayoutInflater.from(this.getContext()).inflate(resId, rightContainer, false);
            rightContainer.addView(view);
        }
        return view;
    }

    /**
     * Colours the inflated bar view rather than this layout; getTitleBarBackground and updateAlpha
     * read the same view's background.
     */
    public void setTitleBarBackgroundColor(int color) {
        if (titleBarView != null) {
            titleBarView.setBackgroundColor(color);
        }

    }

    public Drawable getTitleBarBackground() {
        if (titleBarView != null) {
            return titleBarView.getBackground();
        }
        return null;
    }

    /**
     * Any exception while reading the title is printed and null is returned.
     */
    public String getTitleText() {
        String titleTextString = null;
        try {
            titleTextString = titleText.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return titleTextString;
    }

    /**
     * mutate gives this view its own drawable state, so the alpha (0 to 255, e.g. 128 for about
     * half) does not change other views sharing that background; a missing background throws, and
     * the exception is printed and ignored.
     */
    public void updateAlpha(int alpha) {
        try {
            if (titleBarView != null) {
                Drawable titleBarViewDrawable = titleBarView.getBackground().mutate();
                titleBarViewDrawable.setAlpha(alpha);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the right container view, not the item inside it.
     */
    public interface OnRightItemClickListener {
        void onRightItemClick(View rightItem);
    }

    /**
     * Receives the left container view, not the item inside it.
     */
    public interface OnLeftItemClickListener {
        void onLeftItemClick(View leftItem);
    }

    /**
     * Receives the title bar itself, as passed by its OnClickListener.
     */
    public interface OnClickTitleListener {
        void onClickTitle(View titleBar);
    }

    /**
     * Receives the title bar itself.
     */
    public interface OnDoubleClickTitleListener {
        void onDoubleClickTitle(View titleBar);
    }

    /**
     * Shows or hides only the title text view through BTViewUtils; the side slots and bottom line
     * stay as they are.
     */
    public void setTitleTextViewVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(titleText);
        } else {
            BTViewUtils.setViewGone(titleText);
        }
    }
}

/*
 * Renders one mall home entry as a title, an optional top divider, a grid of up to four photos and
 * an hours/minutes/seconds countdown. setInfo takes a MallHomeUIItem and the width the grid should
 * fill. It has computePhotoSizes write a display width and height into each photo item, then
 * copies those sizes into the layout params of the matching image views and shows or hides views
 * by photo count. getPhotoSize supplies the original dimensions, parsing and caching each photo's
 * file data on the item when needed. setThumb fills the image views by the same 0 to 3 index that
 * a photo click reports to the listener, together with the homeId from the latest setInfo, while
 * updateTime refreshes the countdown texts on its own.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.R;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.google.gson.Gson;

import java.util.List;

public class MallHomeItemView extends LinearLayout {
    private TextView nameView;
    /**
     * The first four image views show photos 0 to 3 and are the only ones that take clicks or
     * thumbnails; the fifth to seventh are only shown or hidden by photo count in setInfo.
     */
    private ImageView firstPhotoView;
    private ImageView secondPhotoView;
    private ImageView thirdPhotoView;
    private ImageView fourthPhotoView;
    private ImageView fifthPhotoView;
    private ImageView sixthPhotoView;
    private ImageView seventhPhotoView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private View dividerView;

    /**
     * Content margin in pixels, read once in the constructor; for a single photo with a home type
     * other than 4, it is subtracted from the photo size and used as the first view's left, right
     * and bottom margins.
     */
    private int margin;

    private MallHomeItemView.OnHomeItemClickListener onHomeItemClickListener;
    /**
     * Id of the entry last bound by setInfo with non-null info; null until then, and passed to the
     * click listener as it stands.
     */
    private String homeId;

    public MallHomeItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes this view the root, so innerView is this view,
        // and the lookups below, whether through innerView or directly on this view, search the
        // same tree.
        View innerView = inflater.inflate(R.layout.mall_home_item_view, this, true);
        nameView = (TextView) innerView.findViewById(R.id.tv_name);
        dividerView = innerView.findViewById(R.id.divider_top);
        // Runs right after the divider is found, so the starting state follows setDividerVisible's
        // transition rules; setInfo sets it again from the home type.
        setDividerVisible(false);
        firstPhotoView = (ImageView) innerView.findViewById(R.id.img_first);
        secondPhotoView = (ImageView) innerView.findViewById(R.id.img_second);
        thirdPhotoView = (ImageView) innerView.findViewById(R.id.img_third);
        fourthPhotoView = (ImageView) innerView.findViewById(R.id.img_fourth);
        fifthPhotoView = (ImageView) innerView.findViewById(R.id.img_fifth);
        sixthPhotoView = (ImageView) innerView.findViewById(R.id.img_sixth);
        seventhPhotoView = (ImageView) innerView.findViewById(R.id.img_seventh);

        hourView = (TextView) findViewById(R.id.tv_hour);
        minuteView = (TextView) findViewById(R.id.tv_minute);
        secondView = (TextView) findViewById(R.id.tv_second);

        // Each of the four photo clicks reports the current homeId and that photo's index 0 to 3;
        // the listener is read at click time, so it can be set or replaced after construction, and
        // clicks do nothing while it is null.
        firstPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onHomeItemClickListener != null) {
                    onHomeItemClickListener.onHomeItemClick(homeId, 0);
                }
            }
        });

        secondPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onHomeItemClickListener != null) {
                    onHomeItemClickListener.onHomeItemClick(homeId, 1);
                }
            }
        });

        thirdPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onHomeItemClickListener != null) {
                    onHomeItemClickListener.onHomeItemClick(homeId, 2);
                }
            }
        });

        fourthPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onHomeItemClickListener != null) {
                    onHomeItemClickListener.onHomeItemClick(homeId, 3);
                }
            }
        });

        margin = getResources().getDimensionPixelSize(R.dimen.margin_content);
    }

    /**
     * Does nothing when info is null, so every view keeps its earlier state. computePhotoSizes
     * must run before the count branches below, because they read the displayWidth and
     * displayHeight it writes into the photo items.
     */
    public void setInfo(MallHomeUIItem info, int photoWidth) {
        if (info != null) {
            this.homeId = info.homeId;
            // An empty or null name hides the title view instead of leaving an empty row.
            if (!TextUtils.isEmpty(info.name)) {
                nameView.setText(info.name);
                nameView.setVisibility(VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(GONE);
            }

            // Only home type 2 asks for the top divider; every other type asks to hide it.
            if (info.homeType == 2) {
                setDividerVisible(true);
            } else {
                setDividerVisible(false);
            }

            // A null photo list counts as zero photos, which hides all seven image views.
            int photoCount = 0;
            if (info.photoList != null) {
                photoCount = info.photoList.size();
            }

            computePhotoSizes(info.photoList, photoWidth, info.homeType);

            // A count of more than 4 matches no branch, so visibility and sizes stay as the
            // previous setInfo left them.
            if (photoCount == 0) {
                firstPhotoView.setVisibility(GONE);
                secondPhotoView.setVisibility(GONE);
                thirdPhotoView.setVisibility(GONE);
                fourthPhotoView.setVisibility(GONE);
                fifthPhotoView.setVisibility(GONE);
                sixthPhotoView.setVisibility(GONE);
                seventhPhotoView.setVisibility(GONE);
            } else if (photoCount == 1) {
                firstPhotoView.setVisibility(VISIBLE);
                secondPhotoView.setVisibility(GONE);
                thirdPhotoView.setVisibility(GONE);
                fourthPhotoView.setVisibility(GONE);
                fifthPhotoView.setVisibility(GONE);
                sixthPhotoView.setVisibility(GONE);
                seventhPhotoView.setVisibility(GONE);

                ActiListItem.ItemPhoto photo = info.photoList.get(0);
                // Casting null succeeds, so the instanceof test is false only when the view has no
                // layout params yet; then fresh params are built and attached, otherwise the
                // existing ones are edited in place.
                LayoutParams viewInfo = (LayoutParams) firstPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                    // Inside this branch photoCount is always 1, so only the type decides: with
                    // margin 30, type 3 gives 30 on the left, right and bottom, while type 4 gives
                    // zero margins.
                    if (photoCount == 1 && info.homeType != 4) {
                        viewInfo.leftMargin = margin;
                        viewInfo.rightMargin = margin;
                        viewInfo.bottomMargin = margin;
                    } else {
                        viewInfo.leftMargin = 0;
                        viewInfo.rightMargin = 0;
                        viewInfo.bottomMargin = 0;
                    }
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    if (photoCount == 1 && info.homeType != 4) {
                        viewInfo.leftMargin = margin;
                        viewInfo.rightMargin = margin;
                        viewInfo.bottomMargin = margin;
                    } else {
                        viewInfo.leftMargin = 0;
                        viewInfo.rightMargin = 0;
                        viewInfo.bottomMargin = 0;
                    }
                    firstPhotoView.setLayoutParams(viewInfo);
                }
            } else if (photoCount == 2) {
                // The fifth view is shown with two or more photos, the sixth with three or more
                // and the seventh only with four.
                firstPhotoView.setVisibility(VISIBLE);
                secondPhotoView.setVisibility(VISIBLE);
                thirdPhotoView.setVisibility(GONE);
                fourthPhotoView.setVisibility(GONE);
                fifthPhotoView.setVisibility(VISIBLE);
                sixthPhotoView.setVisibility(GONE);
                seventhPhotoView.setVisibility(GONE);

                ActiListItem.ItemPhoto photo = info.photoList.get(0);
                LayoutParams viewInfo = (LayoutParams) firstPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                    // The first view's margins are reset to zero because an earlier single-photo
                    // binding may have set them.
                    viewInfo.leftMargin = 0;
                    viewInfo.rightMargin = 0;
                    viewInfo.bottomMargin = 0;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    firstPhotoView.setLayoutParams(viewInfo);
                }

                // The remaining photo views get only width and height here; their margins are
                // never changed by setInfo.
                photo = info.photoList.get(1);
                viewInfo = (LayoutParams) secondPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    secondPhotoView.setLayoutParams(viewInfo);
                }
            } else if (photoCount == 3) {
                firstPhotoView.setVisibility(VISIBLE);
                secondPhotoView.setVisibility(VISIBLE);
                thirdPhotoView.setVisibility(VISIBLE);
                fourthPhotoView.setVisibility(GONE);
                fifthPhotoView.setVisibility(VISIBLE);
                sixthPhotoView.setVisibility(VISIBLE);
                seventhPhotoView.setVisibility(GONE);

                ActiListItem.ItemPhoto photo = info.photoList.get(0);
                LayoutParams viewInfo = (LayoutParams) firstPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                    viewInfo.leftMargin = 0;
                    viewInfo.rightMargin = 0;
                    viewInfo.bottomMargin = 0;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    firstPhotoView.setLayoutParams(viewInfo);
                }

                photo = info.photoList.get(1);
                viewInfo = (LayoutParams) secondPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    secondPhotoView.setLayoutParams(viewInfo);
                }

                photo = info.photoList.get(2);
                viewInfo = (LayoutParams) thirdPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    thirdPhotoView.setLayoutParams(viewInfo);
                }
            } else if (photoCount == 4) {
                firstPhotoView.setVisibility(VISIBLE);
                secondPhotoView.setVisibility(VISIBLE);
                thirdPhotoView.setVisibility(VISIBLE);
                fourthPhotoView.setVisibility(VISIBLE);
                fifthPhotoView.setVisibility(VISIBLE);
                sixthPhotoView.setVisibility(VISIBLE);
                seventhPhotoView.setVisibility(VISIBLE);

                ActiListItem.ItemPhoto photo = info.photoList.get(0);
                LayoutParams viewInfo = (LayoutParams) firstPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                    viewInfo.leftMargin = 0;
                    viewInfo.rightMargin = 0;
                    viewInfo.bottomMargin = 0;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    firstPhotoView.setLayoutParams(viewInfo);
                }

                photo = info.photoList.get(1);
                viewInfo = (LayoutParams) secondPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    secondPhotoView.setLayoutParams(viewInfo);
                }

                photo = info.photoList.get(2);
                viewInfo = (LayoutParams) thirdPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    thirdPhotoView.setLayoutParams(viewInfo);
                }

                photo = info.photoList.get(3);
                viewInfo = (LayoutParams) fourthPhotoView.getLayoutParams();
                if (viewInfo instanceof LayoutParams) {
                    viewInfo.width = photo.displayWidth;
                    viewInfo.height = photo.displayHeight;
                } else {
                    viewInfo = new LayoutParams(photo.displayWidth, photo.displayHeight);
                    fourthPhotoView.setLayoutParams(viewInfo);
                }
            }
        }
    }

    /**
     * The three checks give these transitions: an INVISIBLE divider becomes VISIBLE whatever the
     * argument, GONE becomes VISIBLE only when visible is true, VISIBLE becomes GONE only when
     * visible is false, and any other combination is left unchanged. A null divider is ignored.
     */
    private void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            if (dividerView.getVisibility() == View.INVISIBLE
                    || (dividerView.getVisibility() == View.GONE && visible)) {
                dividerView.setVisibility(VISIBLE);
            } else if (dividerView.getVisibility() == View.VISIBLE && !visible) {
                dividerView.setVisibility(GONE);
            }
        }
    }

    /**
     * Takes a remaining time in milliseconds. When it is zero or less and hideZero is set, only
     * the divider is asked to hide and the three texts keep their last values. Hours do not wrap
     * at 24 and are padded only below 10, so 100 hours prints as 100.
     */
    public void updateTime(long timeLeft, boolean hideZero) {
        if (timeLeft <= 0 && hideZero) {
            setDividerVisible(false);
        } else {
            // Example: 3,725,000 ms gives hour 1, minute (3,725,000 − 3,600,000) / 60,000 = 2 and
            // second (3,725,000 % 60,000) / 1000 = 5, shown as 01, 02 and 05.
            long hour = timeLeft / (60 * 60 * 1000);
            long minute = (timeLeft - (60 * 60 * 1000L * hour)) / (60 * 1000);
            long second = (timeLeft % (60 * 1000)) / 1000;

            StringBuilder builder = new StringBuilder();
            if (hour < 10) {
                builder.append("0");
            }
            builder.append(hour);
            hourView.setText(builder.toString());

            builder = new StringBuilder();
            if (minute < 10) {
                builder.append("0");
            }
            builder.append(minute);
            minuteView.setText(builder.toString());

            builder = new StringBuilder();
            if (second < 10) {
                builder.append("0");
            }
            builder.append(second);
            secondView.setText(builder.toString());
        }
    }

    // Scales the display size of each photo so the grid fills the given width.
    private void computePhotoSizes(List<ActiListItem.ItemPhoto> photoList, int photoWidth, int type) {
        // Any exception is caught and ignored, such as the ArithmeticException from dividing by
        // the zero width or height that getPhotoSize reports for unknown dimensions, or a null
        // item in the multi-photo cases. Items not yet reached keep whatever display sizes they
        // held before.
        try {
            if (photoList != null) {
                int size = photoList.size();
                // A single photo keeps its aspect ratio across the width. Example with photoWidth
                // 1000, margin 30 and an 800×600 photo: a type other than 4 gives 940 wide and
                // 1000*600/800 − 30 = 720 high; type 4 gives 1000 by 750.
                if (size == 1) {
                    int[] sizes = getPhotoSize(photoList.get(0));
                    ActiListItem.ItemPhoto item = photoList.get(0);
                    if (item != null) {
                        if (type != 4) {
                            item.displayWidth = photoWidth - 2 * margin;
                            item.displayHeight = photoWidth * sizes[1] / sizes[0] - margin;
                        } else {
                            item.displayWidth = photoWidth;
                            item.displayHeight = photoWidth * sizes[1] / sizes[0];
                        }
                    }
                } else if (size == 2) {
                    // Two photos share one size: half the width each, with the height taken from
                    // the aspect ratio of the photo with the greater original height, or the
                    // second on a tie. Example: photoWidth 1000 with 400×300 and 600×900 photos
                    // gives both 500 by 500*900/600 = 750.
                    int[] sizes1 = getPhotoSize(photoList.get(0));
                    int[] sizes2 = getPhotoSize(photoList.get(1));

                    int[] tallest;
                    if (sizes1[1] > sizes2[1]) {
                        tallest = sizes1;
                    } else {
                        tallest = sizes2;
                    }

                    int width = photoWidth / 2;
                    int height = width * tallest[1] / tallest[0];

                    ActiListItem.ItemPhoto item = photoList.get(0);
                    item.displayWidth = width;
                    item.displayHeight = height;

                    item = photoList.get(1);
                    item.displayWidth = width;
                    item.displayHeight = height;
                } else if (size == 3) {
                    int[] sizes1 = getPhotoSize(photoList.get(0));
                    int[] sizes2 = getPhotoSize(photoList.get(1));
                    int[] sizes3 = getPhotoSize(photoList.get(2));

                    // Three photos are each half the width. The first's height is the larger of
                    // its own original height and the other two stacked, scaled by the first
                    // photo's original width. The second and third split that height in proportion
                    // to their original heights. Example: photoWidth 1000 with 500×800, 400×300
                    // and 400×500 gives heights 800, 800*300/800 = 300 and 800*500/800 = 500, so
                    // the last two add up to the first, up to integer rounding.
                    int height = Math.max(sizes1[1], sizes2[1] + sizes3[1]);

                    ActiListItem.ItemPhoto item = photoList.get(0);
                    item.displayWidth = photoWidth / 2;
                    item.displayHeight = (photoWidth / 2) * height / sizes1[0];

                    item = photoList.get(1);
                    item.displayWidth = photoWidth / 2;
                    item.displayHeight = (photoWidth / 2) * height / sizes1[0] * sizes2[1] / (sizes2[1] + sizes3[1]);

                    item = photoList.get(2);
                    item.displayWidth = photoWidth / 2;
                    item.displayHeight = (photoWidth / 2) * height / sizes1[0] * sizes3[1] / (sizes2[1] + sizes3[1]);
                } else if (size == 4) {
                    int[] sizes1 = getPhotoSize(photoList.get(0));
                    int[] sizes2 = getPhotoSize(photoList.get(1));
                    int[] sizes3 = getPhotoSize(photoList.get(2));
                    int[] sizes4 = getPhotoSize(photoList.get(3));

                    // Four photos: the reference height is the largest of the first photo's height
                    // and the second photo's height stacked with either the third's or the
                    // fourth's.
                    int height = Math.max(sizes1[1], sizes2[1] + sizes3[1]);
                    height = Math.max(height, sizes2[1] + sizes4[1]);

                    ActiListItem.ItemPhoto item = photoList.get(0);
                    // The first photo is photoWidth/2.48 wide and the second photoWidth/1.68 wide
                    // at its own aspect ratio. The third and fourth are each half the second's
                    // width, with a height equal to the first's height less the second's,
                    // recomputed in float before truncation. Example: photoWidth 1000, a 400×600
                    // first, a 600×300 second and 200-high third and fourth give reference height
                    // 600, widths 403, 595, 297 and 297, and heights 604, 297, 307 and 307.
                    item.displayWidth = (int)((float)photoWidth / 2.48f);
                    item.displayHeight = item.displayWidth * height / sizes1[0];

                    item = photoList.get(1);
                    item.displayWidth = (int)((float)photoWidth / 1.68f);
                    item.displayHeight = item.displayWidth * sizes2[1] / sizes2[0];

                    item = photoList.get(2);
                    item.displayWidth = (int)((float)photoWidth / 1.68f / 2.0f);
                    item.displayHeight = (int)((float)photoWidth / 2.48f * height / sizes1[0])
                            - (int)((float)photoWidth / 1.68f * sizes2[1] / sizes2[0]);

                    item = photoList.get(3);
                    item.displayWidth = (int)((float)photoWidth / 1.68f / 2.0f);
                    item.displayHeight = (int)((float)photoWidth / 2.48f * height / sizes1[0])
                            - (int)((float)photoWidth / 1.68f * sizes2[1] / sizes2[0]);
                }
            }
        } catch (Exception e) {

        }

    }

    // Returns the original {width, height} of the photo, or zeros if unknown.
    private int[] getPhotoSize(ActiListItem.ItemPhoto item) {
        int[] size = new int[2];
        if (item != null) {
            // Photos built from a plain URL carry no parsed file data. Parsing gsonData here and
            // storing the result on the item lets later calls reuse it; if parsing yields nothing
            // or throws, fileData stays null and both sizes are zero.
            if (item.fileData == null) {
                try {
                    Gson gson = GsonUtil.createGson();
                    item.fileData = gson.fromJson(item.gsonData, FileData.class);
                } catch (Exception e) {
                }
            }
            FileData fileData = (FileData) item.fileData;
            if (fileData != null) {
                // A missing width or height leaves just that entry at zero.
                if (fileData.getWidth() != null) {
                    size[0] = fileData.getWidth();
                }
                if (fileData.getHeight() != null) {
                    size[1] = fileData.getHeight();
                }
            }
        }
        return size;
    }

    /**
     * Only indexes 0 to 3 are handled and any other index is ignored. A null bitmap puts a
     * solid-color placeholder in place of the earlier image, so the old image is replaced rather
     * than kept.
     */
    public void setThumb(Bitmap bitmap, int index) {
        if (index == 0) {
            if (bitmap != null) {
                firstPhotoView.setImageBitmap(bitmap);
            } else {
                firstPhotoView.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
            }
        } else if (index == 1) {
            if (bitmap != null) {
                secondPhotoView.setImageBitmap(bitmap);
            } else {
                secondPhotoView.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
            }
        } else if (index == 2) {
            if (bitmap != null) {
                thirdPhotoView.setImageBitmap(bitmap);
            } else {
                thirdPhotoView.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
            }
        } else if (index == 3) {
            if (bitmap != null) {
                fourthPhotoView.setImageBitmap(bitmap);
            } else {
                fourthPhotoView.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns photo clicks off.
     */
    public void setOnHomeItemClickListener(MallHomeItemView.OnHomeItemClickListener onHomeItemClickListener) {
        this.onHomeItemClickListener = onHomeItemClickListener;
    }

    /**
     * Receives the entry id from the latest setInfo and the clicked photo's index, 0 to 3, which
     * follows the photoList order.
     */
    public interface OnHomeItemClickListener {
        void onHomeItemClick(String id, int order);
    }
}

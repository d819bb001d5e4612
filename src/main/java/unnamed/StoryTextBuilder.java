/*
 * Turns a story's text templates into overlay data for the photos in that story. buildTextInfoList
 * sorts the caller's clip list by date and fills each template's placeholders from the baby's
 * data, the clip dates and the photo locations. It also sets which photo each text starts on and
 * how many photos it spans, and returns only the texts that still have content. buildTextInfos
 * then turns those texts into TTextInfo pairs. For source 1 it points them at image files found
 * beside the source path; otherwise it renders the text into two PNGs, one at display size and one
 * at 640x640. renderText draws each text with fitTextSize and calcTextOrigin, and the static
 * sortMode carries a setting from buildTextInfoList into its own placeholder pass.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dw.babystory.TTextInfo;
import com.dw.btime.R;
import com.dw.btime.bbstory.struct.FileClipWithUrl;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.bbstory.BBStoryFontDataAndroid;
import com.dw.btime.dto.bbstory.BBStoryShadowAndroid;
import com.dw.btime.dto.bbstory.BBStoryTextInfoAndroid;
import com.bravero.webser.bbstory.api.FileClip;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StoryTextBuilder {
    /**
     * Static and shared by every caller; each buildTextInfoList call overwrites it before reading
     * it, and the value 1 makes texts take the clip's first-time description.
     */
    private static int sortMode = 0;
    /**
     * Oldest first; a clip with no fileClip or no date counts as time 0, so it sorts before every
     * dated clip.
     */
    private static final Comparator<FileClipWithUrl> dateAscComparator = new Comparator<FileClipWithUrl>() {
        @Override
        public int compare(FileClipWithUrl fileWithUrlLeft, FileClipWithUrl fileWithUrlRight) {
            long dateL = 0, dateR = 0;
            if (fileWithUrlLeft.fileClip != null && fileWithUrlLeft.fileClip.getFileDate() != null){
                dateL = fileWithUrlLeft.fileClip.getFileDate().getTime();
            }
            if (fileWithUrlRight.fileClip != null && fileWithUrlRight.fileClip.getFileDate() != null){
                dateR = fileWithUrlRight.fileClip.getFileDate().getTime();
            }

            if (dateL > dateR){
                return 1;
            }else if (dateL < dateR){
                return -1;
            }else{
                return 0;
            }
        }
    };

    /**
     * Newest first, the mirror of dateAscComparator; undated clips count as time 0 and so sink to
     * the end.
     */
    private static final Comparator<FileClipWithUrl> dateDescComparator = new Comparator<FileClipWithUrl>() {
        @Override
        public int compare(FileClipWithUrl fileWithUrlLeft, FileClipWithUrl fileWithUrlRight) {
            long dateL = 0, dateR = 0;
            if (fileWithUrlLeft.fileClip != null && fileWithUrlLeft.fileClip.getFileDate() != null){
                dateL = fileWithUrlLeft.fileClip.getFileDate().getTime();
            }
            if (fileWithUrlRight.fileClip != null && fileWithUrlRight.fileClip.getFileDate() != null){
                dateR = fileWithUrlRight.fileClip.getFileDate().getTime();
            }

            if (dateL > dateR){
                return -1;
            }else if (dateL < dateR){
                return 1;
            }else{
                return 0;
            }
        }
    };

    /**
     * Returns null when there are no texts, when sourcePath or name is empty, or when no title can
     * be taken from name. Null entries are skipped, so the result lists can be shorter than the
     * input. File names still use the input position i.
     */
    public static TextClipResult buildTextInfos(String sourcePath, String name,
                                                List<BBStoryTextInfoAndroid> textInfoAndroids,
                                                long babyId, long fileId, String fileKey, int width, int height, float dimension){
        if (textInfoAndroids == null || textInfoAndroids.isEmpty()){
            return null;
        }
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(name)){
            return null;
        }
        // The title is only a gate; its value is not used further.
        String title = BTFileUtils.getTitleByFilename(name);
        if (TextUtils.isEmpty(title)){
            return null;
        }

        TextClipResult result = new TextClipResult();
        List<TTextInfo> tTextInfos = new ArrayList<>(textInfoAndroids.size());
        //用于保存的文图信息
        List<TTextInfo> tSaveTextInfos = new ArrayList<>(textInfoAndroids.size());
        for (int i = 0; i < textInfoAndroids.size(); i++){
            BBStoryTextInfoAndroid textInfo = textInfoAndroids.get(i);
            if (textInfo == null){
                continue;
            }
            TTextInfo tTextInfo = new TTextInfo();
            TTextInfo tSaveTextInfo = new TTextInfo();
            // A missing length defaults to one photo and a missing start to photo 0; the display
            // and save copies get the same timing.
            tTextInfo.duration = (textInfo.getText_fileLength() == null ? 1: textInfo.getText_fileLength());
            tTextInfo.startIndex = (textInfo.getText_fileStartIndex() == null ? 0: textInfo.getText_fileStartIndex());

            tSaveTextInfo.duration = (textInfo.getText_fileLength() == null ? 1: textInfo.getText_fileLength());
            tSaveTextInfo.startIndex = (textInfo.getText_fileStartIndex() == null ? 0: textInfo.getText_fileStartIndex());


            // Each list ends up holding at most two paths, so the capacity taken from the input
            // size is only a hint.
            ArrayList<String> textClipes = new ArrayList<>(textInfoAndroids.size());
            ArrayList<String> textClipSaves = new ArrayList<>(textInfoAndroids.size());
            Integer source = textInfo.getSource();
            // Source 1 texts name ready-made images: content and secondContent are matched by
            // exact file name against the files in sourcePath's parent directory, which must
            // exist. A name that is not found is left out, so texts may hold zero, one or two
            // paths. For example, "3-cn.png" and "3-en.png" set by buildTextInfoList give two
            // paths.
            if (source != null && source == 1){
                //本地文图，采用本地的文件路径
                File dir = new File(sourcePath);
                if (dir.exists()) {
                    File[] files = dir.getParentFile().listFiles();
                    String content = textInfo.getContent();
                    String path = "";
                    if (!TextUtils.isEmpty(content)) {
                        for (File file : files) {
                            if (content.equals(file.getName())) {
                                path = file.getAbsolutePath();
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        textClipes.add(path);
                        textClipSaves.add(path);
                    }
                    content = textInfo.getSecondContent();
                    path = "";
                    if (!TextUtils.isEmpty(content)) {
                        for (File file : files) {
                            if (content.equals(file.getName())) {
                                path = file.getAbsolutePath();
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        textClipes.add(path);
                        textClipSaves.add(path);
                    }
                }
            }else{
                // The display image is rendered at the caller's width and height with text scaled
                // by dimension. Its path is added even when renderText returns null and saveBitmap
                // writes nothing.
                String path = getTextClipPath(babyId, fileKey, fileId, i);
                Bitmap bitmap = renderText(textInfo, width, height, dimension, false);
                saveBitmap(bitmap, path);

                textClipes.add(path);

                //生成保存的文图片
                path = getSaveTextClipPath(babyId, fileKey, fileId, i);
                // The save copy is rendered on a fixed 640x640 base with onlyFitCanvas set, so its
                // text size comes from toTextSize and ignores dimension.
                bitmap = renderText(textInfo, 640, 640, dimension, true);
                saveBitmap(bitmap, path);

                textClipSaves.add(path);
            }

            //保存起来
            tTextInfo.texts = textClipes;
            tSaveTextInfo.texts = textClipSaves;

            tTextInfos.add(tTextInfo);
            tSaveTextInfos.add(tSaveTextInfo);
        }
        result.displayInfos = tTextInfos;
        result.saveInfos = tSaveTextInfos;
        return result;
    }

    /**
     * Writes the bitmap as PNG at quality 100 and then recycles it, so the bitmap belongs to this
     * method and the caller must not use it afterwards. A null bitmap or empty path writes
     * nothing.
     */
    private static void saveBitmap(Bitmap bitmap, String filepath){
        if (bitmap == null || TextUtils.isEmpty(filepath)){
            return;
        }
        File file = new File(filepath);
        try {
            // The cache directory for this baby and file is created on first use.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing file is deleted first; either way the output stream below creates a
            // fresh file from the start.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recycling happens in finally, even when compression fails; buildTextInfos renders a
            // new bitmap for the save copy instead of reusing the display one.
            bitmap.recycle();
        }
    }

    /**
     * The canvas size is the font box, taken as fractions, times the target size. For example,
     * font width 0.5 and height 0.1 on 720x1280 give a 360x128 canvas. Returns null for a null
     * info, empty content, a missing or non-positive font box, or a canvas that truncates to 0.
     */
    private static Bitmap renderText(BBStoryTextInfoAndroid textInfoAndroid,
                                            int width, int height, float dimension, boolean onlyFitCanvas) {
        if (textInfoAndroid == null){
            return null;
        }
        if (TextUtils.isEmpty(textInfoAndroid.getContent())) {
            return null;
        }
        BBStoryFontDataAndroid font = textInfoAndroid.getFont();
        if (font.getWidth() == null
                || font.getWidth() <= 0
                || font.getHeight() == null
                || font.getHeight() <= 0){
            return null;
        }
        int canvasWidth = (int) (font.getWidth() * width);
        int canvasHeight = (int) (font.getHeight() * height);
        if (canvasWidth <= 0 || canvasHeight <= 0){
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 0 is left, 1 is centre and 2 is right; any other value keeps the centred x that
        // calcTextOrigin starts with.
        int alignment;
        if (font.getAlignment() == null){
            //默认是 居中
            alignment = 1;
        }else{
            alignment = font.getAlignment();
        }

        TextPaint paint = new TextPaint();
        paint.setTextAlign(Paint.Align.LEFT);
        int color;
        //默认是 白色
        if (TextUtils.isEmpty(font.getColorStr())){
            color = Color.WHITE;
        }else{
            color = Color.parseColor(font.getColorStr());
        }
        paint.setColor(color);
        float textSize;
        // A missing font size counts as 30. The save copy uses 30 / 2 * 1.7777778, about 26.67.
        // The display copy uses 30 / 2 * dimension, so dimension 2 gives 30.
        if (onlyFitCanvas){
            textSize = toTextSize(font.getFontSize() == null ? 30: font.getFontSize());
        }else{
            textSize = toScaledTextSize(font.getFontSize() == null ? 30: font.getFontSize(), dimension);
        }
        paint.setTextSize(textSize);

        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        // Letter spacing needs API 21; on older devices it is left at the paint default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (font.getLetterSpacing() != null) {
                paint.setLetterSpacing(font.getLetterSpacing());
            }
        }
        // Weights above 3 are drawn with fake bold; null counts as regular.
        paint.setFakeBoldText(isBoldWeight(font.getFontWeight()));
        paint.setAntiAlias(true);

        int textWidth = 0;
        int textHeight = 0;

        //字体的底色
        BBStoryShadowAndroid bkgShadow = font.getBkgShadow();
        // The background shadow is a separate pass: the text is drawn once with this shadow layer,
        // which is then cleared, so the second pass carries only the text shadow, or none.
        if (bkgShadow != null) {
            int bkgColor;
            if (TextUtils.isEmpty(bkgShadow.getColorStr())) {
                bkgColor = Color.WHITE;
            } else {
                bkgColor = Color.parseColor(bkgShadow.getColorStr());
            }
            paint.setShadowLayer(bkgShadow.getRadius() == null ? 0: bkgShadow.getRadius(),
                    bkgShadow.getOffsetX() == null ? 0: bkgShadow.getOffsetX(),
                    bkgShadow.getOffsetY() == null ? 0: bkgShadow.getOffsetY(),
                    bkgColor);
            // fitTextSize leaves its reduced size set on paint, so the drawText that follows uses
            // the size that fits.
            int[] results = fitTextSize(paint, textInfoAndroid.getContent(), canvasWidth, canvasHeight, textSize);
            textWidth = results[0];
            textHeight = results[1];
            Point point = calcTextOrigin(paint, canvasWidth, canvasHeight, textWidth, alignment);

            canvas.drawText(textInfoAndroid.getContent(), point.x, point.y, paint);
            paint.clearShadowLayer();
        }

        //字体阴影
        BBStoryShadowAndroid textShadow = font.getTextShadow();
        if (textShadow != null) {
            int shadowColor;
            if (TextUtils.isEmpty(textShadow.getColorStr())) {
                shadowColor = Color.WHITE;
            } else {
                shadowColor = Color.parseColor(textShadow.getColorStr());
            }
            paint.setShadowLayer(textShadow.getRadius() == null ? 0: textShadow.getRadius(),
                    textShadow.getOffsetX() == null ? 0: textShadow.getOffsetX(),
                    textShadow.getOffsetY() == null ? 0: textShadow.getOffsetY(),
                    shadowColor);
        }
        // The main pass is drawn over the background pass. Because paint already holds the size
        // left by the first fit, this measurement starts from that size.
        int[] results = fitTextSize(paint, textInfoAndroid.getContent(), canvasWidth, canvasHeight, textSize);
        textWidth = results[0];
        textHeight = results[1];
        Point point = calcTextOrigin(paint, canvasWidth, canvasHeight, textWidth, alignment);
        canvas.drawText(textInfoAndroid.getContent(), point.x, point.y, paint);
        canvas.save();
        return bitmap;
    }

    /**
     * Returns the left end of the baseline. y centres one line vertically: height / 2 + (bottom -
     * top) / 2 - bottom. For example, height 128, top -30 and bottom 8 give 64 + 19 - 8 = 75. For
     * x, width 360 and textWidth 200 give 80 centred, 0 left and 160 right; text wider than the
     * canvas gets a negative x.
     */
    private static Point calcTextOrigin(Paint paint, int width, int height, int textWidth, int alignment) {
        Point point = new Point();

        //计算行距 绘制文字的基线X y 坐标
        //计算大法：
        //高度 是 布局高度的一半 加上 ( 底线与 顶线的差 的 一半) 再减去 底线的差  就能得到中线对应字体坐标。
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // height / 2 is integer division before the float cast, so an odd height loses half a
        // pixel.
        int y = (int) ((float) (height / 2) + (fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom );
        int x = width / 2 - textWidth / 2;
        switch (alignment) {
            case 0: {
                x = 0;//靠左
                break;
            }
            case 1: {
                x = width / 2 - textWidth / 2;//居中
                break;
            }
            case 2: {
                x = width - textWidth;//偏右
                break;
            }
        }
        point.set(x, y);
        return point;
    }


    /**
     * Shrinks paint's text size one unit at a time while the text width or height reaches the
     * bound (>=), for at most 51 steps and never below size 1. It returns the last measured width
     * and height, and leaves that size on paint for the caller to draw with. A null paint or empty
     * text returns {0, 0} and leaves paint unchanged.
     */
    private static int[] fitTextSize(Paint paint, String text, int reqWidth, int reqHeight, float originTextSize) {
        int[] result = new int[2];
        if (paint == null || TextUtils.isEmpty(text)) {
            return result;
        }
        int width = (int) paint.measureText(text);
        // Line height is descent minus ascent, rounded up, plus 2 pixels of margin.
        int height = (int) (Math.ceil(paint.descent() - paint.ascent()) + 2);
        int count = 0;
        // For example, text 400 wide at size 30 against a 360 width: if width scales with size, 27
        // still gives 360 and fails the >= test, and 26 gives about 347, so the loop stops at 26.
        while ((width >= reqWidth || height >= reqHeight)
                && count <= 50) {
            originTextSize -= 1;
            // At size 1 the text is measured once more and the loop ends even if it still does not
            // fit.
            if (originTextSize <= 0) {
                originTextSize = 1;
                paint.setTextSize(originTextSize);
                width = (int) paint.measureText(text);
                height = (int) (Math.ceil(paint.descent() - paint.ascent()) + 2);
                break;
            }
            paint.setTextSize(originTextSize);
            width = (int) paint.measureText(text);
            height = (int) (Math.ceil(paint.descent() - paint.ascent()) + 2);
            count++;
        }
        result[0] = width;
        result[1] = height;
        return result;
    }

    /**
     * Display images go under a directory named from babyId and the next two arguments, one PNG
     * per text index. buildTextInfos passes fileKey second and fileId third; rendering the same
     * story again overwrites the same files.
     */
    private static String getTextClipPath(long babyId, String fileId, long fileIDate, int index) {
        return Config.getBBStoryTextCachePath() + File.separator + babyId + "_" + fileId + "_" + fileIDate + File.separator + "textclip_" + index + ".png";
    }

    /**
     * Same directory as getTextClipPath, with a save_ prefix so the 640x640 copy never overwrites
     * the display copy.
     */
    private static String getSaveTextClipPath(long babyId, String fileId, long fileIDate, int index) {
        return Config.getBBStoryTextCachePath() + File.separator + babyId + "_" + fileId + "_" + fileIDate + File.separator + "save_textclip_" + index + ".png";
    }

    private static boolean isBoldWeight(Integer fontWeight) {
        return (fontWeight != null && fontWeight > 3);
    }

    /**
     * Returns null when the baby, its birthday or the date is missing. In pregnancy, text is given
     * only when BTDateUtils.calculateDay is 1 to 294. After birth, a day count of 1 or more gives
     * getBBStoryBabyAge. A count below 1 for a born baby is measured from the edc time instead and
     * again needs 1 to 294; any other case returns null.
     */
    private static String getBabyAgeText(Date fileDate, BabyData babyData) {
        if (babyData == null || babyData.getBirthday() == null || fileDate == null) {
            return null;
        }
        String day = null;
        boolean isPregnancy = Utils.isPregnancy(babyData);
        int days;
        boolean isBorn = Utils.isBorned(babyData);
        if (isPregnancy) {
            days = BTDateUtils.calculateDay(babyData, fileDate);
        } else {
            days = DateUtils.calculateDay(babyData.getBirthday(), fileDate);
        }
        if (isPregnancy) {
            if (days > 0 && days <= 294) {
                day = BTDateUtils.getYunDay(BTEngine.singleton().getContext(), days);
            }
        } else {
            if (days >= 1) {
                day = BTDateUtils.getBBStoryBabyAge(BTEngine.singleton().getContext(), babyData, fileDate, true);
            } else {
                if (isBorn) {
                    days = BTDateUtils.calculateBorn(babyData.getEdcTime(), fileDate);
                    if (days > 0 && days <= 294) {
                        day = BTDateUtils.getYunDay(BTEngine.singleton().getContext(), days);
                    }
                }
            }
        }
        return day;
    }

    /**
     * Returns "" for a missing clip or date. isDay picks between two resource patterns, formatted
     * in the default locale.
     */
    private static String formatClipDate(FileClip clip, boolean isDay) {
        if (clip == null || clip.getFileDate() == null) {
            return "";
        }
        SimpleDateFormat sdf = null;
        if (isDay) {
            sdf = new SimpleDateFormat(BTEngine.singleton().getContext().getResources()
                    .getString(R.string.data_format_6), Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat(BTEngine.singleton().getContext().getResources()
                    .getString(R.string.data_format_19), Locale.getDefault());
        }
        return sdf.format(clip.getFileDate());
    }

    /**
     * Returns null when clipes is null or fileCount is over 14. The caller's clip list is sorted
     * in place, and the caller's text objects are changed in place. The returned list is a subset
     * of those same objects.
     */
    public static List<BBStoryTextInfoAndroid> buildTextInfoList(Context context,
                                                   List<FileClipWithUrl> clipes,
                                                   List<BBStoryTextInfoAndroid> originTextInfoAndroids,
                                                   int fileCount, long babyId, int sortMode, Integer sortType, Integer photoOffsetFlag) {
        if (clipes == null || fileCount > 14){
            return null;
        }
        StoryTextBuilder.sortMode = sortMode;
        // sortType null or 0 sorts oldest first and 1 newest first. 2 sorts oldest first, then
        // moves the newest to the front: clips from March, January and February become March,
        // January, February. Any other value keeps the given order.
        if (sortType == null || sortType == 0){
            Collections.sort(clipes, dateAscComparator);
        }else if (sortType == 1){
            Collections.sort(clipes, dateDescComparator);
        }else if (sortType == 2 && !clipes.isEmpty()) {
            Collections.sort(clipes, dateAscComparator);
            clipes.add(0, clipes.remove(clipes.size() - 1));
        }

        // Both are carried from one text to the next. lastMonth stops repeated month images for
        // local texts. checkCity turns 1 once {sameCity} resolves and then empties every later
        // {atCity}.
        int lastMonth = 0;
        int checkCity = 0;
        Resources resources = context.getResources();
        BBStoryTextInfoAndroid lastTextInfo = null;
        List<BBStoryTextInfoAndroid> finalInfoAndroids = new ArrayList<>();

        // A flag of 1 shifts every computed start index by one photo.
        int photoOffset = photoOffsetFlag != null && photoOffsetFlag == 1 ? 1: 0;

        if (originTextInfoAndroids != null) {
            for (int i = 0; i < originTextInfoAndroids.size(); i++) {
                BBStoryTextInfoAndroid originTextInfoAndroid = originTextInfoAndroids.get(i);
                if (originTextInfoAndroid == null) {
                    continue;
                }
                Integer type = originTextInfoAndroid.getType();
                Integer source = originTextInfoAndroid.getSource();
                Integer index = originTextInfoAndroid.getFromPhotoIndex();
                String content = originTextInfoAndroid.getContent();

                // Baby data is read again for every text. A nickname over 8 characters becomes its
                // first 8 plus "...", so "ABCDEFGHIJ" becomes "ABCDEFGH...".
                BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                String nickName = resources.getString(R.string.str_baby);
                if (babyData != null && babyData.getNickName() != null) {
                    nickName = babyData.getNickName();
                }
                if (nickName != null && nickName.length() > 8) {
                    nickName = nickName.substring(0, 8) + "...";
                }
                // Stays -1 without a birthday, which makes {ageYear} empty the text. Otherwise it
                // is the first value of calendarInterval from now, or a plain year difference when
                // that list is null or empty.
                int age = -1;
                if (babyData != null && babyData.getBirthday() != null) {
                    ArrayList<Integer> agesNow = BTDateUtils.calendarInterval(new Date(), babyData.getBirthday());
                    if (agesNow != null && !agesNow.isEmpty()) {
                        age = agesNow.get(0);
                    } else {
                        age = new Date().getYear() - babyData.getBirthday().getYear();
                    }
                }

                Date fileDate = null;
                String babyAgeText = "";
                // A valid index gives the clip's date and age text. A positive index past the last
                // clip drops the text. A negative index such as -1, -2 or -3 carries on with no
                // date.
                if (index != null && index >= 0 && index < clipes.size()) {
                    FileClip clip = clipes.get(index).fileClip;
                    if (clip != null) {
                        fileDate = clip.getFileDate();
                        babyAgeText = getBabyAgeText(fileDate, BTEngine.singleton().getBabyMgr().getBaby(babyId));
                    }
                } else if (index != null && index > 0) {
                    //超出时，不显示图片多出的部分 文字
                    continue;
                }

                // Local image texts pick their clip by loop position i, not by fromPhotoIndex, and
                // are kept only when the second calendarInterval value is 1 to 12 and the first is
                // 0. lastMonth holds that value, or 0 otherwise. Second values 3, 3, 4 on
                // consecutive texts keep the first 3 and the 4.
                if (source != null && source == 1) {
                    //本地带文字的图片，按照片拍摄时的月龄选择
                    if (babyData == null || i < 0 || i >= clipes.size()) {
                        continue;
                    }
                    FileClip clip = clipes.get(i).fileClip;
                    if (clip == null) {
                        continue;
                    }
                    ArrayList<Integer> ages = BTDateUtils.calendarInterval(clip.getFileDate(),
                            babyData.getBirthday());
                    int months = 0;
                    int age1 = 0;
                    if (ages != null) {
                        months = ages.get(0);
                        age1 = ages.get(1);
                    }
                    boolean isAgeStartPic = (months == 0);
                    boolean isMonthPic = false;
                    if (isAgeStartPic) {
                        if (age1 >= 1 && age1 <= 12 && age1 != lastMonth) {
                            isMonthPic = true;
                            // These names are the ones buildTextInfos looks for next to the source
                            // path.
                            originTextInfoAndroid.setContent(String.valueOf(age1) + "-cn.png");
                            originTextInfoAndroid.setSecondContent(String.valueOf(age1) + "-en.png");
                        }
                    } else {
                        age1 = 0;
                    }
                    // photoOffset is not added on this path.
                    if (index != null) {
                        originTextInfoAndroid.setText_fileStartIndex(index);
                    } else {
                        originTextInfoAndroid.setText_fileStartIndex(i);
                    }
                    originTextInfoAndroid.setText_fileLength(1);
                    if (isMonthPic) {
                        finalInfoAndroids.add(originTextInfoAndroid);
                    }
                    lastMonth = age1;
                } else {
                    // showFileDate 1 lets a date or age text stand in when a placeholder cannot be
                    // filled.
                    boolean showTime = (originTextInfoAndroid.getShowFileDate() != null && originTextInfoAndroid.getShowFileDate() == 1);
                    if (!TextUtils.isEmpty(content)) {
                        Pattern p;
                        // quoteReplacement keeps a $ or backslash in the nickname literal; the
                        // other replacements pass their text unquoted.
                        content = content.replaceAll("\\{babyName\\}", Matcher.quoteReplacement(nickName));
                        p = Pattern.compile("\\{startDate\\}");
                        // Start and end come from the first and last clip after sorting, so with
                        // sortType 1 {startDate} is the newest photo.
                        if (p.matcher(content).find() && clipes.size() > 0) {
                            content = content.replaceAll("\\{startDate\\}", formatClipDate(clipes.get(0).fileClip, false));
                        }
                        p = Pattern.compile("\\{endDate\\}");
                        if (p.matcher(content).find() && clipes.size() > 0) {
                            content = content.replaceAll("\\{endDate\\}", formatClipDate(clipes.get(clipes.size() - 1).fileClip, false));
                        }
                        p = Pattern.compile("\\{startDateDay\\}");
                        if (p.matcher(content).find() && clipes.size() > 0) {
                            content = content.replaceAll("\\{startDateDay\\}", formatClipDate(clipes.get(0).fileClip, true));
                        }
                        p = Pattern.compile("\\{endDateDay\\}");
                        if (p.matcher(content).find() && clipes.size() > 0) {
                            content = content.replaceAll("\\{endDateDay\\}", formatClipDate(clipes.get(clipes.size() - 1).fileClip, true));
                        }
                        // {age} uses the clip's age text, else the formatted date when showTime is
                        // set. Otherwise the whole content is emptied, not just the placeholder,
                        // and the text is dropped.
                        p = Pattern.compile("\\{age\\}");
                        if (p.matcher(content).find()) {
                            if (clipes.size() > 0) {
                                if (!TextUtils.isEmpty(babyAgeText)) {
                                    content = content.replaceAll("\\{age\\}", babyAgeText);
                                } else if (showTime && fileDate != null) {
                                    //显示时间
                                    content = content.replaceAll("\\{age\\}", DateUtils.getDateFormat(fileDate, resources.getString(R.string.data_format_1)));
                                } else {
                                    content = "";
                                }
                            } else {
                                content = "";
                            }
                        }
                        p = Pattern.compile("\\{ageYear\\}");
                        if (p.matcher(content).find()) {
                            if (clipes.size() > 0) {
                                if (age >= 0) {
                                    content = content.replaceAll("\\{ageYear\\}", String.valueOf(age));
                                } else {
                                    content = "";
                                }
                            } else {
                                content = "";
                            }
                        }

                        // Date.getMonth is zero-based, hence the +1: all clips in March give 2,
                        // shown as "3". Clips from different months switch to secondContent, or ""
                        // when that is null.
                        p = Pattern.compile("\\{sameMonth\\}");
                        if (p.matcher(content).find()) {
                            int month = getSameMonth(clipes);
                            if (month >= 0) {
                                //{sameMonth} + 1 替换到原文本
                                month += 1;
                                content = content.replaceAll("\\{sameMonth\\}", String.valueOf(month));
                            } else {
                                content = originTextInfoAndroid.getSecondContent() == null ? "" : originTextInfoAndroid.getSecondContent();
                            }
                        }
                        p = Pattern.compile("\\{sameZhMonth\\}");
                        if (p.matcher(content).find()) {
                            // Indexes num_zh with the zero-based month, without adding 1.
                            String[] monthArray = resources.getStringArray(R.array.num_zh);
                            int month = getSameMonth(clipes);
                            if (month >= 0) {
                                content = content.replaceAll("\\{sameZhMonth\\}", monthArray[month]);
                            } else {
                                content = originTextInfoAndroid.getSecondContent() == null ? "" : originTextInfoAndroid.getSecondContent();
                            }
                        }
                        p = Pattern.compile("\\{sameCity\\}");
                        if (p.matcher(content).find()) {
                            String city = getSameCityName(clipes);
                            if (!TextUtils.isEmpty(city)) {
                                content = content.replaceAll("\\{sameCity\\}", city);
                                checkCity = 1;
                            } else {
                                content = originTextInfoAndroid.getSecondContent() == null ? "" : originTextInfoAndroid.getSecondContent();
                                checkCity = 0;
                            }
                        }
                        // -1 is read as the first clip. Reassigning index here also means the
                        // later -1 case no longer matches, so this text is placed by its type at 0
                        // plus photoOffset.
                        p = Pattern.compile("\\{atCity\\}");
                        if (p.matcher(content).find()) {
                            if (index != null && index == -1){
                                index = 0;
                            }
                            if (index != null && index >= 0 && index < clipes.size() && checkCity == 0) {
                                String city = getClipCityName(clipes.get(index).fileClip);
                                if (!TextUtils.isEmpty(city)) {
                                    content = content.replaceAll("\\{atCity\\}", city);
                                } else {
                                    content = "";
                                }
                                // When no city is found and showTime is set, the age text is used
                                // instead; if that is null or empty the text is still dropped.
                                if (TextUtils.isEmpty(content) && showTime) {
                                    //显示时间
                                    content = babyAgeText;
                                }

                            } else {
                                content = "";
                            }
                        }
                        // With sortMode 1, a clip's first-time description replaces the whole
                        // content, cut to 10 characters plus "...". Without one, showTime swaps in
                        // the age text; otherwise the content is kept.
                        if (StoryTextBuilder.sortMode == 1) {
                            if (index != null && index >= 0 && index < clipes.size()) {
                                String firstTimeDes = clipes.get(index).fileClip.getFirstTimeDes();
                                if (!TextUtils.isEmpty(firstTimeDes)) {
                                    if (firstTimeDes.length() > 10) {
                                        firstTimeDes = firstTimeDes.substring(0, 10) + "...";
                                    }
                                    content = firstTimeDes;
                                } else if (showTime) {
                                    //显示时间
                                    content = babyAgeText;
                                }
                            }
                        }
                    } else {
                        // An empty template still shows the photo date when showTime is set and
                        // the index gave a date.
                        if (showTime && fileDate != null) {
                            //显示时间
                            content = DateUtils.getDateFormat(fileDate, resources.getString(R.string.data_format_1));
                        }
                    }
                    // Worked out before the merging below, which may still clear it.
                    boolean show = !TextUtils.isEmpty(content);
                    originTextInfoAndroid.setContent(content);
                    // -1 starts on photo 0 and -3 at start -1. -2 starts after the last photo: 5
                    // clips with offset 1 give 6. Each of these lasts one photo and leaves
                    // lastTextInfo unchanged.
                    if (index != null && index == -1) {
                        originTextInfoAndroid.setText_fileStartIndex(0);
                        originTextInfoAndroid.setText_fileLength(1);
                    } else if (index != null && index == -3) {
                        originTextInfoAndroid.setText_fileStartIndex(-1);
                        originTextInfoAndroid.setText_fileLength(1);
                    } else if (index != null && index == -2) {
                        originTextInfoAndroid.setText_fileStartIndex(clipes.size() + photoOffset);
                        originTextInfoAndroid.setText_fileLength(1);
                    } else if (type == null || type == 0) {
                        originTextInfoAndroid.setText_fileStartIndex(index == null ? null : index + photoOffset);
                        originTextInfoAndroid.setText_fileLength(1);
                        lastTextInfo = null;
                    } else if (type == 1) {
                        boolean addFile = true;
                        if (lastTextInfo == null || !TextUtils.equals(content, lastTextInfo.getContent())) {
                            //文图不一样，直接显示
                            lastTextInfo = originTextInfoAndroid;
                        } else {
                            lastTextInfo.setText_fileLength(1);
                            addFile = false;
                            show = false;
                        }
                        if (addFile) {
                            originTextInfoAndroid.setText_fileStartIndex(index == null ? null : index + photoOffset);
                            originTextInfoAndroid.setText_fileLength(1);
                        }
                    } else if (type == 2 || type == 3) {
                        boolean addFile = true;
                        if (lastTextInfo == null || !TextUtils.equals(content, lastTextInfo.getContent())) {
                            //文图不一样，直接显示
                            lastTextInfo = originTextInfoAndroid;
                        } else {
                            Integer len = lastTextInfo.getText_fileLength();
                            lastTextInfo.setText_fileLength(len == null ? 1 : (len + 1));
                            addFile = false;
                            show = false;
                        }
                        if (addFile) {
                            originTextInfoAndroid.setText_fileStartIndex(index == null ? null : index + photoOffset);
                            originTextInfoAndroid.setText_fileLength(1);
                        }
                    }
                    if (show) {
                        finalInfoAndroids.add(originTextInfoAndroid);
                    }
                }
            }
        }
        return finalInfoAndroids;
    }

    /**
     * Prefers the city name stored in the file's location info. If there is none, it reads
     * lati/latiR and long/longR from the GPS JSON, converts them to degrees and asks getLocation.
     * Empty GPS info still asks with 0, 0; unreadable JSON returns null, and so does a file that
     * gives no FileData.
     */
    private static String getClipCityName(FileClip fileClip) {
        if (fileClip == null) {
            return null;
        }
        String cityName = null;
        FileData fileData = FileDataUtils.createFileData(fileClip.getFile());
        if (fileData != null) {
            String gpsInfo = null;
            if (fileData.getExtInfo() != null && fileData.getExtInfo().getLocationInfo() != null){
                cityName = fileData.getExtInfo().getLocationInfo().getCityName();
            }
            if (TextUtils.isEmpty(cityName)){
                gpsInfo = fileData.getGpsInfo();
                double lat = 0;
                double lng = 0;
                if (!TextUtils.isEmpty(gpsInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(gpsInfo);
                        String latiR = jsonObject.optString("latiR");
                        String longR = jsonObject.optString("longR");
                        String lati = jsonObject.optString("lati");
                        String lon = jsonObject.optString("long");
                        lat = Utils.convertRationalLatLonToDouble(lati, latiR);
                        lng = Utils.convertRationalLatLonToDouble(lon, longR);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                cityName = BTEngine.singleton().getBBStoryMgr().getLocation(lat, lng);
            }
        }
        return cityName;
    }

    /**
     * Clips without a city are ignored. It returns the city only when every known city matches,
     * and null when none is found or any two differ: A, none, A gives A, while A, B gives null.
     */
    private static String getSameCityName(List<FileClipWithUrl> clipes) {
        if (clipes == null || clipes.isEmpty()) {
            return null;
        }
        String cityName = null;
        boolean sameCity = true;
        String currentCityName = null;
        for (FileClipWithUrl clipWithUrl : clipes) {
            if (clipWithUrl.fileClip == null) {
                continue;
            }
            cityName = getClipCityName(clipWithUrl.fileClip);
            if (currentCityName != null && cityName != null && !TextUtils.equals(currentCityName, cityName)) {
                sameCity = false;
            }
            if (cityName != null) {
                currentCityName = cityName;
            }
        }
        return sameCity ? currentCityName : null;
    }

    /**
     * Returns the zero-based month of the first clip when every clip shares its year and month, so
     * two clips in March of one year give 2. An empty list, a null clip or a missing date gives
     * -1, and the first mismatch ends the loop.
     */
    private static int getSameMonth(List<FileClipWithUrl> clipes) {
        boolean sameMonth = true;
        Date lastDate = null;
        int month = -1;
        for (FileClipWithUrl clipWithUrl : clipes) {
            if (clipWithUrl == null || clipWithUrl.fileClip == null) {
                sameMonth = false;
                break;
            }
            Date fileDate = clipWithUrl.fileClip.getFileDate();
            if (fileDate == null) {
                sameMonth = false;
                break;
            }
            if (lastDate == null) {
                lastDate = fileDate;
                month = fileDate.getMonth();
                continue;
            }
            if (BTDateUtils.isSameYearAndMonth(lastDate, fileDate)) {
                lastDate = fileDate;
            } else {
                sameMonth = false;
                break;
            }
        }
        return sameMonth ? month : -1;
    }

    /**
     * Half the font size times 1.7777778, used for the fixed 640x640 save copy; 30 gives about
     * 26.67.
     */
    private static float toTextSize(float fontSize) {
        return (fontSize / 2.f) * 1.7777778f;
    }

    /**
     * Half the font size times the caller's dimension: 30 with dimension 1.5 gives 22.5.
     */
    private static float toScaledTextSize(float fontSize, float dimension) {
        return (fontSize / 2.f) * dimension;
    }

    /**
     * Both lists run in the same order, one entry per non-null input text. displayInfos point at
     * the display-size images and saveInfos at the 640x640 copies; the package-private constructor
     * leaves creation to this package.
     */
    public static class TextClipResult {
        public List<TTextInfo> displayInfos;
        public List<TTextInfo> saveInfos;

        TextClipResult() {}
    }
}

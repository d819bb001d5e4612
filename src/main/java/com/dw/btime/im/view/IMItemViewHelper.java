/*
 * Static helpers called by the picture, video and voice rows. bindName picks the sender label and
 * reports whether the row counts as a service message; setAvatar uses that flag to choose the
 * service icon over any bitmap. mediaInfo reads the width, height and duration from a file's
 * stored data, and layoutThumb and seconds turn those into a thumbnail size and a whole-second
 * length.
 */
package com.dw.btime.im.view;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.FileDataUtils;

/**
 * Sender name, avatar and media helpers shared by the image, video and voice chat rows; the
 * name follows the same rules as the text and share rows.
 */
final class IMItemViewHelper {
    private IMItemViewHelper() {}

    /** Binds the sender name; returns true when the row is a service message from someone else. */
    static boolean bindName(TextView nameTv, ImMessageItem item, boolean needHideBirth) {
        Resources res = nameTv.getResources();
        boolean isMine = item.uid == BTEngine.singleton().getUserMgr().getUID();
        // With convertType 2 and another sender, the label is always the service string, and the
        // user fields are skipped.
        if (item.convertType == 2 && !isMine) {
            nameTv.setVisibility(View.VISIBLE);
            nameTv.setText(res.getString(R.string.str_im_service));
            return true;
        }
        // Writes the chat avatar size into the user's avatar FileItem, so this changes the message
        // item itself, not only the view.
        if (item.userItem != null && item.userItem.avatarItem != null && item.convertType != 2) {
            item.userItem.avatarItem.displayWidth = res.getDimensionPixelSize(R.dimen.im_chat_avatar_width);
            item.userItem.avatarItem.displayHeight = res.getDimensionPixelSize(R.dimen.im_chat_avatar_height);
        }
        // The name is hidden for convertType 0, for the current user's own messages, and when
        // there is no nickname.
        if (item.convertType == 0 || isMine || item.userItem == null || TextUtils.isEmpty(item.userItem.nickName)) {
            nameTv.setVisibility(View.GONE);
            return false;
        }
        nameTv.setVisibility(View.VISIBLE);
        // Birth text is added only when the room has it turned on (value 1), the user has a birth
        // date, and the row did not ask to hide it.
        boolean needShowBirth = BTEngine.singleton().getImMgr().getImRoomShowBabyBirth(item.roomId) == 1;
        if (needShowBirth && item.userItem.babyBirth != null && !needHideBirth) {
            String birth = BTDateUtils.getBabyAgeInChatList(nameTv.getContext(),
                    item.userItem.babyBirth, item.userItem.babyType);
            String babyStr = TextUtils.isEmpty(birth) ? birth : res.getString(R.string.str_im_room_baby_birth, birth);
            String name = item.userItem.nickName + babyStr;
            // Two spans color the nickname and the suffix separately; a 3-char nickname with a
            // 5-char suffix gets spans 0..3 and 3..8.
            int nameLen = item.userItem.nickName.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.im_chat_nameinfo_name)),
                    0, nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.im_chat_nameinfo_baby_birth)),
                    nameLen, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameTv.setText(builder);
        } else {
            nameTv.setText(item.userItem.nickName);
        }
        return false;
    }

    static void setAvatar(ImageView headIv, boolean isService, android.graphics.Bitmap avatar) {
        if (headIv == null) {
            return;
        }
        if (isService) {
            headIv.setImageResource(R.drawable.ic_im_avatar_service);
        } else if (avatar == null) {
            headIv.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            headIv.setImageBitmap(avatar);
        }
    }

    /** {width, height, duration} of the file an item shows (server or local), zeros when unknown. */
    static int[] mediaInfo(FileItem fileItem) {
        int[] info = new int[3];
        // A null file or empty stored data returns all zeros, which callers treat as unknown.
        if (fileItem == null || TextUtils.isEmpty(fileItem.gsonData)) {
            return info;
        }
        // Local and uploaded files parse into different data classes; any null field becomes 0.
        if (fileItem.local) {
            LocalFileData lfd = FileDataUtils.createLocalFileData(fileItem.gsonData);
            if (lfd != null) {
                info[0] = lfd.getWidth() == null ? 0 : lfd.getWidth();
                info[1] = lfd.getHeight() == null ? 0 : lfd.getHeight();
                info[2] = lfd.getDuration() == null ? 0 : lfd.getDuration();
            }
        } else {
            FileData fd = FileDataUtils.createFileData(fileItem.gsonData);
            if (fd != null) {
                info[0] = fd.getWidth() == null ? 0 : fd.getWidth();
                info[1] = fd.getHeight() == null ? 0 : fd.getHeight();
                info[2] = fd.getDuration() == null ? 0 : fd.getDuration();
            }
        }
        return info;
    }

    /** Fits the picture into a 135dp box (no side under 60dp) and sizes the thumbnail view to it. */
    static void layoutThumb(View thumb, FileItem fileItem) {
        if (thumb == null || fileItem == null) {
            return;
        }
        float density = thumb.getResources().getDisplayMetrics().density;
        int max = (int) (135 * density);
        int min = (int) (60 * density);
        int[] info = mediaInfo(fileItem);
        int w = info[0];
        int h = info[1];
        if (w <= 0 || h <= 0) {
            w = max;
            h = max;
        } else if (w >= h) {
            // Example at density 2 (max 270, min 120): 1000x200 gives h = 200*270/1000 = 54,
            // raised to 120, so 270x120. A square 500x500 gives 270x270, and an unknown size also
            // gets the 270x270 box.
            h = Math.max(min, h * max / w);
            w = max;
        } else {
            // Portrait pictures mirror this: 300x900 at density 2 gives w = 300*270/900 = 90,
            // raised to 120, so 120x270.
            w = Math.max(min, w * max / h);
            h = max;
        }
        fileItem.displayWidth = w;
        fileItem.displayHeight = h;
        // The size is stored on the FileItem first, and the view is then resized from it.
        FileDataUtils.adjustViewSizeWithFileItem(thumb, fileItem);
    }

    /** Seconds, rounded, from milliseconds: 2600 gives 3. */
    static int seconds(int durationMs) {
        // Adding 0.5 before the cast rounds half up for positive values, so 499 ms gives 0.
        return (int) (durationMs / 1000.0f + 0.5f);
    }
}

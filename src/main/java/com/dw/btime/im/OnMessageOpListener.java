package com.dw.btime.im;

/**
 * Taps on the parts of a chat message item.
 */
public interface OnMessageOpListener {
    void onAvatarClick(long uid);

    void onAvatarLongClick(long uid);

    void onContentClick(int type, long msgId, String path, boolean isResend);

    void onContentLongClick(long msgId, long uid);

    void onResend(int localId, boolean isUnknown);

    void onSendLink();
}

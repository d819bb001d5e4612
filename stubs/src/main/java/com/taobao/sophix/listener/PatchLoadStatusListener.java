// Stand-in for Sophix (com.taobao.sophix), which can't be had here: the patch load callback.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}

// Stand-in for Sophix (com.taobao.sophix), which can't be had here: the patch manager. There is no patch server, so initialize reports that no patch was loaded.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.List;

public final class SophixManager {
    /** Load mode and code Sophix reports when no patch is there to load. */
    public static final int MODE_LOAD = 0;
    public static final int CODE_LOAD_NO_PATCH = 0;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private List<String> tags;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String appKey, String appSecret, String rsaSecret) {
        return this;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        if (listener != null) {
            listener.onLoad(MODE_LOAD, CODE_LOAD_NO_PATCH, "no patch", 0);
        }
    }
}

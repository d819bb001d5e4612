/*
 * Requests the neighbouring FM audio list from TreasuryMgr and hands the result to the listener
 * given at construction. requestFmNext records the direction and fm id and stores the request id.
 * The message listener, registered on the next-audio channel in the constructor, accepts only the
 * reply with that id. It builds the response from the stored direction and id, then resets the id
 * to 0. release unregisters the receiver and drops the listener.
 */
package unnamed;

import android.os.Message;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibAudioListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.musicplayer.bbmusic.BBApiResponse;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBPlayMode;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.OnBBApiResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取下一首Fm数据
 */
class FmNextLoader {
    /**
     * 0 means no request is pending; requestFmNext does nothing otherwise.
     */
    private int requestId = 0;
    private TreasuryMgr treasuryMgr = BTEngine.singleton().getTreasuryMgr();
    private OnBBApiResponseListener listener;
    private BTMessageLooper.OnMessageListener messageListener;
    /**
     * Direction and fm id of the pending request, read back when its reply is delivered.
     */
    private boolean isNext = false;
    private int fmId = 0;

    FmNextLoader(OnBBApiResponseListener listener) {
        this.listener = listener;
        messageListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != FmNextLoader.this.requestId) {
                    return;
                }
                // An arg1 of 0 marks success; a failed reply still resets the id and is delivered
                // with no list.
                boolean succeeded = msg.arg1 == 0;
                List<LibAudio> list = null;
                if (succeeded) {
                    LibAudioListRes res = (LibAudioListRes) msg.obj;
                    if (res != null) {
                        list = res.getList();
                    }
                }
                deliverResponse(list, succeeded);
                FmNextLoader.this.requestId = 0;
            }
        };
        BTEngine.singleton().getMessageLooper().registerReceiver("/lib/audio/next/get", messageListener);
    }

    void release() {
        BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
        listener = null;
    }

    /**
     * The play mode maps to the type sent with the request: order gives 1, while random,
     * singleCycle and any other value, including null, give 0. Direction and fm id are kept for
     * the matching reply.
     */
    void requestFmNext(boolean isNext, int fmId, BBPlayMode playMode) {
        if (0 == requestId) {
            int playTypeInt = 0;
            if (playMode == BBPlayMode.random) {
                playTypeInt = 0;
            } else if (playMode == BBPlayMode.order) {
                playTypeInt = 1;
            } else if (playMode == BBPlayMode.singleCycle) {
                playTypeInt = 0;
            }
            BTEngine.singleton().getBroadcastMgr().showWaitDialog();
            requestId = treasuryMgr.requestFMNext(fmId, playTypeInt);
            this.isNext = isNext;
            this.fmId = fmId;
        }
    }

    private void deliverResponse(List<LibAudio> list, boolean succeeded) {
        if (null == listener) {
            return;
        }
        BBApiResponse response = new BBApiResponse();
        if (list != null && !list.isEmpty()) {
            LibAudio tempLibAudio = null;
            // Going forward checks the first item's favourite state, going back the last one; for
            // example, with three items, going back picks index 2.
            if (this.isNext) {
                tempLibAudio = list.get(0);
            } else {
                // 从第一个那里点击返回前一曲
                tempLibAudio = list.get(list.size() - 1);
            }
            if (tempLibAudio != null) {
                treasuryMgr.checkIsFaved(tempLibAudio);
            }
            // Every non-null item is converted, not only the one checked, and each is tagged with
            // the saved fm id and the FM source.
            response.bbMusicItemList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                LibAudio libAudio = list.get(i);
                if (libAudio != null) {
                    BBMusicItem bbMusicItem = BBMusicItemFactory.bbMusicItem(fmId, libAudio, null, null, BBSource.FM);
                    response.bbMusicItemList.add(bbMusicItem);
                }
            }
        }

        response.bbSource = BBSource.FM;
        // Echoes the direction so the receiver can tell a next reply from a previous one.
        response.isNext = this.isNext;
        response.success = succeeded;
        listener.onResponse(response);
    }

}

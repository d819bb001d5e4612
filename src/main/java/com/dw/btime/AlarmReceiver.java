/*
 * Turns alarm broadcasts into notifications. A broadcast typed "type_baodou_check_in" shows the
 * check-in notice and stops there. Any other broadcast has its extras read and is dropped if its
 * baby id is not in the current baby list, except for alarm type 6. It is then dispatched by
 * alarm_type to a notify-manager call, with a localized text chosen by the prompt time ppt. Type 6
 * also removes its alarm after showing.
 */
package com.dw.btime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        // A null intent is ignored.
        if (null == i) {
            return;
        }

        // The check-in type is handled before any extras are read and before the baby check, so it
        // fires even when no babies exist.
        String type = i.getType();
        if ("type_baodou_check_in".equals(type)) {
            BTEngine.singleton().getNotifyMgr().showBaodouCheckInNotice(context.getApplicationContext());
            return;
        }

        String vaccName = i.getStringExtra("alarm_vacc_name");
        String babyName = i.getStringExtra("alarm_baby_name");
        String url = i.getStringExtra("url");
        String title = i.getStringExtra("title");
        // Missing extras default to -1 for the baby id, prompt time, request code and alarm type,
        // and to 0 for the vaccine time. A baby id of -1 fails hasBaby.
        long babyId = i.getLongExtra("alarm_baby_id", -1);
        float ppt = i.getFloatExtra("alarm_prompt_time", -1);
        long vaccTime = i.getLongExtra("alarm_vacc_time", 0);
        int requestCode = i.getIntExtra("alarm_requestcode", -1);
        int alarmType = i.getIntExtra("alarm_type", -1);

        if (!hasBaby(babyId) && alarmType != 6) {
            //过滤掉已经没有的baby相关闹钟
            return;
        }

        // For type 0, a ppt of 0, 0.5, 1 or 3 selects a text, and 0 also sets bday. Any other
        // non-negative ppt still shows a prompt, with an empty desc. A negative ppt shows nothing.
        if (alarmType == 0) {
            String desc = "";
            boolean bday = false;
            if (ppt >= 0) {
                try {
                    if (ppt == 0) {
                        bday = true;
                        desc = context.getResources().getString(R.string.str_vaccine_remind_to_complete_0_pm, babyName);
                    } else if (ppt == 0.5f) {
                        desc = context.getResources().getString(R.string.str_vaccine_remind_to_complete_0_am, babyName, vaccName);
                    } else if (ppt == 1.0f) {
                        desc = context.getResources().getString(R.string.str_vaccine_remind_to_complete_1, babyName, vaccName);
                    } else if (ppt == 3.0f) {
                        // For 3 days, ppt is also passed to the format as an int.
                        desc = context.getResources().getString(R.string.str_vaccine_remind_to_complete_3, babyName, (int) ppt, vaccName);
                    }
                } catch (Resources.NotFoundException e) {
                    // A missing string resource is logged, and the prompt still goes out with desc
                    // left empty.
                    e.printStackTrace();
                }
                // The last argument is true for ppt 0, 0.5 and 1, and false for 3.
                BTEngine.singleton().getNotifyMgr().showVaccPrompt(context, requestCode, desc, babyId, vaccTime, bday, ppt < 3);
            }
        } else if (alarmType == 1) {
            String desc = "";
            try {
                if (ppt == 0) {
                    desc = context.getResources().getString(R.string.str_babyinfo_birth_alarm_0day, babyName);
                } else if (ppt == 1) {
                    desc = context.getResources().getString(R.string.str_babyinfo_birth_alarm_1day, babyName);
                } else if (ppt == 3) {
                    desc = context.getResources().getString(R.string.str_babyinfo_birth_alarm_3day, babyName);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            BTEngine.singleton().getNotifyMgr().showBirthPrompt(context, requestCode, desc, ppt < 3);
        } else if (alarmType == 2) {
            String desc = "";
            try {
                if (ppt == 0) {
                    desc = context.getResources().getString(R.string.str_babyinfo_birth_alarm_0day_lunar, babyName);
                } else if (ppt == 1) {
                    desc = context.getResources().getString(R.string.str_babyinfo_birth_alarm_1day_lunar, babyName);
                } else if (ppt == 3) {
                    desc = context.getResources().getString(R.string.str_babyinfo_birth_alarm_3day_lunar, babyName);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            BTEngine.singleton().getNotifyMgr().showBirthPrompt(context, requestCode, desc, ppt < 3);
        } else if (alarmType == 4) {
            String desc = "";
            if (ppt == 0) {
                desc = context.getResources().getString(R.string.str_babyinfo_30_birth_alarm_0day, babyName);
            } else if (ppt == 1) {
                desc = context.getResources().getString(R.string.str_babyinfo_30_birth_alarm_1day, babyName);
            } else if (ppt == 3) {
                desc = context.getResources().getString(R.string.str_babyinfo_30_birth_alarm_3day, babyName);
            }
            BTEngine.singleton().getNotifyMgr().showBirthPrompt(context, requestCode, desc, ppt < 3);
        } else if (alarmType == 3) {
            String desc = "";
            try {
                if (ppt == 0) {
                    desc = context.getResources().getString(R.string.str_babyinfo_100_birth_alarm_0day, babyName);
                } else if (ppt == 1) {
                    desc = context.getResources().getString(R.string.str_babyinfo_100_birth_alarm_1day, babyName);
                } else if (ppt == 3) {
                    desc = context.getResources().getString(R.string.str_babyinfo_100_birth_alarm_3day, babyName);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            BTEngine.singleton().getNotifyMgr().showBirthPrompt(context, requestCode, desc, ppt < 3);
        } else if (alarmType == 5) {
            String desc = "";
            try {
                if (ppt == 0) {
                    desc = context.getResources().getString(R.string.str_pgnt_prompt_0, vaccName);
                } else if (ppt == 1) {
                    desc = context.getResources().getString(R.string.str_pgnt_prompt_1, vaccName);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            BTEngine.singleton().getNotifyMgr().showPCarePrompt(context, requestCode, desc, false);
        } else if (alarmType == 6) {
            BTEngine.singleton().getNotifyMgr().showMallNotice(context, requestCode, title, true, true, true, url);
            BTEngine.singleton().getAlarmMgr().removeAlarmAfterNotice(requestCode);
        }
    }

    /**
     * Returns true only when a positive id matches the BID of a non-null entry in the baby
     * manager's list; a null list yields false.
     */
    private boolean hasBaby(long babyId) {
        if (babyId <= 0) {
            return false;
        }
        List<BabyData> babyList = BTEngine.singleton().getBabyMgr().getBabyList();
        if (babyList != null) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData babyData = babyList.get(i);
                if (babyData != null && babyData.getBID() == babyId) {
                    return true;
                }
            }
        }
        return false;
    }
}

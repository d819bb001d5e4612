/*
 * Decides whether to offer a parent-authorization prompt for a baby and, if so, which relative to
 * pass to the callback along with the stored cancel count. Each gate returns early in turn: three
 * or more cancels, a recent last-shown time, a null baby or a baby right other than 1, or an empty
 * relative list. One candidate is then picked for each of two relation codes. The father candidate
 * is preferred, and a candidate whose right is 1 is never passed on.
 */
package com.dw.btime.fragment.helper;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;

import java.util.Date;
import java.util.List;

public class TimelineAuthHelper {


    private TimelineAuthHelper(){

    }

    /**
     * Two-argument callback; here it receives the chosen Relative and the cancel count.
     */
    public interface TimelineCallback2<T, K>{
        public void run(T t, K k);
    }

    public static void checkShowParentAuthorizeDialog(long bid, BabyData baby, TimelineCallback2<Relative, Integer> callback2){

        // Stops after three or more stored cancels. A negative count is raised to 0 before it
        // reaches the callback.
        int cancelCount = BTEngine.singleton().getSpMgr().getParentAuthCancelCount(bid);
        if (cancelCount >= 3){
            return;
        }
        if (cancelCount < 0){
            cancelCount = 0;
        }

        long lastTime = BTEngine.singleton().getSpMgr().getParentAuthLastShowTime(bid);
        // A stored time of 0 or less skips the time gate, so it never blocks a first prompt.
        if (lastTime > 0){
            Date lastDate = new Date(lastTime);
            lastTime = DateUtils.getCustomTimeInMillis(lastDate, 0, 0, 0, 0); // 取上次弹窗时间的 00：00：00 的时间

            long nowTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 1, 0); // 取1天后的 00：00：00 的时间
            long diffTime = nowTime - lastTime;
            if (diffTime <= 24 * 60 * 60 * 1000L){ // 小于1天（或 与昨天同一天）
                return;
            }
        }

        if (baby != null){
            if (Utils.getBabyRight(baby) != 1){ // 只有权限为1时才弹
                return;
            }
        }else{
            return;
        }

        List<Relative> rls = BTEngine.singleton().getBabyMgr().getRelativeList(bid);
        if (rls == null || rls.isEmpty()){
            return;
        }

        Relative parent = null; // 爸爸，没有时显示同居人
        Relative living = null; // 共同居住人（不包括爸妈）
        Relative relative;

        for (int i = 0; i < rls.size(); i++) {
            relative = rls.get(i);
            // Relatives with a null or 0 UID are ignored; a null right or relationship counts as
            // 0.
            if (null != relative && relative.getUID() != null && relative.getUID() != 0){
                int right = (relative.getRight() == null) ? 0 : relative.getRight();
                int relaCode = (relative.getRelationship() == null) ? 0 : relative.getRelationship();
                // Per relation code, a held candidate with right 1 is kept; otherwise a newcomer
                // with right 1 takes over, the first valid one fills an empty slot, and a strictly
                // higher visit count replaces the holder. Example: A (right 2, visits 5) then B
                // (right 2, visits 9) leaves B; a later C with right 1 replaces B and then stays.
                if (Utils.getRelaCode(relaCode) == 0){ // 爸爸
                    if (parent != null && parent.getRight() != null && parent.getRight() == 1// 上一个是域权限，保持上一个（不比较访问量多少）
                            ){
                        // do nothing
                }else if (right == 1){ // 域权限，直接取用
                      parent = relative;
                }else if(parent == null){ // 直接遍历取valid即可
                      parent = relative;
                }else{ // 上一个非域，比较访问量
                    int parentVisit = parent.getVisitNum() == null ? 0 : parent.getVisitNum();
                    if (relative.getVisitNum() != null && relative.getVisitNum() > parentVisit){
                        parent = relative;
                    }
                }
            }

                // The second relation code fills the living slot by the same rules.
                if (Utils.getRelaCode(relaCode) == 1){ // 其他亲人
                    if (living != null && living.getRight() != null && living.getRight() == 1 // 上一个是域权限，保持上一个（不比较访问量多少）
                            ){
                        // do nothing
                    }else if (right == 1){ // 域权限，直接取用
                        living = relative;
                    }else if(living == null){ // 直接遍历取valid即可
                        living = relative;
                    }else{ // 上一个非域，比较访问量
                        int livingVisit = living.getVisitNum() == null ? 0 : living.getVisitNum();
                        if (relative.getVisitNum() != null && relative.getVisitNum() > livingVisit){
                            living = relative;
                        }
                    }
                }
            }
        }

        Relative relativeResult = null; //结果
        // A candidate whose right is 1 or null is rejected. Example: if the father slot holds a
        // right-1 relative, the living candidate is tried; if that one also has right 1, no
        // callback runs.
        if (parent != null && parent.getRight() != null && parent.getRight() != 1){ // 优先爸爸，非域才可以
            relativeResult = parent;
        } else if (living != null && living.getRight() != null && living.getRight() != 1){ // 否则取同居人，非域才可以
            relativeResult = living;
        }

        // With a null callback the checks still run, but nothing is reported.
        if (relativeResult != null){
            if (callback2 != null){
                callback2.run(relativeResult, cancelCount);
            }
        }
    }

}

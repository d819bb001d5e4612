/*
 * Decides whether the current user may delete, favorite or edit an activity, for two Activity
 * types: the class-activity API type and the dto type. Class activities are judged by their item
 * types and by the user's class right, looked up through BTEngine by cid. Dto activities are
 * judged by the user's baby right, looked up by BID. Ownership compares the activity owner with
 * the logged-in UID, and activities with a positive local value are excluded from the right-based
 * delete rules.
 */
package com.dw.btime.util;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.engine.BTEngine;

public class BTActivityUtils {
        /**
         * With no items of type 4, 3 or 7, deletion needs a cid, a non-local activity, and either
         * ownership or class right 1 or 2. With any such item, only ownership counts, whether or
         * not the activity is local.
         */
        public static boolean isAllowActivityDel(Activity activity) {
            if (activity == null)
                return false;
            
            boolean allowDel = false;
            boolean hasGrowthActi = Utils.getlitActiItemCount(activity.getItemList(), 4) > 0;
            boolean hasQAAnswer = Utils.getlitActiItemCount(activity.getItemList(), 3) > 0;
            boolean hasQAAsk = Utils.getlitActiItemCount(activity.getItemList(), 7) > 0;
            if (!hasGrowthActi && !hasQAAnswer && !hasQAAsk) {
                if (activity.getCid() != null) {
                    int right = Utils.getLitClassRight(BTEngine.singleton().getLitClassMgr()
                            .getLitClass(activity.getCid()));
                    // Class right 1 or 2 lets a non-owner delete; isLocalActivity also treats a
                    // null activity as local.
                    if ((isOwnedActivity(activity) ||
                            right == 1 ||
                            right == 2)
                            && !isLocalActivity(activity)) {
                        allowDel = true;
                    }
                }
            } else {//成长动态、老师问答，仅允许作者删除，老师只读
                allowDel = isOwnedActivity(activity);
            }
            return allowDel;
        }

        /**
         * Differs from isAllowActivityDel: type 3 items allow owner-only deletion, but type 4 or 7
         * items without type 3 give false even for the owner. For example, an owned activity with
         * a type 4 item passes isAllowActivityDel but fails here.
         */
        public static boolean isAllowActivityDelInLargeView(Activity activity) {
            if(activity == null)
                return false;

            boolean allowDel = false;
            boolean hasGrowthActi = Utils.getlitActiItemCount(activity.getItemList(), 4) > 0;
            boolean hasQAAnswer = Utils.getlitActiItemCount(activity.getItemList(), 3) > 0;
            boolean hasQAAsk = Utils.getlitActiItemCount(activity.getItemList(), 7) > 0;

            if (hasQAAnswer) {// 答案老师不能删除，只允许作者删除
                allowDel = isOwnedActivity(activity);
            } else if (!hasGrowthActi && !hasQAAsk) {
                if (activity.getCid() != null) {
                    int right = Utils.getLitClassRight(BTEngine.singleton().getLitClassMgr()
                            .getLitClass(activity.getCid()));
                    if ((isOwnedActivity(activity) ||
                            right == 1 ||
                            right == 2)
                            && !isLocalActivity(activity)) {
                        allowDel = true;
                    }
                }
            }
            return allowDel;
        }

        /**
         * Only a baby right of exactly 1 allows favoriting; a null BID gives false.
         */
        public static boolean isAllowActivityFavor(com.dw.btime.dto.activity.Activity activity){
            if(activity==null)
                return false;
            boolean allowFavor = false;
            if(activity.getBID()!=null){
                int right = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(activity.getBID()));
                if(right == 1){
                    allowFavor = true;
                }else{
                    allowFavor = false;
                }
            }
            return allowFavor;
        }


        public static boolean isForbidActivityEdit(com.dw.btime.dto.activity.Activity activity){
            if(activity == null) {
                return false;
            }
            // A null flag counts as not forbidden.
            if(activity.getForbidEdit()!=null && activity.getForbidEdit()){
                return true;
            }
            return false;
        }


    /**
     * Class activities may be favorited with class right 1 or 2; a null cid gives false.
     */
    public static boolean isAllowActivityFavor(Activity activity){
            if(activity ==null)
                return false;
            if(activity.getCid()!=null){
                int right = Utils.getLitClassRight(BTEngine.singleton().getLitClassMgr().getLitClass(activity.getCid()));
                if(right == 1 || right==2){
                    return true;
                }else{
                    return false;
                }
            }
        return false;
    }


    /**
     * Deletion needs a BID, a non-local activity, and either ownership or baby right 1.
     */
    public static  boolean isAllowActivityDel(com.dw.btime.dto.activity.Activity activity){
        if(activity == null)
            return false;

        boolean allowDel = false;
        if(activity.getBID()!=null){
            int right = Utils.getBabyRight(BTEngine.singleton().getBabyMgr().getBaby(activity.getBID()));
            if((isOwnedActivity(activity) || (right == 1))
                    && !isLocalActivity(activity)){
                allowDel = true;
            }else{
                allowDel = false;
            }
        }
        return allowDel;
    }

        /**
         * The owner is unboxed and compared with the current UID; a null owner means not owned.
         */
        private static boolean isOwnedActivity(com.dw.btime.dto.activity.Activity activity){
            long ownerId = BTEngine.singleton().getUserMgr().getUID();
            return (activity != null && activity.getOwner() != null && activity.getOwner() == ownerId);
        }
        private static boolean isOwnedActivity(Activity activity){
            long ownerId = BTEngine.singleton().getUserMgr().getUID();
            return (activity != null && activity.getOwner() != null && activity.getOwner() == ownerId);
        }


        /**
         * Null counts as local, so any check that requires !isLocalActivity rejects a null
         * activity.
         */
        private static boolean isLocalActivity(com.dw.btime.dto.activity.Activity activity) {
            return (activity==null || (activity.getLocal()!=null && activity.getLocal()>0));
        }

        private static boolean isLocalActivity(Activity activity) {
            return (activity==null || (activity.getLocal()!=null && activity.getLocal()>0));
        }
}

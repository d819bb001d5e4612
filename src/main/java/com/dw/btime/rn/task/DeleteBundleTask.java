/*
 * Prunes stored React Native bundles page by page, deleting both the bundle files and their
 * database rows. On its very first run it only records the current time; every later run updates
 * that time and then prunes. For each page holding more than one bundle, it picks a reference
 * bundle id and removes older and invalid bundles relative to it. Any exception ends the pass
 * silently.
 */
package com.dw.btime.rn.task;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.ReactBundleDao;
import com.dw.btime.rn.ReactBundleItem;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.rn.manager.BTReactManager;

import java.util.ArrayList;
import java.util.List;

public class DeleteBundleTask implements Runnable {

    @Override
    public void run() {
        deleteUnusedBundles();
    }

    private void deleteUnusedBundles() {
        try {
            long delTs = BTEngine.singleton().getSpMgr().getLastDeleteBundleTime();
            // Zero means no previous run was recorded, so nothing is deleted on the first run; the
            // stored time is otherwise only rewritten, never compared, so each later run prunes.
            if(delTs == 0){//首次只记录时间
                BTEngine.singleton().getSpMgr().setLastDeleteBundleTime(System.currentTimeMillis());
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The time is saved before pruning, so a pass that fails midway still counts as run.
            BTEngine.singleton().getSpMgr().setLastDeleteBundleTime(currentTimeMillis);
            ArrayList<String> pageNameList = ReactBundleDao.getInstance().queryAllPageName();
            if(pageNameList == null ||pageNameList.size() == 0){
                return;
            }
            for(String pageName:pageNameList){
                ArrayList<ReactBundleItem> bundleList = ReactBundleDao.getInstance().queryAllBundles(pageName);
                if(bundleList.size() == 1){//只有一个包 忽略
                    continue;
                }
                //1、从IReactNative.S_USE_STATE_USED状态的包中 取出第一个包的rid
                List<ReactBundleItem> usedBundles = ReactBundleDao.getInstance().
                        queryBundlesByPageNameAndUseState(pageName,String.valueOf(IReactNative.S_USE_STATE_USED));
                // When no bundle is marked used, the first valid bundle in the DAO's order is kept
                // and every other row of the page is removed, valid or not.
                if(usedBundles == null || usedBundles.size() == 0){
                    List<ReactBundleItem> userBundleList = ReactBundleDao.getInstance().queryValidBundles(pageName);
                    if(userBundleList != null && userBundleList.size() > 0){
                        int rid = userBundleList.get(0).getRid();
                        ArrayList<ReactBundleItem> needDelUsers = ReactBundleDao.getInstance().queryBundles(pageName,"!=", String.valueOf(rid));
                        // Files are removed using the queried rows before those rows are deleted,
                        // since the rows list which files to remove.
                        BTReactManager.getInstance().deleteBundleFiles(needDelUsers);
                        ReactBundleDao.getInstance().deleteBundles(pageName,"!=", String.valueOf(rid));
                    }
                    continue;
                }
                int rid = usedBundles.get(0).getRid();
                //2、删除rid小于该rid的所有缓存包数据
                ArrayList<ReactBundleItem> needDelUsedBundles = ReactBundleDao.getInstance().queryBundles(pageName,"<", String.valueOf(rid));
                BTReactManager.getInstance().deleteBundleFiles(needDelUsedBundles);
                ReactBundleDao.getInstance().deleteBundles(pageName,"<", String.valueOf(rid));
                //3、删除rid大于该rid的无效包数据
                ArrayList<ReactBundleItem> invalidBundles = ReactBundleDao.getInstance().queryInvalidBundles(pageName,">", String.valueOf(rid));
                BTReactManager.getInstance().deleteBundleFiles(invalidBundles);
                ReactBundleDao.getInstance().deleteInvalidBundles(pageName,">", String.valueOf(rid));

            }
        }catch (Exception ex){

        }

    }
}

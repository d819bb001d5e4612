/*
 * Builds the rows for the "more" page adapter from button group DTOs, builds a fixed set of local
 * button groups, and prefetches button icons. buildCloudButtonGroups appends rows to the caller's
 * list, delegating each group to buildButtonItems. initLocalButtonDTOS produces groups in the same
 * DTO shape that the builder reads.
 */
package com.dw.btime.fragment.helper;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.engine.DownloadMgr;
import com.dw.btime.fragment.more.BTMoreItemAdapter;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class BTMoreHelper {

    /**
     * Appends to the caller's list and never clears it. A null or empty group list adds no button
     * rows, but the trailing divider rule below still runs.
     */
    public void buildCloudButtonGroups(@NonNull List<BaseItem> items, List<SelfButtonGroupDTO> cloudButtonGroups) {

        if (null != cloudButtonGroups){
            if (!cloudButtonGroups.isEmpty()){
                // ！！！渲染cloudButtonGroups，注意本地的buttonGroup；
                SelfButtonGroupDTO buttonGroupDTO;
                List<BaseItem> buttonItems;
                for (int j = 0; j < cloudButtonGroups.size(); j++) {
                    buttonGroupDTO = cloudButtonGroups.get(j);
                    // Null groups, and groups for which buildButtonItems returns null, add no
                    // rows.
                    if (buttonGroupDTO != null) {
                        buttonItems = buildButtonItems(buttonGroupDTO);
                        if (null != buttonItems){
                            items.addAll(buttonItems);
                        }
                    }
                }
            }
        }

        // 有按钮显示时加尾部分割线
        if (items.size() > 1){
            // The check counts every row in items, including rows the caller added earlier.
            // Example: one cloud group with buttons a and b adds the header divider, a, divider 3,
            // b and divider 4, five rows in all, so this final BaseItem(2) follows. If cloud
            // groups are null and items already holds two rows, it is still added.
            items.add(new BaseItem(2));
        }
    }

    /**
     * Returns null for a group with no buttons so the caller can skip it; otherwise the group
     * starts with a type-2 divider.
     */
    private List<BaseItem> buildButtonItems(SelfButtonGroupDTO buttonGroupDTO){
        List<SelfButtonDTO> buttonDTOS = buttonGroupDTO.getButtonDTOS();
        if (buttonDTOS == null || buttonDTOS.isEmpty()){
            return null;
        }

        List<BaseItem> items = new ArrayList<>();
        // 内部头部分割线
        items.add(new BTMoreItemAdapter.DividerItem(2));

        for (int i = 0; i < buttonDTOS.size(); i++) {
            SelfButtonDTO buttonDTO = buttonDTOS.get(i);
            if (buttonDTO != null){
                BTMoreItemAdapter.BTMoreButtonItem item = new BTMoreItemAdapter.BTMoreButtonItem(1, buttonDTO);
                // getLocal may be null; in that case the item keeps its default isLocal.
                if (buttonDTO.getLocal() != null){
                    item.isLocal = buttonDTO.getLocal();
                }
                items.add(item);

                // Each button is followed by a type-3 divider, and the button at the last index
                // gets type 4. Null buttons are skipped without any divider.
                if (i == buttonDTOS.size() - 1){
                    items.add(new BTMoreItemAdapter.DividerItem(4));
                }else{
                    items.add(new BTMoreItemAdapter.DividerItem(3));
                }
            }
        }
        return items;
    }

    /**
     * Starts a download for every non-empty icon URL in all groups. An exception ends the whole
     * loop, so icons after the failing one are not requested.
     */
    public static void preloadIcon(List<SelfButtonGroupDTO> buttonGroupDTOS){
        if (null == buttonGroupDTOS || buttonGroupDTOS.isEmpty()){
            return;
        }
        try {
            for (SelfButtonGroupDTO buttonGroupDTO: buttonGroupDTOS) {
                if (null != buttonGroupDTO){
                    List<SelfButtonDTO> buttonDTOS = buttonGroupDTO.getButtonDTOS();
                    if (null != buttonDTOS && !buttonDTOS.isEmpty()){
                        for (int i = 0; i < buttonDTOS.size(); i++) {
                            SelfButtonDTO buttonDTO = buttonDTOS.get(i);
                            if (buttonDTO != null){
                                if (!TextUtils.isEmpty(buttonDTO.getIcon())){
                                    DownloadMgr.downloadFile(buttonDTO.getIcon(), 0, 0);
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns six local groups in a fixed order: button -1000; 1001 and 1002; 1003; 1004 and 1005;
     * 1006 and 1007; 1008. All eight buttons are marked local, take their titles from string
     * resources, and have no icon. A fresh list is built on each call.
     */
    public List<SelfButtonGroupDTO> initLocalButtonDTOS(Context context){
        List<SelfButtonGroupDTO> list = new ArrayList<>();
        Resources res = context.getResources();
        List<SelfButtonDTO> buttonDTOList;
        SelfButtonDTO buttonDTO;

        SelfButtonGroupDTO myYoupinButton = new SelfButtonGroupDTO();
        buttonDTOList = new ArrayList<>();
        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.str_more_my_youpin_oper));
        buttonDTO.setButtonType(-1000);
        buttonDTOList.add(buttonDTO);
        myYoupinButton.setButtonDTOS(buttonDTOList);
        list.add(myYoupinButton);

        SelfButtonGroupDTO buttonGroupDTO1 = new SelfButtonGroupDTO();
        buttonDTOList = new ArrayList<>();
        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.str_member_title));
        buttonDTO.setButtonType(1001);
        buttonDTOList.add(buttonDTO);

        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.str_more_my_baby_bean));
        buttonDTO.setButtonType(1002);
        buttonDTOList.add(buttonDTO);
        buttonGroupDTO1.setButtonDTOS(buttonDTOList);
        list.add(buttonGroupDTO1);

        SelfButtonGroupDTO yinButton = new SelfButtonGroupDTO();
        buttonDTOList = new ArrayList<>();
        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.str_crazy_buy_title_mommy_yin));
        buttonDTO.setButtonType(1003);
        buttonDTOList.add(buttonDTO);
        yinButton.setButtonDTOS(buttonDTOList);
        list.add(yinButton);

        SelfButtonGroupDTO buttonGroupDTO2 = new SelfButtonGroupDTO();
        buttonDTOList = new ArrayList<>();
        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.str_mall_order_my_order));
        buttonDTO.setButtonType(1004);
        buttonDTOList.add(buttonDTO);

        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.str_mall_coupon));
        buttonDTO.setButtonType(1005);
        buttonDTOList.add(buttonDTO);
        buttonGroupDTO2.setButtonDTOS(buttonDTOList);
        list.add(buttonGroupDTO2);

        SelfButtonGroupDTO buttonGroupDTO3 = new SelfButtonGroupDTO();
        buttonDTOList = new ArrayList<>();
        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.course_my));
        buttonDTO.setButtonType(1006);
        buttonDTOList.add(buttonDTO);

        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.favorite));
        buttonDTO.setButtonType(1007);
        buttonDTOList.add(buttonDTO);
        buttonGroupDTO3.setButtonDTOS(buttonDTOList);
        list.add(buttonGroupDTO3);

        SelfButtonGroupDTO buttonGroupDTO4 = new SelfButtonGroupDTO();
        buttonDTOList = new ArrayList<>();
        buttonDTO = new SelfButtonDTO();
        buttonDTO.setLocal(true);
        buttonDTO.setTitle(res.getString(R.string.compensable_recommend));
        buttonDTO.setButtonType(1008);
        buttonDTOList.add(buttonDTO);
        buttonGroupDTO4.setButtonDTOS(buttonDTOList);
        list.add(buttonGroupDTO4);

        return list;
    }
}

/*
 * Per-user remind settings, held as lists of the items, babies, library classes and assistant
 * entries that are switched off. Fixed item codes and keys are provided as string constants.
 */
package com.bravero.webser.remind.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserRemindConfig implements Serializable {
    /**
     * These codes are the digit strings 0, 1, 4, 7, 8 and 9.
     */
    public static final String ITEM_CODE_NEWS           = "0";
    public static final String ITEM_CODE_VACCINE        = "1";
    public static final String ITEM_CODE_FORUM          = "4";
    public static final String ITEM_CODE_LIBRARY        = "7";
    public static final String ITEM_CODE_COMMUNITY      = "8";
    public static final String ITEM_CODE_INTERACTION    = "9";

    /**
     * The keys fill in digits 2, 3, 5 and 6, so together with the codes above the two groups use
     * each digit from 0 to 9 exactly once. A new value must avoid all ten digits.
     */
    public  static final String ITEM_KEY_GROWTH = "2";
    public  static final String ITEM_KEY_ACTIVITY = "3";
    public  static final String ITEM_KEY_EVENT = "6";
    public  static final String ITEM_KEY_YUERASSIST = "5";

    //首页口碑提醒开关项
    private ArrayList<String> offItems;
    //首页管家提醒开关（发现）
    private ArrayList<Long> offBabies;
    //首页文库提醒开关（发现）
    private ArrayList<Long> offLitClasses;
    //个人中心管家提醒开关
    private List<Long> offAssistant;

    public ArrayList<String> getOffItems() {
        return offItems;
    }

    public void setOffItems(ArrayList<String> offItems) {
        this.offItems = offItems;
    }

    public ArrayList<Long> getOffBabies() {
        return offBabies;
    }

    public void setOffBabies(ArrayList<Long> offBabies) {
        this.offBabies = offBabies;
    }

    public ArrayList<Long> getOffLitClasses() {
        return offLitClasses;
    }

    public void setOffLitClasses(ArrayList<Long> offLitClasses) {
        this.offLitClasses = offLitClasses;
    }

    public List<Long> getOffAssistant() {
        return offAssistant;
    }

    public void setOffAssistant(List<Long> offAssistant) {
        this.offAssistant = offAssistant;
    }
}

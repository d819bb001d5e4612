/*
 * Row model for one phone code entry that also derives sortLetters, the index letter it is grouped
 * under. The constructor and update share the same steps: copy id, country and code from an
 * IntlPhoneCode, then take the first character of Utils.getPinyin's result for the country name.
 * That character is upper-cased and kept if RegexUtils.CAPITAL_LETTER finds a match in it, and "#"
 * is used otherwise. first, last and canAdd are left to the caller.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.dto.commons.IntlPhoneCode;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;

import java.util.regex.Matcher;

public class IntelCodeItem extends BaseItem {

    public long id;
    public String countryName;
    public String code;
    public String sortLetters;

    public boolean canAdd = false;
    /**
     * 在该列表里面是否是第一条
     */
    public boolean first;
    /**
     * 在该列表里面是否是最后一条
     */
    public boolean last;

    private Context context;

    public IntelCodeItem(Context context, int type, IntlPhoneCode intlPhoneCode) {
        super(type);
        this.context = context;
        if (intlPhoneCode != null) {
            if (intlPhoneCode.getId() != null) {
                this.id = intlPhoneCode.getId();
            }
            this.countryName = intlPhoneCode.getCountry();
            this.code = intlPhoneCode.getCode();
            //汉字转拼音的获得字母和大写并且符合规范就赋值
            String pinyin = Utils.getPinyin(context, this.countryName);
            // When the pinyin string is empty, sortLetters is not touched: it stays null for a new
            // item and keeps the previous letter on update.
            if (!TextUtils.isEmpty(pinyin)) {
                // Example: "zhongguo" gives "Z".
                pinyin = pinyin.substring(0, 1).toUpperCase();
                if (!TextUtils.isEmpty(pinyin)) {
                    Matcher m = RegexUtils.CAPITAL_LETTER.matcher(pinyin);
                    //目前是以字母开头并且为字母大写
                    if (m.find()) {
                        this.sortLetters = pinyin;
                    } else {
                        this.sortLetters = "#";
                    }
                }
            }

        }

    }

    /**
     * Repeats the constructor's steps using the Context kept at construction.
     */
    public void update(IntlPhoneCode intlPhoneCode) {
        if (intlPhoneCode != null) {
            if (intlPhoneCode.getId() != null) {
                this.id = intlPhoneCode.getId();
            }
            this.countryName = intlPhoneCode.getCountry();
            this.code = intlPhoneCode.getCode();
            String pinyin = Utils.getPinyin(context, this.countryName);
            if (!TextUtils.isEmpty(pinyin)) {
                pinyin = pinyin.substring(0, 1).toUpperCase();
                if (!TextUtils.isEmpty(pinyin)) {
                    Matcher m = RegexUtils.CAPITAL_LETTER.matcher(pinyin);
                    //目前是以字母开头并且为字母大写
                    if (m.find()) {
                        this.sortLetters = pinyin;
                    } else {
                        this.sortLetters = "#";
                    }
                }
            }

        }

    }
}

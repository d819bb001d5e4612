/*
 * List row model holding a phone code entry's id, country name and code, copied from an
 * IntlPhoneCode at construction or by update; a null source changes nothing.
 */
package com.dw.btime.view;

import com.dw.btime.dto.commons.IntlPhoneCode;

public class IntelCodeCharItem extends BaseItem {
    public long id;
    public String countryName;
    public String code;
    /**
     * 在该列表里面是否是最后一条
     */
    public boolean last;

    public IntelCodeCharItem(int type) {
        super(type);
    }

    public IntelCodeCharItem(int type, IntlPhoneCode intlPhoneCode) {
        super(type);
        if (intlPhoneCode != null) {
            // A null id leaves the previous id, which is 0 for a new item.
            if (intlPhoneCode.getId() != null) {
                this.id = intlPhoneCode.getId();
            }
            this.countryName = intlPhoneCode.getCountry();
            this.code = intlPhoneCode.getCode();
        }

    }

    public void update(IntlPhoneCode intlPhoneCode) {
        if (intlPhoneCode != null) {
            if (intlPhoneCode.getId() != null) {
                this.id = intlPhoneCode.getId();
            }
            this.countryName = intlPhoneCode.getCountry();
            this.code = intlPhoneCode.getCode();
        }

    }
}

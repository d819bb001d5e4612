/*
 * Wraps an HDSecretWords response as a list item holding its id and text. The constructor fills
 * both fields through update, which can also refresh an existing item later.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.secret.HDSecretWords;
import com.dw.btime.view.BaseItem;

public class HdSecretWordsItem extends BaseItem {
    private long id;
    private String content;

    public HdSecretWordsItem(int type, HDSecretWords mHDSecretWords) {
        super(type);
        update(mHDSecretWords);
    }

    public void update(HDSecretWords mHDSecretWords){
        if(mHDSecretWords == null){
            return;
        }
        // A missing id becomes -1, so the primitive long field never has to hold null.
        this.id = mHDSecretWords.getId() == null ? -1 : mHDSecretWords.getId();
        this.content = mHDSecretWords.getContent();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

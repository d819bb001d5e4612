/*
 * Response carrying invitation templates and baby content text for three channels (weixin, mms,
 * qq) plus an Integer type, on top of the CommonRes base.
 */
package com.bravero.webser.baby.api;

import com.bravero.webser.commons.api.CommonRes;

public class InviteTempRes extends CommonRes {
    /**
     * The fixed ID keeps serialized responses compatible across recompiles as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 5725219055002554585L;

	/**
	 * Every template and content field is independent and nullable; nothing here fills one from
	 * another or checks the text.
	 */
	private String weixinTemplate;
    private String mmsTemplate;
    private String qqTemplate;
    private String weixinBabyContent;
    private String mmsBabyContent;
    private String qqBabyContent;
    /**
     * Integer code whose values are not defined in this class; null when never set.
     */
    private Integer type;


    public void setMmsTemplate(String mmsTemplate ) {
        this.mmsTemplate = mmsTemplate;
    }

    public String getMmsTemplate(  ) {
        return mmsTemplate;
    }

    public void setWeixinTemplate(String weixinTemplate) {
        this.weixinTemplate = weixinTemplate;
    }

    public String getWeixinTemplate() {
        return weixinTemplate;
    }

    public void setQqTemplate(String qqTemplate) {
        this.qqTemplate = qqTemplate;
    }

    public String getQqTemplate() {
        return qqTemplate;
    }
    
    public String getWeixinBabyContent() {
		return weixinBabyContent;
	}

	public void setWeixinBabyContent(String weixinBabyContent) {
		this.weixinBabyContent = weixinBabyContent;
	}

	public String getQqBabyContent() {
		return qqBabyContent;
	}

	public void setQqBabyContent(String qqBabyContent) {
		this.qqBabyContent = qqBabyContent;
	}

	public String getMmsBabyContent() {
		return mmsBabyContent;
	}

	public void setMmsBabyContent(String mmsBabyContent) {
		this.mmsBabyContent = mmsBabyContent;
	}
	

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}


}

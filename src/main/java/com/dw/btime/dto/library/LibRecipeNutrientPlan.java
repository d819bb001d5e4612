/*
 * Describes a plan entry extending BaseObject: pid, type, commentNum and recoRecipeCount numbers,
 * plus title, tag, secret, and picture, icon, share and inner url strings. The like flag is the
 * only field with a setter; the rest are read-only.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.base.BaseObject;

public class LibRecipeNutrientPlan extends BaseObject {

    private static final long serialVersionUID = 1L;

    private Integer pid;

    public Integer getPid() {
        return pid;
    }

    /**
     * The property is named like, not liked as in LibRecipe and LibAlbum, so JavaBeans-style
     * access sees it as getLike and setLike. It reads null when never set.
     */
    private Boolean like;

    public Boolean getLike() {
        return like;
    }

    public void setLike(Boolean like) {
        this.like = like;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Integer commentNum;

    public Integer getCommentNum() {
        return commentNum;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer recoRecipeCount;

    public Integer getRecoRecipeCount() {
        return recoRecipeCount;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    private String shareDes;

    public String getShareDes() {
        return shareDes;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }
}

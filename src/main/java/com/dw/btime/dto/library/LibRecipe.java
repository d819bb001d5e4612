/*
 * Describes a recipe extending BaseObject: ids, texts and urls, picture and thumb, categories,
 * type and status, meal, publish time, a month range and counts of comments and likes. Only liked
 * has a setter; every other field is read-only and nothing in the class assigns it, so a newly
 * built recipe returns null from those getters.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.base.BaseObject;
import java.util.Date;
import java.util.List;

public class LibRecipe extends BaseObject {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    /**
     * A Boolean wrapper, so callers see true, false or null; unboxing a null in a condition throws
     * NullPointerException.
     */
    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    private Integer commentNum;

    public Integer getCommentNum() {
        return commentNum;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String mainDes;

    public String getMainDes() {
        return mainDes;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }

    /**
     * Returned as stored, so edits to the list change this recipe; each Category in it may itself
     * hold nested categories.
     */
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String supDes;

    public String getSupDes() {
        return supDes;
    }

    /**
     * meal is a String here, whereas LibRecipeMeal keeps meal as an Integer, so matching the two
     * needs a conversion.
     */
    private String meal;

    public String getMeal() {
        return meal;
    }

    private Date publishTime;

    public Date getPublishTime() {
        return publishTime;
    }

    private String thumb;

    public String getThumb() {
        return thumb;
    }

    private Integer startMonth;

    public Integer getStartMonth() {
        return startMonth;
    }

    private Integer endMonth;

    public Integer getEndMonth() {
        return endMonth;
    }

    private Integer likeNum;

    public Integer getLikeNum() {
        return likeNum;
    }

    private Integer showTag;

    public Integer getShowTag() {
        return showTag;
    }
}

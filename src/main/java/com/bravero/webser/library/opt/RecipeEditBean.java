/*
 * Carries the values of a recipe edit as a mutable, serializable bean, with one private field per
 * value and a plain getter and setter that do no validation or conversion. The numeric fields are
 * wrapper types that start as null, so an absent value stays distinct from zero.
 */
package com.bravero.webser.library.opt;

import java.io.Serializable;

public class RecipeEditBean implements Serializable {

    /**
     * recipeId starts null and nothing in this class assigns it; what a null id means is decided
     * by the code that reads the bean.
     */
    private Integer recipeId;
    private String recipeTitle;
    private String recipeDes;
    private String editorValue;
    private String recipeSecret;
    private String recipePicture;
    private String recipeUrl;
    /**
     * publishTime is held as raw text, and no format is checked or parsed here, so a malformed
     * value passes through unchanged to whatever reads it.
     */
    private String publishTime;
    /**
     * startMonth and endMonth are independent, and no check keeps startMonth at or below endMonth.
     */
    private Integer startMonth;
    private Integer endMonth;
    private Integer status;
    /**
     * The html* strings are stored exactly as given, with no escaping, trimming or length limit
     * applied here.
     */
    private String htmlHeader;
    private String htmlTitle;
    private String htmlKeywords;
    private String htmlDescription;

    public Integer getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(Integer recipeId) {
        this.recipeId = recipeId;
    }

    public String getRecipeSecret() {
        return recipeSecret;
    }

    public void setRecipeSecret(String recipeSecret) {
        this.recipeSecret = recipeSecret;
    }

    public String getRecipePicture() {
        return recipePicture;
    }

    public void setRecipePicture(String recipePicture) {
        this.recipePicture = recipePicture;
    }

    public String getRecipeUrl() {
        return recipeUrl;
    }

    public void setRecipeUrl(String recipeUrl) {
        this.recipeUrl = recipeUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    public String getRecipeTitle() {
        return recipeTitle;
    }

    public void setRecipeTitle(String recipeTitle) {
        this.recipeTitle = recipeTitle;
    }

    public String getRecipeDes() {
        return recipeDes;
    }

    public void setRecipeDes(String recipeDes) {
        this.recipeDes = recipeDes;
    }

    public String getEditorValue() {
        return editorValue;
    }

    /**
     * Stores the editor text verbatim, and any cleaning of its markup has to happen outside this
     * bean.
     */
    public void setEditorValue(String editorValue) {
        this.editorValue = editorValue;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Any Integer, including null, is accepted as status; no allowed set of values is enforced.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getHtmlHeader() {
        return htmlHeader;
    }

    public void setHtmlHeader(String htmlHeader) {
        this.htmlHeader = htmlHeader;
    }

    public String getHtmlTitle() {
        return htmlTitle;
    }

    public void setHtmlTitle(String htmlTitle) {
        this.htmlTitle = htmlTitle;
    }

    public String getHtmlKeywords() {
        return htmlKeywords;
    }

    public void setHtmlKeywords(String htmlKeywords) {
        this.htmlKeywords = htmlKeywords;
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public void setHtmlDescription(String htmlDescription) {
        this.htmlDescription = htmlDescription;
    }

}

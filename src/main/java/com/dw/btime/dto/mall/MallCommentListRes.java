/*
 * Response body that extends CommonRes with one MallItemComment, a list of MallComment entries and
 * a list of user records.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallComment;
import com.bravero.webser.mall.api.MallItemComment;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;

import java.util.ArrayList;

public class MallCommentListRes  extends CommonRes {
    private MallItemComment comment;
    /**
     * Fields are typed as ArrayList rather than List, so the setters accept only ArrayList
     * instances or subclasses.
     */
    private ArrayList<MallComment> list;
    /**
     * User records travel beside the comments; nothing here links a comment to its user.
     */
    private ArrayList<UserData> userList;
    public MallItemComment getComment() {
        return comment;
    }
    public void setComment(MallItemComment comment) {
        this.comment = comment;
    }
    public ArrayList<MallComment> getList() {
        return list;
    }
    public void setList(ArrayList<MallComment> list) {
        this.list = list;
    }
    public ArrayList<UserData> getUserList() {
        return userList;
    }
    public void setUserList(ArrayList<UserData> userList) {
        this.userList = userList;
    }
}

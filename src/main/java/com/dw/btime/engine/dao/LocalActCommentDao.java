/*
 * Stores activity comments, each wrapped as ActiListItem.CommentEx, in the SQLite table
 * TbLocalComment through the shared BaseDao helpers. Each row holds the whole object as Gson JSON
 * in data. objectToContentValues also copies cid, actid and createtime into their own columns, so
 * rows can be filtered by activity and sorted by time. Reads rebuild CommentEx objects through
 * queryList, and the Comment-returning queries then unwrap each entry. Every public operation
 * locks the one shared instance, so calls from different threads run one at a time.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.activity.Comment;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalActCommentDao extends BaseDao{
    private static LocalActCommentDao instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls; the
     * private constructor means callers can only get the DAO through here.
     */
    public static LocalActCommentDao Instance(){
        if(instance == null){
            instance = new LocalActCommentDao();
        }
        return instance;
    }

    private LocalActCommentDao(){

    }

    public static final String TABLE_NAME = "TbLocalComment";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid Long, actid Long, createtime Long, data TEXT )";

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase,TABLE_NAME,TABLE_SCHEMA);
    }

    /**
     * Worked example: an old version of 27 leaves i at 27, which is not 71, so the table is
     * dropped and rebuilt empty; 28 or later sets i to 71 and the stored comments survive.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // versions from 28 on keep the table, older ones recreate it
        int i = oldVer;
        if(oldVer >= 28){
            i = 71;
        }
        if (i != 71) {
            dropTable(sqLiteDatabase, TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
            // The cast accepts only CommentEx; any other type throws, is caught below, and leaves
            // only data in values because it was put first. A null id, actid or create time is
            // stored as 0, so such rows never match a real activity id filter.
            Comment comment = ((ActiListItem.CommentEx)obj).getComment();
            if(comment.getId()!=null){
                values.put("cid",comment.getId());
            }else{
                values.put("cid",0);
            }
            if(comment.getActid() != null){
                values.put("actid", comment.getActid());
            }else{
                values.put("actid", 0);
            }
            Date createTime= comment.getCreateTime();
            if(createTime==null){
                values.put("createtime", 0);
            }else{
                values.put("createtime", createTime.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public synchronized int insertComment(ActiListItem.CommentEx comment) {
        return insertObj(TABLE_NAME, comment);
    }

    public synchronized int insertComments(List<ActiListItem.CommentEx> comments) {
        return insertList(TABLE_NAME, comments);
    }
    /**
     * Returns the comments of one activity, oldest first by createtime. Entries that are null or
     * carry no Comment are skipped, and the result is null rather than an empty list when nothing
     * usable is found.
     */
    public List<Comment> queryComments(long actId) {
        synchronized(this) {
            List<ActiListItem.CommentEx> comments = queryList(TABLE_NAME, "actid="+actId,
                    null, "createtime asc", null, ActiListItem.CommentEx.class);
            List<Comment> retComments = null;
            if (comments != null) {
                for (int i = 0; i < comments.size(); i++) {
                    ActiListItem.CommentEx commentEx = comments.get(i);
                    if (commentEx != null && commentEx.getComment()!= null) {
                        if (retComments == null) {
                            retComments = new ArrayList<>();
                        }
                        retComments.add(commentEx.getComment());
                    }
                }
            }
            return retComments;
        }
    }

    public synchronized List<ActiListItem.CommentEx> queryCommentExs(long actId) {
        return queryList(TABLE_NAME, "actid="+actId,
                null, "createtime asc", null, ActiListItem.CommentEx.class);
    }

    public synchronized List<ActiListItem.CommentEx> queryAllComments() {
        return queryList(TABLE_NAME, null,
                null, "createtime asc", null, ActiListItem.CommentEx.class);
    }

    /**
     * Removes only rows whose actid and cid both match; the overload below clears every comment of
     * the activity.
     */
    public synchronized int deleteComment(long actId, long commentId) {
        return delete(TABLE_NAME, "actid="+actId+" AND cid="+commentId, null);
    }

    public synchronized int deleteComment(long actId) {
        return delete(TABLE_NAME, "actid="+actId, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
    /**
     * Same unwrapping as queryComments, but over every stored row, so it also yields null when the
     * table holds no usable comments.
     */
    public List<Comment> queryList() {
        synchronized(this) {
            List<ActiListItem.CommentEx> comments = queryList(TABLE_NAME, null,
                    null, "createtime asc", null, ActiListItem.CommentEx.class);
            List<Comment> retComments = null;
            if (comments != null) {
                for (int i = 0; i < comments.size(); i++) {
                    ActiListItem.CommentEx commentEx = comments.get(i);
                    if (commentEx != null && commentEx.getComment()!= null) {
                        if (retComments == null) {
                            retComments = new ArrayList<>();
                        }
                        retComments.add(commentEx.getComment());
                    }
                }
            }
            return retComments;
        }
    }
}

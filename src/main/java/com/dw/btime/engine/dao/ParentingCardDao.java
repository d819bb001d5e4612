/*
 * Stores parenting cards as JSON rows with cardIndex, puId and type columns. objectToContentValues
 * takes puId from a field, which insertList and update set before writing. It takes cardIndex and
 * type from the card, substituting defaults when they are null. update picks its row by puId, type
 * and cardIndex using those same defaults. queryList returns every row regardless of puId, and
 * onUpgrade keeps data only for versions of 61 and above.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentingCardDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentingCard";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "cardIndex INTEGER, " +
            "puId LONG, " +
            "type INTEGER, " +
            "data TEXT " + ")";
    private static ParentingCardDao _this = null;
    public static ParentingCardDao Instance() {
        if (_this == null) {
            _this = new ParentingCardDao();
        }
        return _this;
    }
    private ParentingCardDao() {
    }

    public void onCreate(SQLiteDatabase _db) {
        createTable(_db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // Versions of 61 and above become 71 and keep their rows. Any lower version drops and
        // recreates the table.
        if (oldVersion >= 61) {
            oldVersion = 71;
        }
        if (oldVersion != 71) {
            dropTable(_db, TABLE_NAME);
            onCreate(_db);
        }
    }

    private long puId;
    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        // This method has no try/catch, so a failed JSON conversion or cast is passed to the
        // caller instead of being printed and skipped.
        String value = GsonUtil.createGson().toJson(t);
        ParentingCard item = (ParentingCard) t;
        cvs.put("data", value);
        // A null cardIndex becomes 0 and a null type becomes -1, so a card without a type is
        // stored and matched as type -1.
        Integer cardIndex = item.getCardIndex() == null ? 0 : item.getCardIndex();
        cvs.put("cardIndex", cardIndex);
        // The puId comes from the field set by insertList or update, not from the card.
        cvs.put("puId", puId);
        int type = item.getType() == null ? -1 : item.getType();
        cvs.put("type", type);
    }

    public synchronized int insertList(long puId, List<ParentingCard> list) {
        this.puId = puId;
        return insertList(TABLE_NAME, list);
    }
    public synchronized int update(long puId, ParentingCard card) {
        this.puId = puId;
        // The defaults mirror objectToContentValues. For example, puId 7 with a null type and
        // index 2 gives "puId=7 AND type=-1 AND cardIndex=2", which matches the row the insert
        // wrote.
        int type = card.getType() == null ? -1 : card.getType();
        Integer cardIndex = card.getCardIndex() == null ? 0 : card.getCardIndex();
        return update(TABLE_NAME, "puId" + "=" + puId + " AND " +
                        "type" + "=" + type + " AND " +
                        "cardIndex" + "=" + cardIndex,
                null, card);
    }
    public synchronized List<ParentingCard> queryList() {
        return queryList(TABLE_NAME,
                null, null, null, null, ParentingCard.class);
    }
    /**
     * Every row is removed, whatever its puId.
     */
    public void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}

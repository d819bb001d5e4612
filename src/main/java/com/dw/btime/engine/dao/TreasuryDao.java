/*
 * Stores library content lists in one table; each row holds an item's JSON plus its type, category
 * (tagId), item id and a fav flag. Regular lists are written with fav 0, read back per type and
 * category in insertion order, and patched in place by updateRow. Favourite recipes and plans
 * share the table under fav 1, so the list queries and deletes filter on fav to keep the two sets
 * apart. queryObjects finds one item across lists and uses classOf to choose the class that
 * decodes each row's JSON from its type.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.bravero.webser.library.api.LibBaseItem;
import com.bravero.webser.library.api.LibFood;
import com.bravero.webser.library.api.LibPlaylist;
import com.dw.btime.dto.library.LibAlbum;
import com.dw.btime.dto.library.LibArticle;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Library lists (articles, recipes, foods, albums, playlists) by type and category, and the favourite recipes and plans (fav 1).
 */
public class TreasuryDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasury";
    /**
     * bid is written as 0 by row(), the only row builder here, so LibObject.bid reads back 0 for
     * rows written by this class.
     */
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, type INTEGER, tagId INTEGER, itemId INTEGER, bid LONG, fav INTEGER, data TEXT)";

    private static TreasuryDao instance;

    public static TreasuryDao Instance() {
        if (instance == null) {
            instance = new TreasuryDao();
        }
        return instance;
    }

    private TreasuryDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Lists and favourites share this table, so any version change discards both.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Type codes this class writes itself; the public insert, query and update methods that take a
     * type parameter store or match whatever code the caller passes.
     */
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_RECIPE = 2;
    private static final int TYPE_FOOD = 8;
    private static final int TYPE_PLAN = 16;

    /** A stored library object with the list it belongs to. */
    public static class LibObject {
        public int type;
        public int tagId;
        public long bid;
        public Object obj;
    }

    /**
     * The objects handed to the inherited insert helpers here are ContentValues rows already built
     * by row(), so they are copied as they are; any other object fails the cast with a
     * ClassCastException.
     */
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.putAll((ContentValues) obj);
    }

    /**
     * Builds one row: fav 0 marks a list row and fav 1 a favourite, bid is fixed at 0, and the
     * whole object is kept as JSON in data.
     */
    private static ContentValues row(Object obj, int type, int tagId, Integer itemId, int fav) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("tagId", tagId);
        values.put("itemId", iv(itemId));
        values.put("bid", 0);
        values.put("fav", fav);
        values.put("data", GsonUtil.createGson().toJson(obj));
        return values;
    }

    /**
     * Maps a stored type code back to the class its JSON was written from. Recipe and recommended
     * recipe share LibRecipe, 13 and recommended playlist share LibPlaylist, and every unlisted
     * code falls through to LibAlbum, so an unknown type decodes as an album.
     */
    private static Class<?> classOf(int type) {
        switch (type) {
            case TYPE_ARTICLE:
                return LibArticle.class;
            case TYPE_RECIPE:
            case TreasuryMgr.TreasuryExtraType.TYPE_RECOMM_RECIPE:
                return LibRecipe.class;
            case TYPE_FOOD:
                return LibFood.class;
            case TYPE_PLAN:
                return LibRecipeNutrientPlan.class;
            case 13:
            case TreasuryMgr.TreasuryExtraType.TYPE_RECOMM_PLAYLIST:
                return LibPlaylist.class;
            default:
                return LibAlbum.class;
        }
    }

    /**
     * A null list inserts nothing and returns 0, and null elements are skipped, so [a, null, b]
     * builds two rows. Every row shares the given type, tagId and fav, and takes its itemId from
     * idOf.
     */
    private int insertRows(List<?> list, int type, int tagId, int fav) {
        if (list == null) {
            return 0;
        }
        List<ContentValues> rows = new ArrayList<>();
        for (Object obj : list) {
            if (obj != null) {
                rows.add(row(obj, type, tagId, idOf(obj), fav));
            }
        }
        return insertList(TABLE_NAME, rows);
    }

    /**
     * LibRecipeNutrientPlan is checked first, so a plan is keyed by its pid rather than any other
     * id. An object of an unmatched class yields null.
     */
    private static Integer idOf(Object obj) {
        if (obj instanceof LibRecipeNutrientPlan) {
            return ((LibRecipeNutrientPlan) obj).getPid();
        }
        if (obj instanceof LibArticle) {
            return ((LibArticle) obj).getId();
        }
        if (obj instanceof LibRecipe) {
            return ((LibRecipe) obj).getId();
        }
        if (obj instanceof LibAlbum) {
            return ((LibAlbum) obj).getId();
        }
        if (obj instanceof LibBaseItem) {
            return ((LibBaseItem) obj).getId();
        }
        return null;
    }

    private <T> ArrayList<T> list(int type, int tagId, Class<T> cls) {
        // Only list rows (fav 0) come back, so favourites stored under the same type with tagId 0
        // never appear in a category list.
        return queryList(TABLE_NAME, "type=? AND tagId=? AND fav=0", args(type, tagId), "id ASC", null, cls);
    }

    /**
     * Rewrites only the data column and leaves type, tagId, itemId and fav as stored, so the
     * object's id must still equal itemId. A negative tagId matches the item in every category;
     * since fav is not filtered here, it also matches favourite rows. Returns the number of rows
     * updated, or 0 after a logged exception.
     */
    private int updateRow(Object obj, int type, int tagId, int itemId) {
        ContentValues values = new ContentValues();
        values.put("data", GsonUtil.createGson().toJson(obj));
        try {
            if (tagId < 0) {
                return getDB().update(TABLE_NAME, values, "type=? AND itemId=?", args(type, itemId));
            }
            return getDB().update(TABLE_NAME, values, "type=? AND tagId=? AND itemId=?", args(type, tagId, itemId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Removes a list (tagId -1: of every category). */
    public synchronized int deleteByType(int type, int tagId, long bid) {
        // Any negative tagId takes this branch, not only -1. Both branches require fav=0, so
        // favourites survive.
        if (tagId < 0) {
            return delete(TABLE_NAME, "type=? AND fav=0", args(type));
        }
        return delete(TABLE_NAME, "type=? AND tagId=? AND fav=0", args(type, tagId));
    }

    public synchronized int insertArticles(List<LibArticle> list, int tagId) {
        // Articles are always stored under type 0; the other insert methods take the type from the
        // caller.
        return insertRows(list, TYPE_ARTICLE, tagId, 0);
    }

    public synchronized int insertRecipes(List<LibRecipe> list, int tagId, int type) {
        return insertRows(list, type, tagId, 0);
    }

    public synchronized int insertFoods(List<LibFood> list, int tagId, int type) {
        return insertRows(list, type, tagId, 0);
    }

    public synchronized int insertAlbums(List<LibAlbum> list, int tagId, int type) {
        return insertRows(list, type, tagId, 0);
    }

    public synchronized int insertPlayLists(List<LibPlaylist> list, int tagId, int type) {
        return insertRows(list, type, tagId, 0);
    }

    public synchronized ArrayList<LibArticle> queryArticles(int tagId) {
        return list(TYPE_ARTICLE, tagId, LibArticle.class);
    }

    public synchronized ArrayList<LibRecipe> queryRecipes(int type, int tagId) {
        return list(type, tagId, LibRecipe.class);
    }

    public synchronized ArrayList<LibFood> queryFoods(int type, int tagId) {
        return list(type, tagId, LibFood.class);
    }

    public synchronized ArrayList<LibAlbum> queryAlbums(int type, int tagId) {
        return list(type, tagId, LibAlbum.class);
    }

    public synchronized ArrayList<LibPlaylist> queryPlayLists(int type, int tagId) {
        return list(type, tagId, LibPlaylist.class);
    }

    public synchronized LibAlbum queryAlbum(int type, int albumId) {
        // One album is returned even if it is stored under several tagIds; with no order given,
        // which of those rows is used is not fixed.
        return query(TABLE_NAME, "type=? AND itemId=? AND fav=0", args(type, albumId), null, LibAlbum.class);
    }

    public synchronized LibPlaylist queryPlayList(int listId, int type) {
        // The parameters come as (listId, type), the reverse of queryAlbum, while the SQL
        // arguments stay (type, itemId).
        return query(TABLE_NAME, "type=? AND itemId=? AND fav=0", args(type, listId), null, LibPlaylist.class);
    }

    /** Every stored object with the id, of one type or (type -1) of all. */
    public synchronized ArrayList<LibObject> queryObjects(int type, int itemId) {
        ArrayList<LibObject> list = new ArrayList<>();
        android.database.Cursor cursor = null;
        try {
            // A type of -1 drops the type filter, so rows of every type carrying the id are
            // returned, each decoded by its own type.
            if (type == -1) {
                cursor = getDB().query(TABLE_NAME, null, "itemId=? AND fav=0", args(itemId), null, null, "id ASC");
            } else {
                cursor = getDB().query(TABLE_NAME, null, "type=? AND itemId=? AND fav=0", args(type, itemId), null, null, "id ASC");
            }
            while (cursor != null && cursor.moveToNext()) {
                LibObject o = new LibObject();
                o.type = cursor.getInt(cursor.getColumnIndex("type"));
                o.tagId = cursor.getInt(cursor.getColumnIndex("tagId"));
                o.bid = cursor.getLong(cursor.getColumnIndex("bid"));
                o.obj = GsonUtil.createGson().fromJson(cursor.getString(cursor.getColumnIndex("data")), classOf(o.type));
                list.add(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public synchronized int updateArticle(int tagId, int itemId, LibArticle article) {
        // Articles are always matched under type 0, whatever type the list was loaded with.
        return updateRow(article, TYPE_ARTICLE, tagId, itemId);
    }

    public synchronized int updateFood(int type, int tagId, int itemId, LibFood food) {
        return updateRow(food, type, tagId, itemId);
    }

    public synchronized int updateAlbum(int type, int itemId, int tagId, LibAlbum album) {
        // The parameters here come as (type, itemId, tagId), unlike updateFood's (type, tagId,
        // itemId); both pass tagId before itemId to updateRow.
        return updateRow(album, type, tagId, itemId);
    }

    public synchronized int updatePlan(int type, int itemId, LibRecipeNutrientPlan plan) {
        // A tagId of -1 makes updateRow ignore the category, so every list row of the plan, and a
        // favourite row if one exists, gets the new JSON.
        return updateRow(plan, type, -1, itemId);
    }

    public synchronized int insertFavRecipe(LibRecipe recipe) {
        // Favourites are stored under tagId 0 and fav 1 and keyed by the recipe id. Nothing checks
        // for an existing favourite, so inserting the same recipe twice leaves two rows.
        return recipe == null ? 0 : insertObj(TABLE_NAME, row(recipe, TYPE_RECIPE, 0, recipe.getId(), 1));
    }

    public synchronized int insertFavRecipes(List<LibRecipe> list) {
        return insertRows(list, TYPE_RECIPE, 0, 1);
    }

    public synchronized LibRecipe queryFavRecipe(Integer id) {
        // Searches favourites only; list copies of the same recipe are ignored.
        return query(TABLE_NAME, "type=? AND itemId=? AND fav=1", args(TYPE_RECIPE, iv(id)), null, LibRecipe.class);
    }

    public synchronized ArrayList<LibRecipe> queryFavRecipes() {
        return queryList(TABLE_NAME, "type=? AND fav=1", args(TYPE_RECIPE), "id ASC", null, LibRecipe.class);
    }

    public synchronized int removeFavRecipe(int id) {
        // Deletes every favourite row with the id, duplicates included, and leaves list rows
        // untouched.
        return delete(TABLE_NAME, "type=? AND itemId=? AND fav=1", args(TYPE_RECIPE, id));
    }

    public synchronized int removeFavRecipes() {
        return delete(TABLE_NAME, "type=? AND fav=1", args(TYPE_RECIPE));
    }

    public synchronized int insertFavPlan(LibRecipeNutrientPlan plan) {
        // Plans are keyed by getPid, as idOf does, so queryFavPlan and removeFavPlan take the pid,
        // not another id.
        return plan == null ? 0 : insertObj(TABLE_NAME, row(plan, TYPE_PLAN, 0, plan.getPid(), 1));
    }

    public synchronized int insertFavPlans(List<LibRecipeNutrientPlan> list) {
        return insertRows(list, TYPE_PLAN, 0, 1);
    }

    public synchronized LibRecipeNutrientPlan queryFavPlan(Integer pid) {
        return query(TABLE_NAME, "type=? AND itemId=? AND fav=1", args(TYPE_PLAN, iv(pid)), null, LibRecipeNutrientPlan.class);
    }

    public synchronized ArrayList<LibRecipeNutrientPlan> queryFavPlans() {
        return queryList(TABLE_NAME, "type=? AND fav=1", args(TYPE_PLAN), "id ASC", null, LibRecipeNutrientPlan.class);
    }

    public synchronized int removeFavPlan(int pid) {
        return delete(TABLE_NAME, "type=? AND itemId=? AND fav=1", args(TYPE_PLAN, pid));
    }

    public synchronized int removeFavPlans() {
        // Clears favourite plans only; favourite recipes and all list rows remain.
        return delete(TABLE_NAME, "type=? AND fav=1", args(TYPE_PLAN));
    }
}

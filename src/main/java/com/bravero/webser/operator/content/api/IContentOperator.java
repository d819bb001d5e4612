/*
 * Collects constants for the operator API: one result code and the request paths for content,
 * parent tips and tasks, the Solr library index and forum keys. The class has no fields beyond
 * static finals and no methods, so it is used only for its constants. Because handlers and clients
 * match these strings exactly, renaming a value changes the endpoint they must use.
 */
package com.bravero.webser.operator.content.api;

public class IContentOperator {
    /**
     * Result code for a request that refers to a content item that does not exist. It is compared
     * as an int, so its value must not clash with other result codes.
     */
    public final static int RES_CONTENT_OPERATOR_ITEM_NOT_EXISTED = 13001;

    /**
     * All paths are absolute, start with /operator and have no trailing slash.
     */
    public final static String APIPATH_CONTENT_GET = "/operator/content/get";
    public final static String APIPATH_CONTENT_TITLE_UPDATE = "/operator/content/title/update";
    public final static String APIPATH_CONTENT_CREATE = "/operator/content/create";
    public final static String APIPATH_CONTENT_ITEMS_REORDER = "/operator/content/items/reorder";
    public final static String APIPATH_CONTENT_ASSIST_RESET = "/operator/content/assist/reset";
    public final static String APIPATH_CONTENT_ASSIST_ADD = "/operator/content/assist/add";
    public final static String APIPATH_CONTENT_ASSIST_LIST_GET = "/operator/content/assist/list/get";
    public final static String APIPATH_CONTENT_ASSIST_DROP = "/operator/content/assist/drop";
    public final static String APIPATH_CONTENT_DEPLOY = "/operator/content/deploy";
    public final static String APIPATH_CONTENT_CHANGE_DROP = "/operator/content/drop";
    public final static String APIPATH_CONTENT_BANNER_ADD = "/operator/content/banner/add";
    public final static String APIPATH_CONTENT_BANNER_DROP = "/operator/content/banner/drop";
    public final static String APIPATH_CONTENT_TAG_ADD = "/operator/content/tag/add";
    /**
     * Writing static final instead of final static has no effect in Java; both declare the same
     * kind of constant.
     */
    public static final String APIPATH_CONTENT_ALBUM_AUDIO_ADD = "/operator/content/album/audio/add";
    public static final String APIPATH_CONTENT_ITEMID_GET = "/operator/content/itemid/get";
    public static final String APIPATH_CONTENT_SUBFOLDER_GET = "/operator/content/subfolder/get";
    public final static String APIPATH_PARENT_TIP_CREATE = "/operator/parent/tip/create";
    public final static String APIPATH_PARENT_TASK_CREATE = "/operator/parent/task/create";
    public final static String APIPATH_PARENT_TIP_DROP = "/operator/parent/tip/drop";
    public final static String APIPATH_PARENT_TASK_DROP = "/operator/parent/task/drop";
    /**
     * The v1 tip and task paths are separate endpoints from the unversioned ones above them, so
     * both sets stay reachable.
     */
    public final static String APIPATH_PARENT_TIP_V1_CREATE = "/operator/parent/tip/v1/create";
    public final static String APIPATH_PARENT_TASK_V1_CREATE = "/operator/parent/task/v1/create";
    public final static String APIPATH_PARENT_TIP_V1_DROP = "/operator/parent/tip/v1/drop";
    public final static String APIPATH_PARENT_TASK_V1_DROP = "/operator/parent/task/v1/drop";
    public final static String APIPATH_LIB_OPERATOR_PARENT_ASSIST_GET = "/operator/parent/assist/get";
    /**
     * The Solr paths sit under /operator/lib. The update/all path extends the update path by one
     * segment but is still its own endpoint.
     */
    public final static String APIPATH_LIB_SOLR_UPDATE = "/operator/lib/solr/update";
    public final static String APIPATH_LIB_SOLR_CLEAN = "/operator/lib/solr/clean";
    public final static String APIPATH_LIB_SOLR_UPDATEALL = "/operator/lib/solr/update/all";
    /**
     * This is the only path under /operator/forum.
     */
    public static final String APIPATH_FORUM_KEYS_CLEAN = "/operator/forum/keys/clean";
}

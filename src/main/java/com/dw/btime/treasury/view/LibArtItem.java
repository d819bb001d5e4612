/*
 * Builds a list-row model for a library entry from a LibBaseItemData whose data field holds a JSON
 * string and whose type selects how that JSON is read. The constructor and update each parse the
 * same JSON twice: first into a type-specific class to pick up url (and, for type 16, every
 * display field), then into LibBaseItem for the shared id, counters, texts and picture. The
 * picture becomes a single FileItem in fileItemList, built with the item's key. updateKey later
 * rewrites that key on the file items, and getAllFileList hands the list out. update refreshes an
 * existing row in place and rebuilds the picture entry only when the picture string changed.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.library.LibArticle;
import com.bravero.webser.library.api.LibBaseItem;
import com.dw.btime.dto.library.LibBaseItemData;
import com.bravero.webser.library.api.LibFood;
import com.dw.btime.dto.library.LibRecipe;
import com.dw.btime.dto.library.LibRecipeNutrientPlan;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LibArtItem extends BaseItem {
    /**
     * Taken from LibBaseItem.getId() or, for type 16, from the plan's pid. It stays 0 when both
     * are absent, and the key is built from it.
     */
    public int itemId;
    public int libType;
    public String des;
    public String url;
    public String picture;
    public String shareUrl;
    public String secret;
    public String title;
    public int commentNum;
    public boolean liked;
    /**
     * Fields are filled only when data is non-null and its JSON string is non-empty. Otherwise the
     * row keeps Java defaults and whatever key BaseItem(itype) gives it. A null type is treated as
     * 0, so such data takes the LibArticle branch.
     */
    public LibArtItem(int itype, LibBaseItemData data) {
        super(itype);
        if (data != null) {
            int type = 0;
            if (data.getType() != null) {
                type = data.getType();
            }
            LibBaseItem libBaseItem = null;
            if (!TextUtils.isEmpty(data.getData())) {
                Gson gson = GsonUtil.createGson();
                // Each branch catches its own parse failure. Malformed JSON for the specific class
                // leaves url unset, but the generic LibBaseItem parse below still runs.
                switch (type) {
                    case 2: {
                        try {
                            LibRecipe recipe = gson.fromJson(data.getData(), LibRecipe.class);
                            if (recipe != null) {
                                url = recipe.getUrl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 0: {
                        try {
                            LibArticle article = gson.fromJson(data.getData(), LibArticle.class);
                            if (article != null) {
                                url = article.getUrl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 8: {
                        try {
                            LibFood food = gson.fromJson(data.getData(), LibFood.class);
                            if (food != null) {
                                url = food.getUrl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Type 16 reads the whole row from LibRecipeNutrientPlan, using its pid as the
                    // id and building the key and the picture FileItem here. des is not set by
                    // this branch.
                    case 16: {
                        try {
                            LibRecipeNutrientPlan plan = gson.fromJson(data.getData(), LibRecipeNutrientPlan.class);
                            if (plan != null) {
                                url = plan.getUrl();
                                if (plan.getPid() != null) {
                                    itemId = plan.getPid();
                                }
                                key = createKey(itemId);
                                if (plan.getType() != null) {
                                    libType = plan.getType();
                                }
                                if (plan.getCommentNum() != null) {
                                    commentNum = plan.getCommentNum();
                                }
                                if (plan.getLike() != null) {
                                    liked = plan.getLike();
                                }
                                title = plan.getTitle();
                                picture = plan.getPicture();
                                secret = plan.getSecret();
                                shareUrl = plan.getShareUrl();
                                // A picture string containing "http" is stored as the FileItem
                                // url. Any other non-empty string is stored as raw gsonData for
                                // the FileItem to interpret.
                                if (!TextUtils.isEmpty(picture)) {
                                    FileItem fileItem = new FileItem(itype, 0, key);
                                    if (picture.contains("http")) {
                                        fileItem.url = picture;
                                    } else {
                                        fileItem.gsonData = picture;
                                    }
                                    if (fileItemList == null) {
                                        fileItemList = new ArrayList<>();
                                    }
                                    fileItemList.add(fileItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    default:
                        break;
                }
                // This generic parse runs for every type, after the switch. When it yields an
                // object, its values win over the type-16 ones: integer fields only where
                // LibBaseItem's value is non-null, but title, picture, secret and shareUrl always,
                // even when that sets them to null.
                try {
                    libBaseItem = gson.fromJson(data.getData(), LibBaseItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (libBaseItem != null) {
                if (libBaseItem.getId() != null) {
                    itemId = libBaseItem.getId();
                }
                // The key is recomputed from itemId after the id may have changed, so it matches
                // the final id rather than the one the type-16 branch used.
                key = createKey(itemId);
                if (libBaseItem.getType() != null) {
                    libType = libBaseItem.getType();
                }
                if (libBaseItem.getCommentNum() != null) {
                    commentNum = libBaseItem.getCommentNum();
                }
                if (libBaseItem.getLiked() != null) {
                    liked = libBaseItem.getLiked();
                }
                title = libBaseItem.getTitle();
                des = libBaseItem.getDes();
                picture = libBaseItem.getPicture();
                secret = libBaseItem.getSecret();
                shareUrl = libBaseItem.getShareUrl();
                if (!TextUtils.isEmpty(picture)) {
                    FileItem fileItem = new FileItem(itype, 0, key);
                    if (picture.contains("http")) {
                        fileItem.url = picture;
                    } else {
                        fileItem.gsonData = picture;
                    }
                    // Clearing an existing list drops any entry the type-16 branch added, so the
                    // list ends with exactly one FileItem for the final picture.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    fileItemList.add(fileItem);
                }
            }
        }
    }

    /**
     * Refreshes this row in place from new data. There is no type-16 branch here, so for that type
     * url keeps its previous value and only the LibBaseItem fields change. The key is not
     * recomputed; it keeps the value from construction or from updateKey.
     */
    public void update(LibBaseItemData data) {
        if (data != null) {
            int type = 0;
            if (data.getType() != null) {
                type = data.getType();
            }
            LibBaseItem libBaseItem = null;
            if (!TextUtils.isEmpty(data.getData())) {
                Gson gson = GsonUtil.createGson();
                switch (type) {
                    case 2: {
                        try {
                            LibRecipe recipe = gson.fromJson(data.getData(), LibRecipe.class);
                            if (recipe != null) {
                                url = recipe.getUrl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 0: {
                        try {
                            LibArticle article = gson.fromJson(data.getData(), LibArticle.class);
                            if (article != null) {
                                url = article.getUrl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 8: {
                        try {
                            LibFood food = gson.fromJson(data.getData(), LibFood.class);
                            if (food != null) {
                                url = food.getUrl();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
                try {
                    libBaseItem = gson.fromJson(data.getData(), LibBaseItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (libBaseItem != null) {
                if (libBaseItem.getId() != null) {
                    itemId = libBaseItem.getId();
                }
                if (libBaseItem.getType() != null) {
                    libType = libBaseItem.getType();
                }
                if (libBaseItem.getCommentNum() != null) {
                    commentNum = libBaseItem.getCommentNum();
                }
                if (libBaseItem.getLiked() != null) {
                    liked = libBaseItem.getLiked();
                }
                title = libBaseItem.getTitle();
                des = libBaseItem.getDes();
                secret = libBaseItem.getSecret();
                shareUrl = libBaseItem.getShareUrl();
                // The picture FileItem is rebuilt only when the picture string differs;
                // TextUtils.equals treats two nulls as equal. An unchanged picture keeps its
                // existing FileItem, and a picture that became empty leaves an empty list.
                if (!TextUtils.equals(picture, libBaseItem.getPicture())) {
                    picture = libBaseItem.getPicture();
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(picture)) {
                        // Uses itemType and the current key, so a key set earlier through
                        // updateKey carries over to the new FileItem.
                        FileItem fileItem = new FileItem(itemType, 0, key);
                        if (picture.contains("http")) {
                            fileItem.url = picture;
                        } else {
                            fileItem.gsonData = picture;
                        }
                        fileItemList.add(fileItem);
                    }
                }
            }
        }
    }

    /**
     * Keeps each file item's key in step with the row key; null entries are skipped.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null) {
                    continue;
                }
                item.key = key;
            }
        }
    }

    /**
     * Returns the field itself rather than a new list. It is null when no picture was ever set,
     * and a caller that changes the list changes this row's list.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}

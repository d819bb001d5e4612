/*
 * Shows a room's members as a grid of avatar cells, optionally followed by an add cell and a
 * delete cell, and passes taps to an OnThumbClickListener. updateList filters the users, caps how
 * many fit, reuses existing ImUserItem objects by uid and then replaces the items list, which the
 * inner UserAdapter reads directly. For each member cell, getView sets the name and a gender-based
 * default avatar. It then calls loadItemImage, which works out a URL and a cache path and asks
 * BTImageLoader to load into that cell's UserViewHolder. The holder keeps its latest request id,
 * so results from earlier requests on a recycled cell are dropped.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.im.api.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IMRoomUserGridView extends GridView {
    private IMRoomUserGridView.OnThumbClickListener listener;
    private IMRoomUserGridView.UserAdapter adapter;
    /**
     * Cells in display order: member items (itemType 0), then an optional add cell (1) and delete
     * cell (2). updateList replaces the whole list, and UserAdapter reads it through this field.
     */
    private List<BaseItem> items;
    /**
     * Total cell budget for updateList. It stays 0 until setMaxPhotoCount is called, and 0 makes
     * the member count negative, so no member cells are built.
     */
    private int maxPhotoCount;
    private int avatarWidth;
    private int avatarHeight;
    private int addIconRes;
    private int delIconRes;
    private boolean needDel;
    private boolean needAdd;

    public IMRoomUserGridView(Context context) {
        super(context);
        this.initView();
    }

    public IMRoomUserGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public IMRoomUserGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public void setListener(IMRoomUserGridView.OnThumbClickListener listener) {
        this.listener = listener;
    }

    private void initView() {
        Resources res = this.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.im_room_info_grid_padding);
        // Top padding is two and two-thirds of the base padding in integer math: a base of 9 gives
        // 18 + 18/3 = 24.
        int topPadding = padding * 2 + padding * 2 / 3;
        this.setPadding(padding, topPadding, padding, padding * 2);
        this.avatarWidth = res.getDimensionPixelSize(R.dimen.im_room_info_avatar_width);
        this.avatarHeight = res.getDimensionPixelSize(R.dimen.im_room_info_avatar_height);
        this.addIconRes = R.drawable.ic_im_room_info_add;
        this.delIconRes = R.drawable.ic_im_room_info_del;
        this.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are checked against the adapter's current count, because updateList may
                // have shrunk the list since the view was laid out.
                if (IMRoomUserGridView.this.adapter != null && position >= 0 && position < IMRoomUserGridView.this.adapter.getCount()) {
                    BaseItem item = (BaseItem) IMRoomUserGridView.this.adapter.getItem(position);
                    if (item != null) {
                        // Dispatch by cell type: 1 is the add cell, 0 a member cell carrying its
                        // uid, 2 the delete cell. Taps are dropped while no listener is set, which
                        // includes any time after detach.
                        if (item.itemType == 1) {
                            if (IMRoomUserGridView.this.listener != null) {
                                IMRoomUserGridView.this.listener.onAdd();
                            }
                        } else if (item.itemType == 0) {
                            ImUserItem userItem = (ImUserItem) item;
                            if (IMRoomUserGridView.this.listener != null) {
                                IMRoomUserGridView.this.listener.onThumbClick(userItem.uid);
                            }
                        } else if (item.itemType == 2 && IMRoomUserGridView.this.listener != null) {
                            IMRoomUserGridView.this.listener.onDel();
                        }
                    }

                }
            }
        });
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is discarded and replaced by a spec built from fixed
        // constants, so the grid's measured height no longer depends on what the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(16777215, -2147483648);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * maxPhotoCount, needDel and needAdd are read only inside updateList, so a change shows up
     * only on the next updateList call.
     */
    public void setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
    }

    public void setNeedDel(boolean need) {
        this.needDel = need;
    }

    public void setNeedAdd(boolean need) {
        this.needAdd = need;
    }

    /**
     * Returns a new list without null users and without users whose status is 1; a null status
     * counts as kept. The current user is moved to the front, and the others keep their input
     * order.
     */
    private List<IMRoomUser> filterUsers(List<IMRoomUser> userList, long currentUid) {
        if (userList != null && !userList.isEmpty()) {
            List<IMRoomUser> retList = new ArrayList<>();
            Iterator iterator = userList.iterator();

            while (true) {
                IMRoomUser user;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return retList;
                        }

                        user = (IMRoomUser) iterator.next();
                    } while (user == null);
                } while (user.getStatus() != null && user.getStatus() == 1);

                // Each match is inserted at index 0, so if several entries share currentUid, the
                // later ones end up ahead of the earlier ones.
                if (user.getUserId() != null && user.getUserId() == currentUid) {
                    retList.add(0, user);
                } else {
                    retList.add(user);
                }
            }
        } else {
            // Null or empty input gives null, and updateList then builds no cells at all, not even
            // add or delete.
            return null;
        }
    }

    /**
     * Rebuilds the cell list from userList and refreshes the adapter. Call it again after changing
     * the count or the add/delete flags.
     */
    public void updateList(List<IMRoomUser> userList, long currentUid) {
        List<BaseItem> tmpList = new ArrayList<>();
        boolean reachMax = false;
        List<IMRoomUser> filterList = this.filterUsers(userList, currentUid);
        if (filterList != null) {
            // Once the filtered members reach the engine's room limit, the add cell is left out
            // and its slot goes to a member.
            if (filterList.size() >= BTEngine.singleton().getImMgr().getMaxRoomMember()) {
                reachMax = true;
            }

            int count;
            if (reachMax) {
                // One slot is set aside for the delete cell when needDel is set, plus one for the
                // add cell unless the room is full; the add slot is set aside even when needAdd is
                // false. With max 10 and needDel: a full room shows 9 members plus delete, and a
                // room of 5 shows min(8, 5) = 5 members.
                count = this.needDel ? this.maxPhotoCount - 1 : this.maxPhotoCount;
                count = Math.min(count, filterList.size());
            } else {
                count = this.needDel ? this.maxPhotoCount - 2 : this.maxPhotoCount - 1;
                count = Math.min(count, filterList.size());
            }

            for (int i = 0; i < count; ++i) {
                IMRoomUser user = filterList.get(i);
                if (user != null && (user.getStatus() == null || user.getStatus() != 1)) {
                    // A user with no userId is matched and reported under uid 0.
                    long uid = 0L;
                    if (user.getUserId() != null) {
                        uid = user.getUserId();
                    }

                    // Looks for an existing item with the same uid so the object is updated in
                    // place instead of rebuilt.
                    ImUserItem oldItem = null;
                    if (this.items != null) {
                        for (int j = 0; j < this.items.size(); ++j) {
                            BaseItem baseItem = this.items.get(j);
                            if (baseItem != null && baseItem.itemType == 0) {
                                ImUserItem imItem = (ImUserItem) baseItem;
                                if (imItem.uid == uid) {
                                    oldItem = imItem;
                                    imItem.update(user);
                                    // The match is removed from the old list so that two users
                                    // with the same uid never share one item object.
                                    this.items.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    if (oldItem == null) {
                        oldItem = new ImUserItem(0, user);
                    }

                    tmpList.add(oldItem);
                }
            }

            if (this.needAdd && !reachMax) {
                tmpList.add(new BaseItem(1));
            }

            if (this.needDel) {
                tmpList.add(new BaseItem(2));
            }
        }

        // UserAdapter reads this field directly, so replacing it and notifying is enough. The
        // first call creates and installs the adapter instead.
        this.items = tmpList;
        if (this.adapter == null) {
            this.adapter = new IMRoomUserGridView.UserAdapter();
            this.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Works out the download URL and local cache path for an avatar and starts the load into the
     * holder. Nothing happens unless the display size is positive, which getView sets beforehand.
     */
    private void loadItemImage(FileItem item, IMRoomUserGridView.UserViewHolder holder) {
        if (item != null) {
            if (item.displayWidth > 0 && item.displayHeight > 0) {
                String url = null;
                String filePath = null;
                String orgUrl = null;
                int isThumb = 0;
                // A plain URL without file data is loaded as-is. Otherwise the item's gsonData is
                // parsed into FileData and a sized URL is asked for.
                if (!TextUtils.isEmpty(item.url) && TextUtils.isEmpty(item.gsonData)) {
                    url = item.url;
                    MD5Digest instance = null;
                    String filePathGen = null;

                    try {
                        instance = new MD5Digest();
                        // The cache file name is the MD5 of id plus URL, so the same id with a new
                        // URL gets a separate file.
                        filePathGen = instance.md5crypt(item.id + item.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    // If no digest is produced, the file falls back to being named by the item id
                    // alone.
                    if (TextUtils.isEmpty(filePathGen)) {
                        filePath = Config.getIMCachePath() + File.separator + item.id + ".jpg";
                    } else {
                        filePath = Config.getIMCachePath() + File.separator + filePathGen + ".jpg";
                    }
                } else {
                    if (item.fileData == null) {
                        // The parsed FileData is kept on the item so later binds skip parsing. If
                        // parsing fails it returns with no load started, and the default avatar
                        // set by getView stays.
                        item.fileData = FileDataUtils.createFileData(item.gsonData);
                        if (item.fileData == null) {
                            return;
                        }
                    }

                    FileData fileData = (FileData) item.fileData;
                    long oldFid = 0L;
                    if (fileData.getFid() != null) {
                        oldFid = fileData.getFid();
                    }

                    // The returned array holds the URL at 0 and the cache path at 1. Only when
                    // slot 2 is "larger" are slots 4 and 5 read, as the original URL and the
                    // thumbnail flag.
                    String[] paths = ImageUrlUtil.getFitInImageUrl(fileData, item.displayWidth, item.displayHeight, true, true);
                    if (paths != null) {
                        url = paths[0];
                        filePath = paths[1];
                        if ("larger".equals(paths[2])) {
                            orgUrl = paths[4];
                            isThumb = Integer.parseInt(paths[5]);
                        }
                    }
                }

                // The chosen path, flag and original URL are written back onto the item's
                // cachedFile, fileSize and existedFile fields.
                item.cachedFile = filePath;
                item.fileSize = isThumb;
                item.existedFile = orgUrl;
                // A fresh tag is made on every bind, so a load still running for the cell's
                // previous user no longer matches and is ignored by showBitmap.
                holder.requestId = Request.generateRequestTag();
                if (!TextUtils.isEmpty(filePath)) {
                    item.loadState = 2;
                    BTImageLoader.loadImage(this.getContext(), url, orgUrl, filePath, 1, item.displayWidth, item.displayHeight, isThumb, holder, holder.requestId, null);
                } else {
                    // With no cache path there is nothing to load, so the cell shows its default
                    // avatar right away.
                    item.loadState = 1;
                    holder.avatarView.setImageResource(holder.defaultRes);
                }

            }
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is cleared on detach, so the host must call setListener again if the view
        // is attached again.
        this.setListener(null);
    }

    /**
     * Load target for one grid cell. requestId holds the tag of the latest load, and every result
     * is checked against it.
     */
    static class UserViewHolder implements ITarget<Bitmap> {
        public ImageView avatarView;
        public com.dw.btime.view.MonitorTextView nameView;
        public int requestId;
        /**
         * The default image is overwritten in getView for each bind based on gender, and shown
         * whenever a load fails.
         */
        public int defaultRes = R.drawable.ic_relative_default_f;

        /**
         * Left empty because getView already shows the default avatar before the load starts.
         */
        public void loadPlaceholder(Drawable placeHolder, int requestId) {
        }

        public void loadError(Drawable errDrawable, int requestId) {
            if (this.requestId == requestId) {
                this.showBitmap(null, requestId);
            }
        }

        public void loadResult(Bitmap result, int requestId) {
            this.showBitmap(result, requestId);
        }

        /**
         * Ignores results whose id is not the current one. A null bitmap falls back to defaultRes.
         */
        public void showBitmap(Bitmap bmp, int requestId) {
            if (this.requestId == requestId) {
                if (bmp == null) {
                    this.avatarView.setImageResource(this.defaultRes);
                } else {
                    this.avatarView.setImageBitmap(bmp);
                }

            }
        }
    }

    /**
     * Reads the outer view's items field directly instead of keeping its own copy.
     */
    class UserAdapter extends BaseAdapter {
        private UserAdapter() {
        }

        public int getCount() {
            return IMRoomUserGridView.this.items == null ? 0 : IMRoomUserGridView.this.items.size();
        }

        public Object getItem(int position) {
            return IMRoomUserGridView.this.items != null && position >= 0 && position < IMRoomUserGridView.this.items.size() ? IMRoomUserGridView.this.items.get(position) : null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Must stay above the largest itemType (2), because getItemViewType returns itemType as-is
         * and the list recycler needs type values below this count.
         */
        public int getViewTypeCount() {
            return 3;
        }

        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) this.getItem(position);
            return baseItem.itemType;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) this.getItem(position);
            if (baseItem == null) {
                return null;
            } else {
                IMRoomUserGridView.UserViewHolder holder;
                if (convertView == null) {
                    // All three cell types share one layout and differ only in the image and text
                    // set below.
                    if (baseItem.itemType == 0 || baseItem.itemType == 1 || baseItem.itemType == 2) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_room_info_user_item_view, parent, false);
                        holder = new IMRoomUserGridView.UserViewHolder();
                        holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
                        holder.nameView = (MonitorTextView) convertView.findViewById(R.id.name_tv);
                        convertView.setTag(holder);
                    }
                }

                // An itemType outside 0 to 2 gets no inflated view and so returns null.
                if (convertView == null) {
                    return null;
                } else {
                    holder = (IMRoomUserGridView.UserViewHolder) convertView.getTag();
                    if (baseItem.itemType == 0) {
                        ImUserItem item = (ImUserItem) baseItem;
                        if (holder != null) {
                            if (!TextUtils.isEmpty(item.nickName)) {
                                holder.nameView.setBTTextSmaller(item.nickName);
                                // Names longer than 10 characters get a different gravity from
                                // shorter ones; an empty name clears the text and uses the
                                // short-name gravity.
                                if (item.nickName.length() > 10) {
                                    holder.nameView.setGravity(19);
                                } else {
                                    holder.nameView.setGravity(17);
                                }
                            } else {
                                holder.nameView.setText("");
                                holder.nameView.setGravity(17);
                            }

                            if (item.avatarItem != null) {
                                // Display size must be set before loadItemImage, which does
                                // nothing without a positive width and height.
                                item.avatarItem.displayWidth = IMRoomUserGridView.this.avatarWidth;
                                item.avatarItem.displayHeight = IMRoomUserGridView.this.avatarHeight;
                                item.avatarItem.isAvatar = true;
                            }

                            // Sets the holder's fallback image and shows it at once, so a recycled
                            // cell never keeps the previous user's avatar while loading.
                            if (Utils.isMan(item.gender)) {
                                holder.defaultRes = R.drawable.ic_relative_default_m;
                                holder.avatarView.setImageResource(R.drawable.ic_relative_default_m);
                            } else {
                                holder.defaultRes = R.drawable.ic_relative_default_f;
                                holder.avatarView.setImageResource(R.drawable.ic_relative_default_f);
                            }

                            IMRoomUserGridView.this.loadItemImage(item.avatarItem, holder);
                        }
                    } else if (baseItem.itemType == 1) {
                        if (holder != null) {
                            holder.nameView.setText("");
                            holder.avatarView.setImageResource(IMRoomUserGridView.this.addIconRes);
                        }
                    } else if (baseItem.itemType == 2 && holder != null) {
                        holder.nameView.setText("");
                        holder.avatarView.setImageResource(IMRoomUserGridView.this.delIconRes);
                    }

                    return convertView;
                }
            }
        }
    }

    public interface OnThumbClickListener {
        void onThumbClick(long uid);

        void onAdd();

        void onDel();
    }
}

/*
 * Holds what BabyNoticeView shows for one baby or one class, built from a BabyData or a LitClass.
 * Each source has a constructor and a matching update. The constructors derive key from the id and
 * build avatarItem from the avatar string. acceptNotice is never set here, so it starts false.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.Utils;

public class BabyNoticeItem extends BaseItem {
	public long babyId;
	public int order;
	public int relationship;
	public long creator;
	/**
	 * 小孩头像
	 * 宝宝或小孩
	 */
	public String avatar;
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 性别
	 */
	public String gender;
	/**
	 * 权限
	 */
	public int right;
	/**
	 * 是否接收消息提醒
	 */
	public boolean acceptNotice;
	public boolean isLitClass;
	public long cid;

	/**
	 * An empty avatar falls back to the default avatar. An avatar containing "http" is used as a
	 * URL, and anything else is stored as gsonData. A null id becomes 0 before the key is made,
	 * and a null creator or relationship leaves that field at 0.
	 */
	public BabyNoticeItem(int type, BabyData baby) {
		super(type);
		if(baby != null){
			avatar = baby.getAvatar();
			if(TextUtils.isEmpty(avatar))
				avatar = baby.getDefAvatar();
			if(baby.getBID() != null)
				babyId = baby.getBID();
			else
				babyId = 0;
			key = createKey(babyId);
			if(!TextUtils.isEmpty(avatar)){
				avatarItem = new FileItem(itemType, 0, 2, key);
				avatarItem.isAvatar = true;
				if(avatar.contains("http"))
					avatarItem.url = avatar;
				else
					avatarItem.gsonData = avatar;
			}
			gender = baby.getGender();
			right = Utils.getBabyRight(baby);
			nickName = baby.getNickName();
			if(baby.getCreator() != null)
				creator = baby.getCreator();
			if(baby.getRelationship() != null)
				relationship = baby.getRelationship();
			if(baby.getBabyOrder() != null)
				order = baby.getBabyOrder();
			else
				order = 0;
		}
	}

	/**
	 * 更新宝宝
	 */
	public void update(BabyData baby) {
		// avatarItem is rebuilt only for a non-empty avatar that differs from the current one, so
		// an empty value keeps the old image. key is not recomputed when babyId changes. A null
		// creator or relationship keeps the previous value, while a null order resets to 0.
		if (baby == null) {
			return;
		}
		String avatar = baby.getAvatar();
		if (TextUtils.isEmpty(avatar)) {
			avatar = baby.getDefAvatar();
		}
		if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(this.avatar, avatar)) {
			this.avatar = avatar;
			avatarItem = new FileItem(itemType, 0, 2, key);
			avatarItem.isAvatar = true;
			if(this.avatar.contains("http"))
				avatarItem.url = this.avatar;
			else
				avatarItem.gsonData = this.avatar;
		}
		if (baby.getBID() != null) {
			this.babyId = baby.getBID();
		} else {
			this.babyId = 0;
		}
		gender = baby.getGender();
		right = Utils.getBabyRight(baby);
		nickName = baby.getNickName();
		if (baby.getCreator() != null) {
			creator = baby.getCreator();
		}
		if (baby.getRelationship() != null) {
			relationship = baby.getRelationship();
		}
		if (baby.getBabyOrder() != null) {
			this.order = baby.getBabyOrder();
		} else {
			this.order = 0;
		}
	}
	
	/**
	 * There is no default-avatar fallback here, and a missing relationship or right becomes -1,
	 * which leaves the guardian badge in BabyNoticeView hidden.
	 */
	public BabyNoticeItem(int type, LitClass data) {
		super(type);
		if(data != null){
			avatar = data.getAvatar();
			isLitClass = true;
			if(data.getCid() != null)
				cid = data.getCid();
			else
				cid = 0;
			key = createKey(cid);
			if(!TextUtils.isEmpty(avatar)){
				avatarItem = new FileItem(itemType, 0, 2, key);
				avatarItem.isAvatar = true;
				if(avatar.contains("http"))
					avatarItem.url = avatar;
				else
					avatarItem.gsonData = avatar;
			}
			nickName = data.getName();
			if(data.getCreator() != null)
				creator = data.getCreator();
			if(data.getOrder() != null)
				order = data.getOrder();
			else
				order = 0;
			if (data.getRelShipWithClass() != null) {
				relationship = data.getRelShipWithClass();
			} else {
				relationship = -1;
			}
			if (data.getRight() != null) {
				right = data.getRight();
			} else {
				right = -1;
			}
		}
	}
	
	/**
	 * Follows the same rules as the BabyData update with the class defaults of -1; key stays as
	 * created even if cid changes.
	 */
	public void update(LitClass data) {
		if (data == null) {
			return;
		}
		String avatar = data.getAvatar();
		if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(this.avatar, avatar)) {
			this.avatar = avatar;
			avatarItem = new FileItem(itemType, 0, 2, key);
			avatarItem.isAvatar = true;
			if(this.avatar.contains("http")) {
				avatarItem.url = this.avatar;
			}else {
				avatarItem.gsonData = this.avatar;
			}
		}
		isLitClass = true;
		if(data.getCid() != null) {
			cid = data.getCid();
		}else {
			cid = 0;
		}
		nickName = data.getName();
		if(data.getCreator() != null)
			creator = data.getCreator();
		if(data.getOrder() != null)
			order = data.getOrder();
		else
			order = 0;
		if (data.getRelShipWithClass() != null) {
			relationship = data.getRelShipWithClass();
		} else {
			relationship = -1;
		}
		if (data.getRight() != null) {
			right = data.getRight();
		} else {
			right = -1;
		}
	
	}
}

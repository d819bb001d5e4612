/*
 * Builds a client identification response from an IdentUserBasicDataRes. makeUserDataRes copies
 * the common fields, the code and the password flag, converts the basic user data with
 * UserData.makeUserData, and sets track info to the user's secret followed by the uid in base 62.
 * convertLongTo62 does that encoding with ALPHABET, whose 62 characters match BASE.
 */
package com.bravero.webser.identification.api;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;

public class IdentUserDataRes extends CommonRes {
	private static final long serialVersionUID = 7463990845582045741L;
	private UserData userData = null;
	private Integer existPassword;
	private String code = null;
	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int BASE = 62;

	public Integer getExistPassword() {
		return existPassword;
	}

	public void setExistPassword(Integer existPassword) {
		this.existPassword = existPassword;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Track info is set only when the converted UserData, the secret and the uid are all non-null;
	 * otherwise userData is stored without it.
	 */
	public static IdentUserDataRes makeUserDataRes(IdentUserBasicDataRes baseRes) {
		IdentUserDataRes res = new IdentUserDataRes();
		fillCommonResData(res, baseRes);
		res.setCode(baseRes.getCode());
		res.setExistPassword(baseRes.getExistPassword());
		String secret = null;
		Long uid = null;
		if (baseRes != null && baseRes.getUserBasicData() != null) {
			secret = baseRes.getUserBasicData().getSecret();
			uid = baseRes.getUserBasicData().getUID();
		}
		UserData userData = UserData.makeUserData(baseRes.getUserBasicData(), null);
		if (userData != null && secret != null && uid != null) {
			userData.setTrackinfo(secret + convertLongTo62(uid));
		}
		res.setUserData(userData);
		return res;
	}

	/**
	 * Builds the base-62 digits from least significant upward, then reverses them. Example: 62
	 * gives remainder 0 ('a'), then 1 gives 'b', so the result reversed is "ba". An id of 0 or
	 * below skips the loop and yields an empty string.
	 */
	private static String convertLongTo62(long id) {
		StringBuilder sb = new StringBuilder();
		while (id > 0) {
			sb.append(ALPHABET.charAt((int) (id % BASE)));
			id /= BASE;
		}
		return sb.reverse().toString();
	}
}

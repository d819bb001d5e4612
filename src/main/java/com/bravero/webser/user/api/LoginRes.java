/*
 * Builds the login response from a LoginBasicRes. It copies the common result fields, the new-user
 * flag and the UID, and turns the basic user data into a UserData. It then attaches a tracking
 * string: the user's secret followed by the UID in base 62.
 */
package com.bravero.webser.user.api;

import com.bravero.webser.commons.api.CommonRes;

public class LoginRes extends CommonRes {
	private static final long serialVersionUID = -8356633425064765267L;
	private Boolean newUser;
	private Long uid;
	private UserData userData;

	public Boolean isNewUser() {
		return newUser;
	}
	public void setNewUser(Boolean newUser) {
		this.newUser = newUser;
	}
	public Long getUID() {
		return uid;
	}
	public void setUID(Long uid) {
		this.uid = uid;
	}
	public UserData getUserData() {
		return userData;
	}
	public void setUserData(UserData user) {
		this.userData = user;
	}

	/**
	 * Trackinfo is set only when the basic data, its secret and its UID are all non-null.
	 * Otherwise the UserData is returned without it.
	 */
	public static LoginRes makeLoginRes(LoginBasicRes loginbasicres) {
		LoginRes lr = new LoginRes();
		fillCommonResData(lr, loginbasicres);
		lr.setNewUser(loginbasicres.isNewUser());
		lr.setUID(loginbasicres.getUID());

		String secret = null;
		Long uid = null;
		if (loginbasicres != null && loginbasicres.getUserBasicData() != null) {
			secret = loginbasicres.getUserBasicData().getSecret();
			uid = loginbasicres.getUserBasicData().getUID();
		}

		UserData userData = UserData.makeUserData(
				loginbasicres.getUserBasicData(), null);
		if (userData != null && secret != null && uid != null) {
			userData.setTrackinfo(secret + convertLongTo62(uid));
		}
		lr.setUserData(userData);

		return lr;
	}

	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int BASE = ALPHABET.length();

	/**
	 * Divides by 62 repeatedly, appends each remainder's character, then reverses the result so
	 * the most significant digit comes first. For example, 62 gives "ab", reversed to "ba". Zero
	 * or a negative number gives an empty string.
	 */
	private static String convertLongTo62(long num) {
		StringBuilder sb = new StringBuilder();
		while (num > 0) {
			int digit = (int) (num % BASE);
			sb.append(ALPHABET.charAt(digit));
			num /= BASE;
		}
		return sb.reverse().toString();
	}
}

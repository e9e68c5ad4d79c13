/*
 * Keeps the login session as static getters and setters over entries of one AppsLocalConfig file.
 * Each entry has its own key and is saved and read with the same number argument. setIsLogin also
 * records the user, and logout clears only the login flag and the member id.
 */
package com.drareno.common;

import android.content.Context;

import com.drareno.utilities.AppsLocalConfig;

/**
 * 会话：当前用户、会员id、记住密码、登录状态，保存在"iDesign.data"中
 */
public class IDSessionCenter {
	private static final String localDataFileName = "iDesign.data";

	/**
	 * The email or phone typed at the last login, "" when none.
	 */
	public static String getCurrentUser(Context context) {
		return (String) AppsLocalConfig.readConfig(context, localDataFileName, "currentUser", "", 5);
	}

	public static void setCurrentUser(Context context, String user) {
		AppsLocalConfig.saveConfig(context, localDataFileName, "currentUser", user, 5, true);
	}

	/**
	 * The server's memberId of the logged-in user, null when nobody is logged in.
	 */
	public static String getCurrentMemberId(Context context) {
		return (String) AppsLocalConfig.readConfig(context, localDataFileName, "currentMemberId", null, 5);
	}

	public static void setCurrentMemberId(Context context, String memberId) {
		AppsLocalConfig.saveConfig(context, localDataFileName, "currentMemberId", memberId, 5, true);
	}

	/**
	 * True (the default) keeps the password to prefill the login form; false forgets it.
	 */
	public static void setRemember(Context context, String password, boolean remember) {
		AppsLocalConfig.saveConfig(context, localDataFileName, "isRemember", remember, 2, true);
		// With remember false, the stored password is overwritten with "", so getRememberPassword
		// returns "" afterwards.
		AppsLocalConfig.saveConfig(context, localDataFileName, "rememberPassword", remember ? password : "", 5, true);
	}

	public static boolean isRemember(Context context) {
		// Until setRemember is first called this returns the default, true.
		return (Boolean) AppsLocalConfig.readConfig(context, localDataFileName, "isRemember", true, 2);
	}

	public static String getRememberPassword(Context context) {
		return (String) AppsLocalConfig.readConfig(context, localDataFileName, "rememberPassword", "", 5);
	}

	public static void setIsLogin(Context context, String user, boolean isLogin) {
		// The user is saved even when isLogin is false, so the login form can still be prefilled
		// with it.
		setCurrentUser(context, user);
		AppsLocalConfig.saveConfig(context, localDataFileName, "isLogin", isLogin, 2, true);
	}

	public static boolean isLogin(Context context) {
		// Until setIsLogin is first called this returns the default, false.
		return (Boolean) AppsLocalConfig.readConfig(context, localDataFileName, "isLogin", false, 2);
	}

	/**
	 * Clears the login flag and the member id. The user and the remembered password stay, to
	 * prefill the login form.
	 */
	public static void logout(Context context) {
		AppsLocalConfig.saveConfig(context, localDataFileName, "isLogin", false, 2, true);
		AppsLocalConfig.saveConfig(context, localDataFileName, "currentMemberId", null, 5, true);
	}
}

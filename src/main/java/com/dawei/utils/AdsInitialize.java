/*
 * Wraps the DianJin ad calls and the handling of the companion app BIBEI_PACKAGE. It checks
 * whether that app is installed, launches it, or offers its store page in a dialog. initDjSwitch
 * must run before isBibeiInstalled, because the lookup uses the stored context.
 */
package com.dawei.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.nd.dianjin.DianJinPlatform;

public class AdsInitialize {

	/** The package of the 装机必备 app. */
	public static final String BIBEI_PACKAGE = "com.dawei.bibei";

	/**
	 * Holds the application context rather than the passed one, so this static field never keeps
	 * an activity alive.
	 */
	private static Context appContext;

	public static void initDjSwitch(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void initDJ_Ads(Activity activity) {
		DianJinPlatform.initialize(activity);
	}

	public static void showDJSmartAd(Activity activity) {
		DianJinPlatform.showSmartAd(activity);
	}

	public static boolean isBibeiInstalled() {
		try {
			// Flag 0 asks for no extra details; only whether the lookup throws matters.
			appContext.getPackageManager().getPackageInfo(BIBEI_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void startBibei(Activity activity) {
		activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(
				BIBEI_PACKAGE));
	}

	public static void showBiBeiInfos(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("装机必备")
				.setMessage("您尚未安装装机必备，是否前往安卓市场下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + BIBEI_PACKAGE)));
					}
				}).setNegativeButton("取消", null).show();
	}
}

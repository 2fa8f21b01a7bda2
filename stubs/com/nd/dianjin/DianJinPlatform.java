package com.nd.dianjin;

/*
 * Stand-in for the DianJin ad and M coin service, which no registry serves. The balance lives in
 * memory and starts at 0, so the app stays unpaid; only tests call setBalance. The offer wall and
 * the popup ad are toasts that name them.
 */

import android.content.Context;
import android.widget.Toast;

import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform {

	public enum Oriention {
		SENSOR
	}

	public enum OfferWallStyle {
		ORANGE
	}

	private static boolean initialized;
	private static float balance;

	public static void setBalance(float coins) {
		balance = coins;
	}

	public static void initialize(Context context) {
		initialized = true;
	}

	public static void getBalance(Context context, WebServiceListener<Float> listener) {
		if (initialized) {
			listener.onResponse(0, balance);
		} else {
			listener.onResponse(-1, null);
		}
	}

	public static void consume(Context context, float amount, WebServiceListener<Integer> listener) {
		if (amount > balance) {
			listener.onResponse(6002, null);
		} else {
			balance -= amount;
			listener.onResponse(0, (int) balance);
		}
	}

	public static void showOfferWall(Context context, Oriention oriention, OfferWallStyle style) {
		Toast.makeText(context, "点金积分墙", Toast.LENGTH_SHORT).show();
	}

	public static void showSmartAd(Context context) {
		Toast.makeText(context, "点金弹出广告", Toast.LENGTH_SHORT).show();
	}

	public static void destroy() {
		initialized = false;
	}
}

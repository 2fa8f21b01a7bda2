package com.dawei.utils;

import android.os.Environment;

public class Constant {

	/** The M coin balance last read from DianJin. */
	public static int customer_balance = 0;

	/** The ROM folder, below external storage. */
	public static final String LOTTERY_PATH_UPDATE = "/gbarom";

	public static final String BIOSPATH = Environment.getExternalStorageDirectory()
			+ LOTTERY_PATH_UPDATE + "/gba_bios.bin";
}

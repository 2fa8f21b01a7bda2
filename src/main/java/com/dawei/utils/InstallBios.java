/*
 * Checks for the BIOS file at Constant.BIOSPATH and installs it from a bundled asset; the manual
 * path reports the result in a toast.
 */
package com.dawei.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.File;

public class InstallBios {

	public static boolean isBiosInstalled() {
		return new File(Constant.BIOSPATH).exists();
	}

	public static void installBios(Context context) {
		// Creates the folder first, so the copy can open its target file.
		new File(Constant.BIOSPATH).getParentFile().mkdirs();
		UnpackRom.unpackGbaBios(context, "gba_bios.bin");
	}

	public static void manualInstallBios(Activity activity) {
		installBios(activity);
		Toast.makeText(activity, isBiosInstalled() ? "BIOS安装成功" : "BIOS安装失败",
				Toast.LENGTH_SHORT).show();
	}
}

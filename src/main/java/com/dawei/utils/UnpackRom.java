package com.dawei.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnpackRom {

	public static void initExteralPath(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ Constant.LOTTERY_PATH_UPDATE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Copies the bundled asset to Constant.BIOSPATH unless a BIOS is there already. A partial
	 * copy is removed, so the BIOS stays uninstalled on an I/O error.
	 */
	public static void unpackGbaBios(Context context, String name) {
		File bios = new File(Constant.BIOSPATH);
		if (bios.exists()) {
			return;
		}
		try (InputStream in = context.getAssets().open(name);
				OutputStream out = new FileOutputStream(bios)) {
			copy(in, out);
		} catch (IOException e) {
			bios.delete();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}
}

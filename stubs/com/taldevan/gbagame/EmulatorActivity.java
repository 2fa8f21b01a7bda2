package com.taldevan.gbagame;

/*
 * Stand-in for the GBA emulator engine, which is not part of this project. It plays nothing: it
 * shows the ROM path, the BIOS path and the game title from the ROM header, so that a run can
 * see which file it was handed.
 */

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class EmulatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String rom = getIntent().getData().getPath();
		TextView text = new TextView(this);
		text.setText(rom + "\n" + getIntent().getStringExtra("biosFile") + "\n" + readTitle(rom));
		setContentView(text);
	}

	/** The game title: the 12 bytes at 0xA0 of the ROM header. */
	private static String readTitle(String rom) {
		byte[] title = new byte[12];
		try (RandomAccessFile file = new RandomAccessFile(rom, "r")) {
			file.seek(0xA0);
			file.readFully(title);
		} catch (IOException e) {
			return "";
		}
		return new String(title, StandardCharsets.US_ASCII).trim();
	}
}

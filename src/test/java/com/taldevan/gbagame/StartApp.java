/*
 * Runs the app under Robolectric as a manual check rather than an assertion. It copies the ROMs
 * from the folder named by the roms system property into the app's ROM folder. It then starts
 * MainActivity, advances one second so the BIOS setup runs, and prints the visible buttons, each
 * list row with its icon's resource name, and whether the BIOS is installed.
 */
package com.taldevan.gbagame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dawei.utils.Constant;
import com.dawei.utils.InstallBios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: mvn test -Dtest=StartApp -Droms=FOLDER.
 * Copies the ROMs of FOLDER into the app's ROM folder and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		File romDir = new File(Environment.getExternalStorageDirectory() + Constant.LOTTERY_PATH_UPDATE);
		romDir.mkdirs();
		// listFiles returns null when the folder is missing or not a directory; that case is
		// treated as having no ROMs.
		File[] roms = new File(System.getProperty("roms", ".")).listFiles();
		for (File rom : roms == null ? new File[0] : roms) {
			// Uses the same two suffixes the app lists, so x.Gba would be skipped.
			if (rom.getName().endsWith(".gba") || rom.getName().endsWith(".GBA")) {
				// Files.copy fails if a file with that name is already in the ROM folder.
				Files.copy(rom.toPath(), new File(romDir, rom.getName()).toPath());
			}
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print(activity.findViewById(android.R.id.content));
		ListView list = activity.findViewById(R.id.gamelistview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passes no reused view, so each row is built fresh.
			View row = list.getAdapter().getView(i, null, list);
			// Prints the icon's resource entry name rather than its numeric id.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.game_icon)).getDrawable()).getCreatedFromResId();
			System.out.println("行: " + ((TextView) row.findViewById(R.id.game_name)).getText()
					+ " [" + activity.getResources().getResourceEntryName(icon) + "]");
		}
		System.out.println("BIOS已安装: " + InstallBios.isBiosInstalled());
	}

	/**
	 * Walks the view tree recursively and prints only visible buttons. It skips the ListView,
	 * whose rows are printed separately.
	 */
	private void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
				System.out.println("按钮: " + ((Button) view).getText());
			} else if (view instanceof ViewGroup && !(view instanceof ListView)) {
				print((ViewGroup) view);
			}
		}
	}
}

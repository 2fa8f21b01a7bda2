/*
 * Robolectric tests of the main screen. They drive MainActivity through its list, menu, buttons
 * and dialogs, then check started intents, toasts, SharedPreferences and files. BIOS install, ROM
 * discovery, free and paid plays, the paywall and the offer wall are covered. ROM files are
 * written into the real ROM folder under emulated external storage. DianJinPlatform keeps its
 * balance in static state. setUp resets the BIOS file and the balance before each test. Most tests
 * call start(), which advances the main looper one second so the delayed BIOS setup has run.
 */
package com.taldevan.gbagame;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dawei.utils.AdsInitialize;
import com.dawei.utils.Constant;
import com.nd.dianjin.DianJinPlatform;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Also used to delete the BIOS before a test and to check its contents afterwards.
	 */
	private final File bios = new File(Constant.BIOSPATH);

	@Before
	public void setUp() {
		// Deleting the BIOS makes every test begin uninstalled until the delayed setup runs.
		bios.delete();
		// The balance is static, so each test sets its own coins.
		DianJinPlatform.setBalance(0);
	}

	private static File romDir() {
		return new File(Environment.getExternalStorageDirectory() + Constant.LOTTERY_PATH_UPDATE);
	}

	private static File rom(String name) throws IOException {
		romDir().mkdirs();
		File rom = new File(romDir(), name);
		// Writes 0xC0 = 192 zero bytes, enough to cover the 12-byte title EmulatorActivity reads
		// at 0xA0 (0xA0 + 12 = 0xAC).
		Files.write(rom.toPath(), new byte[0xC0]);
		return rom;
	}

	/** Starts MainActivity and runs its one-second BIOS setup. */
	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	private static void tap(MainActivity activity, String name) {
		ListView list = activity.findViewById(R.id.gamelistview);
		// Finds the row by name in the adapter's own items; a missing name yields -1.
		int position = ((MAdapter) list.getAdapter()).items.indexOf(name);
		list.performItemClick(null, position, position);
	}

	/** Taps a game twice for its free plays and a third time for the paywall. */
	private static AlertDialog paywall(MainActivity activity, String name) {
		for (int i = 0; i < 3; i++) {
			tap(activity, name);
		}
		// Drops the two emulator launches from the free taps, so started() afterwards sees only
		// what the paywall causes.
		shadowOf(activity).clearNextStartedActivities();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog) {
		dialog.getButton(BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the test checks results.
		shadowOf(getMainLooper()).idle();
	}

	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static SharedPreferences prefs(Context context) {
		// Reads the same preferences file, named MainActivity, that holds play counts, paid flags
		// and buycount.
		return context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
	}

	private static String balance(Activity activity) {
		return ((TextView) activity.findViewById(R.id.ad_scoretext)).getText().toString();
	}

	@Test
	public void listsGbaRomsWithTitleIconsInWhite() throws IOException {
		rom("口袋妖怪 绿.gba");
		rom("塞尔达.GBA");
		rom("x.Gba");
		rom("notes.txt");
		ListView list = start().findViewById(R.id.gamelistview);
		Map<String, Integer> icons = new HashMap<>();
		View row = null;
		for (int i = 0; i < list.getCount(); i++) {
			// The second row reuses the first, as a scrolling list does.
			row = list.getAdapter().getView(i, row, list);
			TextView name = row.findViewById(R.id.game_name);
			assertEquals(Color.WHITE, name.getCurrentTextColor());
			ImageView icon = row.findViewById(R.id.game_icon);
			icons.put(name.getText().toString(), shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals(Map.of("口袋妖怪 绿.gba", R.drawable.pm_green, "塞尔达.GBA", R.drawable.zelda), icons);
	}

	@Test
	public void setupInstallsBundledBiosAfterOneSecond() throws IOException {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(bios.exists());
		// The BIOS appears only after one second of looper time, together with the ROM folder, and
		// matches the bundled asset byte for byte.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(romDir().isDirectory());
		assertArrayEquals(activity.getAssets().open("gba_bios.bin").readAllBytes(),
				Files.readAllBytes(bios.toPath()));
	}

	@Test
	public void menuInstallsBiosAndSaysWhetherItWorked() throws IOException {
		MainActivity activity = start();
		bios.delete();
		// Menu item id 0x01 is the manual BIOS install, which toasts the result.
		shadowOf(activity).clickMenuItem(0x01);
		assertTrue(bios.exists());
		assertEquals("BIOS安装成功", ShadowToast.getTextOfLatestToast());

		// A file where the BIOS folder should be makes the copy fail.
		File folder = bios.getParentFile();
		for (File file : folder.listFiles()) {
			file.delete();
		}
		folder.delete();
		// With a plain file in the folder's place, the folder cannot be created and opening the
		// BIOS for writing fails, so the copy leaves no BIOS and the failure toast appears.
		folder.createNewFile();
		try {
			shadowOf(activity).clickMenuItem(0x01);
			assertEquals("BIOS安装失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removes the blocking file even if the assertion fails.
			folder.delete();
		}
	}

	@Test
	public void tapWithoutBiosShowsHintInsteadOfPlaying() throws IOException {
		rom("a.gba");
		// Skips the one-second idle, so the BIOS is still missing when the game is tapped.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(activity, "a.gba");
		assertNull(started(activity));
		// The hint says the BIOS is not installed and can be installed through the Menu key.
		assertEquals("您尚未安装BIOS文件，可以通过Menu键，安装bios文件！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freeTapsCountPlaysAndStartEmulatorWithRomAndBios() throws IOException {
		File rom = rom("a.gba");
		MainActivity activity = start();
		for (int play = 1; play <= 2; play++) {
			tap(activity, "a.gba");
			Intent intent = started(activity);
			assertEquals(EmulatorActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(rom.getPath(), intent.getData().getPath());
			assertEquals(Constant.BIOSPATH, intent.getStringExtra("biosFile"));
			// Each free launch adds one to the play count stored under the ROM name plus 1, so
			// a.gba1 reads 1 and then 2.
			assertEquals(play, prefs(activity).getInt("a.gba1", 0));
		}
	}

	@Test
	public void thirdTapOfUnpaidGameShowsPaywall() throws IOException {
		rom("a.gba");
		MainActivity activity = start();
		AlertDialog dialog = paywall(activity, "a.gba");
		assertNull(started(activity));
		assertTrue(dialog.isShowing());
		// On the third tap nothing starts; the donate message and a pay-with-M-coins button
		// appear, and the balance text becomes visible.
		assertEquals(activity.getString(R.string.donate), shadowOf(dialog).getMessage());
		assertEquals("消费M币", dialog.getButton(BUTTON_POSITIVE).getText());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_scoretext).getVisibility());
	}

	@Test
	public void payingLaunchesGameForPaidPlaysUntilBuycountRunsOut() throws IOException {
		File rom = rom("a.gba");
		// 100 coins covers the price: the balance text then reads 60, so one payment costs 40.
		DianJinPlatform.setBalance(100);
		MainActivity activity = start();
		click(paywall(activity, "a.gba"));
		assertEquals(rom.getPath(), started(activity).getData().getPath());
		assertTrue(prefs(activity).getBoolean("a.gba2", false));
		// Paying sets the paid flag (ROM name plus 2) and stores buycount 50.
		assertEquals(50, prefs(activity).getInt("buycount", 0));
		assertEquals("当前M币：60", balance(activity));

		// Forces the last paid play: that tap still launches and clears the flag, and the next tap
		// starts nothing.
		prefs(activity).edit().putInt("buycount", 1).commit();
		tap(activity, "a.gba");
		assertEquals(rom.getPath(), started(activity).getData().getPath());
		assertFalse(prefs(activity).getBoolean("a.gba2", true));
		tap(activity, "a.gba");
		assertNull(started(activity));
	}

	@Test
	public void payingWithTooFewCoinsOpensOfferWall() throws IOException {
		rom("a.gba");
		MainActivity activity = start();
		click(paywall(activity, "a.gba"));
		assertNull(started(activity));
		// With the zero balance from setUp, consume fails. The test expects an
		// insufficient-balance toast followed by the offer-wall toast, and the game stays unpaid.
		assertTrue(ShadowToast.showedToast("余额不足"));
		assertEquals("点金积分墙", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs(activity).getBoolean("a.gba2", false));
	}

	@Test
	public void marketButtonOpensOfferWall() {
		start().findViewById(R.id.main_getscore).performClick();
		assertEquals("点金积分墙", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadedRomLandsInFolderAndShowsOnReturn() throws Exception {
		// Port 0 lets the system choose a free port; the test reads it back from the server
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/roms/new.gba");
			// Only /roms/new.gba is served, as 3 bytes; everything else gets 404 with length -1,
			// meaning no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? 3 : -1);
			exchange.getResponseBody().write(found ? new byte[] {1, 2, 3} : new byte[0]);
			exchange.close();
		});
		server.start();
		try {
			MainActivity activity = start();
			activity.findViewById(R.id.main_morebtn).performClick();
			// The download page is started for a result, which is what lets MainActivity react
			// when it returns.
			IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
			MyWebView web = Robolectric.buildActivity(MyWebView.class, page.intent).setup().get();
			WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(web.getString(R.string.rom_url), shadowOf(view).getLastLoadedUrl());
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/roms/";
			download(view, url + "new.gba", "new.gba 下载完成");
			// The 404 makes openStream throw, so gone.gba must not exist afterwards.
			download(view, url + "gone.gba", "gone.gba 下载失败");
			assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(romDir(), "new.gba").toPath()));
			assertFalse(new File(romDir(), "gone.gba").exists());

			// Returning with RESULT_CANCELED makes MainActivity rescan, and the new ROM becomes
			// the only row.
			shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
			ListView list = activity.findViewById(R.id.gamelistview);
			assertEquals(1, list.getCount());
			assertEquals("new.gba", list.getItemAtPosition(0));
		} finally {
			server.stop(0);
		}
	}

	private static void download(WebView view, String url, String toast) throws InterruptedException {
		// Calls the listener the page registered, just as a real download would, with mimetype and
		// length to match.
		shadowOf(view).getDownloadListener().onDownloadStart(url, null, null, "application/octet-stream", 3);
		// Polls for up to 500 × 10 ms, about five seconds, idling the looper each time so the
		// toast posted by the download thread runs.
		for (int i = 0; i < 500 && !ShadowToast.showedToast(toast); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(ShadowToast.showedToast(toast));
	}

	@Test
	public void bibeiButtonStartsAppOrOffersItsStorePage() {
		MainActivity activity = start();
		View button = activity.findViewById(R.id.zhuangjibibei);
		button.performClick();
		// First click: the app is missing, so the dialog's download button must open its store
		// page.
		click(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("market://details?id=" + AdsInitialize.BIBEI_PACKAGE, started(activity).getDataString());

		ComponentName bibei = new ComponentName(AdsInitialize.BIBEI_PACKAGE, "Main");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(bibei);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a launcher activity both makes the package appear installed and gives it a
		// launch intent, so the second click starts that component.
		packages.addIntentFilterForActivity(bibei, launcher);
		button.performClick();
		assertEquals(bibei, started(activity).getComponent());
	}

	@Test
	public void startShowsAdAndBalanceAndHidesDownloadOnlyTheFirstTime() {
		DianJinPlatform.setBalance(25);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("点金弹出广告"));
		assertEquals("当前M币：25", balance(first.get()));
		assertEquals(View.GONE, first.get().findViewById(R.id.main_morebtn).getVisibility());
		// A second start on its own shows the download button; only the first launch hides it.
		assertEquals(View.VISIBLE, start().findViewById(R.id.main_morebtn).getVisibility());

		first.destroy();
		// Destroying the first activity ends the DianJin session, so getBalance then answers with
		// code -1.
		DianJinPlatform.getBalance(first.get(), (code, coins) -> assertEquals(-1, code));
	}
}

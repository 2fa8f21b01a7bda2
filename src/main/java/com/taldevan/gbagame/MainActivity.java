/*
 * Lists the .gba files in a fixed folder under external storage and launches EmulatorActivity with
 * the BIOS path for the file the user taps. Each launch goes through a per-file play counter in
 * private preferences. After two plays without a donated flag, a dialog offers to spend 40 units
 * of the platform balance. A successful spend sets the flag and a shared allowance of 50 launches,
 * then starts the game. A delayed message installs and unpacks the BIOS one second after setup.
 * Returning from the download web view (request code 11) rescans the folder.
 */
package com.taldevan.gbagame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dawei.utils.AdsInitialize;
import com.dawei.utils.Constant;
import com.dawei.utils.InstallBios;
import com.dawei.utils.UnpackRom;
import com.dawei.widget.DonateDialog;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.DianJinPlatform.Oriention;
import com.nd.dianjin.webservice.WebServiceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements OnClickListener {
	private Handler mHandler = new Handler();

	private List<String> items = null;
	private List<String> paths = null;
	MAdapter adapter;
	ListView fileList;
	private int currentPosition = 0;
	private TextView balanceText;
	private ProgressBar waitBar;
	private TextView wpBalanceText;
	private Button moreBtn;
	private Button offerWallBtn;
	private Button offerWallBtn2;

	private DonateDialog mDonateDialog;

	private String currentKey;

	private SharedPreferences prefs;

	/**
	 * Runs the BIOS install, the external path setup and the gba_bios.bin unpack on the main
	 * thread when the delayed message from init arrives.
	 */
	private Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			InstallBios.installBios(MainActivity.this);

			UnpackRom.initExteralPath(MainActivity.this);

			UnpackRom.unpackGbaBios(MainActivity.this, "gba_bios.bin");
		}
	};

	/**
	 * Posted after a successful balance query so the label shows the value just stored in
	 * Constant.customer_balance.
	 */
	private Runnable setBalanceRun = new Runnable() {

		@Override
		public void run() {
			balanceText.setText("当前M币：" + Constant.customer_balance);

		}
	};
	/**
	 * Request code for emulator launches; onActivityResult reacts only to code 11, so finishing a
	 * game does not trigger a rescan.
	 */
	private static final int EMUACTIVITY = 0x07;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These preferences hold the per-file play counts and donated flags, the shared buycount
		// and the ff and rr counters.
		prefs = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main_layout);
		AdsInitialize.initDjSwitch(this);
		init();
		showPopAd();
	}

	/**
	 * Every findViewById here depends on main_layout, so this must run after setContentView.
	 */
	private void init() {
		balanceText = findViewById(R.id.ad_scoretext);
		balanceText.setVisibility(View.GONE);

		waitBar = findViewById(R.id.wait_bar);

		wpBalanceText = findViewById(R.id.ad_scoretext2);
		wpBalanceText.setVisibility(View.GONE);

		/*
		 * 更多游戏按钮
		 */
		moreBtn = findViewById(R.id.main_morebtn);
		moreBtn.setText("rom下载");
		moreBtn.setOnClickListener(moreListener);
		findViewById(R.id.zhuangjibibei).setOnClickListener(bibeiListener);
		offerWallBtn = findViewById(R.id.main_getscore);
		offerWallBtn.setText("安卓市场");
		offerWallBtn.setOnClickListener(this);

		offerWallBtn2 = findViewById(R.id.main_getscore2);
		offerWallBtn2.setText("免费积分");
		offerWallBtn2.setOnClickListener(this);
		offerWallBtn2.setVisibility(View.GONE);

		// Posting through the button's view queue defers the BIOS work by 1000 ms, until after the
		// first layout pass.
		offerWallBtn.postDelayed(new Runnable() {

			@Override
			public void run() {
				initHandler.sendMessage(Message.obtain());
			}
		}, 1000);

		AdsInitialize.initDJ_Ads(this);
		getDJScores();
		getFile();

	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Kept so consumeSuccessed can launch the same entry once the asynchronous spend
			// succeeds.
			currentPosition = position;
			// The file name is the preference key, and items and paths share indexes, so position
			// selects both the name and the full path.
			String key = items.get(position);
			if (detectPlayCounts(key)) {
				startEmulatorActivity(paths.get(position));
			}
		}
	};

	/**
	 * Builds items and paths in step, so index i of each list describes the same file. listFiles
	 * returns null when the folder is missing or unreadable, which leaves the list empty. Only the
	 * exact suffixes .gba and .GBA match, so a file such as game.Gba is skipped.
	 */
	private void getFile() {

		items = new ArrayList<String>();
		paths = new ArrayList<String>();

		String path = Environment.getExternalStorageDirectory()
				+ Constant.LOTTERY_PATH_UPDATE;
		File f = new File(path);
		File[] files = f.listFiles();
		if (null != files) {
			for (File file : files) {
				if (file.getName().endsWith(".gba")
						|| file.getName().endsWith(".GBA")) {
					items.add(file.getName());
					paths.add(file.getPath());
				}

			}
		}
		fileList = findViewById(R.id.gamelistview);
		adapter = new MAdapter(this, items);
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(itemClickListener);

	}

	/**
	 * Refills the same list objects in place, so the adapter built in getFile sees the new
	 * contents through notifyDataSetChanged.
	 */
	void updateFileList() {
		items.clear();
		paths.clear();
		String path = Environment.getExternalStorageDirectory()
				+ Constant.LOTTERY_PATH_UPDATE;
		File f = new File(path);
		File[] files = f.listFiles();
		if (null != files) {
			for (File file : files) {
				if (file.getName().endsWith(".gba")
						|| file.getName().endsWith(".GBA")) {
					items.add(file.getName());
					paths.add(file.getPath());
				}

			}
		}

		if (null != adapter) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new MAdapter(this, items);
			fileList.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {

		// Only main_getscore opens the offer wall; other views routed here do nothing.
		switch (v.getId()) {
		case R.id.main_getscore:
			DianJinPlatform.showOfferWall(this, Oriention.SENSOR,
					OfferWallStyle.ORANGE);

			break;

		default:
			break;
		}

	}

	private void getDJScores() {
		// Code -1 shows a failure message. Code 0 stores the balance truncated to int, so 37.9
		// becomes 37. Any other code is shown as unknown.
		DianJinPlatform.getBalance(this, new WebServiceListener<Float>() {
			@Override
			public void onResponse(int code, Float t) {
				switch (code) {
				case -1:
					Toast.makeText(MainActivity.this, "获取余额失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Constant.customer_balance = (int) t.floatValue();
					mHandler.post(setBalanceRun);
					break;
				default:
					Toast.makeText(MainActivity.this, "未知错误，错误码为:" + code,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	// Preferences: key + "1" holds the play count, key + "2" the donated flag
	private boolean detectPlayCounts(String key) {
		// Returns true and counts a play when the file has fewer than two counted plays or carries
		// the donated flag. For example, the first two taps pass and raise the count to 1 and then
		// 2. The third tap sees a count of 2 with no flag, so it shows the dialog instead and
		// returns false.
		boolean canPlay = false;

		// Remembered so consumeSuccessed can set the donated flag for this file after the spend.
		currentKey = key;

		int counts = prefs.getInt(key + "1", 0);

		boolean isdonated = prefs.getBoolean(key + "2", false);


		if (counts >= 2 && !isdonated) {
			// The dialog is built once and reused for later blocked taps.
			if (mDonateDialog == null) {
				mDonateDialog = new DonateDialog(this);
				mDonateDialog.initDialog("Donate", R.string.donate);
				mDonateDialog.setOnPositiveListener("消费M币",
						donateClickListener);
			}

			mDonateDialog.show();

			balanceText.setVisibility(View.VISIBLE);
			offerWallBtn.setVisibility(View.VISIBLE);
		} else {
			// The count keeps rising even while the donated flag is set.
			counts++;
			prefs.edit().putInt(key + "1", counts).commit();
			balanceText.setVisibility(View.GONE);
			canPlay = true;
			// buycount is one allowance shared by all files, and each flagged launch uses one.
			// When it reaches zero, only the current file's flag is cleared. For example, with
			// buycount at 1 the launch drops it to 0 and clears the flag, so the next tap on this
			// file shows the dialog again.
			if (isdonated) {
				int playcount = prefs.getInt("buycount", 0);
				if (playcount > 0) {
					playcount--;
				}
				prefs.edit().putInt("buycount", playcount).commit();
				if (playcount <= 0) {
					prefs.edit().putBoolean(key + "2", false).commit();
				}

			}

		}

		return canPlay;
	}

	private DialogInterface.OnClickListener donateClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The wait bar stays visible until the spend callback hides it; the dialog itself is
			// dismissed at once.
			waitBar.setVisibility(View.VISIBLE);
			onDJConsume(40);
			mDonateDialog.dismiss();
		}
	};

	private void onDJConsume(float moneyTotal) {
		DianJinPlatform.consume(this, moneyTotal,
				new WebServiceListener<Integer>() {

					@Override
					public void onResponse(int code, Integer t) {

						waitBar.setVisibility(View.GONE);
						// Code 0 grants access and refreshes the balance. Code 6002, shown as an
						// insufficient balance, opens the offer wall through onClick. Every other
						// code only shows a message.
						switch (code) {
						case 0:
							consumeSuccessed();
							getDJScores();

							break;
						case 6002:
							Toast.makeText(MainActivity.this, "余额不足",
									Toast.LENGTH_SHORT).show();
							onClick(offerWallBtn);
							break;
						case 6001:
							Toast.makeText(MainActivity.this, "支付请求失败",
									Toast.LENGTH_SHORT).show();
							break;
						case 6004:
							Toast.makeText(MainActivity.this, "订单号重复",
									Toast.LENGTH_SHORT).show();
							break;
						case 6005:
							Toast.makeText(MainActivity.this, "一次性交易金额超过最大限定金额",
									Toast.LENGTH_SHORT).show();
							break;
						case 6006:
							Toast.makeText(MainActivity.this, "不存在该类型的消费动作ID",
									Toast.LENGTH_SHORT).show();
							break;
						case 6003:
							Toast.makeText(MainActivity.this, "账号不存在",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(MainActivity.this,
									"未知错误，错误码为:" + code, Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				});
	}

	/**
	 * Sets the flag for currentKey, resets the shared allowance to 50, then launches the entry at
	 * currentPosition. That position refers to the tapped file only if the list has not been
	 * rebuilt since the tap.
	 */
	private void consumeSuccessed() {

		prefs.edit().putBoolean(currentKey + "2", true).commit();
		prefs.edit().putInt("buycount", 50).commit();
		Toast.makeText(MainActivity.this,
				"小提示：消费成功,请不要清除应用数据，否则会导致多次消费情况！！！！", Toast.LENGTH_LONG).show();

		// This launch bypasses detectPlayCounts, so it neither counts a play nor uses allowance.
		startEmulatorActivity(paths.get(currentPosition));
	}

	private void startEmulatorActivity(String cmd) {

		// A null path shows a reinstall message. A missing BIOS shows a hint to install it from
		// the menu instead of launching.
		if (null != cmd) {

			if (InstallBios.isBiosInstalled()) {
				// The file path becomes the intent's data URI, and the BIOS path travels as the
				// biosFile extra.
				Intent emulator = new Intent(Intent.ACTION_VIEW, Uri.parse(cmd),
						MainActivity.this, EmulatorActivity.class);
				emulator.putExtra("biosFile", Constant.BIOSPATH);
				startActivityForResult(emulator, EMUACTIVITY);
			} else {
				Toast.makeText(
						MainActivity.this,
						"您尚未安装BIOS文件，可以通过Menu键，安装bios文件！",
						Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(getApplicationContext(), "游戏加载失败！请重新安装！",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each restart raises rr by one until it reaches 2.
		onResult();
	}

	@Override
	protected void onDestroy() {
		DianJinPlatform.destroy();
		// Ends the whole application process when this activity is destroyed.
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0x01 is the one matched in onOptionsItemSelected.
		menu.add(0, 0x01, 1, "安装BIOS");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0x01:
			InstallBios.manualInstallBios(this);
		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 11 is the request code moreListener uses for the web view, so coming back from it
		// rescans the folder.
		if (11 == requestCode) {
			updateFileList();
		}

	}

	private OnClickListener moreListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, MyWebView.class);
			startActivityForResult(intent, 11);

		}
	};

	private OnClickListener bibeiListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AdsInitialize.isBibeiInstalled()) {
				AdsInitialize.startBibei(MainActivity.this);
			} else {
				AdsInitialize.showBiBeiInfos(MainActivity.this);
			}
		}
	};

	/**
	 * ff goes from 0 to 1 on the first call only, so the more button is hidden on the first start
	 * and left visible on later starts.
	 */
	private void showPopAd() {
		AdsInitialize.showDJSmartAd(MainActivity.this);
		int ff = prefs.getInt("ff", 0);
		if (ff < 1) {

			moreBtn.setVisibility(View.GONE);

			ff++;

			prefs.edit().putInt("ff", ff).commit();
		}
	}

	private void onResult() {

		int rr = prefs.getInt("rr", 0);

		if (rr < 2) {

			rr++;

			prefs.edit().putInt("rr", rr).commit();
		}
	}
}

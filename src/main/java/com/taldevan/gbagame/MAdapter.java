/*
 * Supplies list rows for a list of text titles, each row a horizontal layout built in code with an
 * icon and a label. getView builds a row only when no recycled view is passed in. It caches the
 * row's two children in a Holder stored as the view's tag, then picks the icon by testing the
 * title for substrings in a fixed order. The backing list is held by reference and indexed
 * directly by position.
 */
package com.taldevan.gbagame;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MAdapter extends BaseAdapter {

	Context context;
	List<String> items;

	public MAdapter(Context context, List<String> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Recycled rows reuse the tag set here; the cast below assumes every convertView passed in
		// was built by createView.
		if (convertView == null) {
			convertView = createView();
			holder = new Holder();
			holder.img = convertView.findViewById(R.id.game_icon);
			holder.name = convertView.findViewById(R.id.game_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		String str = items.get(position);
		// The first matching branch wins, so the checks that pair the series term with a second
		// term must come before that term's plain check, or they could never be reached.
		if (str.contains("塞尔达")) {
			holder.img.setImageResource(R.drawable.zelda);
		} else if (str.contains("口袋妖怪") && str.contains("绿")) {
			holder.img.setImageResource(R.drawable.pm_green);
		} else if (str.contains("口袋妖怪") && str.contains("漆黑")) {
			holder.img.setImageResource(R.drawable.pm_black);
		} else if (str.contains("口袋妖怪") && str.contains("蓝")) {
			holder.img.setImageResource(R.drawable.pm_blue);
		} else if (str.contains("口袋妖怪") && str.contains("极光石")) {
			holder.img.setImageResource(R.drawable.pm_jigs);
		} else if (str.contains("口袋妖怪") && str.contains("红")) {
			holder.img.setImageResource(R.drawable.pm_red);
		} else if (str.contains("口袋妖怪") && str.contains("幻影")) {
			holder.img.setImageResource(R.drawable.pm_hyzhy);
		} else if (str.contains("口袋妖怪") && str.contains("永恒之炎")) {
			holder.img.setImageResource(R.drawable.pm_yhzhy);
		} else if (str.contains("口袋妖怪") && str.contains("心魂之羽")) {
			holder.img.setImageResource(R.drawable.pm_xhzhy);
		} else if (str.contains("口袋妖怪")) {
			holder.img.setImageResource(R.drawable.pm);
		} else if (str.contains("游戏王")) {
			holder.img.setImageResource(R.drawable.yxw);
		} else if (str.contains("机战") || str.contains("机器人大战")) {
			holder.img.setImageResource(R.drawable.jizhan);
		} else if (str.contains("恶魔城")) {
			holder.img.setImageResource(R.drawable.emc);
		} else if (str.contains("龙珠")) {
			holder.img.setImageResource(R.drawable.longzhu);
		} else if(str.contains("火焰纹章")){
			holder.img.setImageResource(R.drawable.hywzh);
		} else if(str.contains("最终幻想")){
			holder.img.setImageResource(R.drawable.zzhhx);
		}else {
			holder.img.setImageResource(R.drawable.app_icon);
		}
		holder.name.setText(str);
		return convertView;
	}

	private View createView() {
		LinearLayout ll = new LinearLayout(context);

		// The 64 by 64 size and the margins are raw pixels, not density-independent units.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(64, 64);
		lp1.setMargins(10, 10, 10, 10);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		ImageView img = new ImageView(context);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		// These ids let getView find the children with findViewById.
		img.setId(R.id.game_icon);
		ll.addView(img, lp1);
		TextView tv = new TextView(context);
		// A single-argument setTextSize is in scaled pixels, so it follows the user's font size.
		tv.setTextSize(18);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		tv.setId(R.id.game_name);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(10, 10, 10, 10);
		lp2.gravity = Gravity.CENTER_VERTICAL;
		ll.addView(tv, lp2);
		ll.setBackgroundResource(R.drawable.itembg);
		return ll;
	}

	/**
	 * Caches a row's child views so a recycled row needs no new lookups.
	 */
	class Holder {
		ImageView img;
		TextView name;
	}
}

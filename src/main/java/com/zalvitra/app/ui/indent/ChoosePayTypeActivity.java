/*
 * Lets the user pick a payment method for each order passed in under "SelectIndents" and returns
 * the choices as the "pays" string array in the activity result. An optional incoming "pays" array
 * carries earlier choices; otherwise every slot starts as "0", meaning nothing chosen yet.
 * PayTypeAdapter renders one row per indent, writes a default into pays while binding a row, and
 * its radio buttons overwrite that slot with "2" (online_pay) or "1" (goods_pay) when checked.
 * Each row also shows a grid of the order's commodity images through ImageAdapter, which getFiles
 * feeds.
 */
package com.zalvitra.app.ui.indent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.choose_type_activity)
public class ChoosePayTypeActivity extends BaseActivity {

	@ViewInject(R.id.list)
	private ListView mListView;

	List<Indent> mIndents;
	
	/**
	 * Indexed like mIndents: "0" means no choice, "2" means online_pay and "1" means goods_pay.
	 * The adapter and onClick both use this same array.
	 */
	String[] pays = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIndents = (List<Indent>) getIntent().getSerializableExtra(
				"SelectIndents");
		adapter = new PayTypeAdapter();
		mListView.setAdapter(adapter);
		// A passed-in array is used as it is, so its length must match mIndents, or binding a row
		// indexes past its end.
		pays = getIntent().getStringArrayExtra("pays");
		if (pays==null) {
			pays = new String[mIndents.size()];
			for (int i = 0; i < mIndents.size(); i++) {
				pays[i]="0";
			}
		}
	}

	@OnClick({ R.id.submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			Intent intent = new Intent();
			// Rows that getView never bound still hold "0" here, because defaults are only written
			// during binding.
			intent.putExtra("pays", pays);
			setResult(RESULT_OK, intent);
			doFinish();
		}
	}

	@ViewInject(R.id.submit)
	private Button submit;

	/**
	 * Builds one ImgFile per commodity with only its url set, so ImageAdapter loads each one
	 * through imageLoader.
	 */
	private List<ImgFile> getFiles(Indent indent) {
		List<ImgFile> imgs = new ArrayList<ImgFile>();
		for (IndentCommodity c : indent.indentCommodity) {
			ImgFile img = new ImgFile();
			img.url = c.imgurl;
			imgs.add(img);
		}
		return imgs;
	}

	public class ImageAdapter extends BaseAdapter {
		List<ImgFile> mImgs;

		public ImageAdapter(List<ImgFile> imgs) {
			mImgs = imgs;
		}

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Picks the image source in this order: an in-memory bitmap, then the url through
			// imageLoader, then a local path decoded by Bimp. An IOException is printed and the
			// cell stays blank.
			convertView = getLayoutInflater().inflate(R.layout.img_item_4,
					parent, false);
			ViewHolder1 viewHolder = new ViewHolder1();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.delet = (ImageButton) convertView
					.findViewById(R.id.delet);
			// The grid is read-only here, so the delete button of the shared item layout is
			// hidden.
			viewHolder.delet.setVisibility(View.GONE);

			ImgFile value = mImgs.get(position);
			if (value.bitmap == null) {
				if (value.url != null)
					imageLoader.displayImage(value.url, viewHolder.img, options);
				else if (value.path != null)
					try {
						viewHolder.img.setImageBitmap(Bimp
								.revisionImageSize(value.path));
					} catch (IOException e) {
						e.printStackTrace();
					}
			} else {
				viewHolder.img.setImageBitmap(value.bitmap);
			}

			return convertView;
		}

		class ViewHolder1 {
			ImageView img;
			ImageButton delet;
		}
	}

	PayTypeAdapter adapter;

	class PayTypeAdapter extends BaseAdapter {

		public PayTypeAdapter() {
		}

		@Override
		public int getCount() {
			return mIndents.size();
		}

		@Override
		public Object getItem(int position) {
			return mIndents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ItemView view;
			if (convertView == null) {
				view = new ItemView();
				convertView = getLayout().inflate(R.layout.choose_type_list_item,
						null);
				view.name = (TextView) convertView.findViewById(R.id.name);
				view.imgs = (GridView) convertView.findViewById(R.id.imgs);
				view.online_pay = (RadioButton) convertView
						.findViewById(R.id.online_pay);
				view.goods_pay = (RadioButton) convertView
						.findViewById(R.id.goods_pay);
				view.paytxt = (TextView) convertView.findViewById(R.id.paytxt);
				// Taken from the layout on first inflate, so a recycled row can get its original
				// text back after the online-only message has replaced it.
				view.paytxtDefault = view.paytxt.getText();
				convertView.setTag(view);
			} else {
				view = (ItemView) convertView.getTag();
			}

			view.name.setText(mIndents.get(position).shopName);
			// Listeners are removed before the state is reset and setChecked runs below. Otherwise
			// a recycled view's old listener would fire and write into the slot of the row it
			// showed before.
			view.online_pay.setOnCheckedChangeListener(null);
			view.goods_pay.setOnCheckedChangeListener(null);
			view.online_pay.setVisibility(View.GONE);
			view.goods_pay.setVisibility(View.GONE);
			view.paytxt.setVisibility(View.GONE);
			view.paytxt.setText(view.paytxtDefault);
			// Computed once, before either default is written, so both defaults can apply in one
			// pass. payType "2" shows only online_pay with the online-only notice and defaults to
			// "2". "1" shows goods_pay with the default notice and defaults to "1". "12" shows
			// both and ends at "1". A three-character value such as "1,2" shows both, skips the
			// notice and keeps "2".
			boolean chosen = "1".equals(pays[position]) || "2".equals(pays[position]);
			if (mIndents.get(position).payType.contains("2")) {
				view.online_pay.setVisibility(View.VISIBLE);
				if (mIndents.get(position).payType.length() == 1) {
					view.paytxt.setVisibility(View.VISIBLE);
					view.paytxt.setText("只支持在线支付");
				}
				// Only a row without a choice yet takes the default here; a later "1" match
				// overrides this "2".
				if (!chosen) pays[position] = "2";
			}
			if (mIndents.get(position).payType.contains("1")) {
				view.goods_pay.setVisibility(View.VISIBLE);
				if (mIndents.get(position).payType.length() <= 2) {
					view.paytxt.setVisibility(View.VISIBLE);
					if (!chosen) pays[position] = "1";
				}
			}
			// Both buttons are checked from the slot, so a stored choice survives scrolling and
			// view reuse.
			view.online_pay.setChecked("2".equals(pays[position]));
			view.goods_pay.setChecked("1".equals(pays[position]));

			view.online_pay
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only the checked event writes. Unchecking the partner below fires
							// its listener with false, which changes nothing.
							if (isChecked) {
								pays[position] = "2";
								view.goods_pay.setChecked(false);
							}
						}
					});

			view.goods_pay
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								pays[position] = "1";
								view.online_pay.setChecked(false);
							}
						}
					});

			if (mIndents.get(position).indentCommodity != null
					&& mIndents.get(position).indentCommodity.size() > 0) {
				ImageAdapter adapter = new ImageAdapter(
						getFiles(mIndents.get(position)));
				view.imgs.setAdapter(adapter);
			}

			return convertView;
		}

		class ItemView {
			TextView name;
			GridView imgs;
			RadioButton online_pay;
			RadioButton goods_pay;
			TextView paytxt;
			CharSequence paytxtDefault;
		}

	}
}

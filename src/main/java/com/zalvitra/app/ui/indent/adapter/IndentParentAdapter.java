/*
 * Shows a list of orders, each row with the recipient, the buyer's order count, the total, the
 * paid amount with freight, the delivery time and a nested list of commodities. Which action
 * buttons appear depends on the source value fixed at construction. Taps on the row, on nested
 * items and on the buttons are forwarded to the IMyIndent callback with the row position or the
 * order. updateList replaces the data and redraws.
 */
package com.zalvitra.app.ui.indent.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.MyIndent;
import com.zalvitra.app.ui.indent.IMyIndent;
import com.zalvitra.app.util.AppUtil;

import java.util.List;

public class IndentParentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private IMyIndent callback;
	private List<MyIndent> myIndents;
	/**
	 * source decides which buttons and markers each row shows, and it does not change after
	 * construction.
	 */
	private int source;

	public IndentParentAdapter(Context context, LayoutInflater inflater,
			int source, List<MyIndent> myIndents, IMyIndent callback) {
		this.context = context;
		this.source = source;
		this.inflater = inflater;
		this.myIndents = myIndents;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return myIndents == null ? 0 : myIndents.size();
	}

	@Override
	public Object getItem(int position) {
		return myIndents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_myindent_parent_item,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.list = (ListView) convertView.findViewById(R.id.list);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.realpay = (TextView) convertView.findViewById(R.id.realpay);
			// Each holder owns one child adapter that starts with a null list and is reused when
			// the row is recycled. It is refilled on every bind.
			holder.adapter = new IndentChildAdapter(context, inflater, null);
			holder.contact = (Button) convertView.findViewById(R.id.contact);
			holder.logistics = (Button) convertView
					.findViewById(R.id.logistics);
			holder.deliver = (Button) convertView.findViewById(R.id.deliver);
			holder.waitReceiver = (TextView) convertView
					.findViewById(R.id.waitReceiver);
			holder.waitComment = (TextView) convertView
					.findViewById(R.id.waitComment);
			holder.done = (ImageView) convertView.findViewById(R.id.done);
			holder.time = convertView.findViewById(R.id.time);
			holder.get_time = (TextView) convertView.findViewById(R.id.get_time);
			holder.user_buy_counts = (TextView) convertView.findViewById(R.id.user_buy_counts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The done marker is hidden on every bind and shown only in case 4 below.
		holder.done.setVisibility(View.GONE);
		final MyIndent indent = myIndents.get(position);
		// Without a shipping address the name, phone and address views are cleared so a recycled
		// row does not show the previous order.
		if(indent.getShippingAddress()!=null){
			holder.name.setText("收货人：" + indent.getShippingAddress().name);
			holder.phone.setText(indent.getShippingAddress().phone + "");
			holder.address
					.setText("收货地址："
							+ (indent.getShippingAddress().address == null ? ""
									: indent.getShippingAddress().address
											.replace(",", "")));
		}else{
			holder.name.setText("");
			holder.phone.setText("");
			holder.address.setText("");
		}
			// A count of 1 shows a single-character label, a larger count shows the number itself,
			// and zero or less hides the view.
			if(indent.getUserOrderCount()>0){
			holder.user_buy_counts.setVisibility(View.VISIBLE);
			if (indent.getUserOrderCount() == 1) {
				holder.user_buy_counts.setText("首");
			} else {
				holder.user_buy_counts.setText(indent.getUserOrderCount() + "");
			}
		}else{
			holder.user_buy_counts.setVisibility(View.GONE);
		}
		holder.count.setText(indent.getTotalCount());
		// setStyle keeps the paid amount at normal size and shrinks the freight part that starts
		// at "(".
		holder.realpay.setText(setStyle("￥" + indent.getRealityMoney() + "(含运费 ￥"
				+ indent.getFreight() + ")"));
		holder.get_time.setText(indent.getSongdaTime());
		holder.list.setAdapter(holder.adapter);
		// A tap on any commodity reports the parent order's position, not the child position.
		holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int childPosition, long id) {
				callback.onItemClick(position);
			}
		});
		holder.adapter.updateList(indent.getCommodityList());
		// This is called after the child data is set, so the nested list's height is measured from
		// the new items.
		AppUtil.setListViewHeightBasedOnChildren(holder.list);
		// Buttons are shown according to the source the list was built for, and values other than
		// 2, 3 and 4 change nothing here.
		switch (source) {
		case 2: // 已支付（待发货）
			holder.contact.setVisibility(View.VISIBLE);
			holder.deliver.setVisibility(View.VISIBLE);
			break;
		case 3: // 已发货（待签收）
			holder.contact.setVisibility(View.VISIBLE);
			holder.logistics.setVisibility(View.VISIBLE);
			break;
		case 4: // 已完成
			holder.logistics.setVisibility(View.VISIBLE);
			holder.logistics.setText("查看物流");
			holder.done.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// A tap anywhere on the row reports the same position as a tap on a nested item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					callback.onItemClick(position);
			}
		});
		holder.contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This reads the shipping address when tapped, and does nothing without one.
				if (indent.getShippingAddress() != null) {
					callback.contact(indent.getShippingAddress().phone);
				}
			}
		});
		holder.logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logistics and deliver buttons pass the whole order to the callback, not just
				// its position.
				callback.logistics(indent);
			}
		});
		holder.deliver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.deliver(indent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView name, address, phone, realpay, count, get_time,user_buy_counts;
		IndentChildAdapter adapter;
		ListView list;
		Button contact, logistics, deliver;
		TextView waitReceiver, waitComment;
		ImageView done;
		View time;
	}

	public void updateList(List<MyIndent> myIndents) {
		this.myIndents = myIndents;
		notifyDataSetChanged();
	}

	/**
	 * content is split at its first "(": for "￥12(含运费 ￥3)" the index is 3, so characters 0–2 stay
	 * at full size and the rest is drawn at 0.8.
	 */
	private SpannableStringBuilder setStyle(String content) {
		int index = content.indexOf("(");
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		style.setSpan(new RelativeSizeSpan(1.0f), 0, index,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new RelativeSizeSpan(0.8f), index, content.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
}

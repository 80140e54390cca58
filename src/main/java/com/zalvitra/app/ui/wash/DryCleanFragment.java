/*
 * Lists the goods of one category in a grid, with an optional ad carousel above, and lets the user
 * add goods to or remove them from the cart. newInstance packs category id, shop id, shop name and
 * freight into the arguments. setupView reads them, wires pull-to-refresh and the adapter, and
 * requests task 1141; each pull-down repeats that request. The reply fills DryCleanAdapter from
 * "shopGanXiList" and pocessAdResult from "AdList". Cart counts are read from the AddCartHelper
 * singleton on each bind, while the plus and minus listeners change the shown count directly after
 * a successful cart call.
 */
package com.zalvitra.app.ui.wash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.AD;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.ui.adapter.HomeImageAdapter;
import com.zalvitra.app.ui.custom.AddCartHelper;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshScrollView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DryCleanFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView>{
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private DryCleanAdapter mAdapter;
	private GridView mGridView;
	
	private String mShopId,mShopName;
	private double mFreight=0;

	/**
	 * The values travel as arguments and are read back in setupView and getData rather than being
	 * held only in fields.
	 */
	public static DryCleanFragment newInstance(String id,String shopId,String shopName,double freight) {
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("shopId", shopId);
		args.putString("shopName", shopName);
		args.putDouble("freight", freight);
		DryCleanFragment fragment = new DryCleanFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_dryclean, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		
		mShopId=getArguments().getString("shopId");
		mShopName=getArguments().getString("shopName");
		mFreight=getArguments().getDouble("freight");
		
		mPullToRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pulltorefresh);
		// Only pull-from-start is enabled, which matches the empty onPullUpToRefresh.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshScrollView.setOnRefreshListener(this);
		
		mAdapter=new DryCleanAdapter();
		mGridView = (GridView) v.findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);
		getData();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		
	}

	private void getData() {
		HashMap<String, String> urlParams=new HashMap<String, String>();
		urlParams.put("id", getArguments().getString("id"));
		urlParams.put("shopId", BaseAuth.getCustomer().getShopId()+"");
		urlParams.put("source", "1");
		// villageId is read from BaseApp.community, so that object must be set before this
		// fragment loads.
		urlParams.put("villageId", BaseApp.community.getId()+"");
		
		doTaskAsync(1141, "/ganxi/AppApi/GetGanXiGoods",urlParams,"正在获取...");
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		// Ends the refresh indicator for any task result, and onTaskErr does the same, so a failed
		// pull does not leave it running.
		mPullToRefreshScrollView.onRefreshComplete();
		switch (taskId) {
		case 1141:
			try {
				JSONObject json = message.getJsonObject();
				String resultJsonString=json.getString("shopGanXiList");
				
				// Goods are applied before the ads are read, so if "AdList" is missing, getString
				// throws after the list is already shown and only the carousel is skipped.
				List<Commodity> dataList=JsonUtils.readJson2List(resultJsonString, Commodity.class);
				mAdapter.changeList(dataList);
				resultJsonString=json.getString("AdList");
				List<AD> pAdList=JsonUtils.readJson2List(resultJsonString, AD.class);
				pocessAdResult(pAdList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		mPullToRefreshScrollView.onRefreshComplete();
	}
	
	public void pocessAdResult(List<AD> pAdList) {
		// With no ads the method returns early and leaves ad_guide at its layout visibility.
		if (pAdList == null || pAdList.size() == 0) {
			return;
		}
		mView.findViewById(R.id.ad_guide).setVisibility(View.VISIBLE);
		ViewFlow viewFlow=(ViewFlow) mView.findViewById(R.id.viewflow);
		viewFlow.setAdapter(new HomeImageAdapter((BaseActivity) activity, pAdList));
		// The side buffer is the ad count capped at 6: 9 ads give 6, and 2 ads give 2.
		viewFlow.setmSideBuffer(pAdList.size() > 6 ? 6 : pAdList.size());
		CircleFlowIndicator indic=(CircleFlowIndicator) mView.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(3000);
		// A single ad neither auto-scrolls nor shows the dot indicator.
		if (pAdList.size() > 1) {
			viewFlow.startAutoFlowTimer();
		}else{
			indic.setVisibility(View.GONE);
		}
	}
	
	private class DryCleanAdapter extends BaseAdapter {
		private List<Commodity> mDataList=null;
		private int mImgSize=0;

		public DryCleanAdapter() {
			// The image side is two fifths of the screen width, with the integer division done
			// first: 1080 / 5 * 2 = 432 px, and 1081 also gives 432.
			mImgSize=AppUtil.getScreenWidth(activity)/5*2;
		}
		
		@Override
		public int getCount() {
			return mDataList==null?0:mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored as the view's tag, so the lookups and the
			// image sizing run once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayout().inflate(R.layout.griditem_dryclean, null);
				
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.image=(ImageView) convertView.findViewById(R.id.image);
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(mImgSize, mImgSize));
				holder.plus=(ImageView) convertView.findViewById(R.id.plus);
				holder.minus=(ImageView) convertView.findViewById(R.id.minus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Commodity commodity=mDataList.get(position);
			// Each bind stamps shop data onto the commodity before it can reach the cart. mShopId
			// must parse as an int, or Integer.valueOf throws.
			commodity.shopId=Integer.valueOf(mShopId);
			commodity.shopName=mShopName;
			commodity.orderType=1;//配送订单,而不是到店订单
			commodity.freight=mFreight;
			commodity.shopType=2;//商店类型,干洗店
			// Running this again on a later bind gives the same string, because the fourth part is
			// already replaced.
			commodity.specification=toSpecification(commodity.specification);
			imageLoader.displayImage(commodity.imgurl, holder.image);
			holder.name.setText(commodity.name);
			holder.price.setText("￥"+commodity.price);
			
			// The buttons carry the holder so their listeners can update this row's count. The
			// listeners are recreated on each bind, so a recycled row acts on its current
			// commodity.
			holder.plus.setTag(holder);
			holder.minus.setTag(holder);
			holder.plus.setOnClickListener(new OnPlusClickListener(commodity));
			holder.minus.setOnClickListener(new OnMinusClickListener(commodity));
			
			// Count and minus are shown only when this item is in the cart; otherwise the row's
			// count is cleared and both views are hidden.
			int num=AddCartHelper.getInstance().getCommodityCount(commodity);
			if(num>0){
				holder.count.setText(""+num);
				holder.count.setVisibility(View.VISIBLE);
				holder.minus.setVisibility(View.VISIBLE);
			}else{
				holder.count.setText("");
				holder.count.setVisibility(View.GONE);
				holder.minus.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**干洗店自定义规格:第四段替换为 Integer.MAX_VALUE
		 */
		private String toSpecification(String specification) {
			// Splits on ':' and rejoins, swapping only index 3: "a:b:c:d:e" becomes
			// "a:b:c:2147483647:e". Input with fewer than four parts comes back unchanged, except
			// that split drops trailing empty parts, so "a:b:" gives "a:b".
			String[] parts=specification.split(":");
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				if(i==3)
					sb.append(Integer.MAX_VALUE+":");
				else
					sb.append(parts[i]+":");
			}
			
			// Removes the ':' added after the last part. An empty input splits into one empty
			// part, so there is still one character to delete.
			sb.deleteCharAt(sb.length()-1);
			return sb.toString();
		}

		public void changeList(List<Commodity> data){
			mDataList=data;
			notifyDataSetChanged();
			// Runs after notifyDataSetChanged, so the grid already reflects the new list when its
			// height is computed.
			AppUtil.setGridViewHeightBasedOnChildren(mGridView);
		}

		private class OnMinusClickListener implements View.OnClickListener {
			private Commodity mCommodity;
			public OnMinusClickListener(Commodity commodity) {
				mCommodity=commodity;
			}

			@Override
			public void onClick(View v) {
				// The shown count changes only when the cart removal succeeds.
				boolean isSuccess=AddCartHelper.getInstance().delCount(mCommodity, 1);
				if(isSuccess){
					ViewHolder holder=(ViewHolder) v.getTag();
					// The new count is worked out from the displayed text, not re-read from the
					// cart. Minus is visible only while count holds a number, so the text is not
					// empty here.
					holder.count.setText(Integer.valueOf(holder.count.getText().toString().trim())-1+"");
					if(Integer.valueOf(holder.count.getText().toString().trim())==0){
						holder.minus.setVisibility(View.GONE);
						holder.count.setVisibility(View.GONE);
					}
				}
			}
		}
		
		private class OnPlusClickListener implements View.OnClickListener {
			private Commodity mCommodity;
			public OnPlusClickListener(Commodity commodity) {
				mCommodity=commodity;
			}

			@Override
			public void onClick(View v) {
				boolean isSuccess=AddCartHelper.getInstance().addCommodity2Cart(mCommodity, 1,1);
				if(isSuccess){
					ViewHolder holder=(ViewHolder) v.getTag();
					String num=holder.count.getText().toString().trim();
					
					// A row not in the cart has empty count text (set in getView), which is
					// treated as 0 so that the first add shows 1.
					if(TextUtils.isEmpty(num))
						num="0";
					
					holder.count.setText(Integer.valueOf(num)+1+"");
					holder.count.setVisibility(View.VISIBLE);
					holder.minus.setVisibility(View.VISIBLE);
					toast("添加成功");
				}
			}
		}
		
		/**
		 * Holds a row's views, looked up once when the item is inflated.
		 */
		class ViewHolder {
			ImageView plus,minus,image;
			TextView name, price, count;
		}
	}
	
}

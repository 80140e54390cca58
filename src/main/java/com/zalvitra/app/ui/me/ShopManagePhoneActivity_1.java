/*
 * Shows one shop's detail header and its goods grouped by category, and lets the owner switch into
 * an edit mode that manages categories, goods and certification. onCreate copies the Shop passed
 * in the intent into mShopDetail, builds the header inside the pull-down list and requests the
 * detail as task 1025. The 1025 reply replaces mShopDetail and sorts the commodities into their
 * categories, with an empty Commodity at index 0 of each list. setShop then fills the header, and
 * setClassify builds one radio button per category, storing that category's list as the button's
 * tag. The field state (0 view, 1 edit) is shared by onClick, the grid click listener and
 * CommodityAdapter, which all use it to decide whether that index-0 slot is hidden or shown.
 * Category and shop edits go to other screens under request codes 100, 200 and 300, and their
 * results come back through onActivityResult.
 */
package com.zalvitra.app.ui.me;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.ui.adapter.UsedImageAdapter;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.CallDialog;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The pull-down list mostly serves as the scroll and refresh container for the header layout,
 * because the Shop-typed adapter callbacks below return null.
 */
@ContentView(R.layout.shop_manage_phone_activity_1)
public class ShopManagePhoneActivity_1 extends BaseActivity implements BaseListAdapter.IBaseListAdapter<Shop>, PullDownListView.OnRefreshListener, View.OnClickListener{
	@ViewInject(R.id.top_bar_title)
	private TextView mTitleTv;
	@ViewInject(R.id.edit)
	private ImageButton mEditBtn;
	@ViewInject(R.id.share_btn)
	private ImageButton mShareBtn;
	/**
	 * Only page 1 replies are handled in onTaskComplete. nextPage and onRefresh overwrite this
	 * value before each fetch.
	 */
	private int mPageIndex = 1;
	private TextView mAddress;// 地址信息
	private CheckBox mCollectCount;// 收藏数量
	private TextView mDescribe;// 简介
	private CheckBox mPraiseCount;// 赞数量
	private TextView mScope;// 范围
	private TextView mShopHours;// 营业时间
	@ViewInject(R.id.list)
	private PullDownListView mListView;
	LinearLayout mListHeadViewLayout;
	private LinearLayout mLableLL;//标签
	/**
	 * A single params object is shared by every label view added in setShop. initView gives it a
	 * 5dp left margin once.
	 */
	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	@ViewInject(R.id.delete_shop_bar)
	private LinearLayout delete_shop_bar;
	private GridView mCommodityList;
	private Button mAddClassify,mCall;
	private RadioGroup mClassifyRG;
	private TextView mRoundArrows;
	BaseListAdapter<Shop> mAdapter;
	@ViewInject(R.id.done)
	private Button mDoneBtn;
	private RadioButton currentRadio;
	private CommodityAdapter mCommodityAdapter;
	
	/**
	 * This is a 1px-wide divider that setClassify inserts before every category button.
	 */
	private RadioGroup.LayoutParams lpLine=new RadioGroup.LayoutParams(1,
			LinearLayout.LayoutParams.MATCH_PARENT);

	/**
	 * It starts as a property copy of the intent's Shop and is replaced as a whole by the parsed
	 * server object on every first-page 1025 reply.
	 */
	private ShopDetail mShopDetail = new ShopDetail();
	/**
	 * This holds the commodity list of the checked category and is the same list object stored as
	 * that radio button's tag, so removing from it also changes the category. clearList sets it to
	 * null.
	 */
	private List<Commodity> mCommoditys=new ArrayList<Commodity>();
	/**
	 * The value is 0 in view mode and 1 in edit mode. It is set by the edit and done buttons and
	 * read by the adapter, the grid click listener and the long-press handler.
	 */
	private int state;
	/**
	 * It is recomputed on each setClassify call and shared by all category buttons, so every
	 * button gets the same width.
	 */
	private RadioGroup.LayoutParams lpRg;

	CompoundButton.OnCheckedChangeListener mCollectOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				collect(3, mShopDetail.id, 1);
				int count = Integer.parseInt(getText(buttonView)) + 1;
				buttonView.setText(count + "");
				mShopDetail.isCollect = 1;
				mShopDetail.collectCount = count;
			} else {
				collect(3, mShopDetail.id, 0);
				int count = Integer.parseInt(getText(buttonView)) - 1;
				buttonView.setText(count + "");
				mShopDetail.isCollect = 0;
				mShopDetail.collectCount = count;
			}
		}
	};

	CompoundButton.OnCheckedChangeListener mPraiseOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				praise("3", mShopDetail.id, "1");
				int count = Integer.parseInt(getText(buttonView)) + 1;
				buttonView.setText(count + "");
				mShopDetail.isPraise = 1;
				mShopDetail.praiseCount = count;
			} else {
				praise("3", mShopDetail.id, "0");
				int count = Integer.parseInt(getText(buttonView)) - 1;
				buttonView.setText(count + "");
				mShopDetail.isPraise = 0;
				mShopDetail.praiseCount = count;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Shop vShop = (Shop) getIntent().getSerializableExtra("Shop");
		// This must be read before initView, which hides the edit button when from is 1.
		from=getIntent().getIntExtra("from", 0);
		try {
			// A copy failure is only logged, and the screen carries on with whatever fields were
			// copied.
			AppUtil.copyProperties(vShop, mShopDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		mPageIndex=1;
		getData(false);
	}
	private int from;// 判断出处
	private void initView() {
		if (from == 1) {
			mEditBtn.setVisibility(View.GONE);
		}
		mTitleTv.setText(mShopDetail.name);
		
		mAdapter=new BaseListAdapter<Shop>(activity, this, 12,R.layout.neighbor_shop_list_item, R.layout.list_loading);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);
		// The header is inflated separately and added as a list header, so every header widget
		// below is looked up in it and not in the activity layout.
		mListHeadViewLayout=(LinearLayout) getLayout(R.layout.shop_manage_head_1);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setonRefreshListener(this);
		
		lp.setMargins(AppUtil.dip2px(this, 5.0f), 0, 0, 0);
		
		mPraiseCount = (CheckBox) mListHeadViewLayout.findViewById(R.id.praise_count);
		mCollectCount = (CheckBox) mListHeadViewLayout.findViewById(R.id.collect_count);
		mDescribe = (TextView) mListHeadViewLayout.findViewById(R.id.describe);
		mAddress = (TextView) mListHeadViewLayout.findViewById(R.id.address);
		mShopHours = (TextView) mListHeadViewLayout.findViewById(R.id.shop_hours);
		mScope=(TextView) mListHeadViewLayout.findViewById(R.id.scope);
		mLableLL = (LinearLayout) mListHeadViewLayout.findViewById(R.id.label);
		mClassifyRG=(RadioGroup) mListHeadViewLayout.findViewById(R.id.classify_list);
		mAddClassify=(Button) mListHeadViewLayout.findViewById(R.id.add_classify);
		mCommodityList=(GridView) mListHeadViewLayout.findViewById(R.id.commodity_list);
		mRoundArrows=(TextView) mListHeadViewLayout.findViewById(R.id.round_arrows);
		mCommodityAdapter=new CommodityAdapter(); 
		mCommodityList.setAdapter(mCommodityAdapter);
		
		mCall=(Button) mListHeadViewLayout.findViewById(R.id.call);
		//拨号按钮是否可以点击
		mCall.setClickable(false);
		
		mRoundArrows.setOnClickListener(this);
		
		mCommodityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// When state is 0, arg2 + 1 skips the placeholder commodity at index 0 of every
				// category list. This matches CommodityAdapter, which hides that slot only then.
				Commodity vCommodity=mCommoditys.get(state==0?arg2+1:arg2);
				// In edit mode the index-0 slot is drawn as the add button. Its id is 0, so
				// tapping it stops here and opens no detail screen.
				if (vCommodity.id==0) {
					return;
				}
				Bundle vB=putTitle("商品详情");
				vB.putSerializable("Commodity", vCommodity);
				vB.putInt("source", 1);
				overlay(CommodityDetailActivity_1.class, vB);
			}
		});
		mAddClassify.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
	
		case R.id.call:
			CallDialog vCallDialog=new CallDialog(this);
			vCallDialog.create_2();
			// Both numbers are joined with a comma and split again, so each field may itself hold
			// several comma-separated numbers. Example: phone "123" and telNumber null give
			// "123,", which split turns into ["123"]. Phone null and telNumber "456" give ",456",
			// which becomes ["", "456"].
			if (state==0&&(mShopDetail.phone!=null||mShopDetail.telNumber!=null)) {
				vCallDialog.setPhoneNos(((mShopDetail.phone != null ? mShopDetail.phone : "") + "," + (mShopDetail.telNumber != null ? mShopDetail.telNumber : "")).split(","));
				vCallDialog.show();
			}
			// In edit mode the call button acts as the certification entry. isAuth 0 opens the
			// introduction, 2 opens VerifyStore, and any other value does nothing.
			if (state==1) {
				if (mShopDetail.isAuth==0) {
					Bundle vB=putTitle("申请认证");
					vB.putInt("shopId", mShopDetail.id);
					overlay(AuthIntroduceActivity.class, vB);
				}else if(mShopDetail.isAuth==2){
					Bundle bundle=new Bundle();
					bundle.putInt("Type", 1);
					overlay(VerifyStore.class, bundle);
				}
			}
			break;

		case R.id.share_btn:
			share(mShopDetail.name,mShopDetail.describe,mShopDetail.shareUrl,"http://203.0.113.10/images/logo.png",null);
			break;
			
		case R.id.edit:
			// Entering edit mode swaps the share and edit buttons for done, and shows the
			// shop-edit arrow and the add-category button.
			mShareBtn.setVisibility(View.GONE);
			mEditBtn.setVisibility(View.GONE);
			mDoneBtn.setVisibility(View.VISIBLE);
			mRoundArrows.setVisibility(View.VISIBLE);
			mAddClassify.setVisibility(View.VISIBLE);
			state=1;
			// Refreshing makes the adapter count the index-0 slot and switch to the edit layouts.
			mCommodityAdapter.notifyDataSetChanged();
			
			
			// The width of the just-shown add button is only known after the next layout pass.
			// setClassify subtracts that width, so it runs in a global-layout callback that
			// removes itself and therefore fires once.
			ViewTreeObserver vto = mAddClassify.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					setClassify();
					ViewTreeObserver obs2 = mAddClassify.getViewTreeObserver();
					obs2.removeGlobalOnLayoutListener(this);

			}});
			
			// For a shop that is not certified, the call button is enabled whatever the shop
			// hours, relabelled and stripped of its icon.
			if (mShopDetail.isAuth!=1) {
				mCall.setEnabled(true);
				mCall.setText("申请认证");
				mCall.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
				mCall.invalidate();
			}
			break;
		case R.id.add_classify:
			try {
				// Uncertified shops are held to two categories. The test is for exactly two, so a
				// null list or any other size goes on to the add screen, whose result returns
				// under request code 100.
				if (mShopDetail.classifyList!=null&&mShopDetail.isAuth!=1&&mShopDetail.classifyList.size()==2) {
					toast("未认证，至多只能创建两个分类");
				}else{
					Bundle vB=putTitle("添加分类");
					vB.putInt("type", 8);
					vB.putInt("shopId", mShopDetail.id);
					vB.putString("shopName", mShopDetail.name);
					overlay(ModifyTextActivity.class, vB,100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.done:
			// Leaving edit mode rebuilds the categories directly, because the add button is now
			// GONE and setClassify then subtracts no width from the screen.
			mEditBtn.setVisibility(View.VISIBLE);
			mShareBtn.setVisibility(View.VISIBLE);
			mDoneBtn.setVisibility(View.GONE);
			mAddClassify.setVisibility(View.GONE);
			mRoundArrows.setVisibility(View.GONE);
			state=0;
			mCommodityAdapter.notifyDataSetChanged();
			setClassify();
			// Back in view mode, calling is enabled only within the shop hours, and the dialing
			// label and icon are restored.
			mCall.setEnabled(AppUtil.isShopHours(mShopDetail.shopHours));
			mCall.setText("拨    打");
			mCall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_bg_6,0, 0,0);
			mCall.invalidate();
			break;

		case R.id.round_arrows:
			Bundle vBEdit=putTitle("编辑店铺");
			vBEdit.putSerializable("shop", mShopDetail);
			// The shop edit screen reports back under request code 300, and a RESULT_OK there
			// triggers a reload.
			overlay(AddShopActivity_1.class,vBEdit,300);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the shop detail as task 1025 using the shop id and the logged-in customer's shop
	 * type. The reply is handled in onTaskComplete.
	 */
	private void getData(boolean isGetCache) {
		// On a first-page load that is not a pull refresh, the list stays hidden until the 1025
		// reply makes it visible again.
		if (mPageIndex == 1&&!mListView.isLoading())
			mListView.setVisibility(View.GONE);
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", mShopDetail.id+"");
		urlParams.put("ShopType", BaseAuth.getCustomer().shopType + "");
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Type", "2");
		doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams, isGetCache);
	}
	
	/**
	 * 赞
	 * @param pSource 资源类型
	 * @param pId 资源Id
	 * @param operation 操作 1赞 0取消赞
	 */
	private void praise(String pSource, int pId, String operation) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource);
		urlParams.put("Id", pId+"");
		urlParams.put("operation",operation);
		doTaskAsync(1012, "/comment/AppApi/Praise", urlParams, false);
	}
	
	/**
	 * 收藏
	 * @param pSource 资源类型
	 * @param pId 资源Id
	 * @param operation 操作 1收藏 0取消收藏
	 */
	private void collect(int pSource, int pId, int operation) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", pSource+"");
		urlParams.put("Id", pId+"");
		urlParams.put("operation", operation+"");
		doTaskAsync(1013, "/collect/AppApi/Collect", urlParams, false);
	}

	/**
	 * 展示shop
	 */
	private void setShop() {
		if (mShopDetail.imgUrls != null && mShopDetail.imgUrls.length() > 0) {// 设置广告
			// The comma-separated image URLs feed the banner in imgResult.
			String[] vImgs = mShopDetail.imgUrls.split(",");
			imgResult(vImgs);
		}
		mTitleTv.setText(mShopDetail.name);
		mAddress.setText(mShopDetail.address);
		mCollectCount.setText(mShopDetail.collectCount+"");
		mDescribe.setText(mShopDetail.describe);
		mPraiseCount.setText(mShopDetail.praiseCount +"");
		mScope.setText(mShopDetail.scope);
		mShopHours.setText(mShopDetail.shopHours);
		mCall.setEnabled(AppUtil.isShopHours(mShopDetail.shopHours));
		
		// Listeners are detached before setChecked so that restoring the server's praise and
		// collect state does not run a change listener. The boxes are then made non-clickable.
		mPraiseCount.setOnCheckedChangeListener(null);
		
		if (mShopDetail.isPraise == 1) {
			mPraiseCount.setChecked(true);
		} else {
			mPraiseCount.setChecked(false);
		}
		mPraiseCount.setClickable(false);
		mCollectCount.setOnCheckedChangeListener(null);
		if (mShopDetail.isCollect == 1) {
			mCollectCount.setChecked(true);
		} else {
			mCollectCount.setChecked(false);
		}
		mCollectCount.setClickable(false);
		// Labels are rebuilt from scratch, and exactly seven are always added: three payment
		// labels and four status labels, each switched between an on and an off drawable.
		mLableLL.removeAllViews();// 先清空
		TextView wxpay = (TextView) getLayout(R.layout.label);// 默认微信
		TextView alipay = (TextView) getLayout(R.layout.label);// 默认支付宝
		TextView goodspay = (TextView) getLayout(R.layout.label);// 默认送货上门
		wxpay.setBackgroundResource(R.drawable.wx_shop_no);
		alipay.setBackgroundResource(R.drawable.alipay_shop_no);
		goodspay.setBackgroundResource(R.drawable.goods_shop_no);
		// A null, empty or literal "null" payType leaves all three payment labels in their off
		// state.
		if(mShopDetail.payType==null||mShopDetail.payType.equals("")||mShopDetail.payType.equals("null")){//判断是否是空
		}else{
			// Codes 1, 2 and 3 light the delivery, Alipay and WeChat labels, and other numbers are
			// ignored. Example: "1,3" lights delivery and WeChat. A non-numeric entry makes
			// parseInt throw, which ends setShop early.
			String[] pay = mShopDetail.payType.split(",");
			for (int i = 0; i < pay.length; i++) {
				int pay_way = Integer.parseInt(pay[i]);
				switch (pay_way) {
				case 1:
					goodspay.setBackgroundResource(R.drawable.goods_shop);
					break;

				case 2:
					alipay.setBackgroundResource(R.drawable.alipay_shop);
					break;

				case 3:
					wxpay.setBackgroundResource(R.drawable.wx_shop);
					break;
				}
			}
		}
		mLableLL.addView(wxpay, lp);
		mLableLL.addView(alipay, lp);
		mLableLL.addView(goodspay, lp);
		if(mShopDetail.isAuth==1){
			TextView vAuthText = (TextView) getLayout(R.layout.label);
			vAuthText.setBackgroundResource(R.drawable.vetify_shop);
			mLableLL.addView(vAuthText, lp);
		}else{
			TextView vAuthText = (TextView) getLayout(R.layout.label);
			vAuthText.setBackgroundResource(R.drawable.vetify_shop_no);
			mLableLL.addView(vAuthText, lp);
		}
		if (mShopDetail.isVisit == 1) {
			TextView vVisitText = (TextView) getLayout(R.layout.label);
			vVisitText.setBackgroundResource(R.drawable.service_shop);
			mLableLL.addView(vVisitText, lp);
		} else {
			TextView vVisitText = (TextView) getLayout(R.layout.label);
			vVisitText.setBackgroundResource(R.drawable.service_shop_no);
			mLableLL.addView(vVisitText, lp);
		}
		if (mShopDetail.isRealNameAuth == 1) {
			TextView vAuthText = (TextView) getLayout(R.layout.label);
			vAuthText.setBackgroundResource(R.drawable.realname_shop);
			mLableLL.addView(vAuthText, lp);
		} else {
			TextView vAuthText = (TextView) getLayout(R.layout.label);
			vAuthText.setBackgroundResource(R.drawable.realname_shop_no);
			mLableLL.addView(vAuthText, lp);
		}
		if (mShopDetail.isSend == 1) {
			TextView vSendText = (TextView) getLayout(R.layout.label);
			vSendText.setBackgroundResource(R.drawable.send_shop);
			mLableLL.addView(vSendText, lp);
		} else {
			TextView vSendText = (TextView) getLayout(R.layout.label);
			vSendText.setBackgroundResource(R.drawable.send_shop_no);
			mLableLL.addView(vSendText, lp);
		}
		//设置分类
		setClassify();
	}
	
	/**
	 * Rebuilds the category radio buttons from mShopDetail.classifyList and selects the first one,
	 * which loads its commodities into the grid.
	 */
	private void setClassify(){
		
		mClassifyRG.removeAllViews();
		// The selection is cleared before the new listener is set, so checking the first button
		// below always counts as a change.
		mClassifyRG.check(-1);
		mClassifyRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Selecting a category points mCommoditys at the list stored in that button's tag,
				// so the grid shows that category.
				View vChild = group.findViewById(checkedId);
				if (vChild != null) {
					mCommoditys=(List<Commodity>) vChild.getTag();
					mCommodityAdapter.notifyDataSetChanged();
				}
			}
		});
		//隐藏或者显示
		List<Classify> vClssifys = mShopDetail.classifyList;
		if (vClssifys != null) {
			mCommodityList.setVisibility(View.VISIBLE);
			// Each button's width is the screen width minus the add button's width when it is
			// visible. The 1 subtracted per button leaves room for its divider. Example: with a
			// 1080px screen, a 120px add button and two categories, each button gets
			// (1080-120)/2-1 = 479px. Four or more categories get a fixed 110dp each.
			int width=0;
			if (mAddClassify.getVisibility()==View.VISIBLE) {
				width=mAddClassify.getWidth();
			}
			if (vClssifys.size()==1) {
				lpRg=new RadioGroup.LayoutParams(BaseApp.screenWidth-width, LinearLayout.LayoutParams.MATCH_PARENT);
			}else if (vClssifys.size()==2) {
				lpRg=new RadioGroup.LayoutParams((BaseApp.screenWidth-width)/2-1, LinearLayout.LayoutParams.MATCH_PARENT);
				lpRg.weight=1;
			}else if (vClssifys.size()==3) {  
				lpRg=new RadioGroup.LayoutParams((BaseApp.screenWidth-width)/3-1, LinearLayout.LayoutParams.MATCH_PARENT);
			}else {
				lpRg=new RadioGroup.LayoutParams(AppUtil.dip2px(this, 110), LinearLayout.LayoutParams.MATCH_PARENT);
			}

			for (int i = 0; i < vClssifys.size(); i++) {
				final Classify classify = vClssifys.get(i);
				final RadioButton vRb = (RadioButton) getLayout(R.layout.shop_radiobutton);
				vRb.setText(classify.name);
				View vLine = getLayout(R.layout.vertical_line);
				// The button id is the category id. The 200 result uses it through currentRadio to
				// find which category to rename.
				vRb.setId(classify.id);
				vRb.setTag(classify.commodityList);

				// A long press records the button in currentRadio, which the rename result and the
				// post-delete handler both use. The dialog appears only in edit mode, but the
				// press is consumed in either mode.
				vRb.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						currentRadio = vRb;
						if (state==1) {
							final AlertDialog vDialog = new AlertDialog(
									ShopManagePhoneActivity_1.this).create_2();
							vDialog.setMsg("删除或修改分类名称？");
							vDialog.showOk2(true);
							vDialog.setOkText("修改");
							vDialog.setOk2Text("删除");
							vDialog.setOkOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Bundle vB = putTitle("添加分类");
									// Type 9 asks the shared text screen for a rename, passing the
									// current name. The result comes back under request code 200.
									vB.putInt("type", 9);
									vB.putInt("id", classify.id);
									vB.putInt("shopId", mShopDetail.id);
									vB.putString("shopName", mShopDetail.name);
									vB.putString("oldName", classify.name);
									overlay(ModifyTextActivity.class, vB, 200);
									vDialog.dismiss();
								}
							});

							vDialog.setOk2ClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									deleteClassify(classify);
									vDialog.dismiss();
								}
							});
							vDialog.show();
						}
						return true;
					}
				});
				// The divider is added before every button, including the first.
				mClassifyRG.addView(vLine,lpLine);
				mClassifyRG.addView(vRb,lpRg);
				if (i == 0) {
					vRb.setChecked(true);
				}
			}

		}else {
			// With no category list the grid is hidden, but mCommoditys keeps its previous list.
			mCommodityList.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * The category is removed locally and the grid is emptied at once, without waiting for the
	 * 1054 reply. Its radio button is removed only when that reply arrives, through myHandler.
	 */
	private void deleteClassify(Classify classify){//Token,Id分类的Id
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Id", classify.id+"");
		doTaskAsync(1054, "/category/AppApi/deleteClassify",
				urlParams, false);
		mShopDetail.classifyList.remove(classify);
		mCommodityAdapter.clearList();
	}


	public void imgResult(String[] pImgUrls) {
		if (pImgUrls == null||pImgUrls.length == 0) {
			mListHeadViewLayout.findViewById(R.id.ad_guide).setVisibility(View.GONE);
		} else {
			mListHeadViewLayout.findViewById(R.id.ad_guide).setVisibility(View.VISIBLE);
			ViewFlow viewFlow = (ViewFlow) mListHeadViewLayout.findViewById(R.id.viewflow);
			viewFlow.setAdapter(new UsedImageAdapter(this, -1,viewFlow, pImgUrls));
			// The side buffer is the image count capped at 6. Example: 3 images give 3, and 10
			// images give 6.
			viewFlow.setmSideBuffer(pImgUrls.length <= 6 ? pImgUrls.length : 6);
			CircleFlowIndicator indic = (CircleFlowIndicator) mListHeadViewLayout.findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setSelection(3000);
			// Auto-scrolling starts only when there is more than one image.
			if (pImgUrls.length > 1) {
				viewFlow.startAutoFlowTimer();
			}
			viewFlow.setParentView(mListView);
		}
	}


	/**
	 * Holds the commodity whose delete request is pending, so the 1023 reply knows what to remove.
	 * A second delete before the reply overwrites it.
	 */
	Commodity mDeletCommodity;
	
	/**
	 * 删除商品
	 * @param pCommodity 商品
	 */
	private void deletCommodity(Commodity pCommodity) {
		this.mDeletCommodity=pCommodity;
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("Source", "2");
		urlParams.put("Id", pCommodity.id + "");
		doTaskAsync(1023,
				"/forum/AppApi/Delete", urlParams, "正在删除",
				false);
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1072:
			doFinish();
			break;
		case 1012:
			invalid(1025);
			break;
		case 1013:
			toast(message.getMessage());
			invalid(1025);
			break;
		case 1025:
			
			JSONObject vTmpJson=message.getJsonObject();
			ShopDetail vShopTmp=null;
			try {
				if (vTmpJson.optJSONObject("Shop")!=null) {
					vShopTmp=(ShopDetail) message.getResult("ShopDetail", vTmpJson.optJSONObject("Shop"));
				}
				// Replies to pages after the first are ignored.
				if (mPageIndex == 1) {
					if (mListView.isLoading()) {
						mListView.onRefreshComplete();
					}
					mListView.setVisibility(View.VISIBLE);
					
					if (vShopTmp != null) {
						// When ClassifyList or CommodityList is missing or empty, the grouping
						// below is skipped and mShopDetail keeps whatever category list the parsed
						// Shop carried.
						mShopDetail=vShopTmp;
						if (vTmpJson.optJSONArray("ClassifyList")!=null) {
							List<Classify> vClassifyTmps=(List<Classify>) message.getResultList("Classify", vTmpJson.optJSONArray("ClassifyList"));
							if (vClassifyTmps!=null&&vClassifyTmps.size()>0) {
								if (vTmpJson.optJSONArray("CommodityList")!=null) {
									
									List<Commodity> vCommodityTmps=(List<Commodity>) message.getResultList("Commodity", vTmpJson.optJSONArray("CommodityList"));//各商品
									
									// Each commodity goes to the first category whose id is one of
									// the comma-separated ids in its classId. removeAll keeps it
									// out of later categories.
									// Example: classId "12" goes to category 12 and not to
									// category 1.
									for (Classify vClassify : vClassifyTmps) {
										List<Commodity> vCommodityTmps2=new ArrayList<Commodity>();
											if (vCommodityTmps!=null&&vCommodityTmps.size()>0) {
											for (Commodity vCommodity : vCommodityTmps) {
												if (("," + vCommodity.classId + ",").contains("," + vClassify.id + ",")) {
													vCommodityTmps2.add(vCommodity);
												}
											}
											// A commodity whose classId matches none of the
											// categories ends up in no list and is not shown.
											vCommodityTmps.removeAll(vCommodityTmps2);
										}
											vClassify.commodityList=vCommodityTmps2;
											// This empty Commodity is the index-0 slot that view
											// mode skips, and that edit mode draws as the add
											// button when its id is 0.
											Commodity nullCommodity=new Commodity();
											vClassify.commodityList.add(0, nullCommodity);
									}
									mShopDetail.classifyList=vClassifyTmps;
								}
							}
						}
						setShop();
					}else{
						toast("没有数据");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		// Removing from mCommoditys also removes the item from the selected category's list,
		// because the two are the same object.
		case 1023:
			
			toast("删除成功");
			mCommoditys.remove(mDeletCommodity);
			mCommodityAdapter.notifyDataSetChanged();
			break;
			
		case 1054:
			
			toast("删除成功");
			// The category button is removed on the handler using currentRadio, the button that
			// was last long-pressed.
			myHandler.sendEmptyMessage(0);
			
			break;

		}
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so
	 * removeView runs on that thread.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			System.err.println("删除成功");
			mClassifyRG.removeView(currentRadio);
		}
	};
	
	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		switch (taskId) {
		// A failed praise or collect request flips the box back, with its listener detached first
		// so the flip triggers no further request.
		case 1012:
			mPraiseCount.setOnCheckedChangeListener(null);
			mPraiseCount.setChecked(!mPraiseCount.isChecked());
			break;
		case 1013:
			mCollectCount.setOnCheckedChangeListener(null);
			mCollectCount.setChecked(!mCollectCount.isChecked());
			break;
		case 1008:
			if (mListView.isLoading()) {
				mListView.onRefreshComplete();
			}
			mListView.setVisibility(View.VISIBLE);
		
			mAdapter.addData(null);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
	
		// Code 100 is the add-category result. The new category is put first with only a
		// placeholder commodity, and because setClassify checks the first button, it becomes
		// selected. Its id falls back to 0 if the result omits it.
		case 100:
			if (resultCode==100) {
				if (mShopDetail.classifyList==null) {
					mShopDetail.classifyList=new ArrayList<Classify>();
				}
				List<Classify> vClssifys = mShopDetail.classifyList;
				Classify vClassify=new Classify();
				vClassify.id=data.getIntExtra("id", 0);
				vClassify.name=data.getStringExtra("name");
				vClssifys.add(0, vClassify);
				vClassify.commodityList=new ArrayList<Commodity>();
				Commodity nullCommodity=new Commodity();
				vClassify.commodityList.add(nullCommodity);
				mShopDetail.classifyList=vClssifys;
				setClassify();
			}
			
			break;
			
		// Code 200 is the rename result. The category is found by the id of the last long-pressed
		// button, and only the first match is renamed.
		case 200:
			if (resultCode==200) {
				for (int i = 0; i < mShopDetail.classifyList.size(); i++) {
					if (mShopDetail.classifyList.get(i).id==currentRadio.getId()) {
						mShopDetail.classifyList.get(i).name=data.getStringExtra("name");
						break;
					}
				}
				setClassify();
			}
			
			break;
			
			case 300:
				if (resultCode==RESULT_OK) {
					getData(false);
				}
				break;

		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}

	/**
	 * Stores the requested start as the page index and refetches. It returns null because
	 * onTaskComplete handles page 1 only.
	 */
	@Override
	public List<Shop> nextPage(int start, int size) {
		mPageIndex=start;
		getData(false);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Shop value) {
		return null;
	}

	/**
	 * A pull refresh resets both this screen's page index and the adapter's start position to 1
	 * before refetching.
	 */
	@Override
	public void onRefresh() {
		mPageIndex=1;
		mAdapter.setStartPosition(mPageIndex);
		getData(false);
		
	}
	@Override
	public void onLoading(int taskId) {
		super.onLoading(taskId);
		mListView.onLoding();
	}

	
	/**
	 * A new holder is built on every getView call and convertView is never reused, so the holder
	 * only groups the lookups.
	 */
	class ViewHolder
	{
		ImageView img;
		View sc;
		TextView name;
		TextView price;
		TextView originalPrice;
		TextView saleNumber;
		View delete;
	};
	
	class ItemView {
		ImageView img;
		ImageView isAuth;
		TextView communityName;
		TextView name;
		LinearLayout label;
		TextView praiseCount;
		TextView collectCount;
		TextView distance;

	}
	
	/**
	 * Draws the grid from the outer mCommoditys and state. In view mode it is shifted by one so
	 * the index-0 placeholder is never shown.
	 */
	public class CommodityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: a list of placeholder plus 3 goods counts 3 in view mode and 4 in edit
			// mode. A null list counts 0.
			return mCommoditys == null ? 0
					: state==0?mCommoditys.size() - 1:mCommoditys.size();
		}
		
		/**
		 * Nulling the list makes getCount return 0 until a category button is checked again.
		 */
		public void clearList(){
			mCommoditys = null;
			notifyDataSetChanged();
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
			View layout;
			Commodity vCommodity;
			// Position p in view mode maps to list index p+1, matching getCount's size-1.
			if (state == 0) {
				vCommodity = mCommoditys.get(position + 1);
				layout = getLayout(R.layout.shop_commodity_item);
			} else {
				vCommodity = mCommoditys.get(position);
				if (vCommodity.id == 0) {
					layout = getLayout(R.layout.add_commodity_button_item);
				} else {
					layout = getLayout(R.layout.shop_commodity_edit_item);
				}

			}
			// The placeholder needs no binding, because its layout is the bare add button in edit
			// mode.
			if (vCommodity.id==0) {
				return layout;
			}
			
			int id=vCommodity.id;
			
			ViewHolder holder = new ViewHolder();
			holder.img = (ImageView) layout.findViewById(R.id.img);
			if (state == 0) {
				holder.sc = layout.findViewById(R.id.sc);
			} else {
				holder.sc = layout.findViewById(R.id.preview_btn);
				holder.delete = layout.findViewById(R.id.delete_btn);
			}

			holder.name = (TextView) layout.findViewById(R.id.name);
			holder.price = (TextView) layout.findViewById(R.id.price);
			holder.originalPrice = (TextView) layout
					.findViewById(R.id.originalPrice);
			holder.saleNumber = (TextView) layout.findViewById(R.id.saleNumber);
			// The sale count text is set below but kept invisible, so it still takes up its space.
			holder.saleNumber.setVisibility(View.INVISIBLE);

			layout.setTag(holder);
			holder.sc.setFocusable(false);
			holder.name.setText(vCommodity.name);
			holder.price.setText("￥" + vCommodity.price);
			holder.originalPrice.setText("￥" + vCommodity.originalPrice);
			// setFlags replaces the paint's flags with strike-through only, which crosses out the
			// original price.
			holder.originalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.saleNumber.setText(vCommodity.saleNumber + "人");
			imageLoader.displayImage(vCommodity.imgurl, holder.img, options);
			// The commodity is stored in the tag so the buttons' listeners read it from the view
			// and not from a position.
			holder.sc.setTag(vCommodity);
			if (state != 0) {
				holder.delete.setFocusable(false);
				holder.delete.setTag(vCommodity);
				// Deleting asks for confirmation first. The request then goes out as task 1023,
				// and the grid updates only when it succeeds.
				holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final AlertDialog vDialog = new AlertDialog(
								ShopManagePhoneActivity_1.this).create_2();
						final Commodity vCommodity = (Commodity) v.getTag();
						vDialog.setMsg("确定删除该商品？");
						vDialog.setOkOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deletCommodity(vCommodity);
								vDialog.dismiss();
							}
						});
						vDialog.show();
						
					}
				});
			}
			
			return layout;
		}

	}
	
}

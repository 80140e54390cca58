/*
 * Dialog for choosing how many units of one Commodity to buy. Depending on a flag it either adds
 * that count to the cart through AddCartHelper or builds a one-item Indent and opens
 * AddIndentActivity with it and a computed total. The count is held in an emoji-filtering edit
 * text. A TextWatcher cuts typed values back to the allowed limit, and the minus and plus buttons
 * step the value, with plus refusing to go past the same limit. Order type 1 is bounded by
 * goodsCount and priced by price. Order type 2 is bounded by the smaller of buyCount and saleCount
 * and priced by salePrice.
 */
package com.zalvitra.app.ui.custom;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.ui.sc.AddIndentActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddCartDailog extends Dialog implements View.OnClickListener {
	private BaseActivity mContext;

	private Commodity mCommodity;
	private View mContentView;
	private ImageView mCommodityImg;
	private TextView mCommodityName;
	private TextView mCommodityPrice;
	private TextView mCommodityOriginalPrice;
	private TextView buyCount;
	private Button mMinusBtn;
	private Button mPlusBtn;
	private ContainsEmojiEditText mCountEdit;
	private Button mAddCartBtn;
	private Button mAddIndentBtn;
	private ImageButton mCloseBtn;

	private TextView mSpecification;

	/**
	 * In cart mode the limit also counts the units of this commodity already in the cart, read
	 * from AddCartHelper.
	 */
	private boolean mDialogType = false;// false 加入购物车。true:确认订单
	private int mOrderType = 1;// 普通商品

	/**
	 * Re-read from the edit text at the start of each click, then used by the add-to-cart call and
	 * by gotoAddIndent.
	 */
	int mCount = 0;
	
	

	public AddCartDailog(BaseActivity context, Commodity commodity,
			int orderType, boolean dialogType) {
		super(context, R.style.my_dialog);

		mContext = context;
		mCount = 0;
		mCommodity = commodity;
		this.mOrderType = orderType;
		this.mDialogType = dialogType;
		mContentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_addcart, null, false);
		setContentView(mContentView);

		// The views must be bound before the button visibility and text calls below.
		initView();
		initEvents();
		if (mDialogType) { // 确认订单
			mAddCartBtn.setVisibility(View.GONE);
			mAddIndentBtn.setVisibility(View.VISIBLE);
		} else { // 加入购物车
			mAddCartBtn.setVisibility(View.VISIBLE);
			mAddIndentBtn.setVisibility(View.GONE);
		}
		mCommodityName.setText(commodity.name);
		if (orderType == 2) {
			mCommodityPrice.setText("￥" + commodity.salePrice);
			buyCount.setVisibility(View.VISIBLE);
			buyCount.setText("(限购"+commodity.buyCount+"件)");
			
		} else {
			mCommodityPrice.setText("￥" + commodity.price);
			buyCount.setVisibility(View.VISIBLE);
		}

		// The original price is drawn with a strike-through line.
		mCommodityOriginalPrice.setText("￥" + commodity.originalPrice);
		mCommodityOriginalPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);

	}
	
	/**
	 * Defaults to cart mode (dialogType false).
	 */
	public AddCartDailog(BaseActivity context, Commodity commodity,
			int orderType) {
		this(context,commodity, orderType,false);
	}

	private void initView() {
		mCommodityImg = (ImageView) mContentView.findViewById(R.id.img);
		mCommodityName = (TextView) mContentView.findViewById(R.id.name);
		mCommodityPrice = (TextView) mContentView.findViewById(R.id.price);
		mCommodityOriginalPrice = (TextView) mContentView
				.findViewById(R.id.originalPrice);
		buyCount =  (TextView) mContentView
				.findViewById(R.id.buyCount);
		
		
		mMinusBtn = (Button) mContentView.findViewById(R.id.minus);
		mPlusBtn = (Button) mContentView.findViewById(R.id.plus);
		mCountEdit = (ContainsEmojiEditText) mContentView.findViewById(R.id.count);
		mAddCartBtn = (Button) mContentView.findViewById(R.id.ok);
		mAddIndentBtn = (Button) mContentView.findViewById(R.id.ok_1);
		mCloseBtn = (ImageButton) mContentView.findViewById(R.id.close);
		mSpecification = (TextView) mContentView.findViewById(R.id.specification);

		// Shows the text after the third colon of the first comma-separated entry, e.g.
		// "a:b:c:d,e" gives "d". A first entry with fewer than four parts would throw.
		mSpecification.setText(mCommodity.specification.split(",")[0].split(
				":")[3]);
		// Only the first URL of the comma-separated image list is loaded.
		ImageLoader.getInstance().displayImage(
				mCommodity.imgurl.split(",")[0], mCommodityImg);
	}

	private void initEvents() {
		mMinusBtn.setOnClickListener(this);
		mPlusBtn.setOnClickListener(this);
		mAddCartBtn.setOnClickListener(this);
		mAddIndentBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);

		// 文本编辑监听事件
		mCountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtil.isEmpty(s.toString())) {
					// The whole text is parsed as an int, so text that is not a number would throw
					// here.
					int c = Integer.valueOf(s.toString());
					if (mDialogType) { // 不从购物车过来
						switch (mOrderType) {
						case 1:
							if (c > mCommodity.goodsCount) {
								// Calling setText runs onTextChanged again with the clamped value,
								// which passes the check, so the repeat stops there.
								mCountEdit.setText(mCommodity.goodsCount + "");
								Toast.makeText(BaseApp.application, "库存不足！",
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:
							int a = mCommodity.buyCount;
							String str = "限购" + a + "件！";
							// The cap is buyCount unless saleCount is smaller. For example,
							// buyCount 5 and saleCount 3 give a cap of 3 and the stock message,
							// while buyCount 2 and saleCount 10 give a cap of 2 and the
							// purchase-limit message.
							if(mCommodity.buyCount > mCommodity.saleCount){
								a = mCommodity.saleCount;
								str = "库存不足！";
							}
							if (c > a) {
								mCountEdit.setText(a + "");
								Toast.makeText(BaseApp.application, str,
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
					} else { // 从购物车过来

						int a = AddCartHelper.getInstance()
								.getCommodityCount1(mCommodity);// 原来有的
						if (a + c > mCommodity.goodsCount) {
							// For example, with 3 already in the cart, goodsCount 10 and 9 typed,
							// the field is reset to 7.
							mCountEdit.setText(mCommodity.goodsCount - a + "");
							Toast.makeText(mContext, "库存不足！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {

		// 先判断edittext是否为空，不为空进入后续流程。
		if (StringUtil.isEmpty(mCountEdit.getText().toString())) {
			Toast.makeText(mContext, "请选择购买数量！", Toast.LENGTH_SHORT).show();
		} else {
			mCount = Integer.parseInt(mCountEdit.getText().toString());
			switch (v.getId()) {
			case R.id.minus:

				// The count never steps below 1, so a value of 1 stays 1.
				if (mCount > 1) {
					mCount = mCount - 1;
				}
				mCountEdit.setText(mCount + "");
				break;
			case R.id.plus:

				// 添加商品数量判断，不能超过库存。
				if (mDialogType) {
					switch (mOrderType) {
					case 1:
						// The check uses the value before one is added. Returning leaves the field
						// unchanged.
						if (mCount > mCommodity.goodsCount) {
							Toast.makeText(BaseApp.application, "库存不足！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						break;
					case 2:
						int a = mCommodity.buyCount;
						String str = "限购" + a + "件！";
						if(mCommodity.buyCount > mCommodity.saleCount){
							a = mCommodity.saleCount;
							str = "库存不足！";
						}
						if (mCount > a) {
							Toast.makeText(BaseApp.application, str,
									Toast.LENGTH_SHORT).show();
							return;
						}
						break;
					}
				} else {
					if (AddCartHelper.getInstance().getCommodityCount1(
							mCommodity)
							+ mCount >= mCommodity.goodsCount) {
						Toast.makeText(mContext, "库存不足！", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
				mCount = mCount + 1;
				mCountEdit.setText(mCount + "");
				break;
			case R.id.ok:
				// 加入购物车
				AddCartHelper.getInstance().addCommodity2Cart(mCommodity,
						mCount, mOrderType);
				dismiss();
				break;
			case R.id.close:
				dismiss();
				break;
			case R.id.ok_1:
				// 进入确认订单页面
				switch (mOrderType) {
				// The limit is checked again before leaving. Over the limit, the dialog closes
				// without opening the order page.
				case 1:
					if (mCount > mCommodity.goodsCount) {
						Toast.makeText(BaseApp.application, "库存不足！",
								Toast.LENGTH_SHORT).show();
						dismiss();
						return;
					}
					break;
				case 2:
					int a = mCommodity.buyCount;
					String str = "限购" + a + "件！";
					if(mCommodity.buyCount > mCommodity.saleCount){
						a = mCommodity.saleCount;
						str = "库存不足！";
					}
					if (mCount > a) {
						Toast.makeText(BaseApp.application, str,
								Toast.LENGTH_SHORT).show();
						dismiss();
						return;
					}
					break;
				}

				gotoAddIndent();
				dismiss();
				break;
			}
		}
	}

	/**
	 * Writes the chosen count and order type into the shared mCommodity object, so the caller's
	 * instance changes too. It then wraps the commodity as the only item of one Indent, which
	 * takes its shop and payment fields from the commodity.
	 */
	private void gotoAddIndent() {

		List<IndentCommodity> vCommodity = new ArrayList<IndentCommodity>();
		this.mCommodity.count = mCount;
		this.mCommodity.orderType = mOrderType;
		vCommodity.add(0, toIndentCommodity(mCommodity));

		Indent vIndent = new Indent();
		vIndent.indentCommodity = vCommodity;
		vIndent.shopId = mCommodity.shopId;
		vIndent.shopName = mCommodity.shopName;
		vIndent.payType = mCommodity.payType;
		vIndent.shopType = mCommodity.shopType;
		vIndent.remarks = "";
		List<Indent> indents = new ArrayList<Indent>();
		indents.add(vIndent);

		
		// Parses the edit text again after trimming, so this matches mCount unless the field
		// changed.
		int count = Integer.parseInt(mCountEdit.getText().toString().trim());
		double total = 0d;

		// For example, count 3 at price 12.5 gives 37.5. Any order type other than 1 or 2 leaves
		// the total at 0.
		if(mOrderType == 1){
			total = count * mCommodity.price;
			
		}else if(mOrderType == 2) {
			total = count * mCommodity.salePrice;

		}
		
		

		
		// The Bundle returned by putTitle gets the indent list under "SelectIndents" and the
		// total, passed through AppUtil.decimals2, under "total" before AddIndentActivity is
		// opened.
		Bundle bundle =   mContext.putTitle("确认订单");
		bundle.putSerializable("SelectIndents", (Serializable) indents);
		bundle.putDouble("total", AppUtil.decimals2(total));
		mContext.overlay(AddIndentActivity.class , bundle);
	}

	private IndentCommodity toIndentCommodity(Commodity commodity) {
		IndentCommodity vIndentCommodity = new IndentCommodity();
		vIndentCommodity.imgurl = commodity.imgurl;
		vIndentCommodity.commodityId = commodity.id;
		vIndentCommodity.commodityName = commodity.name;
		vIndentCommodity.price = commodity.price;
		vIndentCommodity.originalPrice = commodity.originalPrice;
		vIndentCommodity.count = commodity.count;
		vIndentCommodity.specification = commodity.specification;

		// goodscount is filled from saleCount, not from goodsCount. Both id and commodityId
		// receive commodity.id.
		vIndentCommodity.goodscount = commodity.saleCount;
		vIndentCommodity.orderType = commodity.orderType;
		vIndentCommodity.salePrice = commodity.salePrice;
		vIndentCommodity.saleCount = commodity.saleCount;
		vIndentCommodity.saleStartTime = commodity.saleStartTime;
		vIndentCommodity.saleEndTime = commodity.saleEndTime;
		
		vIndentCommodity.buyCount =commodity.buyCount;
		vIndentCommodity.id = commodity.id;
		vIndentCommodity.goods_type = commodity.goods_type;
		vIndentCommodity.freight = commodity.freight;
		return vIndentCommodity;
	}

}

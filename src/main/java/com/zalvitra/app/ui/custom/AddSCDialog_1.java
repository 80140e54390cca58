/*
 * A bottom dialog for choosing a quantity and specification of a commodity, which then adds it to
 * a cart saved in BaseApp.scFile and can open AddIndentActivity with a one-item order. Callers
 * construct it, call a create overload, then show it. create stores the order type and commodity,
 * inflates the layout and builds one radio button per specification entry. Checking a button sets
 * the price, stock bound and id fields. Those fields are read when ok or ok_1 runs addSC, which
 * merges the item into the saved per-shop list or inserts it, and when gotoAddIndent computes the
 * total.
 */
package com.zalvitra.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddSCDialog_1 extends Dialog {

	/**
	 * Kept as BaseActivity rather than Context because gotoAddIndent needs its putTitle and
	 * overlay methods.
	 */
	private BaseActivity mContext;

	private View ok;
	private View ok_1;
	private View close;
	private ImageView img;
	private TextView name;
	private TextView price;
	private TextView originalPrice;
	private TextView count;
	private EditText countEt;
	private View minus;
	private View plus;
	private Commodity mCommodity;
	
	/**
	 * Filled with radio buttons in initData; its listener rewrites the price and stock fields
	 * below.
	 */
	private RadioGroup specification;
	/**
	 * Price of the checked specification, used for new type 1 cart lines and the type 1 order
	 * total.
	 */
	double priceInt;
	double originalPriceInt;
	String specificationStr;
	/**
	 * Specification id taken from field 4 of a tag; stays 0 when no tag has five fields.
	 */
	int id = 0;
	/**
	 * Upper bound on the quantity: goodsCount, saleCount, or field 3 of the checked type 1 tag.
	 */
	int chooseCount = 0;
	/**
	 * Set by create; 1 uses specification tags for pricing and 2 uses the commodity's sale fields
	 * and buyCount limit.
	 */
	int ordertype = 0;

	/**
	 * Only decides whether ok also opens the order screen; create overwrites it every time.
	 */
	private boolean isSlient = true;
	/**
	 * Current quantity, starting at 1; the watcher and the minus and plus buttons keep it in step
	 * with countEt.
	 */
	private int countNum = 1;
	/**
	 * Order type used by the three-argument create.
	 */
	private int type = 1;
	
	/**
	 * Clamps a typed quantity. With chooseCount 5, typing 8 sets countNum to 5, rewrites the field
	 * and shows a toast. The rewrite fires this watcher again with "5", which passes.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Empty or zero input is ignored, so countNum keeps its last value while countEt stays
			// blank or zero.
			if (s.length() != 0 && Integer.parseInt(s.toString()) > 0) {
				// For type 2 the buyCount limit is checked before stock. With buyCount 3, typing 4
				// becomes 3.
				if(ordertype==2&&Integer.parseInt(s.toString())>mCommodity.buyCount){
					countNum = mCommodity.buyCount;
					countEt.setText(countNum + "");
					// Rewriting the text puts the cursor at the start, so it is moved back to the
					// end.
					countEt.setSelection((countNum + "").length());
					Toast.makeText(mContext, "限购"+mCommodity.buyCount+"件",1000).show();
					return;
				}
				if (Integer.parseInt(s.toString()) <= chooseCount) {
					countNum = Integer.parseInt(s.toString());
					countEt.setSelection((countNum + "").length());
				} else {
					countNum = chooseCount;
					countEt.setText(countNum + "");
					countEt.setSelection((countNum + "").length());
					Toast.makeText(mContext, "库存不足！",1000).show();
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
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				// addSC parses countEt, so blank input is stopped here first.
				if (StringUtil.isEmpty(countEt.getText().toString().trim())) {
					Toast.makeText(mContext, "请输入购买数量！",1000).show();
				} else {
					// The dialog stays open if addSC rejects the quantity or the file write fails.
					if (addSC()) {
						if (isSlient) {
							gotoAddIndent();
						}
						dismiss();
					}
				}
				break;
			case R.id.close:
				dismiss();
				break;
			case R.id.minus:
				// Never goes below 1; setText re-runs the watcher, which sets countNum to the same
				// value.
				if (countNum > 1) {
					countNum--;
					countEt.setText(countNum + "");
				}
				break;
			case R.id.plus:
				// Type 2 hits the buyCount cap before the stock cap is considered.
				if(ordertype==2&&countNum>=mCommodity.buyCount){
					countNum=mCommodity.buyCount;
					countEt.setText(countNum+ "");
					Toast.makeText(mContext, "限购"+mCommodity.buyCount+"件",1000).show();
				}else if (countNum < chooseCount) {
					countNum++;
					countEt.setText(countNum + "");
				} else {
					Toast.makeText(mContext, "库存不足！",1000).show();
				}
				break;
			// Same as ok but always opens the order screen after saving.
			case R.id.ok_1:
				if (StringUtil.isEmpty(countEt.getText().toString().trim())) {
					Toast.makeText(mContext, "请输入购买数量！",1000).show();
				} else {
					if (addSC()) {
						gotoAddIndent();
						dismiss();
					}
				}
				break;
			}
		}
	};
	public AddSCDialog_1(BaseActivity context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Uses the my_dialog style.
	 */
	public AddSCDialog_1(BaseActivity context) {
		this(context, R.style.my_dialog);
		mContext = context;
	}
	/**
	 * Uses the type field (1) as the order type.
	 */
	public AddSCDialog_1 create(Commodity commodity, ImageLoader imageLoader,
			DisplayImageOptions options) {
		return this.create(commodity, imageLoader, options, false ,type);
	}
	public AddSCDialog_1 create(Commodity commodity, ImageLoader imageLoader,
			DisplayImageOptions options,int orderType) {
		return this.create(commodity, imageLoader, options, false ,orderType);
	}
	/**
	 * Must run before show because it sets the content view. ordertype and mCommodity are set
	 * before initData because initData reads both.
	 */
	public AddSCDialog_1 create(Commodity commodity, ImageLoader imageLoader,
			DisplayImageOptions options, boolean slient,int orderType) {
		isSlient = slient;
		ordertype = orderType;
		mCommodity=commodity;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initUI(inflater);
		initData(inflater, commodity, imageLoader, options);
		return this;
	}

	private void initUI(LayoutInflater inflater) {
		View layout = inflater.inflate(R.layout.add_sc_dialog_1, null);
		setContentView(layout);
		Window dialogWindow = AddSCDialog_1.this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		// Stretches the window to the full screen width in pixels.
		lp.width = d.widthPixels;
		dialogWindow.setAttributes(lp);
		ok = layout.findViewById(R.id.ok);
		ok_1 = layout.findViewById(R.id.ok_1);
		close = layout.findViewById(R.id.close);
		minus = layout.findViewById(R.id.minus);
		plus = layout.findViewById(R.id.plus);
		img = (ImageView) layout.findViewById(R.id.img);
		name = (TextView) layout.findViewById(R.id.name);
		price = (TextView) layout.findViewById(R.id.price);
		originalPrice = (TextView) layout.findViewById(R.id.originalPrice);
		// count is the stock label (id counttxt); countEt is the quantity field (id count).
		count=(TextView) layout.findViewById(R.id.counttxt);
		countEt = (EditText) layout.findViewById(R.id.count);
		specification=(RadioGroup) layout.findViewById(R.id.specification);
		ok.setOnClickListener(mOnClickListener);
		ok_1.setOnClickListener(mOnClickListener);
		close.setOnClickListener(mOnClickListener);
		minus.setOnClickListener(mOnClickListener);
		plus.setOnClickListener(mOnClickListener);
	}

	private void initData(LayoutInflater inflater, Commodity commodity,
			ImageLoader imageLoader, DisplayImageOptions options) {
		price.setText("￥" + commodity.price);
		priceInt=commodity.price;
		// Strikes through the original price.
		originalPrice.getPaint().setFlags(
				originalPrice.getPaint().STRIKE_THRU_TEXT_FLAG);
//		原价
		originalPrice.setText("￥" + commodity.originalPrice);
		originalPriceInt=commodity.originalPrice;
		// Type 2 bounds the quantity by sale stock and every other type by goods stock.
		if(ordertype==2){
			chooseCount=commodity.saleCount;
		}else{
			chooseCount = commodity.goodsCount;
		}

		name.setText(mCommodity.name);
		countEt.setText(countNum + "");
		countEt.setSelection((countNum + "").length());
		// Added after the initial "1" is written, so that value is never clamped even when stock
		// is 0.
		countEt.addTextChangedListener(textWatcher);
		
		// imgurl may list several comma-separated URLs; only the first is shown.
		if (mCommodity != null && mCommodity.imgurl != null && mCommodity.imgurl.length() > 0) {
			imageLoader.displayImage(mCommodity.imgurl.split(",")[0], img,
					options);
		}
		
		// Registered before the buttons are added, so setChecked on the first button fires it and
		// initialises price, stock and id.
		specification.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (ordertype) {
				case 1:
					// tag layout: name:price:originalPrice[:stock[:id]]
					String[] vStrings=(String[]) group.findViewById(checkedId).getTag();
					// Tags with fewer than three fields change nothing. A tag of Large, 12.5, 15,
					// 8, 42 gives price 12.5, original 15, stock 8 and id 42.
					if(vStrings.length>=3){
						price.setText("￥" + vStrings[1]);
						priceInt=Double.parseDouble(vStrings[1]);
						originalPrice.setText("￥" + vStrings[2]);
						originalPriceInt=Double.parseDouble(vStrings[2]);
						originalPrice.getPaint().setFlags(originalPrice.getPaint().STRIKE_THRU_TEXT_FLAG);
						specificationStr=vStrings[0];
						if(vStrings.length>3){
							count.setText("库存"+vStrings[3]+"件");
							chooseCount=Integer.parseInt(vStrings[3]);
						}
						if(vStrings.length>4){
							id=Integer.parseInt(vStrings[4]);
						}
					}
					break;

				// Ignores which button was checked and shows the commodity's sale price and sale
				// stock.
				case 2:
					price.setText("￥" + mCommodity.salePrice);
					originalPrice.setText("￥" + mCommodity.originalPrice);
					count.setText("库存"+mCommodity.saleCount+"件");
					specificationStr=mCommodity.specification;
					chooseCount=mCommodity.saleCount;
					if(specificationStr!=null&&specificationStr.contains(":")){
						// Field 4 is read only while id is still 0, so an earlier value is kept.
						if(id==0&&specificationStr.split(":").length>4){
							id=Integer.parseInt(specificationStr.split(":")[4]);
						}
						specificationStr=specificationStr.split(":")[0];
					}
					break;

				default:
					break;
				}
			}
		});
		// specification is a comma-separated list of colon-separated entries; each entry becomes a
		// button labelled by its first field.
		if(mCommodity.specification!=null){
			String[] vSpecifications=mCommodity.specification.split(",");
			if(vSpecifications!=null&&vSpecifications.length>0){
				RadioButton child;
				RadioGroup.LayoutParams vlp=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				vlp.setMargins(0, 0, AppUtil.dip2px(mContext, 5), AppUtil.dip2px(mContext, 5));
				String[] vStrings;
				int i=0;
				for (String vSpecification : vSpecifications) {
					child=(RadioButton) inflater.inflate(R.layout.add_sc_radiobutton, null);
					vStrings=vSpecification.split(":");
					child.setText(vStrings[0]);
					child.setTag(vStrings);
					// Button ids are the entry index, so the first entry has id 0 and is checked
					// below.
					child.setId(i);
					// Buttons are added only for order types 1 and 2.
					if(ordertype == 2){
						specification.addView(child,vlp);
					}else if(ordertype == 1){
						specification.addView(child,vlp);
					}
					if(i==0){child.setChecked(true);}
					i++;
				}
			}
		}
		
	}

	/**
	 * One-field entries take the whole specification string; longer ones are accepted only when
	 * field 4 equals the commodity's specificationId.
	 */
	private boolean getSp(String[] vStrings) {
		if(vStrings.length==1){
			specificationStr=mCommodity.specification;
			
		}else if(Integer.parseInt(vStrings[4])==mCommodity.specificationId){
			specificationStr=vStrings[0];
		}else{
			return false;
		}
		
		return true;
	}

	/**
	 * Returns true when the item was handled: a limit toast, a capped count or a merged count.
	 * Returns false when no matching line exists, so findIndent adds a new one. For example, an
	 * existing type 1 line with 2 and an entry of 3 becomes 5.
	 */
	@SuppressWarnings("deprecation")
	public boolean findCommodity(List<IndentCommodity> vCommodity, int pCommodityId) {
		boolean flag= true;
		for (IndentCommodity indentCommodity : vCommodity) {
			if (indentCommodity.commodityId != pCommodityId) {
				continue;
			} else {
				// These type 2 limit checks apply to any line with this commodity id, before the
				// specification is compared.
				if(ordertype==2){
					if(indentCommodity.count>=mCommodity.buyCount){
						Toast.makeText(mContext, "限购"+mCommodity.buyCount+"件",1000).show();
						return flag;
					}else if(indentCommodity.count>=mCommodity.saleCount){
						Toast.makeText(mContext, "库存不足",1000).show();
						return flag;
					}
				}
				// A line is merged only when the id in field 4 of the first specification entry
				// and the order type both match. The entered quantity is then added to the
				// existing count, capped by the promotion limits.
				if(TextUtils.equals(getSpecificationId(indentCommodity.specification), getSpecificationId(mCommodity.specification))&&indentCommodity.orderType==ordertype){
					if (!compare(indentCommodity)) {
						indentCommodity.count += Integer
								.parseInt(countEt.getText().toString());
					}
					return flag;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns field 4 of the first entry. It returns null when specification is null or has too
	 * few fields, where the exception is caught. TextUtils.equals then treats two nulls as equal.
	 */
	private String getSpecificationId(String specification){
		String specificationId = null;
		if(specification!=null){
			try {
				specificationId=specification.split(",")[0].split(":")[4];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return specificationId;
	}

	/**
	 * Returns true when it capped the line itself, so findCommodity must not add the quantity
	 * again. With buyCount 5, saleCount 10, count 4 and entry 3: 7 > 5 gives count 5, and 8 ≤ 10
	 * gives true. Type 1 always returns false.
	 */
	@SuppressWarnings("deprecation")
	private boolean compare(IndentCommodity indentCommodity){
		if(ordertype==2){
			if((indentCommodity.count+Integer.parseInt(countEt.getText().toString()))>indentCommodity.buyCount){
				indentCommodity.count=indentCommodity.buyCount;
				Toast.makeText(mContext, "限购"+mCommodity.buyCount+"件",1000).show();
				
				if((indentCommodity.count+Integer.parseInt(countEt.getText().toString()))>indentCommodity.saleCount){
					indentCommodity.count=indentCommodity.saleCount;
					Toast.makeText(mContext, "库存不足",1000).show();
					return true;
				}
				return true;
			}else if((indentCommodity.count+Integer.parseInt(countEt.getText().toString()))>indentCommodity.saleCount){
					indentCommodity.count=indentCommodity.saleCount;
					Toast.makeText(mContext, "库存不足",1000).show();
					return true;
			}
		}
		return false;
		
	}
	/**
	 * Returns true when the shop's group exists and was updated; false tells addSC to create a new
	 * group.
	 */
	public boolean findIndent(List<Indent> vIndentList, int shopId) {
		for (Indent indent : vIndentList) {
			if (indent.shopId == shopId) {
				List<IndentCommodity> vCommodity = indent.indentCommodity;
				if (vCommodity != null) {
					if (!findCommodity(vCommodity, mCommodity.id)) {
						addIndentCommodity(vCommodity);
					}
				} else {
					vCommodity = new ArrayList<IndentCommodity>();
					addIndentCommodity(vCommodity);
					indent.indentCommodity = vCommodity;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a cart line from the commodity and the dialog's selection and inserts it at index 0,
	 * so the newest line is first.
	 */
	private void addIndentCommodity(List<IndentCommodity> vCommodity) {
		IndentCommodity vIndentCommodity = null;
		switch (ordertype) {
		// Type 1 uses the checked specification's price, id and stock bound.
		case 1:
			if(mCommodity.imgurl != null && mCommodity.imgurl.contains(",")){
				String[] split = mCommodity.imgurl.split(",");
				vIndentCommodity = new IndentCommodity(mCommodity.id,
						mCommodity.name,
						priceInt, originalPriceInt, Integer.parseInt(countEt
								.getText().toString()), mCommodity.specification, split[0],id,chooseCount,ordertype);
			}else{
				vIndentCommodity = new IndentCommodity(mCommodity.id,
						mCommodity.name,
						priceInt, originalPriceInt, Integer.parseInt(countEt
								.getText().toString()), mCommodity.specification, mCommodity.imgurl,id,chooseCount,ordertype);
			}
			break;
		// Type 2 copies the commodity's sale fields onto the line.
		case 2:
			vIndentCommodity=new IndentCommodity();
			if(mCommodity.imgurl != null && mCommodity.imgurl.contains(",")){
				vIndentCommodity.imgurl=mCommodity.imgurl.split(",")[0];
			}else{
				vIndentCommodity.imgurl=mCommodity.imgurl;
			}
			vIndentCommodity.commodityId=mCommodity.id;
			vIndentCommodity.commodityName=mCommodity.name;
			vIndentCommodity.price=mCommodity.price;
			vIndentCommodity.originalPrice=mCommodity.originalPrice;
			vIndentCommodity.count=Integer.parseInt(countEt.getText().toString());
			vIndentCommodity.specification=mCommodity.specification;
			vIndentCommodity.imgurl=mCommodity.imgurl;
			vIndentCommodity.goodscount=mCommodity.saleCount;
			vIndentCommodity.orderType=ordertype;
//			促销信息
			vIndentCommodity.salePrice=mCommodity.salePrice;
			vIndentCommodity.saleCount=mCommodity.saleCount;
			vIndentCommodity.saleStartTime=mCommodity.saleStartTime;
			vIndentCommodity.saleEndTime=mCommodity.saleEndTime;
			vIndentCommodity.buyCount=mCommodity.buyCount;
			
			vIndentCommodity.id=id;
			break;

		default:
			break;
		}
		vIndentCommodity.goods_type=mCommodity.goods_type;
		vIndentCommodity.freight=mCommodity.freight;
		vCommodity.add(0, vIndentCommodity);
	}

	/**
	 * Creates a new shop group holding one new line, placed first in the list.
	 */
	private void addIndent(List<Indent> vIndentList) {
		List<IndentCommodity> vCommodity = new ArrayList<IndentCommodity>();
		addIndentCommodity(vCommodity);
		Indent vIndent = new Indent();
		vIndent.indentCommodity = vCommodity;
		vIndent.shopId = mCommodity.shopId;
		vIndent.shopName = mCommodity.shopName;
		vIndent.payType = mCommodity.payType;
		vIndent.shopType = mCommodity.shopType;
		vIndent.remarks = "";
		vIndentList.add(0, vIndent);
	}

	/**
	 * Builds a separate one-shop, one-line order list for the order screen; it does not touch the
	 * cart file.
	 */
	private void gotoAddIndent() {
		List<IndentCommodity> vCommodity = new ArrayList<IndentCommodity>();
		addIndentCommodity(vCommodity);
		Indent vIndent = new Indent();
		vIndent.indentCommodity = vCommodity;
		vIndent.shopId = mCommodity.shopId;
		vIndent.shopName = mCommodity.shopName;
		vIndent.payType = mCommodity.payType;
		vIndent.shopType = mCommodity.shopType;
		vIndent.remarks = "";
		List<Indent> indents = new ArrayList<Indent>();
		indents.add(vIndent);
		int count=Integer.parseInt(countEt.getText().toString().trim());
		double total=0;
		if (ordertype==1) {
			// Type 1 uses the selected specification price and type 2 the sale price. For example, 3 × 12.5 =
			// 37.5, which is then passed through AppUtil.decimals2.
			total = count*priceInt;
		} else if (ordertype==2) {
			total = count*mCommodity.salePrice;
		}
		// The bundle from putTitle gets the order list under SelectIndents and the rounded total,
		// then goes to overlay with AddIndentActivity.
		Bundle bundle = mContext.putTitle("确认订单");
		bundle.putSerializable("SelectIndents", (Serializable) indents);
		bundle.putDouble("total",AppUtil.decimals2(total));
		mContext.overlay(AddIndentActivity.class, bundle);
	}	
	/**
	 * 加入购物车
	 */
	private boolean addSC() {
		// Quantities of 0 or below are rejected before the file is read.
		if (Integer.parseInt(countEt.getText().toString().trim()) <= 0) {
			Toast.makeText(mContext, "请输入购买数量！",1000).show();
			return false;
		}
		List<Indent> vIndentList=null;
		File vScFile = BaseApp.scFile;
		if (vScFile.exists()) {
			// An unchecked cast of the saved object; a null result starts a fresh list below.
			vIndentList = (List<Indent>) FileUtil.getObject(vScFile
					.getAbsolutePath());
			if (vIndentList != null) {
				if (!findIndent(vIndentList, mCommodity.shopId)) {
					addIndent(vIndentList);
				}
			} else {
				vIndentList = new ArrayList<Indent>();
				addIndent(vIndentList);
			}
		} else {
			vIndentList = new ArrayList<Indent>();
			addIndent(vIndentList);
		}

		// The write result becomes the return value, which decides whether the click handler
		// dismisses the dialog.
		return FileUtil.putObject(vScFile.getAbsolutePath(), vIndentList);
	}
}

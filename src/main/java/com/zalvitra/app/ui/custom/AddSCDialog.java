/*
 * A purchase dialog for one commodity that lets the user pick a specification and a quantity, then
 * saves the choice into a cart list stored in BaseApp.scFile. In single-item mode it also opens
 * the order page with just that item. create must be called before the dialog is shown: it
 * inflates the layout, fills in prices and stock, builds one radio button per comma-separated
 * specification and wires the listeners. The spec listener, the quantity watcher and the
 * plus/minus buttons all update shared fields (unit price, spec id, the stock cap chooseCount and
 * countNum), which addSC and gotoAddIndent read later. Order type 1 is a normal order and 2 a
 * flash sale; flash sales also enforce the buyCount limit.
 */
package com.zalvitra.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class AddSCDialog extends Dialog {
    private View ok,minus,plus,close;

    private TextView price,originalPrice;

    private EditText countEt;

    private RadioGroup specification;

    private TextView name,count;

    private ImageView img;

    private Commodity mCommodity;

    private BaseActivity mContext;

    /**
     * Name part of the selected spec, set by the spec listener.
     */
    String specificationStr;
    /**
     * Unit price and original price of the selected spec for normal orders. They start as the
     * commodity's own prices and change when a spec button is checked.
     */
    double priceInt;
    double originalPriceInt;
    /**
     * Spec id of the selected spec, 0 until a spec supplies one. Together with the commodity id
     * and order type, it identifies a cart line.
     */
    int id;
    /**
     * Stock cap for the quantity. It starts as goodsCount or saleCount, and later becomes the
     * chosen spec's stock field when that field is present.
     */
    int chooseCount=0;
    /**
     * 1 for normal orders and 2 for flash sales, as in the create doc.
     */
    int ordertype=0;

    private boolean isok = true;
    // 只有一个商品时候，直接进入下单
    private boolean isSlient = true;

    // 商品数量
    private int countNum = 1;

    private int type = 1;

    public AddSCDialog(BaseActivity context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public AddSCDialog(BaseActivity context) {
        super(context, R.style.my_dialog);
        this.mContext = context;
    }

    /**
     * Normal-order overload: not single-item mode, order type 1.
     */
    public AddSCDialog create(Commodity pCommodity, ImageLoader pImageLoader, DisplayImageOptions pOptions) {
        return create(pCommodity, pImageLoader, pOptions, false, 1);
    }

    /**
     * Same, but with a caller-chosen order type; still not single-item mode, so OK only saves to
     * the cart.
     */
    public AddSCDialog create(Commodity pCommodity, ImageLoader pImageLoader, DisplayImageOptions pOptions, int ordertype) {
        return create(pCommodity, pImageLoader, pOptions, false, ordertype);
    }

    /**
     * 创建对话框
     *
     * @param pCommodity  商品详情
     * @param pImageLoader 图片加载器
     * @param pOptions 图片显示选项
     * @param slient 只有这一个商品
     * @param orderType 1.普通订单 2.秒杀
     * @return 当前对话框
     */
    public AddSCDialog create(Commodity pCommodity, ImageLoader pImageLoader, DisplayImageOptions pOptions, boolean slient, int orderType) {
        // These fields must be set before the listeners below run, because the initial check of
        // the first spec button already reads ordertype.
        this.isSlient = slient;
        this.ordertype=orderType;
        this.mCommodity = pCommodity;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.add_sc_dialog, null);
        setContentView(layout);
        // Stretch the dialog window to the full screen width; the height stays as the theme and
        // layout give it.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        lp.width = d.widthPixels;
        dialogWindow.setAttributes(lp);

        ok = layout.findViewById(R.id.ok);
        close = layout.findViewById(R.id.close);
        minus = layout.findViewById(R.id.minus);
        plus = layout.findViewById(R.id.plus);
        img = (ImageView) layout.findViewById(R.id.img);
        name = (TextView) layout.findViewById(R.id.name);
        price = (TextView) layout.findViewById(R.id.price);
        originalPrice = (TextView) layout.findViewById(R.id.originalPrice);
        countEt = (EditText) layout.findViewById(R.id.count);
        count = (TextView) layout.findViewById(R.id.counttxt);
        specification = (RadioGroup) layout.findViewById(R.id.specification);
        // The stock cap starts from the flash-sale stock or the general stock. For normal orders,
        // a spec with its own stock field replaces it later.
        if(orderType==2)
        {
            chooseCount=pCommodity.saleCount;
        }
        else
        {
            chooseCount=pCommodity.goodsCount;
        }

        // The initial prices are the commodity's own. For normal orders the checked spec replaces
        // them. For flash sales the label switches to salePrice while priceInt stays the regular
        // price.
        price.setText("￥"+pCommodity.price);
        priceInt = pCommodity.price;
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        originalPrice.setText("￥"+pCommodity.originalPrice);
        originalPriceInt = pCommodity.originalPrice;

        RadioGroup.LayoutParams vlp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        vlp.setMargins(0, 0, AppUtil.dip2px(mContext, 5), AppUtil.dip2px(mContext, 5));

        name.setText(mCommodity.name);
        // The text is set before the watcher is attached, so the starting quantity of 1 is not
        // checked against stock.
        countEt.setText(countNum + "");
        countEt.setSelection((countNum + "").length());
        countEt.addTextChangedListener(textWatcher);

        // Only the first of the comma-separated image URLs is shown.
        if (mCommodity != null && mCommodity.imgurl != null && mCommodity.imgurl.length() > 0) {
            pImageLoader.displayImage(mCommodity.imgurl.split(",")[0], img, pOptions);
        }

        ok.setOnClickListener(mOnClickListener);
        close.setOnClickListener(mOnClickListener);
        minus.setOnClickListener(mOnClickListener);
        plus.setOnClickListener(mOnClickListener);
        System.out.println(pCommodity.toString());
        // The listener is registered before the spec buttons are added, so checking the first
        // button at the end of create runs it once and loads that spec's data.
        specification.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (ordertype) {
                    case 1:
                        // The tag is the colon-split spec string: name, price, original price,
                        // then optionally stock and spec id. Example: "500g:9.9:12:30:7" gives
                        // price 9.9, original 12, stock 30 and id 7. A spec with fewer than three
                        // fields leaves the prices unchanged.
                        String[] vStrings =(String[]) group.findViewById(checkedId).getTag();
                        if(vStrings.length>=3)
                        {
                            price.setText("￥"+vStrings[1]);
                            priceInt=Double.parseDouble(vStrings[1]);
                            originalPrice.setText("￥"+vStrings[2]);
                            originalPriceInt=Double.parseDouble(vStrings[2]);
                            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
                            specificationStr=vStrings[0];
                            // Stock and id are optional, so a spec with exactly three fields keeps
                            // the previous stock cap and spec id.
                            if(vStrings.length>3)
                            {
                                count.setText("库存"+vStrings[3]+"件");
                                chooseCount=Integer.parseInt(vStrings[3]);
                            }
                            if(vStrings.length>4)
                            {
                                id=Integer.parseInt(vStrings[4]);
                            }
                        }
                        break;
                    // Flash sales ignore which button is checked. They always use the commodity's
                    // sale price, its sale stock and fields from its whole specification string.
                    case 2:
                        price.setText("￥" + mCommodity.salePrice);
                        originalPrice.setText("￥" + mCommodity.originalPrice);
                        count.setText("库存" + mCommodity.saleCount + "件");
                        specificationStr=mCommodity.specification;
                        chooseCount = mCommodity.saleCount;
                        // The name is the part before the first colon. The id is taken from the
                        // fifth colon field only when no id has been set yet; for example,
                        // "1kg:20:25:8:12" gives name "1kg" and id 12.
                        if (specificationStr!=null&&specificationStr.contains(":")) {
                            if(id==0&&specificationStr.split(":").length > 4)
                            {
                                id = Integer.parseInt(specificationStr.split(":")[4]);
                            }
                            specificationStr= specificationStr.split(":")[0];
                        }
                        break;
                }
            }
        });


        // Each comma-separated entry becomes one radio button whose view id is its index, so the
        // first spec gets id 0.
        if(mCommodity.specification!=null)
        {
            String[] vSpecifications=mCommodity.specification.split(",");
            if (vSpecifications != null && vSpecifications.length > 0) {
                    for (int i = 0; i < vSpecifications.length; i++) {
                        String vSpecification = vSpecifications[i];
                        RadioButton child = (RadioButton) inflater.inflate(R.layout.add_sc_radiobutton, null);
                        String[] vStrings=vSpecification.split(":");//1规格名称 2实际价格 3原价
                        child.setText(vStrings[0]);
                        child.setTag(vStrings);
                        child.setId(i);
                        if(ordertype==2)
                        {
                            specification.addView(child, vlp);
                        }
                        else if(orderType==1)
                        {
                            specification.addView(child, vlp);
                        }
                        // Checking the first button after it joins the group triggers the spec
                        // listener, so the dialog starts with spec 0 selected.
                        if (i == 0) child.setChecked(true);
                    }
            }
        }
        return this;
    }

    // 获取到选择的规格
    /**
     * strings[0]: 规格描述
     * strings[1]: 商品价格
     * strings[2]: 商品原价
     * strings[3]: 商品数量
     * strings[4]: specid 规格id
     * */
    private boolean getSp(String[] strings){
        boolean vFlag = false;
        if (Integer.parseInt(strings[4])==(mCommodity.specificationId)) {
            specificationStr = strings[0];
            vFlag = true;
        }
        return vFlag;
    }


    /**
     * 购买数量输入监听，限制在限购数和库存之内
     */
    private TextWatcher textWatcher = new TextWatcher() {

        // Empty text and values of 0 or less are left as typed. A positive value is clamped first
        // to the flash-sale limit, then to stock. Example with stock 3: typing 5 resets the text
        // to 3, which re-enters this method and is accepted.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0 && Integer.parseInt(s.toString()) > 0) {

                // setText here fires the watcher again with the clamped value. If buyCount is
                // above chooseCount, that second pass clamps down to stock.
                if (ordertype==2&&Integer.parseInt(s.toString()) > mCommodity.buyCount) {
                    countNum = mCommodity.buyCount;
                    countEt.setText(countNum + "");
                    countEt.setSelection((countNum + "").length());
                    Toast.makeText(mContext, "限购" + mCommodity.buyCount + "件", 1000).show();
                } else if (Integer.parseInt(s.toString()) <= chooseCount) {
                    countNum = Integer.parseInt(s.toString());
                    countEt.setSelection(s.length());
                } else {
                    // 库存不足
                    countNum = chooseCount;
                    countEt.setText(countNum + "");
                    countEt.setSelection((countNum + "").length());
                    Toast.makeText(mContext, "库存不足！", 1000).show();
                }

            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 添加点击事件
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.minus:
                    // This button never takes the quantity below 1. setText runs the watcher,
                    // which re-reads the value into countNum.
                    if (countNum > 1) {
                        --countNum;
                        countEt.setText(countNum + "");
                    }
                    break;
                case R.id.plus:
                    // 限制商品购买数量
                    if (ordertype==2&&countNum >= mCommodity.buyCount) {
                        countNum = mCommodity.buyCount;
                        countEt.setText(countNum + "");
                        Toast.makeText(mContext, "限购" + mCommodity.buyCount + "件", 1000).show();
                    } else if (countNum < chooseCount) {
                        ++countNum;
                        countEt.setText(countNum + "");
                    } else {
                        // 库存不足
                        Toast.makeText(mContext, "库存不足！", 1000).show();
                    }
                    break;
                case R.id.ok:
                    if (!StringUtil.isEmpty(countEt.getText().toString().trim())) {
                        // The dialog closes only when the cart file was written. In single-item
                        // mode the order page opens after the save, so the item ends up both in
                        // the cart and in the direct order.
                        if (addSC()) {
                            if (isSlient) {
                                gotoAddIndent();
                            }
                            dismiss();
                        }
                    } else {
                        Toast.makeText(mContext, "请输入购买数量！", 1000).show();
                    }
                    break;
                case R.id.close:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns true when this shop's cart needs no new entry: either the flash-sale limits already
     * block more, or a line with the same commodity, spec id and order type absorbed the quantity.
     * False tells findIndent to add a new line.
     */
    public boolean findCommodity(List<IndentCommodity> vCommodity, int pCommodityId) {
        for (IndentCommodity indentCommodity : vCommodity) {
            if (indentCommodity.commodityId == pCommodityId) {

                // For flash sales, any existing line of this commodity that already reaches
                // buyCount or the sale stock stops the add, whatever its spec or order type.
                if(ordertype==2)
                {
                    if(indentCommodity.count >= mCommodity.buyCount){
                        Toast.makeText(mContext, "限购" + mCommodity.buyCount + "件", 1000).show();
                        return true;
                    }
                    if(indentCommodity.count >= mCommodity.saleCount){
                        Toast.makeText(mContext, "库存不足", 1000).show();
                        return true;
                    }

                }
                    // Spec identity is the chosen spec id; two zero ids also compare equal, so
                    // specs without ids merge.
                    if (indentCommodity.id == id
                            && indentCommodity.orderType==ordertype) {
                        // Flash-sale lines are capped by compare. When compare reports no
                        // overflow, the typed quantity is added below, just as for a normal order.
                        if (ordertype == 2) {
                            if (compare(indentCommodity)) return true;
                        }
                        // For normal orders the typed quantity is added without re-checking stock,
                        // e.g. 3 in the cart plus 2 typed gives 5.
                        indentCommodity.count += Integer.parseInt(countEt.getText().toString());
                        return true;
                    }
            }
        }
        // No matching line was found, so the caller appends a new one.
        return false;
    }

    /**
     * Caps a flash-sale cart line at buyCount, and then at sale stock, when adding the typed
     * quantity would exceed them; returns true if it capped. Example: buyCount 5, 3 in the cart
     * and 3 typed gives 6 > 5, so the line becomes 5.
     */
    private boolean compare(IndentCommodity indentCommodity) {
        if (ordertype==2&&indentCommodity.count + Integer.parseInt(countEt.getText().toString()) > indentCommodity.buyCount) {
            indentCommodity.count = indentCommodity.buyCount;
            Toast.makeText(mContext, "限购" + mCommodity.buyCount + "件", 1000).show();
            if (indentCommodity.count +Integer.parseInt(countEt.getText().toString())  > indentCommodity.saleCount) {
                indentCommodity.count = indentCommodity.saleCount;
                Toast.makeText(mContext, "库存不足", 1000).show();
            }
            return true;
        }
        else if(ordertype==2)
        {
            // The line is under the buy limit but over sale stock, so it is set to the full sale
            // stock.
            if (indentCommodity.count +Integer.parseInt(countEt.getText().toString())  > indentCommodity.saleCount) {
                indentCommodity.count = indentCommodity.saleCount;
                Toast.makeText(mContext, "库存不足", 1000).show();
                return true;
            }
            // Neither limit is passed, so the caller adds the typed quantity to the line.
            return false;
        }
        return false;
    }

    /**
     * 判商铺的Id是否存在
     * @param vIndentList
     * @param pshopId
     * @return
     */
    public boolean findIndent(List<Indent> vIndentList, int pshopId) {
        // Only the first indent with the commodity's shop id is used. True means the shop already
        // existed and the commodity was merged into it.
        boolean vFlag = false;
        for (Indent indent : vIndentList) {
            if (indent.shopId == pshopId) {
                List<IndentCommodity> vCommodity = indent.indentCommodity;
                // A shop entry whose item list is null gets a fresh list holding just the new
                // item.
                if (vCommodity != null) {
                    if (!findCommodity(vCommodity, mCommodity.id)) {//商品id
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
        // Reached only when no indent has the shop id; addSC then creates a new shop entry.
        return vFlag;
    }

    /**
     * Builds one cart line from the dialog state and puts it at the front of the list, so newer
     * items come first.
     */
    private void addIndentCommodity(List<IndentCommodity> vCommodity) {
        IndentCommodity vIndentCommodity=null;
        switch (ordertype)
        {
            //普通订单
            case 1:
                // Only the first image URL is stored for the line.
                if (mCommodity.imgurl != null && mCommodity.imgurl.contains(",")) {
                    String[] split = mCommodity.imgurl.split(",");
                    // Normal lines take the selected spec's prices, the typed quantity, the spec
                    // id and the stock cap. Their specification field holds the commodity's whole
                    // specification string.
                    vIndentCommodity = new IndentCommodity(mCommodity.id, mCommodity.name, priceInt, originalPriceInt, Integer.parseInt(countEt.getText().toString()),
                            mCommodity.specification, split[0], id,chooseCount,ordertype);
                } else {
                    vIndentCommodity = new IndentCommodity(mCommodity.id, mCommodity.name, priceInt, originalPriceInt, Integer.parseInt(countEt.getText().toString()),
                            mCommodity.specification, mCommodity.imgurl, id,chooseCount,ordertype);
                }
            break;
            //秒杀
            case 2:
                // Flash-sale lines keep the regular price and original price, plus the sale price,
                // sale times and buyCount. They store the sale stock as both goodscount and
                // saleCount. compare later reads buyCount and saleCount from this line.
                vIndentCommodity=new IndentCommodity();
                if (mCommodity.imgurl != null && mCommodity.imgurl.contains(",")) {
                    vIndentCommodity.imgurl = mCommodity.imgurl.split(",")[0];
                } else {
                    vIndentCommodity.imgurl = mCommodity.imgurl;
                }
                vIndentCommodity.commodityId=mCommodity.id;
                vIndentCommodity.commodityName=mCommodity.name;
                vIndentCommodity.price = mCommodity.price;
                vIndentCommodity.originalPrice = mCommodity.originalPrice;
                vIndentCommodity.count=Integer.parseInt(countEt.getText().toString());
                vIndentCommodity.specification=mCommodity.specification;
                vIndentCommodity.goodscount=mCommodity.saleCount;
                vIndentCommodity.orderType=ordertype;
                vIndentCommodity.salePrice=mCommodity.salePrice;
                vIndentCommodity.saleCount=mCommodity.saleCount;
                vIndentCommodity.saleStartTime=mCommodity.saleStartTime;
                vIndentCommodity.saleEndTime=mCommodity.saleEndTime;
                vIndentCommodity.buyCount=mCommodity.buyCount;
                vIndentCommodity.id=id;
                break;
        }
        // Goods type and freight are copied for both order types.
        vIndentCommodity.goods_type=mCommodity.goods_type;
        vIndentCommodity.freight=mCommodity.freight;
        System.out.println(vIndentCommodity.toString());
        vCommodity.add(0, vIndentCommodity);
    }

    /**
     * Wraps the new line in a new shop entry with the commodity's shop data and empty remarks, and
     * inserts it at the front of the cart.
     */
    private void addIndent(List<Indent> vIndentList) {
        System.out.println("addSC shopType >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> "+mCommodity.shopType);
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
     * 跳转到订单页面
     */
    private void gotoAddIndent() {
        // 构造只含当前商品的订单
        List<IndentCommodity> vCommodity = new ArrayList<IndentCommodity>();
        // This single-shop, single-item list is built separately from the saved cart, so the order
        // page gets only the current purchase even if the cart already held more of the item.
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
        // The quantity is read again from the field, not taken from countNum.
        int count=Integer.parseInt(countEt.getText().toString().trim());
        // The total uses the flash-sale price or the chosen spec's price, e.g. 2 × 9.9 = 19.8,
        // rounded by decimals2.
        double total = count *
                (ordertype == 2 ? mCommodity.salePrice : priceInt);
        // 跳转到下单页面
        Bundle bundle = mContext.putTitle("确认订单");
        // The list is cast to Serializable so it can go into the Bundle. It is passed under
        // "SelectIndents", and the rounded total under "total".
        bundle.putSerializable("SelectIndents", (Serializable)indents);
        bundle.putDouble("total", AppUtil.decimals2(total));
        // Opens AddIndentActivity with the title and extras that were put into the bundle from
        // putTitle.
        mContext.overlay(AddIndentActivity.class, bundle);
    }


    /**
     * Loads the cart from BaseApp.scFile, merges the current item into the matching shop or a new
     * one, and writes the whole list back. The result is whether the write succeeded.
     */
    private boolean addSC() {
        List<Indent> vIndentList;
        File vScFile = BaseApp.scFile;
        // A missing file, or one for which FileUtil.getObject returns null, starts an empty cart.
        if (vScFile.exists()) {
            vIndentList = (List<Indent>) FileUtil.getObject(vScFile.getAbsolutePath());
            if (vIndentList != null) {
                // The item is merged into an existing shop first; only an unknown shop gets a new
                // entry.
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
        // The whole list is rewritten even when findCommodity only capped a line or changed
        // nothing.
        return FileUtil.putObject(vScFile.getAbsolutePath(), vIndentList);
    }
}

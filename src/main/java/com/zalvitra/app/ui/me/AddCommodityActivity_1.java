/*
 * Runs a screen that creates a goods listing or edits an existing one, with name, description,
 * product images, detail images, category and one or more specification rows. On start it reads
 * intent extras, and when a GoodsId is given it fetches the goods (task 1026) and fills the form
 * through setData. Submit checks the form, rebuilds mSpecifications from the rows and uploads
 * mImgList. Each upload result (1017) adds a URL to mImageUrls, and task 1018 calls addCommodity,
 * which posts everything (1045) and returns RESULT_OK. How a category is chosen depends on the
 * ShopType extra: a server list shown in a dialog, or CategoryActivity, whose result is kept in
 * the field List. mImgList is shared by the submit path, the result handlers and ImageAdapter.
 */
package com.zalvitra.app.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.CategoryInfo;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.Specification;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.DialogChoiceClassify;
import com.zalvitra.app.ui.custom.NewCategoryDialog;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.cropper.MyCropper;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.store.CategoryActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the whole form state in fields that several async callbacks and activity results read and
 * change, so the order in which requests complete decides what addCommodity sends.
 */
@ContentView(R.layout.add_commodity_activity_1)
public class AddCommodityActivity_1 extends BaseActivity {

    @ViewInject(R.id.container)
    private LinearLayout llyContainer;
    @ViewInject(R.id.commodityName)
    private TextView tvCommodityName;
    @ViewInject(R.id.commodityDesc)
    private TextView tvCommodityDesc;
    @ViewInject(R.id.etCommodityName)
    private EditText etCommodityName;
    @ViewInject(R.id.etCommofityDesc)
    private EditText etCommodityDesc;
    @ViewInject(R.id.classifyName)
    private TextView tvClassifyName;
    @ViewInject(R.id.imgs)
    private GridView gridImgs;
    @ViewInject(R.id.submit)
    private Button mSubmit;
    @ViewInject(R.id.isBuy)
    private CheckBox isBuy;

    /**
     * Draws mImgList into gridImgs; it is created in setupView before the goods details are
     * loaded.
     */
    private ImageAdapter adapter;

    /**
     * -1 means no category id came in the intent; it only seeds mClassifyIdstr.
     */
    private int mClassifyId = -1;
    /**
     * Comma-terminated list of uploaded image paths, e.g. "a.jpg,b.jpg,"; addCommodity drops the
     * final character before sending.
     */
    private String mImageUrls = "";
    /**
     * -1 means a new listing; any other value is the goods being edited, which is fetched on
     * start.
     */
    private int mGoodsId = -1;
    /**
     * Rebuilt from scratch by getSpecification on each submit and then serialized by addCommodity.
     */
    private List<Specification> mSpecifications;

    /**
     * 描述商品详情的图片
     */
    private String mTextImages = "";
    /**
     * Taken from the intent; setData fills it from the server only when the intent gave none.
     */
    private String shopname = "";

    private int mFirstClassifyId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mImgList must exist before setupView, because the adapter's getCount reads it and
        // setData later appends to it.
        mFirstClassifyId = getIntent().getIntExtra("FirstClassId", -1);
        mImgList = new ArrayList<ImgFile>();
        setupView();
    }

    private void setupView() {
        adapter = new ImageAdapter();
        gridImgs.setAdapter(adapter);

        etCommodityName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the live length against 30, e.g. typing "abc" gives "商品名称（3/30)"; the
                // limit itself is not enforced here.
                tvCommodityName.setText("商品名称（" + s.toString().length() + "/30)");
            }
        });
        etCommodityDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvCommodityDesc.setText("商品描述（" + s.toString().length() + "/150）");
            }
        });

        // In edit mode the details request is sent now, and the form is filled later when task
        // 1026 completes.
        mGoodsId = getIntent().getIntExtra("GoodsId", -1);
        if (mGoodsId != -1) {
            getCommodity();
        }
        String className = getIntent().getStringExtra("className");
        // The passed category name is shown only when source is 1, the same condition setData uses
        // for the server's category name.
        if (!isEmpty(className) && getIntent().getIntExtra("source", 0) == 1) {
            tvClassifyName.setText(className);
        }
        mClassifyId = getIntent().getIntExtra("classifyId", -1);
        // ShopType 2 stores its categories in List rather than in mClassifyIdstr, so the id string
        // is seeded only for other shop types, e.g. classifyId 12 gives "12".
        if (mClassifyId != -1 && getIntent().getIntExtra("ShopType", 0) != 2) {
            StringBuffer sb = new StringBuffer();
            sb.append(new StringBuilder(String.valueOf(mClassifyId)).toString());
            mClassifyIdstr = sb.toString();
        }
        shopname = getIntent().getStringExtra("shopName");

        // The isBuy checkbox stays visible only for shopType 2 customers, matching addCommodity,
        // which reads it only for that shop type.
        if (BaseAuth.getCustomer().shopType != 2) {
            isBuy.setVisibility(View.GONE);
        }

    }

    /**
     * One handler serves five buttons; submit is the only one that starts the upload-then-post
     * chain.
     */
    @OnClick({R.id.submit, R.id.addSpecification, R.id.setClassify, R.id.addImg, R.id.addDescImg})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit://提交发布
                // Checks run in order: name and description filled, at least one specification
                // row, every row valid, category chosen when needed, and at least one image. The
                // first check that fails stops the submit.
                if (CheckForm.getInstance().isEmptys(etCommodityName, etCommodityDesc)) {
                    return;
                }
                if (llyContainer.getChildCount() == 0) {
                    toast("请添加商品型号");
                    return;
                }
                if (!getSpecification()) {//获取商品型号信息
                    return;
                }
                // A category is required for new goods or when source is 2. Edits from other
                // sources go through without one, and addCommodity then sends no ClassId when none
                // was picked.
                if (getIntent().getIntExtra("source", 0) == 2 || mGoodsId <= 0) {
                    if (getIntent().getIntExtra("ShopType", 0) == 2) {
                        if (List == null || List.size() <= 0) {
                            toast("请选择分类");
                            return;
                        }
                    } else {
                        if (StringUtil.isEmpty(mClassifyIdstr)) {
                            toast("请选择分类");
                            return;
                        }
                    }
                }
                if (mImgList.size() > 0) {
                    // Submit is disabled while images upload so a second tap cannot start another
                    // upload; onTaskErr turns it back on.
                    mSubmit.setClickable(false);
                    uploadImage(mImgList);
                } else {
                    toast("请选择图片");
                }
                break;
            case R.id.addSpecification://添加商品型号
                addSpecificationItemView();
                break;
            case R.id.addImg://选择图片
                // The dialog gets the current list. onActivityResult handles what comes back: code
                // 0 reads the photo path kept in SelectImgDialog_1, and code 1 replaces mImgList.
                SelectImgDialog_1 dialog = new SelectImgDialog_1(activity);
                dialog.setHasImgList(mImgList);
                dialog.create(6).show();
                break;
            case R.id.setClassify://选择分类
                // ShopType 1 and 3 fetch the shop's category list and show a dialog; 2 opens
                // CategoryActivity for request code 5; any other value does nothing.
                switch (getIntent().getIntExtra("ShopType", 0)) {
                    case 1:
                        getGoodsCategory();
                        break;
                    case 2:
                        Bundle vb = putTitle("分类列表");
                        vb.putInt("type", 4);
                        overlay(CategoryActivity.class, vb, 5);
                        break;
                    case 3:
                        getGoodsCategory();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.addDescImg://添加描述商品图片
                Bundle bundle = new Bundle();
                bundle.putString("text_image", mTextImages);
                // The current detail images go out as "text_image", and the edited value comes
                // back under request code 4.
                overlay(GoodsDetailImageActivity.class, bundle, 4);
                break;
        }
    }

    private void addSpecificationItemView() {
        final View vSpecificationView = getLayout(R.layout.add_specification_activity);
        // Tag 0 marks a row that has no server id yet; setData tags loaded rows with their id, and
        // getSpecification passes the tag on as the specification id.
        vSpecificationView.setTag(0);
        llyContainer.addView(vSpecificationView);
        // The listener keeps a reference to its own row, so it removes the right row even after
        // other rows have been removed.
        vSpecificationView.findViewById(R.id.delet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llyContainer.removeView(vSpecificationView);
            }
        });
    }

    /**
     * 获取商品型号信息
     */
    private boolean getSpecification() {
        // Starting empty each time means removed rows and earlier submits leave nothing behind.
        // isExist only compares against rows already read, so for rows "Red", "Blue", "Red" the
        // third one fails.
        mSpecifications = new ArrayList<Specification>();
        for (int i = 0; i < llyContainer.getChildCount(); i++) {
            View vChild = llyContainer.getChildAt(i);
            EditText vName = (EditText) vChild.findViewById(R.id.name);
            EditText vPrice = (EditText) vChild.findViewById(R.id.price);
            EditText vOriginalPrice = (EditText) vChild.findViewById(R.id.original_price);
            EditText vGoodsCount = (EditText) vChild.findViewById(R.id.goodsCount);
            EditText vGoodsCode = (EditText) vChild.findViewById(R.id.goodsCode);

            // The goods code field is not part of the required check.
            if (CheckForm.getInstance().isEmptys(vName, vOriginalPrice, vPrice, vGoodsCount)) {
                return false;
            }

            if (isExist(getText(vName))) {
                return false;
            }
            // Integer.parseInt on the tag assumes every row's tag is an int, which
            // addSpecificationItemView and setData both set. The price and count fields are only
            // checked for being non-empty, so text that is not a number is caught here and
            // reported. The goods code is optional and may be "".
            Specification vSpecification;
            try {
                vSpecification = new Specification(getText(vName), Double.parseDouble(getText(vPrice)),
                        Double.parseDouble(getText(vOriginalPrice)), Integer.valueOf(getText(vGoodsCount)),
                        Integer.parseInt(vChild.getTag().toString()), getText(vGoodsCode));
            } catch (NumberFormatException e) {
                toast("请输入正确的数字");
                return false;
            }
            mSpecifications.add(vSpecification);
        }
        return true;
    }

    /**
     * Exact, case-sensitive name match. It shows the toast itself, so callers just return false.
     */
    private boolean isExist(String name) {
        for (Specification s : mSpecifications) {
            if (s.specification.equals(name)) {
                toast("请输入不同的型号名称！");
                return true;
            }
        }
        return false;
    }

    //获取商品分类列表
    private void getGoodsCategory() {
        // Uses the logged-in customer's shop id and type; addClassify instead uses the shopId and
        // shopName intent extras.
        UserInfo vUser = BaseAuth.getCustomer();
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("ShopId", new StringBuilder(String.valueOf(vUser.shopId)).toString());
        urlParams.put("ShopType", new StringBuilder(String.valueOf(vUser.shopType)).toString());
        // The reply arrives as task 1076, which opens the category dialog.
        doTaskAsync(1076, "/shopextend/AppApi/GetShopCategory", urlParams, "正在获取分类...", false);
    }

    /**
     * 获取商品详情
     */
    private void getCommodity() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CommodityId", String.valueOf(mGoodsId));
        params.put("Token", BaseApp.token);
        // The source extra is forwarded as-is; the reply is handled as task 1026.
        params.put("Source", String.valueOf(getIntent().getIntExtra("source", 0)));
        doTaskAsync(1026, "/goods/AppApi/CommodityDetail", params);
    }

    /**
     * 添加商品
     */
    private void addCommodity() {
        Gson gson = new Gson();
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // Drops the trailing comma left by the upload handler, e.g. "a.jpg,b.jpg," becomes
        // "a.jpg,b.jpg".
        urlParams.put("ImageUrl", mImageUrls.substring(0, mImageUrls.length() - 1));
        urlParams.put("Name", etCommodityName.getText().toString());
        urlParams.put("Describe", etCommodityDesc.getText().toString());
        urlParams.put("TextImages", mTextImages);
        // Wraps the Gson array in an object, giving {"specificationList":[...]}.
        urlParams.put("ModelList", "{\"specificationList\":" + gson.toJson(mSpecifications) + "}");
        urlParams.put("ShopId", new StringBuilder(String.valueOf(BaseAuth.getCustomer().shopId)).toString());
        urlParams.put("ShopName", shopname);
        int shopType = getIntent().getIntExtra("ShopType", 0);
        urlParams.put("ShopType", new StringBuilder(String.valueOf(shopType)).toString());

        // GoodsId is sent only when editing with source 1; any other case posts without it.
        if (mGoodsId != -1) {
            if (getIntent().getIntExtra("source", 0) == 1) {
                urlParams.put("GoodsId", new StringBuilder(String.valueOf(mGoodsId)).toString());
            }
        }
        // GoodsType is "3" only when a shopType 2 customer ticks isBuy; every other case sends
        // "1".
        if (BaseAuth.getCustomer().shopType == 2) {
            urlParams.put("GoodsType", isBuy.isChecked() ? "3" : "1");
        } else {
            urlParams.put("GoodsType", "1");
        }
        // Which ClassId form is sent depends on the ShopType intent extra: for 2, a JSON object
        // over the FirstClassify list; otherwise the comma-separated id string built by getStr or
        // seeded in setupView.
        if (shopType == 2) {
            if (List != null && List.size() > 0) {
                urlParams.put("ClassId", "{\"categoryList\":" + gson.toJson(List) + "}");
            }
        } else {
            if (!StringUtil.isEmpty(mClassifyIdstr)) {
                urlParams.put("ClassId", mClassifyIdstr);
            }
        }
        doTaskAsync(1045, "/goods/AppApi/AddCommodity", urlParams, "正在提交商品...", false);
    }

    /**
     * Dispatches on the task id given to doTaskAsync; the ids used here and in the request methods
     * must stay in step.
     */
    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case 1017: // 图片上传结果
                // Each path is stored with a trailing comma, and one already in the list is not
                // added again.
                String remoteUrl = message.getJsonObject().optString("filepath") + ",";
                if (!mImageUrls.contains(remoteUrl)) {
                    mImageUrls += remoteUrl;
                }
                break;
            // addCommodity is called only here, so the listing is posted only after task 1018
            // reports back.
            case 1018:
                addCommodity();
                break;
            case 1026:
                try {
                    // A parse failure is printed and ignored, so the form stays empty but usable.
                    Commodity commodity = JsonUtils.readJson2Object(message.getJsonObject().getString("Commodity"), Commodity.class);
                    if (commodity != null) {
                        setData(commodity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1045:
                toast("发布成功");
                Bundle bundle = new Bundle();
                // The caller gets back the classifyId it passed in, or 0 if it passed none.
                bundle.putInt("classid", getIntent().getIntExtra("classifyId", 0));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                doFinish();
                break;
            case 1076:
                try {
                    List<CategoryInfo> vCategoryInfo = JsonUtils.readJson2List(message.getJsonObject()
                            .getString("CategoryList"), CategoryInfo.class);
                    if (vCategoryInfo != null) {
                        showCategoryDialog(vCategoryInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // After a category is created the list is fetched again, and the 1076 handler reopens
            // the dialog with it.
            case 1043:
                getGoodsCategory();
                break;
        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        // Any failed task turns submit back on so the user can retry.
        mSubmit.setClickable(true);
    }

    /**
     * Parses the server's specification string: entries are separated by "," and fields by ":" as
     * name:price:originalPrice:count:id[:code]. For example, "Red:9.9:12:5:101:A01" gives price
     * 9.9, original price 12, count 5, id 101 and code A01.
     */
    private void setData(Commodity pCommodity) {
        etCommodityName.setText(pCommodity.name);
        etCommodityDesc.setText(pCommodity.introduce);
        List<Specification> dataList = null;
        if (!isEmpty(pCommodity.specification)) {
            // A string with no comma is read as a single entry.
            if (pCommodity.specification.contains(",")) {
                String[] tempSpecification = pCommodity.specification.split(",");
                if (tempSpecification != null) {
                    dataList = new ArrayList<Specification>();
                    for (int i = 0; i < tempSpecification.length; i++) {
                        String[] item = tempSpecification[i].split(":");
                        if (item != null) {
                            // More than five fields means a goods code is present; exactly five
                            // gives an empty code.
                            if (item.length > 5) {//有货号的

                                dataList.add(new Specification(item[0], Double.valueOf(item[1]), Double
                                        .valueOf(item[2]), Integer.valueOf(item[3]), Integer.valueOf(item[4]), item[5]));
                            } else {//无货号的
                                dataList.add(new Specification(item[0], Double.valueOf(item[1]), Double
                                        .valueOf(item[2]), Integer.valueOf(item[3]), Integer.valueOf(item[4]), ""));

                            }
                        }
                    }
                }
            } else {
                dataList = new ArrayList<Specification>();
                String[] item = pCommodity.specification.split(":");
                if (item != null) {
                    if (item.length > 5) {//有货号的

                        dataList.add(new Specification(item[0], Double.valueOf(item[1]), Double.valueOf(item[2]),
                                Integer.valueOf(item[3]), Integer.valueOf(item[4]), item[5]));
                    } else {//无货号的
                        dataList.add(new Specification(item[0], Double.valueOf(item[1]), Double.valueOf(item[2]),
                                Integer.valueOf(item[3]), Integer.valueOf(item[4]), ""));

                    }
                }
            }
        }
        if (dataList != null) {
            // Rows already on screen are replaced so the loaded specifications are not added
            // twice.
            llyContainer.removeAllViews();
            for (int i = 0; i < dataList.size(); i++) {
                final View vSpecificationView;
                vSpecificationView = getLayout(R.layout.add_specification_activity);
                llyContainer.addView(vSpecificationView);
                vSpecificationView.findViewById(R.id.delet_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llyContainer.removeView(vSpecificationView);
                    }
                });

                // The server id goes on the tag so getSpecification sends it back with the row and
                // the server can match it.
                vSpecificationView.setTag(dataList.get(i).id);
                EditText pName = (EditText) vSpecificationView.findViewById(R.id.name);
                EditText pOriginalPrice = (EditText) vSpecificationView.findViewById(R.id.original_price);
                EditText pPrice = (EditText) vSpecificationView.findViewById(R.id.price);
                EditText pGoodsCount = (EditText) vSpecificationView.findViewById(R.id.goodsCount);
                EditText pGoodsCode = (EditText) vSpecificationView.findViewById(R.id.goodsCode);
                pName.setText(dataList.get(i).specification);
                pOriginalPrice.setText(new StringBuilder(String.valueOf(dataList.get(i).originalPrice)).toString());
                pPrice.setText(new StringBuilder(String.valueOf(dataList.get(i).price)).toString());
                pGoodsCount.setText(new StringBuilder(String.valueOf(dataList.get(i).goodsCount)).toString());
                pGoodsCode.setText(new StringBuilder(String.valueOf(dataList.get(i).huohao)).toString());
            }
        }
        // Each image path becomes an ImgFile with only a url set, so the adapter loads it through
        // imageLoader.
        String[] imgs = pCommodity.imgurl.split(",");
        for (int i = 0; i < imgs.length; i++) {
            ImgFile imgFile = new ImgFile();
            imgFile.url = imgs[i];
            mImgList.add(imgFile);
        }
        setImg();
        if (!StringUtil.isEmpty(pCommodity.category_name) && getIntent().getIntExtra("source", 0) == 1) {
            tvClassifyName.setText(pCommodity.category_name);
        }
        // A non-empty shop name from the intent wins over the server's.
        if ("".equals(shopname)||shopname==null) {
            shopname = pCommodity.shopName;
        }
        // Holds the server's detail images so addDescImg passes them to GoodsDetailImageActivity
        // and submit sends them back.
        mTextImages = pCommodity.goodsImgStr;

        if (pCommodity.goods_type == 3) {
            isBuy.setChecked(true);
        }
    }

    /**
     * Creates a category from the intent's shopId (default -1) and shopName; task 1043 then
     * refreshes the list.
     */
    private void addClassify(String pName) {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("ShopId", new StringBuilder(String.valueOf(getIntent().getIntExtra("shopId", -1))).toString());
        urlParams.put("ShopName", getIntent().getStringExtra("shopName"));
        urlParams.put("Name", pName);
        doTaskAsync(1043, "/category/AppApi/AddCommodityClassify", urlParams, "正提交请稍后...", false);
    }

    /**
     * 显示商铺分类选择对话框
     */
    private void showCategoryDialog(final List<CategoryInfo> pCategoryInfo) {
        // The first listener adds a new category and the second confirms the chosen categories.
        final UserInfo vUser = BaseAuth.getCustomer();
        new DialogChoiceClassify().createDialog(activity, vUser.getShopType(), pCategoryInfo, new DialogChoiceClassify.CustomOnClickListener() {
            @Override
            public void onClick(Dialog dialog, Object obj) {
                // Both auth states block adding once the list is at the limit, e.g. with a limit
                // of 5 and 5 categories the new-category dialog does not open.
                if (BaseApp.authState == 1 && pCategoryInfo.size() >= BaseApp.categoryCount) {
                    toast("最多只能有" + BaseApp.categoryCount + "个分类");
                    return;
                }
                if (BaseApp.authState == 2 && pCategoryInfo.size() >= BaseApp.categoryCount) {
                    toast("未认证最多只能有" + BaseApp.categoryCount + "个分类");
                    return;
                }

                dialog.dismiss();
                final NewCategoryDialog pNewCategoryDialog = new NewCategoryDialog(AddCommodityActivity_1.this.activity);
                pNewCategoryDialog.create_2();
                pNewCategoryDialog.settitle("请输入分类名称");
                pNewCategoryDialog.setOkOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The label is set at once, before task 1043 confirms the category was
                        // created.
                        if (!StringUtil.isEmpty(pNewCategoryDialog.getMsg())) {
                            tvClassifyName.setText(pNewCategoryDialog.getMsg());
                            addClassify(pNewCategoryDialog.getMsg());
                            pNewCategoryDialog.dismiss();
                        } else {
                            toast("请输入分类名称！");
                        }
                    }
                });
                pNewCategoryDialog.setCancelOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pNewCategoryDialog.dismiss();
                    }
                });
                pNewCategoryDialog.show();
            }
        }, new DialogChoiceClassify.CustomOnClickListener() {
            @Override
            public void onClick(Dialog dialog, Object obj) {
                // getStr also sets mClassifyIdstr, which is what addCommodity sends; a selection
                // that comes back empty keeps the earlier ids and label.
                List<CategoryInfo> info = (List<CategoryInfo>) obj;
                if (info.size() > 0) {
                    tvClassifyName.setText(getStr(info));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Comma-separated category ids sent as ClassId for every ShopType but 2.
     */
    String mClassifyIdstr = "";

    /**
     * Builds two lists in step: ids [3,7] with names [A,B] store "3,7" in mClassifyIdstr and
     * return "A,B" for the label.
     */
    private String getStr(List<CategoryInfo> list) {
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(new StringBuilder(String.valueOf(list.get(i).id)).toString());
            sb1.append(list.get(i).name);
            if (i < list.size() - 1) {
                sb.append(",");
                sb1.append(",");
            }
        }
        mClassifyIdstr = sb.toString();
        return sb1.toString();
    }

    /**
     * Within this class, List used as a value (List.size()) means this field, while List<...> in a
     * type position still means java.util.List. It holds the ShopType 2 selection from
     * CategoryActivity.
     */
    List<FirstClassify> List;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored, so the images and categories stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: // 拍照
                    // The photo is added to the gallery, then stored with its path and a
                    // downscaled bitmap for the grid.
                    PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
                    mImgList.add(new ImgFile(SelectImgDialog_1.mCurrentPhotoPath, PictureUtil
                            .getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath)));
                    setImg();
                    break;
                case 1:
                    // The picker's list replaces mImgList entirely instead of being appended.
                    ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) intent.getSerializableExtra("imgList");
                    mImgList.clear();
                    mImgList.addAll(imgList);
                    setImg();
                    break;
                case 3: // 裁剪返回
                    try {
                        String vPath = intent.getStringExtra("path");
                        ImgFile vImgFile = new ImgFile(vPath, Bimp.revisionImageSize(vPath));
                        // The cropped image replaces the one at the position MyCropper returns; -1
                        // leaves the list as it is.
                        int position = intent.getIntExtra("position", -1);
                        if (position != -1) {
                            mImgList.remove(position);
                            mImgList.add(position, vImgFile);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    mTextImages = intent.getStringExtra("img_text");
                    break;
                case 5:
                    if (intent != null) {
                        intent.getStringExtra("ClassifyName");
                        // Replaces any earlier selection; the label is updated only when the list
                        // is not empty.
                        List = (List<FirstClassify>) intent.getSerializableExtra("classify_list");
                        if (List.size() > 0) {
                            tvClassifyName.setText(getStr1(List));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Joins the second-level names of all groups, adding a comma after each name except the last
     * name of the last group, e.g. groups [[a,b],[c]] give "a,b,c".
     */
    private String getStr1(List<FirstClassify> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).secondList.size(); j++) {
                sb.append(new StringBuilder(String.valueOf(list.get(i).secondList.get(j).name)).toString());
                if ((i < list.size() - 1) || (j < list.get(i).secondList.size() - 1)) {
                    sb.append(",");
                }
            }
        }
        System.out.println(sb.toString());
        return sb.toString();
    }

    ArrayList<ImgFile> mImgList;

    /**
     * Makes the grid 100dp wide per image with one column per image so it shows a single row, e.g.
     * 3 images give 300dp and 3 columns. An empty list leaves the width at 0 and the visibility
     * unchanged.
     */
    private void setImg() {

        ViewGroup.LayoutParams params = gridImgs.getLayoutParams();
        params.width = AppUtil.dip2px(this, 100) * mImgList.size();
        gridImgs.setLayoutParams(params);
        gridImgs.setNumColumns(mImgList.size());

        if (mImgList.size() > 0) {
            adapter.notifyDataSetChanged();
            gridImgs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the outer mImgList directly, so item positions are list indices and every change to
     * the list must be followed by notifyDataSetChanged.
     */
    public class ImageAdapter extends BaseAdapter {

        public ImageAdapter() {
        }

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a holder tag is inflated again instead of being cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = getLayoutInflater().inflate(R.layout.img_item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.delet = (ImageButton) convertView.findViewById(R.id.delet);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImgFile value = mImgList.get(position);
            // An in-memory bitmap is used first, then the url through imageLoader, then the local
            // path decoded on the spot.
            if (value.bitmap == null) {
                if (value.url != null) {
                    imageLoader.displayImage(value.url, holder.img, options);
                } else if (value.path != null) {
                    try {
                        holder.img.setImageBitmap(Bimp.revisionImageSize(value.path));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.img.setImageBitmap(value.bitmap);
            }

            // Tapping opens MyCropper with this position under request code 3, so the result
            // replaces this slot.
            holder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle vBundle = new Bundle();
                    vBundle.putString("path", value.path);
                    vBundle.putString("imgurl", value.url);
                    vBundle.putInt("position", position);
                    vBundle.putInt("type", 2);
                    overlay(MyCropper.class, vBundle, 3);
                }
            });
            holder.delet.setFocusable(false);
            // Deletes by the position bound at render time and resizes the grid the same way
            // setImg does; notifyDataSetChanged then rebinds every position, so later deletes hit
            // the right item.
            holder.delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImgList.remove(position);
                    ViewGroup.LayoutParams params = gridImgs.getLayoutParams();
                    params.width = AppUtil.dip2px(activity, 100) * mImgList.size();
                    gridImgs.setLayoutParams(params);
                    gridImgs.setNumColumns(mImgList.size());
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the two child views on the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            public ImageButton delet;
            public ImageView img;
        }
    }
}

/*
 * Shows one shop's detail page, lets the owner switch it into an edit mode, and manages the shop's
 * categories and commodities. onCreate copies the Shop extra into mShopDetail, builds the list
 * header and asks for the detail with task 1025. onTaskComplete then groups the returned
 * commodities by classify, putting a placeholder Commodity at the front of each group, and calls
 * setShop and setClassify. setClassify builds one RadioButton per classify, and each button's tag
 * holds that classify's commodity list. Checking a button points mCommoditys at that list and
 * refreshes CommodityAdapter. The state field (0 display, 1 edit) is shared by onClick, the
 * long-press handlers and the adapter. Child screens report back through onActivityResult with
 * request codes 100, 200 and 300.
 */
package com.zalvitra.app.ui.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseListAdapter.IBaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Classify;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Shop;
import com.zalvitra.app.model.ShopDetail;
import com.zalvitra.app.ui.adapter.UsedImageAdapter;
import com.zalvitra.app.ui.custom.AddCartDailog;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.CallDialog;
import com.zalvitra.app.ui.custom.CircleFlowIndicator;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.PullDownListView.OnRefreshListener;
import com.zalvitra.app.ui.custom.ViewFlow;
import com.zalvitra.app.ui.home.CommodityDetailActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 店铺详情
 */
@ContentView(R.layout.shop_manage_phone_activity)
public class ShopManagePhoneActivity extends BaseActivity implements IBaseListAdapter<Shop>, OnRefreshListener, OnClickListener {

    // top_bar
    @ViewInject(R.id.top_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.edit)
    private Button mEditBtn;
    @ViewInject(R.id.done)
    private Button mDoneBtn;
    @ViewInject(R.id.list)
    private PullDownListView mListView;
    BaseListAdapter<Shop> mAdapter;

    /**
     * Only onClick's edit and done cases change this. CommodityAdapter reads it on every count and
     * view, and the classify long-press reads it too, so notifyDataSetChanged must follow each
     * change.
     */
    private int state; // 显示状态。0：显示，1：编辑
    LinearLayout mListHeadViewLayout;
    private TextView mRoundArrows; // 分类列表后箭头
    private TextView mAddress, mDescribe; // 店铺地址，简介
    private TextView mShopHours; // 营业时间
    private TextView mScope; // 配送范围
    private ImageButton mShareBtn; // 分享按钮
    private CheckBox mPraiseCount, mCollectCount; // 店铺赞按钮，店铺收藏按钮
    private GridView mCommodityList; // 商品列表
    private LinearLayout mLableLL;//标签
    private Button mAddClassify; // 添加分类按钮
    private RadioGroup mClassifyRG; // 分类列表
    private Button mCall; // 拨打电话按钮
    /**
     * The only page getData and task 1025 act on is 1. Other values leave the list visible and
     * make the detail response be ignored.
     */
    private int mPageIndex = 1;

    private CommodityAdapter mCommodityAdapter; // 商品列表适配器
    /**
     * Used for every label TextView in mLableLL. initView gives it a left margin of 5dp, converted
     * to pixels.
     */
    private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    // 分类之间的线
    private LayoutParams lpLine = new LayoutParams(1, LayoutParams.MATCH_PARENT);
    /**
     * Rebuilt on each setClassify call from the number of classifies and the add-button width. It
     * is shared by all RadioButtons added in that pass.
     */
    private LayoutParams lpRg;

    /**
     * Starts empty and is filled from the Intent's Shop. The first successful detail response
     * replaces the whole object.
     */
    private ShopDetail mShopDetail = new ShopDetail();
    /**
     * Holds the same list object as the checked RadioButton's tag. Removing items here also
     * removes them from that classify's commodityList.
     */
    private List<Commodity> mCommoditys = new ArrayList<Commodity>();
    /**
     * The RadioButton last long-pressed. Both the rename result (request 200) and myHandler's
     * delete step act on it, so it must still be the same button when they run.
     */
    private RadioButton currentRadio;

    @Override
    public void onCreate  (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传过来的“邻里小店”列表item的数据
        Shop vShop = (Shop) getIntent().getSerializableExtra("Shop");
        // A copy failure is only printed. mShopDetail then keeps its defaults, so getData sends
        // whatever id it holds.
        try {
            // 拷贝到mShopDetail
            AppUtil.copyProperties(vShop, mShopDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView has to run before getData, because getData uses mListView, which is wired to
        // its adapter and header in initView.
        initView();
        // 获取店铺详情
        mPageIndex = 1;
        getData(false);
    }

    /**
     * 初始化。头布局、列表、点击事件、列表item
     */
    private void initView() {
        // This shows the name from the Intent's Shop right away. setShop overwrites it once the
        // detail response arrives.
        mTitleTv.setText(mShopDetail.name);

        // 列表item
        mAdapter = new BaseListAdapter<Shop>(activity, this, 12, R.layout.neighbor_shop_list_item, R.layout.list_loading);
        // 列表
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        // Everything on the page sits in this header: images, labels, counters, the classify
        // RadioGroup and the commodity GridView.
        mListHeadViewLayout = (LinearLayout) getLayout(R.layout.shop_manage_head);
        mListView.addHeaderView(mListHeadViewLayout);
        mListView.setonRefreshListener(this);
        lp.setMargins(AppUtil.dip2px(this, 5), 0, 0, 0);

        // 分享按钮
        mShareBtn = (ImageButton) mListHeadViewLayout.findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(this);

        // 店铺赞按钮，店铺收藏按钮
        mPraiseCount = (CheckBox) mListHeadViewLayout.findViewById(R.id.praise_count);
        mCollectCount = (CheckBox) mListHeadViewLayout.findViewById(R.id.collect_count);

        // 店铺地址，简介
        mDescribe = (TextView) mListHeadViewLayout.findViewById(R.id.describe);
        mAddress = (TextView) mListHeadViewLayout.findViewById(R.id.address);
        mShopHours = (TextView) mListHeadViewLayout.findViewById(R.id.shop_hours);
        mScope = (TextView) mListHeadViewLayout.findViewById(R.id.scope);
        mLableLL = (LinearLayout) mListHeadViewLayout.findViewById(R.id.label);
        // 分类列表
        mClassifyRG = (RadioGroup) mListHeadViewLayout.findViewById(R.id.classify_list);
        // 添加分类按钮
        mAddClassify = (Button) mListHeadViewLayout.findViewById(R.id.add_classify);

        // 商品列表
        mCommodityList = (GridView) mListHeadViewLayout.findViewById(R.id.commodity_list);

        // 分类列表后箭头
        mRoundArrows = (TextView) mListHeadViewLayout.findViewById(R.id.round_arrows);

        // GridView商品列表适配器
        mCommodityAdapter = new CommodityAdapter();
        mCommodityList.setAdapter(mCommodityAdapter);

        // 拨打电话按钮
        mCall = (Button) mListHeadViewLayout.findViewById(R.id.call);
        mCall.setOnClickListener(this);

        // 编辑状态时，分类列表后箭头点击事件
        mRoundArrows.setOnClickListener(this);
        // 商品项的点击由各自的布局处理
        mCommodityList.setOnItemClickListener(new OnItemClickListener() {
            // Left empty because getView puts click listeners on each item layout and on the
            // buttons inside it.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // 分类添加事件
        mAddClassify.setOnClickListener(this);
    }


    /**
     * Reached both through the annotation ids and through the listeners set in initView, which are
     * how round_arrows and add_classify get here.
     */
    @Override
    @OnClick({R.id.call, R.id.edit, R.id.done, R.id.share_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            // 分享
            case R.id.share_btn:
                // Shares the shop name, description and share URL, together with a fixed logo
                // image address.
                share(mShopDetail.name, mShopDetail.describe, mShopDetail.shareUrl, "http://203.0.113.10/images/logo.png", null);
                break;
            // 电话
            case R.id.call:
                CallDialog vCallDialog = new CallDialog(this);
                vCallDialog.create_2();
                // 如果电话号码存在且为展示状态
                if (state == 0 && (mShopDetail.phone != null || mShopDetail.telNumber != null)) {
                    vCallDialog.setPhoneNos(((mShopDetail.phone != null ? mShopDetail.phone : "") + "," + (mShopDetail.telNumber != null ? mShopDetail.telNumber : ""))
                            .split(","));
                    vCallDialog.show();
                }
                // In edit mode, the edit case has relabelled this button for any shop whose isAuth
                // is not 1. isAuth 0 opens the auth introduction and 2 opens VerifyStore with Type
                // 1. With isAuth 1, a tap in edit mode does nothing.
                if (state == 1) {
                    // 申请认证
                    if (mShopDetail.isAuth == 0) {
                        Bundle vB = putTitle("申请认证");
                        vB.putInt("shopId", mShopDetail.id);
                        // 认证介绍页
                        overlay(AuthIntroduceActivity.class, vB);
                        // Leaves the switch at once. The result is the same as reaching the case's
                        // closing break.
                        break;
                    } else {
                        // 认证状态为2时进入店铺认证页
                        if (mShopDetail.isAuth == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("Type", 1);
                            overlay(VerifyStore.class, bundle);
                        }
                    }
                }
                break;

            // 管理
            case R.id.edit:
                mEditBtn.setVisibility(View.GONE);
                mShareBtn.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);

                mRoundArrows.setVisibility(View.VISIBLE);
                mAddClassify.setVisibility(View.VISIBLE);

                // state is set before notifyDataSetChanged so that getCount includes the
                // placeholder tile in edit mode.
                state = 1;
                mCommodityAdapter.notifyDataSetChanged();
                // 等待布局完成后再获取添加分类按钮的宽度
                ViewTreeObserver vto = mAddClassify.getViewTreeObserver();
                // mAddClassify has just become VISIBLE, but getWidth stays 0 until the next layout
                // pass. setClassify subtracts that width, so it waits for layout and then removes
                // the listener so it runs only once per edit.
                vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        setClassify();
                        mAddClassify.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

                // 未认证商家，按钮改为申请认证
                if (mShopDetail.isAuth != 1) {
                    mCall.setEnabled(true);
                    mCall.setText("申请认证");
                    mCall.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mCall.invalidate();
                }
                break;

            // 添加分类
            case R.id.add_classify:
                try {
                    // 未认证商家最多两个分类
                    if (mShopDetail.classifyList != null && mShopDetail.isAuth != 1
                            && mShopDetail.classifyList.size() == 2) {
                        toast("未认证，至多只能创建两个分类");
                        break;
                    }
                    Bundle vB = putTitle("添加分类");
                    vB.putInt("type", 8);
                    vB.putInt("shopId", mShopDetail.id);
                    vB.putString("shopName", mShopDetail.name);
                    // Request 100 is handled in onActivityResult case 100. It acts only on
                    // resultCode 100 and reads the "id" and "name" extras.
                    overlay(ModifyTextActivity.class, vB, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 管理完成
            case R.id.done:
                mEditBtn.setVisibility(View.VISIBLE);
                mShareBtn.setVisibility(View.VISIBLE);
                mDoneBtn.setVisibility(View.GONE);
                mAddClassify.setVisibility(View.GONE);
                mRoundArrows.setVisibility(View.GONE);

                // mAddClassify is already GONE here, so setClassify sees a width of 0 and sizes
                // the buttons against the full screen width.
                state = 0;
                // 重置显示项 商品列表item
                mCommodityAdapter.notifyDataSetChanged();
                setClassify();

                // 营业时间判断是否能够拨打
                mCall.setEnabled(AppUtil.isShopHours(mShopDetail.shopHours));
                // Puts back the call label and icon that the edit case replaced for
                // unauthenticated shops. Enabling depends on AppUtil.isShopHours, as in setShop.
                mCall.setText("拨    打");
                mCall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_bg_6, 0, 0, 0);
                mCall.invalidate();
                break;

            // 编辑店铺
            case R.id.round_arrows:
                Bundle vBEdit = putTitle("编辑店铺");
                vBEdit.putSerializable("shop", mShopDetail);
                // This also uses request code 100, so its result goes through the add-classify
                // branch only if the result code is 100.
                overlay(AddShopActivity.class, vBEdit, 100);
                break;
        }
    }

    /**
     * 获取店铺详情
     *
     * @param isGetCache
     */
    private void getData(boolean isGetCache) {
        // Only a first-page load hides the list until task 1025 shows it again. During a
        // pull-to-refresh, isLoading is true and the list stays visible.
        if (mPageIndex == 1) {
            if (!mListView.isLoading()) {
                mListView.setVisibility(View.GONE);
            }
        }
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("ShopId", mShopDetail.id + "");
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Type", "2");
        // The response comes back in onTaskComplete case 1025. isGetCache is passed straight
        // through to doTaskAsync.
        doTaskAsync(1025, "/shop/AppApi/ShopDetail", urlParams, isGetCache);
    }

    /**
     * 店铺点赞
     *
     * @param pSource
     * @param pId
     * @param operation
     */
    private void praise(String pSource, int pId, String operation) {
        HashMap<String, String> vParams = new HashMap<String, String>();
        vParams.put("Token", BaseApp.token);
        vParams.put("Source", pSource);
        vParams.put("Id", pId + "");
        vParams.put("operation", operation);
        // Callers pass Source "3", with operation "1" to praise and "0" to undo. The result
        // returns as task 1012.
        doTaskAsync(1012, "/comment/AppApi/Praise", vParams, false);
    }

    /**
     * 店铺收藏
     *
     * @param pSource
     * @param pId
     * @param operation
     */
    private void collect(int pSource, int pId, int operation) {
        HashMap<String, String> vParams = new HashMap<String, String>();
        vParams.put("Token", BaseApp.token);
        vParams.put("Source", pSource + "");
        vParams.put("Id", pId + "");
        vParams.put("operation", operation + "");
        doTaskAsync(1013, "/collect/AppApi/Collect", vParams, false);
    }

    /**
     * Updates optimistically: it sends the request, then changes the shown count and mShopDetail
     * at once. For example, with text "7", checking sends operation 1 and shows "8". The text must
     * parse as an integer, as set by setShop. On failure, onTaskErr 1013 flips the box back.
     */
    CompoundButton.OnCheckedChangeListener mCollectOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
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

    /**
     * Mirrors the collect listener but sends praise with string arguments and task 1012. onTaskErr
     * 1012 flips the box back on failure.
     */
    CompoundButton.OnCheckedChangeListener mPraiseOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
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

    /**
     * 设置数据显示值
     */
    @SuppressLint("NewApi")
    private void setShop() {
        // imgUrls is a comma-separated list. When it is null or empty, imgResult is not called, so
        // the image area keeps whatever visibility the layout gives it.
        if (mShopDetail.imgUrls != null && mShopDetail.imgUrls.length() > 0) {
            String[] vImgs = mShopDetail.imgUrls.split(",");
            imgResult(vImgs);
        }
        mTitleTv.setText(mShopDetail.name);
        mAddress.setText(mShopDetail.address);
        mCollectCount.setText(mShopDetail.collectCount + "");
        mDescribe.setText(mShopDetail.describe);
        mPraiseCount.setText(mShopDetail.praiseCount + "");
        mScope.setText(mShopDetail.scope);
        mShopHours.setText(mShopDetail.shopHours);
        // 营业时间判断是否能够拨打电话
        mCall.setEnabled(AppUtil.isShopHours(mShopDetail.shopHours));
        // 点赞
        mPraiseCount.setOnCheckedChangeListener(null);
        if (mShopDetail.isPraise == 1) {
            mPraiseCount.setChecked(true);
        } else {
            mPraiseCount.setChecked(false);
        }
        mPraiseCount.setOnCheckedChangeListener(mPraiseOnCheckedChangeListener);
        mCollectCount.setOnCheckedChangeListener(null);
        // 收藏
        if (mShopDetail.isCollect == 1) {
            mCollectCount.setChecked(true);
        } else {
            mCollectCount.setChecked(false);
        }
        mCollectCount.setOnCheckedChangeListener(mCollectOnCheckedChangeListener);
        // Labels are rebuilt on every call. Clearing first stops duplicates when a refresh calls
        // setShop again.
        mLableLL.removeAllViews();
        // 认证商家
        if (mShopDetail.isAuth == 1) {
            TextView vAuthText = (TextView) getLayout(R.layout.label);
            vAuthText.setText("认证商家");
            vAuthText.setTextColor(getResources().getColor(R.color.white));
            vAuthText.setBackgroundResource(R.color.main_green);
            mLableLL.addView(vAuthText, lp);
        } else {
            TextView vAuthText = (TextView) getLayout(R.layout.label);
            vAuthText.setText("未认证");
            vAuthText.setTextColor(getResources().getColor(R.color.text_3));
            vAuthText.setBackgroundResource(R.drawable.textview_border);
            mLableLL.addView(vAuthText, lp);
        }
        // 是否配送
        if (mShopDetail.isSend == 1) {
            TextView vSendText = (TextView) getLayout(R.layout.label);
            vSendText.setText("配送上门");
            vSendText.setBackgroundResource(R.color.main_blue);
            mLableLL.addView(vSendText, lp);
        }
        // 是否上门
        if (mShopDetail.isVisit == 1) {
            TextView vVisitText = (TextView) getLayout(R.layout.label);
            vVisitText.setText("上门服务");
            vVisitText.setBackgroundResource(R.color.text_4);
            mLableLL.addView(vVisitText, lp);
        }
        // Runs last, after mShopDetail's fields have been shown, and rebuilds the classify buttons
        // from mShopDetail.classifyList.
        setClassify();
    }

    /**
     * 动态加载分类
     */
    private void setClassify() {
        // Clearing the views and the checked id first means checking the first new button always
        // fires the listener. This holds even when that button reuses the previous button's id.
        mClassifyRG.removeAllViews();
        mClassifyRG.check(-1);
        // Points mCommoditys at the list stored in the checked button's tag. The null check skips
        // ids with no matching child.
        mClassifyRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View vChild = group.findViewById(checkedId);
                if (vChild != null) {
                    mCommoditys = (List<Commodity>) vChild.getTag();
                    mCommodityAdapter.notifyDataSetChanged();
                }
            }
        });

        // 获取分类列表
        final List<Classify> vClssifys = mShopDetail.classifyList;
        // A null list hides the grid. An empty list keeps the grid visible but adds no buttons.
        if (vClssifys != null) {
            // 展示GridView
            mCommodityList.setVisibility(View.VISIBLE);
            // Non-zero only in edit mode, where the add button sits in the same row and takes up
            // its own width.
            int width = 0;
            // 编辑状态显示了添加分类按钮
            if (mAddClassify.getVisibility() == View.VISIBLE) {
                width = mAddClassify.getWidth();
            }
            // 计算每个分类按钮的宽度
            if (vClssifys.size() == 1) {
                lpRg = new LayoutParams(BaseApp.screenWidth - width, LayoutParams.MATCH_PARENT);
            } else if (vClssifys.size() == 2) {
                lpRg = new LayoutParams((BaseApp.screenWidth - width) / 2 - 1, LayoutParams.MATCH_PARENT);
                lpRg.weight = 1.0f;
            } else if (vClssifys.size() == 3) {
                lpRg = new LayoutParams((BaseApp.screenWidth - width) / 3 - 1, LayoutParams.MATCH_PARENT);
            } else {
                lpRg = new LayoutParams(AppUtil.dip2px(this, 110), LayoutParams.MATCH_PARENT);
            }
            for (int i = 0; i < vClssifys.size(); i++) {
                final Classify classify = vClssifys.get(i);
                final RadioButton vRb = (RadioButton) getLayout(R.layout.shop_radiobutton);
                vRb.setText(classify.name);
                // 分类直接的竖线
                View vLine = getLayout(R.layout.vertical_line);
                // 添加classify的id到组件id上
                vRb.setId(classify.id);
                // 组件tag里添加商品列表，切换分类时显示
                vRb.setTag(classify.commodityList);
                // currentRadio is set on every long press, but the dialog only opens in edit mode.
                // Returning true consumes the long press in both modes.
                vRb.setOnLongClickListener(new OnLongClickListener() {

                    public boolean onLongClick(View v) {
                        // 将当前的View赋值给currentRadio
                        currentRadio = vRb;
                        if (state == 1) {
                            // 自定义了一个Dialog
                            final AlertDialog vDialog = new AlertDialog(ShopManagePhoneActivity.this).create_2();
                            vDialog.setMsg("删除或修改分类名称？");
                            vDialog.showOk2(true);
                            vDialog.setOkText("修改");
                            vDialog.setOk2Text("删除");
                            // 确定点击事件。改名称
                            vDialog.setOkOnClickListener(new android.view.View.OnClickListener() {

                                public void onClick(View v) {
                                    // Renaming reuses ModifyTextActivity with type 9, the classify
                                    // id and its old name. Request 200 is handled in
                                    // onActivityResult.
                                    Bundle vB = putTitle("添加分类");
                                    vB.putInt("type", 9);
                                    vB.putInt("id", classify.id);
                                    vB.putInt("shopId", mShopDetail.id);
                                    vB.putString("shopName", mShopDetail.name);
                                    vB.putString("oldName", classify.name);
                                    overlay(ModifyTextActivity.class, vB, 200);
                                    vDialog.dismiss();
                                }
                            });
                            // 删除分类
                            vDialog.setOk2ClickListener(new android.view.View.OnClickListener() {

                                public void onClick(View v) {
                                    deleteClassify(classify);
                                    vDialog.dismiss();
                                }
                            });
                            vDialog.show();
                        }
                        // true的话，不会相应单击事件
                        return true;
                    }
                });
                // A divider goes in before each button, so the first button also has one on its
                // left.
                mClassifyRG.addView(vLine, lpLine);
                mClassifyRG.addView(vRb, lpRg);
                // 默认勾选第0项
                if (i == 0) {
                    vRb.setChecked(true);
                }
            }
        } else {
            // 无数据的时候
            mCommodityList.setVisibility(View.GONE);
        }
    }

    /**
     * 删除分类
     *
     * @param classify
     */
    private void deleteClassify(Classify classify) {
        // Sends task 1054, then removes the classify from memory and empties the grid straight
        // away. The RadioButton itself stays until the success response posts to myHandler, which
        // removes currentRadio.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Id", classify.id + "");
        doTaskAsync(1054, "/category/AppApi/deleteClassify", urlParams, false);
        // 先删除内存，前端优先
        mShopDetail.classifyList.remove(classify);
        // 清空适配数据
        mCommodityAdapter.clearList();
    }

    /**
     * 设置图片列表
     *
     * @param pImgUrls
     */
    public void imgResult(String[] pImgUrls) {
        // A null or empty array hides the whole ad_guide area.
        if (pImgUrls == null || pImgUrls.length == 0) {
            mListHeadViewLayout.findViewById(R.id.ad_guide).setVisibility(View.GONE);
        } else {
            mListHeadViewLayout.findViewById(R.id.ad_guide).setVisibility(View.VISIBLE);
            // 图片滚动
            ViewFlow viewFlow = (ViewFlow) mListHeadViewLayout.findViewById(R.id.viewflow);
            viewFlow.setAdapter(new UsedImageAdapter(this, -1, viewFlow, pImgUrls));
            // The side buffer is the image count, capped at 6. For example, 10 images give 6 and 3
            // images give 3.
            viewFlow.setmSideBuffer(pImgUrls.length <= 6 ? pImgUrls.length : 6);
            CircleFlowIndicator indic = (CircleFlowIndicator) mListHeadViewLayout.findViewById(R.id.viewflowindic);
            viewFlow.setFlowIndicator(indic);
            viewFlow.setSelection(3000);
            if (pImgUrls.length > 1) {
                // Automatic scrolling starts only when there is more than one image.
                viewFlow.startAutoFlowTimer();
            }
            viewFlow.setParentView(mListView);
        }
    }

    /**
     * 商品item适配器
     */
    public class CommodityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // In display mode the placeholder at index 0 is hidden. For [placeholder, A, B],
            // display mode returns 2 and edit mode returns 3. A null list, as after clearList,
            // returns 0.
            return mCommoditys == null ? 0 : state == 0 ? mCommoditys.size() - 1 : mCommoditys.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 清空适配数据
         */
        public void clearList() {
            // Setting null rather than an empty list makes getCount return 0 in both modes, since
            // an empty list would give -1 in display mode.
            mCommoditys = null;
            notifyDataSetChanged();
        }

        /**
         * Inflates a new layout on every call and does not reuse convertView. Click listeners and
         * the ViewHolder are set up fresh for each view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final Commodity vCommodity;
            View layout;
            // 显示状态
            if (state == 0) {
                // Adding one skips the placeholder, so position 0 shows the first real commodity.
                vCommodity = mCommoditys.get(position + 1);
                layout = getLayout(R.layout.shop_commodity_item);
            }
            // 编辑状态
            else {
                // 第一项为添加商品按钮
                vCommodity = mCommoditys.get(position);
                // An id of 0 marks the placeholder. After the grouping in task 1025, it sits at
                // index 0 of every classify list.
                if (vCommodity.id == 0) {
                    layout = getLayout(R.layout.add_commodity_button_item);
                } else {
                    layout = getLayout(R.layout.shop_commodity_edit_item);
                }
            }

            // 无id为添加商品按钮
            if (vCommodity.id == 0) {
                // Both branches open AddCommodityActivity with request 300 and the checked
                // classify id, which is -1 when no button is checked. Only real commodities also
                // pass GoodsId.
                layout.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // 跳转添加商品页面
                        Bundle vB = putTitle("添加商品");
                        // RadioGroup中checked的id
                        vB.putInt("classifyId", mClassifyRG.getCheckedRadioButtonId());
                        vB.putInt("shopId", mShopDetail.id);
                        vB.putString("shopName", mShopDetail.name);
                        vB.putString("ShopType", "1");
                        overlay(AddCommodityActivity.class, vB, 300);
                    }
                });
            }
            // 真实商品数据
            else {
                final int vGoodsId = vCommodity.id;
                layout.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        Bundle vB = putTitle("添加商品");
                        // RadioGroup中checked的id
                        vB.putInt("classifyId", mClassifyRG.getCheckedRadioButtonId());
                        vB.putInt("shopId", mShopDetail.id);
                        vB.putString("shopName", mShopDetail.name);
                        vB.putInt("GoodsId", vGoodsId);
                        vB.putString("ShopType", "1");
                        overlay(AddCommodityActivity.class, vB, 300);
                    }
                });
                ViewHolder holder = new ViewHolder();
                holder.img = (ImageView) layout.findViewById(R.id.img);
                if (state == 0) {
                    // The display and edit item layouts hold different buttons, so sc refers to
                    // the cart button or the preview button depending on the mode.
                    holder.sc = layout.findViewById(R.id.sc);
                }
                // 编辑模式有预览及删除功能
                else {
                    holder.sc = layout.findViewById(R.id.preview_btn);
                    holder.delete = layout.findViewById(R.id.delete_btn);
                }
                holder.name = (TextView) layout.findViewById(R.id.name);
                holder.price = (TextView) layout.findViewById(R.id.price);
                holder.originalPrice = (TextView) layout.findViewById(R.id.originalPrice);
                holder.saleNumber = (TextView) layout.findViewById(R.id.saleNumber);
                layout.setTag(holder);

                holder.sc.setFocusable(false);

                holder.name.setText(vCommodity.name);
                holder.price.setText("￥" + vCommodity.price);
                holder.originalPrice.setText("￥" + vCommodity.originalPrice);
                // 文本中间加横线
                holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.saleNumber.setText(vCommodity.saleNumber + "人");
                imageLoader.displayImage(vCommodity.imgurl, holder.img, options);
                // The Commodity travels on the view's tag, so each click listener reads its item
                // from the clicked view.
                holder.sc.setTag(vCommodity);

                // 显示模式添加到购物车
                if (state == 0) {
                    holder.sc.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            // Opens the cart dialog with quantity 1 only for a logged-in user.
                            // Otherwise it goes to the login screen.
                            if (BaseAuth.isLogin()) {
                                new AddCartDailog(ShopManagePhoneActivity.this, (Commodity) v.getTag(), 1).show();
                            } else {
                                overlay(LoginActivity_1.class);
                            }
                        }
                    });
                } // 编辑模式预览商品
                else {
                    holder.sc.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            Commodity vCommodity = (Commodity) v.getTag();
                            // 传过去序列化的商品数据
                            Bundle vBPreview = new Bundle();
                            vBPreview.putSerializable("Commodity", vCommodity);
                            overlay(CommodityDetailActivity.class, vBPreview);
                        }
                    });
                    holder.delete.setFocusable(false);
                    holder.delete.setTag(vCommodity);
                    // Asks for confirmation before deleting. deletCommodity records the item so
                    // the success handler knows which one to remove.
                    holder.delete.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            // 弹出对话框
                            final AlertDialog vDialog = new AlertDialog(ShopManagePhoneActivity.this).create_2();
                            final Commodity vCommodity = (Commodity) v.getTag();
                            vDialog.setMsg("确定删除该商品？");
                            vDialog.setOkOnClickListener(new android.view.View.OnClickListener() {

                                public void onClick(View v) {
                                    deletCommodity(vCommodity);
                                    vDialog.dismiss();
                                }
                            });
                            vDialog.show();
                        }
                    });
                }
            }
            return layout;
        }
    }

    class ViewHolder {
        ImageView img;
        View sc, delete;
        TextView name, price, originalPrice, saleNumber;
    }

    /**
     * 删除商品
     *
     * @param pCommodity
     */
    private void deletCommodity(Commodity pCommodity) {
        // Only one pending deletion is remembered. A second delete before the response arrives
        // replaces it, and case 1023 removes whichever item was stored last.
        mDeletCommodity = pCommodity;
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Source", "2");
        urlParams.put("Id", pCommodity.id + "");
        doTaskAsync(1023, "/forum/AppApi/Delete", urlParams, "正在删除", false);
    }

    Commodity mDeletCommodity;

    class ItemView {
        ImageView img;
        TextView name, distance, praiseCount, collectCount;
        TextView communityName;
        LinearLayout label;
        ImageView isAuth;
    }

    /**
     * 后台执行完成时回调此方法
     */
    public void onTaskComplete(int taskId, BaseMessage message) {
        // The base class handles the message before the per-task handling below.
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            // 收藏
            case 1013:
                toast(message.getMessage());
                // Collect and praise results both call invalid with the detail task id 1025.
                // Collect also shows the server's message.
                invalid(1025);
                break;
            // 点赞
            case 1012:
                invalid(1025);
                break;
            // 删除分类
            case 1054:
                toast("删除成功");
                // The classify is already gone from classifyList. Here only its RadioButton is
                // removed, through myHandler and currentRadio.
                myHandler.sendEmptyMessage(0);
                break;
            // 删除商品
            case 1023:
                toast("删除成功");
                // mCommoditys is the checked classify's own list, so the item is removed from the
                // classify as well.
                mCommoditys.remove(mDeletCommodity);
                mCommodityAdapter.notifyDataSetChanged();
                break;

            // 店铺详情数据
            case 1025:
                ShopDetail vShopTmp = null;
                JSONObject vTmpJson = message.getJsonObject();
                try {
                    // Without a "Shop" object, vShopTmp stays null and page 1 shows the no-data
                    // toast.
                    if (vTmpJson.optJSONObject("Shop") != null) {
                        vShopTmp = (ShopDetail) message.getResult("ShopDetail", vTmpJson.optJSONObject("Shop"));
                    }
                    if (mPageIndex == 1) {
                        if (mListView.isLoading()) {
                            mListView.onRefreshComplete();
                        }
                        mListView.setVisibility(View.VISIBLE);
                        if (vShopTmp != null) {
                            // The fresh object replaces all of mShopDetail. classifyList is filled
                            // only when ClassifyList is non-empty and a CommodityList array
                            // exists.
                            mShopDetail = vShopTmp;
                            if (vTmpJson.optJSONArray("ClassifyList") != null) {
                                List<Classify> vClassifyTmps = (List<Classify>) message.getResultList("Classify", vTmpJson.optJSONArray("ClassifyList"));
                                if (vClassifyTmps != null && vClassifyTmps.size() > 0) {
                                    if (vTmpJson.optJSONArray("CommodityList") != null) {
                                        List<Commodity> vCommodityTmps = (List<Commodity>) message.getResultList("Commodity", vTmpJson.optJSONArray("CommodityList"));
                                        // Each commodity goes to the first classify in list order
                                        // that matches it, because matched items are removed from
                                        // the pool. A classId of "1,12" with classifies 1 then 12
                                        // lands only under 1. Commodities that match no classify
                                        // are dropped.
                                        for (Classify vClassify : vClassifyTmps) {
                                            List<Commodity> vCommodityTmps2 = new ArrayList<Commodity>();
                                            if (vCommodityTmps != null && vCommodityTmps.size() > 0) {
                                                for (Commodity vCommodity : vCommodityTmps) {
                                                    // Matching compares whole ids in the comma-separated
                                                    // classId, so a classify with id 1 does not match a
                                                    // classId of 12.
                                                    if (("," + vCommodity.classId + ",").contains("," + vClassify.id + ",")) {
                                                        vCommodityTmps2.add(vCommodity);
                                                    }
                                                }
                                                // 去除classify相关Commodity的剩余vCommodityTmps
                                                vCommodityTmps.removeAll(vCommodityTmps2);
                                            }
                                            // 每一个classify的商品列表都有一个空数据用作显示“添加商品”
                                            vClassify.commodityList = vCommodityTmps2;
                                            // The adapter treats a Commodity with id 0 as the
                                            // add-commodity tile, and it is kept at index 0.
                                            Commodity nullCommodity = new Commodity();
                                            vClassify.commodityList.add(0, nullCommodity);
                                        }
                                        mShopDetail.classifyList = vClassifyTmps;
                                    }
                                }
                            }
                            setShop();
                        } else {
                            toast("没有数据");
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure is only printed, and the rest of the handling for that
                    // response is skipped.
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        switch (taskId) {
            case 1008:
                // Ends any refresh, shows the list again and hands the list adapter a null page.
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                mListView.setVisibility(View.VISIBLE);
                mAdapter.addData(null);
                break;

            case 1012:
                // 店铺点赞
                mPraiseCount.setOnCheckedChangeListener(null);
                // Undoes the optimistic toggle, with the listener detached so no new request is
                // sent.
                mPraiseCount.setChecked(!mPraiseCount.isChecked() ? true : false);
                mPraiseCount.setOnCheckedChangeListener(mPraiseOnCheckedChangeListener);
                break;
            case 1013:
                // 店铺收藏
                mCollectCount.setOnCheckedChangeListener(null);
                mCollectCount.setChecked(!mCollectCount.isChecked() ? true : false);
                mCollectCount.setOnCheckedChangeListener(mCollectOnCheckedChangeListener);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 添加分类
            case 100:
                // The new classify goes first with a list holding only the placeholder.
                // setClassify checks the first button, so the new, empty classify becomes the
                // selected one.
                if (resultCode == 100) {
                    if (mShopDetail.classifyList == null) {
                        mShopDetail.classifyList = new ArrayList<Classify>();
                    }
                    List<Classify> vClssifys = mShopDetail.classifyList;
                    Classify vClassify = new Classify();
                    vClassify.id = data.getIntExtra("id", 0);
                    vClassify.name = data.getStringExtra("name");
                    vClssifys.add(0, vClassify);
                    vClassify.commodityList = new ArrayList<Commodity>();
                    Commodity nullCommodity = new Commodity();
                    vClassify.commodityList.add(nullCommodity);
                    mShopDetail.classifyList = vClssifys;
                    setClassify();
                }
                break;
            case 200:
                // Finds the entry whose id matches the long-pressed button, renames it, then
                // rebuilds all the buttons.
                if (resultCode == 200) {
                    // 修改classify数组中的数据
                    for (int i = 0; i < mShopDetail.classifyList.size(); i++) {
                        if (mShopDetail.classifyList.get(i).id == currentRadio.getId()) {
                            mShopDetail.classifyList.get(i).name = data.getStringExtra("name");
                            break;
                        }
                    }
                    setClassify();
                }
                break;
            // 添加商品
            case 300:
                // A successful add or edit reloads the whole detail through getData rather than
                // patching the lists.
                if (resultCode == RESULT_OK) {
                    getData(false);
                }
                break;
            default:
                break;
        }
    }

    /*
     * 删除分类
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.err.println("删除成功");
            mClassifyRG.removeView(currentRadio);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores start as the page index and reloads the detail. It returns null because the content
     * comes from the detail response.
     */
    public List<Shop> nextPage(int start, int size) {
        mPageIndex = start;
        getData(false);
        return null;
    }

    public View getView(int position, View convertView, ViewGroup parent, Shop value) {
        return null;
    }

    /**
     * Resets to page 1, so the detail response ends the refresh and rebuilds the header.
     */
    public void onRefresh() {
        mPageIndex = 1;
        mAdapter.setStartPosition(mPageIndex);
        getData(false);
    }

    /**
     * After the base handling, shows the list's loading indicator.
     */
    public void onLoading(int taskId) {
        super.onLoading(taskId);
        mListView.onLoding();
    }

}

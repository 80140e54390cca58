/*
 * Builds and submits a shop entry application. On create it loads the current community's
 * commodity classifications into a grid of check boxes. Child screens return the certification
 * data, service scope, business hours and bound card through onActivityResult. Submit checks every
 * field before posting, and task ids match each request to its response. Classification and
 * community choices are each kept as a comma-separated "id:name" string that the adapter, the
 * result handler and submit() all read and write.
 */
package com.zalvitra.app.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Community;
import com.zalvitra.app.model.FirstClassify;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.SerializableMap;
import com.zalvitra.app.model.UserInfo;
import com.zalvitra.app.ui.custom.DrawableTopCenterTextView;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.home.CommunityScopeListActivity;
import com.zalvitra.app.ui.me.AuthCertActivity;
import com.zalvitra.app.ui.me.AuthShopActivity;
import com.zalvitra.app.ui.me.ShopHours;
import com.zalvitra.app.ui.me.VerifyStore;
import com.zalvitra.app.ui.wallet.AddCardActivity;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.StringUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.enter_apply_for_activity_1)
public class EnterApplyForActivity_1 extends BaseActivity {

    private List<ImgFile> mImgs = new ArrayList<ImgFile>();
    private String mImgUrls = "";

    private ClassifyAdapter mClassifyAdapter;

    @ViewInject(R.id.name)
    private EditText mName;

    @ViewInject(R.id.name2)
    private EditText mName2;

    @ViewInject(R.id.phone_no2)
    private EditText mPhoneNo2;

    @ViewInject(R.id.phone_no)
    private EditText mPhoneNo;

    @ViewInject(R.id.shop_hours)
    private TextView mShopHours;

    @ViewInject(R.id.address)
    private EditText mAddress;

    @ViewInject(R.id.scope_txt)
    private TextView mScope;

    @ViewInject(R.id.is_send)
    private CheckBox mIsSend;

    @ViewInject(R.id.is_visit)
    private CheckBox mIsVisit;

    @ViewInject(R.id.describe)
    private EditText mDesc;

    @ViewInject(R.id.add_img)
    private TextView mAddImg;

    @ViewInject(R.id.cert_shop)
    private DrawableTopCenterTextView cert_shop;

    @ViewInject(R.id.cert_realname)
    private DrawableTopCenterTextView cert_realname;

    /**
     * Holds the checked classifications as comma-separated "id:name" entries, e.g.
     * "3:Food,7:Repair", or "" when none is checked; it is sent unchanged as FirstClassId.
     */
    String mFirstClassifys = "";
    private List<FirstClassify> mFirstClassify = new ArrayList<FirstClassify>();

    @ViewInject(R.id.classfy_ll)
    private LinearLayout mClassify;

    @ViewInject(R.id.pay_goods)
    private CheckBox pay_goods;

    @ViewInject(R.id.pay_online_txt)
    private TextView pay_online_txt;

    @ViewInject(R.id.service_describe)
    private EditText service_describe;

    @ViewInject(R.id.gv_classify)
    private GridView gv_classify;

    private SelectImgDialog_1 mDialog;

    /**
     * The real-name values mNumber, mShiming and mShimingImages are filled only by a RESULT_OK
     * reply to request 4353, and submit requires all three.
     */
    private String mNumber;
    private String mShiming;
    private String mShimingImages;
    /**
     * Comes from the "shopId" intent extra and is sent as ShopId only when it is non-empty.
     */
    private String mShopId = "";
    /**
     * Shop certification images are set only by a RESULT_OK reply to request 4354.
     */
    private String mImages;
    /**
     * Rebuilt on each submit click: "1" when pay_goods is checked, "2" when a card number is
     * shown, "1,2" when both, "" when neither.
     */
    private String paytype = "";

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShopId = getIntent().getStringExtra("shopId");
        // Registers this screen with the shared ActivityManager stack.
        ActivityManager.getInstance().pushActivity(this);
        mClassifyAdapter = new ClassifyAdapter();
        gv_classify.setAdapter(mClassifyAdapter);
        // The adapter must be attached before the request goes out, because the 1051 response
        // feeds the classifications through mClassifyAdapter.update.
        getClassify();
    }

    @OnClick(value = { R.id.submit, R.id.scope, R.id.classfy_ll,
            R.id.shop_hours_ll, R.id.cert_realname, R.id.cert_shop })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Example: pay_goods checked and pay_online_txt holding a card number gives "1"
                // then ",2", so paytype becomes "1,2".
                StringBuffer s = new StringBuffer();
                if(pay_goods.isChecked()){
                    s.append("1");
                }
                if(!StringUtil.isEmpty(getText(pay_online_txt))){
                    if(s.toString().length()>0){
                        s.append(",");
                    }
                    s.append("2");
                }
                paytype = s.toString();
                // Other checks run only when all seven fields are non-empty and mPhoneNo passes
                // the mobile-number check. After that, each missing item shows its own toast and
                // returns, so only the first gap is reported, in this order: shop certification,
                // real-name certification, classification, scope, payment type.
                if (!CheckForm.getInstance().isEmptys(mName, mPhoneNo, mScope, mAddress,service_describe,mShopHours,mPhoneNo2)
                        && CheckForm.getInstance().isMobileNo(mPhoneNo)) {
                    // 店铺资质
                    if (CheckForm.getInstance().isEmpty(mImages)) {
                        toast("店铺认证为空");
                        return;
                    }

                    if (CheckForm.getInstance().isEmpty(mNumber)
                            || CheckForm.getInstance().isEmpty(mShiming)
                            || CheckForm.getInstance().isEmpty(mShimingImages)) {
                        toast("实名认证为空");
                        return;
                    }
                    // mFirstClassifys holds one entry per currently checked box.
                    if (mFirstClassifys.length() == 0) {
                        toast("请选分类");
                        return;
                    }
                    if (mCommunitys.length() == 0) {
                        toast("请选择服务范围");
                        return;
                    }
                    if(StringUtil.isEmpty(paytype)){
                        toast("请选择一种支付方式");
                        return;
                    }


                    submit();
                }
                break;
            case R.id.scope:
                // The request codes 100, 1013, 4353, 4354 and 1014 used here are the ones
                // onActivityResult switches on.
                overlay(CommunityScopeListActivity.class,putTitle("选择服务范围"), 100);
                break;
            case R.id.shop_hours_ll:
                overlay(ShopHours.class, putTitle("营业时间"), 1013);
                break;
            case R.id.cert_realname:
                Bundle bundle = new Bundle();
                // Both certification screens are opened with type 1.
                bundle.putInt("type", 1);
                overlay(AuthCertActivity.class, bundle, 4353);
                break;

            case R.id.cert_shop:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 1);
                overlay(AuthShopActivity.class,bundle2, 4354);
                break;

            // R.id.pay_online is not among the @OnClick ids above; its layout routes it here
            // (android:onClick).
            case R.id.pay_online:
                Bundle vb = putTitle("绑定银行卡");
                vb.putInt("source",1);
                overlay(AddCardActivity.class,vb, 1014);
                break;
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
        // Enter response: shopId, shopType and shopState are copied onto the stored user only when
        // present, then saved before VerifyStore opens. Any exception, such as a non-integer
        // value, is printed, and the save and the navigation are both skipped.
        case 1052:
            try {
                JSONObject json = message.getJsonObject();
                UserInfo vUserInfo = BaseAuth.getCustomer();
                if (json.has("shopId")) {
                    vUserInfo.shopId = json.getInt("shopId");
                }
                if (json.has("shopType")) {
                    vUserInfo.shopType = json.getInt("shopType");
                }
                if (json.has("shopState")) {
                    vUserInfo.shopState = json.getInt("shopState");
                }
                BaseAuth.saveUserInfo(vUserInfo);
                overlay(VerifyStore.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        // Task 1019 shows the under-review toast and finishes this screen.
        case 1019:
            toast("发布成功,审核中...");
            doFinish();
            break;
        case 1051:
            // Classification response: the grid is updated only when the parsed list is non-empty,
            // so a missing or empty FirstClassifyList leaves the grid as it was.
            JSONObject vTmpJson = message.getJsonObject();

            try {

                List<FirstClassify> vFirstClassifyTmps = new ArrayList<FirstClassify>();
                JSONArray vTemJSONArray = vTmpJson
                        .optJSONArray("FirstClassifyList");
                if (vTemJSONArray != null) {
                    vFirstClassifyTmps = (List<FirstClassify>) message
                            .getResultList("FirstClassify", vTemJSONArray);
                }

                if (vFirstClassifyTmps.size() > 0) {
                    mClassifyAdapter.update(vFirstClassifyTmps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        }
    }

    @Override
    public void onTaskErr(int taskId, BaseMessage message) {
        super.onTaskErr(taskId, message);
        switch (taskId) {
            // If the classification load fails the screen closes, since no classification could be
            // chosen and submit would never pass.
            case 1051:
                doFinish();
                break;
        }
    }

    /**
     * Serves mFirstClassify, a field of the outer activity, as check boxes whose checked state
     * mirrors mFirstClassifys. update() swaps in a new list, using an empty list for null, and
     * redraws.
     */
    private class ClassifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if (mFirstClassify != null) {
                count = mFirstClassify.size();
            }
            return count;
        }

        public void update(List<FirstClassify> data) {
            if (data == null) {
                mFirstClassify = new ArrayList<FirstClassify>();
            } else {
                mFirstClassify = data;
            }
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return mFirstClassify.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // A fresh view is inflated on every call and convertView is ignored; the checked
            // state is restored from mFirstClassifys.
            CheckBox  checkBox = (CheckBox) getLayout(R.layout.classify_radiobutton);
            // The checked state is restored before the listener is attached. Done the other way
            // round, setChecked would fire the listener and change mFirstClassifys while the grid
            // redraws.
            checkBox.setText(mFirstClassify.get(position).name);
            final String vEntry = mFirstClassify.get(position).id + ":" + mFirstClassify.get(position).name;
            // Wrapping both sides in commas matches whole entries only. Example: ",11:Aa," does
            // not contain ",1:Aa,", so "1:Aa" is not shown as checked.
            checkBox.setChecked(("," + mFirstClassifys + ",").contains("," + vEntry + ","));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {

                    if (!isChecked) {
                        // Removal example: "3:Food,7:Repair" becomes ",3:Food,7:Repair,", then
                        // ",7:Repair,", and trimming the outer commas gives "7:Repair". If the
                        // entry was the only one, the result is "," (length 1), so the field is
                        // reset to "".
                        String vRest = ("," + mFirstClassifys + ",").replace("," + vEntry + ",", ",");
                        mFirstClassifys = vRest.length() > 1 ? vRest.substring(1, vRest.length() - 1) : "";
                    } else if (!("," + mFirstClassifys + ",").contains("," + vEntry + ",")) {
                        // A separator is added only when something is already stored, so the first
                        // entry has no leading comma.
                        if (!mFirstClassifys.equals("")
                                && mFirstClassifys != null
                                && !mFirstClassifys.equals(null)) {
                            mFirstClassifys += ",";
                        }
                        mFirstClassifys += mFirstClassify.get(position)
                                .id +":"+mFirstClassify.get(position)
                                .name;
                    }
                }
            });

            return checkBox;
        }

    }

    /**
     * Requests type-2 classifications for the current community as task 1051; the response is
     * handled in onTaskComplete.
     */
    private void getClassify() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("VillageId", BaseApp.community.getId() + "");
        urlParams.put("Type", "2");
        doTaskAsync(1051, "/shop/AppApi/GetCommodityClassify", urlParams,
                "获取分类", true);
    }
    /**
     * Holds the chosen service communities as "id:name" pairs joined by commas; it is filled from
     * request 100 and sent as Scope.
     */
    private String mCommunitys = "";
    /**
     * Posts every collected value to the enter endpoint as task 1052. IsSend and IsVisit are sent
     * as "1" or "0" from their check boxes.
     */
    private void submit() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        if(!CheckForm.getInstance().isEmpty(mShopId)){
            urlParams.put("ShopId",mShopId);
        }
        urlParams.put("Images",mImages);
        urlParams.put("Number",mNumber);
        urlParams.put("Shiming",mShiming);
        urlParams.put("ShimingImages", mShimingImages);
        urlParams.put("FirstClassId",mFirstClassifys+"");
        urlParams.put("ShopName", getText(mName));
        urlParams.put("ShopPhoneNo", getText(mPhoneNo));
        urlParams.put("PhoneNo", getText(mPhoneNo2));
        urlParams.put("Describe", getText(service_describe));
        urlParams.put("VillageId", BaseApp.community.getId()+"");
        urlParams.put("VillageName", BaseApp.community.getName()+"");
        urlParams.put("Address", getText(mAddress));
        urlParams.put("Scope", mCommunitys);
        urlParams.put("ShopHours",getText(mShopHours));
        urlParams.put("IsSend",mIsSend.isChecked() ? "1" : "0");
        urlParams.put("IsVisit", mIsVisit.isChecked() ? "1" : "0");
        urlParams.put("PayType",paytype);
        doTaskAsync(1052, "/shop/AppApi/Enter", urlParams, "正在提交...", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {

                    SerializableMap tmpmap = (SerializableMap) data
                            .getSerializableExtra("Communitys");
                    if (tmpmap != null) {
                        Map<Integer, Community> vCommunitys = tmpmap
                                .getMap();
                        Set<Map.Entry<Integer, Community>> vCommunityss = vCommunitys
                                .entrySet();
                        Iterator<Map.Entry<Integer, Community>> vIterator = vCommunityss
                                .iterator();
                        // Reset first, so a new selection replaces the old one instead of adding
                        // to it.
                        mCommunitys = "";
                        String vCommunityNames = "";
                        for (; vIterator.hasNext();) {
                            Map.Entry<Integer, Community> vEntry = vIterator.next();
                            // hasNext() decides whether a separator follows. Example: {1: A, 2: B}
                            // gives mCommunitys "1:A,2:B" and the label "A ,B", in the map's
                            // iteration order. An empty map clears both, and submit then rejects
                            // the scope.
                            if (vIterator.hasNext()) {
                                mCommunitys += vEntry.getValue().getId()
                                        + ":"
                                        + vEntry.getValue()
                                                .getName()+",";
                                vCommunityNames += vEntry.getValue()
                                        .getName()+" ,";

                            } else {
                                mCommunitys += vEntry.getValue().getId()
                                        + ":"
                                        + vEntry.getValue()
                                                .getName();
                                vCommunityNames += vEntry.getValue()
                                        .getName();
                            }
                        }

                        mScope.setText(vCommunityNames);
                    }
                }
                break;
            case 1013:
                // Hours are accepted only with result code 1012, and the "time" extra is then read
                // from data.
                if (resultCode == 1012) {
                    mShopHours.setText(data.getStringExtra("time"));
                }
                break;
            case 1014: //绑定银行卡
                // Accepted only for RESULT_OK with data and a non-empty bankNumber; that text then
                // counts as the online payment option in submit.
                if(resultCode==RESULT_OK && data != null){
                    String bankNumber = data.getStringExtra("bankNumber");
                    if(!StringUtil.isEmpty(bankNumber)){
                        pay_online_txt.setText(bankNumber);
                    }
                }
                break;
            case 4353: //实名认证
                if (resultCode == RESULT_OK && data != null) {
                    mNumber = data.getStringExtra("number");
                    mShiming = data.getStringExtra("shiming");
                    mShimingImages = data.getStringExtra("shimingImages");
                }

                break;
            case 4354: //店铺认证

                if (resultCode == RESULT_OK && data != null){
                    mImages = data.getStringExtra("images");
                }
                break;
        }



    }
}

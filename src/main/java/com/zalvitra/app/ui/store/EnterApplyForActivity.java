/*
 * Runs the form for applying to become a merchant: it loads the category list, lets the user pick
 * one picture and a set of service communities, then sends the application. onCreate requests the
 * categories (task 1051), and onTaskComplete turns them into checkboxes in mClassify. The submit
 * click validates the fields, packs the checked categories into mFirstClassifys and uploads mImgs.
 * The upload path is stored in mImgUrls (1017), and 1018 calls submit(), which sends every field
 * as task 1052. The 1052 reply updates the saved user info and opens VerifyStore. onActivityResult
 * fills mImgs and mCommunitys from the picture and scope screens.
 */
package com.zalvitra.app.ui.store;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zalvitra.app.ui.custom.SelectImgDialog;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.home.CommunityScopeListActivity;
import com.zalvitra.app.ui.me.VerifyStore;
import com.zalvitra.app.util.ActivityManager;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请成为商家
 */
@ContentView(R.layout.enter_apply_for_activity)
public class EnterApplyForActivity extends BaseActivity {

    @ViewInject(R.id.name)
    private EditText mName;

    @ViewInject(R.id.phone_no)
    private EditText mPhoneNo;

    @ViewInject(R.id.address)
    private EditText mAddress;

    /**
     * Counted in the empty-field check at submit, so the scope label it shows must not be blank.
     */
    @ViewInject(R.id.scope)
    private Button mScope;

    @ViewInject(R.id.name2)
    private EditText mName2;

    @ViewInject(R.id.phone_no2)
    private EditText mPhoneNo2;

    @ViewInject(R.id.describe)
    private EditText mDesc;

    @ViewInject(R.id.position)
    private EditText mPosition;

    @ViewInject(R.id.add_img)
    private TextView mAddImg;

    /**
     * Holds only the category CheckBoxes added for task 1051; the submit loop casts every child to
     * CheckBox.
     */
    @ViewInject(R.id.classfy_ll)
    private LinearLayout mClassify;

    /**
     * setImg clears this list before adding, so it holds at most one picture.
     */
    private List<ImgFile> mImgs = new ArrayList<ImgFile>();

    /**
     * Server path of the uploaded picture from task 1017, sent as Images by submit().
     */
    private String mImgUrls = "";

    private SelectImgDialog mDialog;

    /**
     * Chosen communities as "id:name," pairs, filled by the request-code-100 result; empty means
     * no scope was chosen.
     */
    private String mCommunitys = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the shared activity stack.
        ActivityManager.getInstance().pushActivity(this);
        // Categories are fetched at once because the submit check needs at least one category
        // checked.
        getClassify();
    }

    @OnClick({R.id.submit, R.id.add_img, R.id.scope})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.submit:

                // A blank name, shop phone, scope label or address stops the click here.
                if (CheckForm.getInstance().isEmptys(mName, mPhoneNo, mScope,
                        mAddress)) {
                    return;
                } else if (CheckForm.getInstance().isMobileNo(mPhoneNo)) {
                    // Cleared on each click so earlier attempts don't leave duplicate pairs.
                    mFirstClassifys = "";
                    for (int i = 0; i < mClassify.getChildCount(); i++) {
                        CheckBox vRb = (CheckBox) mClassify.getChildAt(i);
                        if (vRb.isChecked()) {
                            FirstClassify vFirstClassify = (FirstClassify) vRb
                                    .getTag();
                            // Categories 3 "Food" and 5 "Drinks" checked give "3:Food,5:Drinks,",
                            // with a trailing comma.
                            mFirstClassifys += vFirstClassify.id + ":"
                                    + vFirstClassify.name + ",";
                        }
                    }

                    // Checked in this order: category, then scope, then picture; the first missing
                    // one is the only toast shown.
                    if (mFirstClassifys.length() == 0) {
                        toast("请选分类");
                    } else if (mCommunitys.length() == 0) {
                        toast("请选择服务范围");
                    } else if (mImgs.size() > 0) {
                        uploadImage(mImgs);
                    } else {
                        toast("请选择图片");
                    }
                }

                break;


            case R.id.add_img:
                dialog();
                break;

            case R.id.scope: {
                Class<CommunityScopeListActivity> c = CommunityScopeListActivity.class;
                // Request code 100 is the one handled in onActivityResult to read back the chosen
                // communities.
                Bundle vB = putTitle("选择服务范围");
                overlay(c, vB, 100);
                break;
            }

        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {

            case 1017:// 上传图片
                // Kept until submit() sends it as the Images parameter.
                mImgUrls = message.getJsonObject().optString("filepath");
                LogUtil.log(message.getJsonObject().toString());
                break;


            // Sends the application only when this task completes.
            case 1018:// 提交
                submit();
                break;
            case 1019:// 提交
                // Confirms the application was sent and closes the screen.
                toast("发布成功,审核中...");
                doFinish();
                break;

            case 1051:// 分类列表
                JSONObject vTmpJson = message.getJsonObject();

                try {
                    List<FirstClassify> vFirstClassifyTmps = new ArrayList<FirstClassify>();
                    JSONArray vTemJSONArray = vTmpJson
                            .optJSONArray("FirstClassifyList");
                    // With no FirstClassifyList in the reply, the list stays empty and no
                    // checkboxes are added.
                    if (vTemJSONArray != null) {
                        vFirstClassifyTmps = (List<FirstClassify>) message.getResultList(
                                "FirstClassify", vTemJSONArray);
                    }
                    // Checkbox view ids run 1, 2, 3… in reply order.
                    int i = 1;
                    if (vFirstClassifyTmps.size() > 0) {

                        for (FirstClassify firstClassify : vFirstClassifyTmps) {
                            CheckBox vRb = (CheckBox) getLayout(R.layout.classify_radiobutton);
                            vRb.setText(firstClassify.name);
                            vRb.setTag(firstClassify);
                            vRb.setId(i);
                            i++;
                            mClassify.addView(vRb);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 1052:// 提交
                try {
                    JSONObject json = message.getJsonObject();
                    // Merges shopId and shopType from the reply into the stored customer; a field
                    // the reply lacks keeps its old value.
                    UserInfo vUserInfo = BaseAuth.getCustomer();
                    if (json.has("shopId")) {
                        vUserInfo.shopId = json.getInt("shopId");
                    }

                    if (json.has("shopType")) {
                        vUserInfo.shopType = json.getInt("shopType");
                    }

                    // The state is set whatever the reply holds, then the whole record is saved
                    // before VerifyStore opens.
                    vUserInfo.shopState = 2;

                    BaseAuth.saveUserInfo(vUserInfo);
                    overlay(VerifyStore.class);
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
            // Without categories the category check at submit can never pass, so the screen closes
            // on failure.
            case 1051:
                doFinish();
                break;
        }
    }

    /**
     * Checked categories as "id:name," pairs, rebuilt on each submit click and sent as
     * FirstClassId.
     */
    String mFirstClassifys = "";

    private void getClassify() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        // Categories are requested for the current community, with Type fixed to "2".
        urlParams.put("VillageId", BaseApp.community.getId() + "");
        urlParams.put("Type", "2");
        doTaskAsync(1051, "/shop/AppApi/GetCommodityClassify",
                urlParams, "获取分类", true);

    }

    /**
     * 提交申请
     */
    private void submit() {

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("Images", mImgUrls);
        // Same pair string built at submit, e.g. "3:Food,5:Drinks,".
        urlParams.put("FirstClassId", mFirstClassifys + "");
        urlParams.put("ShopName", getText(mName));
        urlParams.put("ShopPhoneNo", getText(mPhoneNo));
        urlParams.put("PhoneNo", getText(mPhoneNo2));
        urlParams.put("Name", getText(mName2));
        urlParams.put("Describe", getText(mDesc));
        urlParams.put("position", getText(mPosition));
        urlParams.put("VillageId", BaseApp.community.getId() + "");
        urlParams.put("VillageName", BaseApp.community.getName() + "");
        urlParams.put("Address", getText(mAddress));
        // Sent in its "id:name," form, not the names shown on mScope.
        urlParams.put("Scope", mCommunitys);
        doTaskAsync(1052, "/shop/AppApi/Enter", urlParams, "正在提交...",
                false);
    }

    private void dialog() {
        // Passes 1 to create; the gallery result is read from Bimp.tempSelectBitmap under request
        // code 17.
        mDialog = new SelectImgDialog(this).create(1);
        mDialog.show();
    }

    private void setImg(ImgFile imgFile) {
        if (imgFile != null) {

            if (mImgs.size() >= 0) {
                mAddImg.setBackgroundDrawable(new BitmapDrawable(imgFile.bitmap));
                mAddImg.setText("");
                mAddImg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Replaces any earlier pick, so only the latest picture is uploaded.
            mImgs.clear();
            mImgs.add(0, imgFile);

        }

    }

    class ViewHolder {
        ImageView img;
        ImageButton delet;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Camera result: the photo is at the shared mCurrentPhotoPath and is loaded as a
            // scaled-down bitmap.
            case 0:
                if (resultCode == RESULT_OK) {

                    ImgFile vTmp = new ImgFile(
                            SelectImgDialog.mCurrentPhotoPath,
                            PictureUtil
                                    .getSmallBitmap(SelectImgDialog.mCurrentPhotoPath));
                    setImg(vTmp);
                    // Adds the new photo to the device gallery.
                    PictureUtil.galleryAddPic(this,
                            SelectImgDialog.mCurrentPhotoPath);
                }
                break;

            case 1:
                if (data != null) {
                    Uri mImageCaptureUri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    // Copies the picked content Uri into mCurrentPhotoPath; if the stream can't be
                    // opened, the error is only printed and no picture is set.
                    try {
                        // 将路径指向 怕上传的 照片
                        FileUtil.saveFile(SelectImgDialog.mCurrentPhotoPath,
                                cr.openInputStream(mImageCaptureUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 17:

                if (resultCode == this.RESULT_OK) {
                    ImgFile imgFile = null;
                    // Only the first selected image is used; with none, imgFile stays null and
                    // setImg changes nothing.
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        imgFile = new ImgFile(
                                Bimp.tempSelectBitmap.get(0).getImagePath(),
                                Bimp.tempSelectBitmap.get(0).getBitmap());
                    }
                    // Cleared so the next picker opens with an empty selection.
                    Bimp.tempSelectBitmap.clear();
                    setImg(imgFile);
                }

                break;
            case 100:

                if (data != null) {
                    // The scope screen returns its choices as a SerializableMap under
                    // "Communitys"; a missing extra leaves the old scope.
                    SerializableMap tmpmap = (SerializableMap) data
                            .getSerializableExtra("Communitys");
                    if (tmpmap != null) {
                        Map<Integer, Community> vCommunitys = tmpmap.getMap();
                        Iterator<Map.Entry<Integer, Community>> vCommunityss = vCommunitys
                                .entrySet().iterator();
                        // A new selection replaces the old one instead of being appended to it.
                        mCommunitys = "";
                        String vCommunityNames = "";

                        while (vCommunityss.hasNext()) {
                            Map.Entry<Integer, Community> vEntry = vCommunityss
                                    .next();
                            // Communities 12 "A" and 15 "B" give mCommunitys "12:A,15:B," and
                            // display names "A ,B ,".
                            mCommunitys += vEntry.getValue().getId() + ":"
                                    + vEntry.getValue().getName() + ",";
                            vCommunityNames += vEntry.getValue().getName()
                                    + " ,";
                        }

                        // Filling this label also lets the empty-field check pass for scope.
                        mScope.setText("交易范围  " + vCommunityNames);
                    }
                }

                break;

            default:
                break;
        }
    }

}

/*
 * Shows saved collections in two tabs and lets the user select and delete them in edit mode.
 * radio_1 shows NewCollectFragment with source 3, and radio_2 shows HouseCollectFragment with
 * source 4. The fragments report back through the public handler: message 100 toggles a selected
 * id, 101 hides the edit controls, and 102 restores them according to the edit state. The activity
 * tells the registered OnCollectSelectedListener when edit mode changes or a deletion finishes.
 * Delete sends the selected ids and the current source as task 1068, and its completion clears the
 * selection. The tab listener is attached before InitView checks radio_1, and InitView assigns
 * mFragmentMan first, because the listener uses it.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFinishActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.home.UsedAddActivity;
import com.zalvitra.app.ui.me.fragment.collect.HouseCollectFragment;
import com.zalvitra.app.ui.me.fragment.collect.NewCollectFragment;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_other_collect)
public class OtherCollectActivity extends BaseFinishActivity {

    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.radioGroup)
    private RadioGroup mRadioGroup;
    @ViewInject(R.id.edit)
    private Button edit;
    @ViewInject(R.id.done)
    private Button done;
    @ViewInject(R.id.delete_bar)
    private LinearLayout delete_bar;
    @ViewInject(R.id.radio_2)
    private RadioButton radio_2;
    @ViewInject(R.id.delete_btn)
    private Button delete;
    private List<Fragment> fragmentList = null;
    /**
     * Edit mode. It is passed to each fragment as the "isedit" argument when its tab is shown, and
     * read by handler message 102.
     */
    private boolean isedit = false;
    /**
     * Defaults to 3, matching radio_1, which InitView selects. It is sent as Source when deleting.
     */
    private int source = 3;
    /**
     * Ids selected for deletion. Handler message 100 fills it, and it is cleared when leaving edit
     * mode or after a delete completes.
     */
    private List<Integer> delete_ids = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each tab creates its fragment on first use, stores the current edit state in a
                // new Bundle, and replaces the container content with that fragment.
                switch (checkedId) {
                    case R.id.radio_1:
                        source = 3;
                        if (fragment1 == null) {
                            fragment1 = new NewCollectFragment();
                        }

                        Bundle args_1 = new Bundle();
                        args_1.putBoolean("isedit", isedit);
                        fragment1.setArguments(args_1);
                        if (mFragmentMan != null) {
                            mFragmentMan.beginTransaction().replace(android.R.id.tabcontent, fragment1).commit();
                        } else {
                            mFragmentMan.beginTransaction().add(android.R.id.tabcontent, fragment1).commit();
                        }
                        break;
                    case R.id.radio_2:
                        source = 4;
                        if (fragment == null) {
                            fragment = new HouseCollectFragment();
                        }

                        Bundle args_2 = new Bundle();
                        args_2.putBoolean("isedit", isedit);
                        fragment.setArguments(args_2);
                        if (mFragmentMan != null) {
                            mFragmentMan.beginTransaction().replace(android.R.id.tabcontent, fragment).commit();
                        } else {
                            mFragmentMan.beginTransaction().add(android.R.id.tabcontent, fragment).commit();
                        }
                        break;
                }
            }
        });
        InitView();
    }

    /**
     * Assigned in InitView, before the first check below, which synchronously runs the tab
     * listener that uses it.
     */
    private FragmentManager mFragmentMan;

    HouseCollectFragment fragment;
    NewCollectFragment fragment1;

    public void InitView() {
        // Must come before the setChecked call, because checking radio_1 immediately runs the tab
        // listener.
        mFragmentMan = getSupportFragmentManager();

        // RadioGroup.check reports the change twice; the support library's second replace of the same fragment detaches it
        ((RadioButton) findViewById(R.id.radio_1)).setChecked(true);
    }

    @OnClick({R.id.edit, R.id.delete_btn, R.id.done})
    public void onClick(View view) {
        switch (view.getId()) {

            // Enters edit mode. The done button is labelled as cancel, and the listener is told
            // isedit true with no deletion.
            case R.id.edit:
                edit.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                done.setText("取消");
                delete_bar.setVisibility(View.VISIBLE);
                isedit = true;
                OnCollectSelectedListener.onCollectSelected(isedit, false);
                break;
            case R.id.delete_btn:
                // In edit mode, a confirmation dialog is shown only if at least one id is
                // selected. Its OK button leaves edit mode, sends the delete, and closes the
                // dialog. Outside edit mode, the same button opens UsedAddActivity with request
                // code 1.
                if (isedit) {
                    if (delete_ids.size() > 0) {
                        final AlertDialog dialog = new AlertDialog(this).create_2();
                        dialog.setMsg("你确定删除这些收藏吗？");
                        dialog.setMsgSize(15);
                        dialog.setOkOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                isedit = false;
                                Delete();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        toast("请选择要删除的商品！");
                    }
                } else {
                    overlay(UsedAddActivity.class, putTitle("添加二手"), 1);
                }
                break;
            case R.id.done:
                // Cancels edit mode and discards the selection, so a later edit starts with
                // nothing selected.
                isedit = false;
                edit.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                delete_bar.setVisibility(View.GONE);
                delete_ids.clear();
                OnCollectSelectedListener.onCollectSelected(isedit, false);
                break;

        }
    }

    private void Delete() {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        // Converts the id list's toString into a comma-separated value. For example, "[12, 7, 30]"
        // becomes "12, 7, 30" after substring, then "12,7,30" after replace. Delete is only
        // reached when the list is not empty.
        urlParams.put("Id", delete_ids.toString().substring(1, delete_ids.toString().length() - 1).replace(", ", ","));
        urlParams.put("Source", source + "");
        doTaskAsync(1068, "/collect/AppApi/DeleteCollect", urlParams, false);
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            // 1068 must match the task id in Delete. delete_ids is cleared here, and the
            // listener is told a deletion happened so it can reload.
            case 1068:
                // After a delete, both edit and done are hidden. They come back when a fragment
                // sends message 102.
                edit.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                isedit = false;
                delete_bar.setVisibility(View.GONE);
                delete_ids.clear();
                // isDelete true signals the listener that a deletion has completed.
                OnCollectSelectedListener.onCollectSelected(isedit, true);
                break;
        }
    }

    /**
     * 通知收藏列表编辑状态的变化
     */
    public interface OnCollectSelectedListener {

        public void onCollectSelected(boolean isedit, boolean isDelete);
    }

    /**
     * This field shares its name with the interface type. In expressions such as
     * OnCollectSelectedListener.onCollectSelected(...), the name resolves to this field, not the
     * type.
     */
    private OnCollectSelectedListener OnCollectSelectedListener;

    // 暴露接口实例
    public void setOnCollectSelectedListener(
            com.zalvitra.app.ui.me.OtherCollectActivity.OnCollectSelectedListener buttonClickedListener) {
        this.OnCollectSelectedListener = buttonClickedListener;
    }

    /**
     * The Handler is created with the activity as this field initialises, so it binds to the main
     * looper and handleMessage may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj carries the checkbox state as a Boolean, and arg1 carries the collection
                // id.
                case 100:
                    boolean ischecked = (Boolean) msg.obj;
                    int id = msg.arg1;
                    Log.e("delete", id + "");
                    if (ischecked) {
                        delete_ids.add(id);

                    } else {
                        // Boxing the id selects remove(Object), which removes the first equal
                        // value. For example, unchecking id 7 in [12, 7] leaves [12]. remove(int)
                        // would instead have removed the element at index 7.
                        delete_ids.remove(new Integer(id));
                    }
                    break;
                case 101:
                    // Hides all edit controls.
                    edit.setVisibility(View.GONE);
                    done.setVisibility(View.GONE);
                    delete_bar.setVisibility(View.GONE);
                    break;
                case 102:
                    // Restores the controls to match isedit: edit alone when not editing, or done
                    // (labelled as cancel) plus the delete bar when editing.
                    if (!isedit) {
                        edit.setVisibility(View.VISIBLE);
                        done.setVisibility(View.GONE);
                        delete_bar.setVisibility(View.GONE);
                    } else {
                        edit.setVisibility(View.GONE);
                        done.setVisibility(View.VISIBLE);
                        done.setText("取消");
                        delete_bar.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}

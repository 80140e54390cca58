/*
 * Shows a popup list of room-count choices and reports the picked one to the owning screen through
 * a Handler. The constructor inflates the layout and calls init, which loads the label and value
 * arrays and attaches the adapter. The window takes the intrinsic width of the layout background.
 * Checking a row posts what = 3 with obj in the form "value,label" and then dismisses. Every
 * dismiss first posts what = 13.
 */
package com.zalvitra.app.ui.custom;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;

public class RommChosenPop extends PopupWindow {
    /**
     * Labels and their values are read at the same index, so the two resource arrays must line up
     * one to one.
     */
    private String[] array;
    private String[] arrayValue;

    private Handler handler;
    private BaseActivity context;

    public RommChosenPop(BaseActivity context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // 初始化View
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.list_room_chonse, null);
        // 解析数据
        init(contentView);
        // 设置PopupWindow的View
        setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        setWidth(contentView.getBackground().getIntrinsicWidth());
        // 设置PopupWindow弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        setFocusable(true);
        // A non-null, fully transparent background lets outside touches dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void dismiss() {
        // Posted on every close, including right after a selection, so a choice reaches the
        // handler as 3 followed by 13.
        handler.sendEmptyMessage(13);
        super.dismiss();
    }

    // 设置数据和点击事件
    private void init(View contentView) {

        array = context.getResources().getStringArray(R.array.room_chosen);
        arrayValue = context.getResources().getStringArray(
                R.array.room_chosen_value);
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        listView.setAdapter(new RoomAdapter());
    }

    private class RoomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero rows if init has not loaded the labels.
            return array == null ? 0 : array.length;
        }

        @Override
        public Object getItem(int position) {
            return array[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            String s = array[position];
            // A fresh RadioButton is inflated per call with convertView unused, so each listener
            // captures its own position.
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context)
                    .inflate(R.layout.first_area_list, null);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(s);
            // 监听
            radioButton
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (isChecked) {
                                Message message = handler.obtainMessage();
                                message.what = 3;
                                // Value and label are joined with a comma, the same shape
                                // RentMoneyChosenPop sends, so neither part should contain a comma
                                // if the receiver is to tell them apart.
                                message.obj = arrayValue[position] + ","
                                        + array[position];
                                handler.sendMessage(message);
                                dismiss();
                            }
                        }
                    });
            return radioButton;
        }

    }

}

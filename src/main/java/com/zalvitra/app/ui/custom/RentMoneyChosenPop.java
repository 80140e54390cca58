/*
 * Shows a popup with preset rent ranges and a custom min/max entry, and reports the choice to the
 * owning screen through a Handler. The constructor inflates the layout and calls init, which loads
 * two parallel string arrays and wires up the list and the submit button. The window width is then
 * taken from the layout background's intrinsic width. Picking a row or submitting valid numbers
 * both post a message with what = 5 whose obj has the shape "value,label", and then dismiss the
 * window. Every dismiss also posts what = 15, so the screen learns when the window closes.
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
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.util.CheckForm;

public class RentMoneyChosenPop extends PopupWindow {
    /**
     * Labels shown in the list rows. They are read at the same index as arrayValue, so the two
     * resource arrays must have the same length and order.
     */
    private String[] array;
    private String[] arrayValue;
    // 是否有最大值
    private int mMax = -1;
    // 默认是大于0
    private int mMin = 0;
    /**
     * Read only by the submit listener. Both fields must be non-empty and parse as ints before
     * anything is sent.
     */
    private TextView minText;
    private TextView maxText;

    private Handler handler;
    private BaseActivity context;

    public RentMoneyChosenPop(BaseActivity context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // 初始化View
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.rent_money_chosen, null);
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
        // A non-null background lets the popup be dismissed by touching outside it; colour 0 is
        // fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void dismiss() {
        // Sent before super.dismiss() on every close, including right after a selection. For a
        // choice, the handler therefore receives 5 and then 15.
        handler.sendEmptyMessage(15);
        super.dismiss();
    }

    // 解析数据并设置点击事件
    private void init(View contentView) {
        // Loaded before the adapter is attached, because getCount and getView index into these
        // arrays.
        array = context.getResources().getStringArray(R.array.rent_chosen);
        arrayValue = context.getResources().getStringArray(
                R.array.rent_chosen_value);
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        listView.setAdapter(new RentMoneyAdapter());
        minText = (TextView) contentView.findViewById(R.id.min);
        maxText = (TextView) contentView.findViewById(R.id.max);
        contentView.findViewById(R.id.submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing unless both fields are filled in; the values are
                        // parsed with parseInt below, and non-numeric or out-of-range text is ignored.
                        if (CheckForm.getInstance().isEmptys(maxText, minText)) {
                            return;
                        }
                        try {
                            mMin = Integer.parseInt(minText.getText().toString());
                            mMax = Integer.parseInt(maxText.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // 发送消息到主界面【最小值~最大值,描述】
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        // With min 3 and max 8, obj becomes "3~8,3-8万元". The part before the comma
                        // is the range value and the part after is the label, matching the
                        // value,label shape sent by the list rows.
                        message.obj = mMin + "~" + mMax + "," + mMin + "-"
                                + mMax + "万元";
                        handler.sendMessage(message);
                        dismiss();
                    }
                });
    }

    private class RentMoneyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against the arrays not being loaded yet, which shows zero rows instead of
            // throwing.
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
            // convertView is ignored and a new RadioButton is inflated on each call, so every row
            // gets its own listener bound to its final position.
            String s = array[position];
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
                            // Only the transition to checked sends a message; unchecking is
                            // ignored. After sending, dismiss closes the window.
                            if (isChecked) {
                                Message message = handler.obtainMessage();
                                message.what = 5;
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

/*
 * Stateless static helpers grouped by concern: screen metrics and dp conversion, sizing list and
 * grid views to their content, soft keyboard control, hashing and rounding, dial and SMS intents,
 * reflective field copying, package info lookups, and parsing server replies into BaseMessage.
 * None of the methods keeps state between calls.
 */
package com.zalvitra.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.PhoneNo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel; 3 dp at
		// density 1.5 is 4.5, which becomes 5 instead of 4.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, and the method then
		// reports a height of 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	// 按子项高度设置ListView高度，返回该高度
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return 0;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is built fresh with a null convertView and measured with no constraints,
			// so every row is inflated once more just for measuring.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Dividers sit only between rows: three 40 px rows with a 2 px divider give 120 + 2 * 2 =
		// 124, and with no rows the max keeps the divider count at zero.
		height += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// This needs existing layout params, so the list must already be attached to a parent
		// layout.
		params.height = height;
		listView.setLayoutParams(params);
		return height;
	}

	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null)
			return;
		// The max keeps the loop step at least 1, so a column count that is not positive cannot
		// stall the loop below.
		int columns = Math.max(gridView.getNumColumns(), 1);
		int height = 0;
		// Only the first item of each grid row is measured, and its height stands for the whole
		// row; with 7 items in 3 columns, items 0, 3 and 6 give three rows.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			// Vertical spacing is added once per row, including after the last one, so three 100
			// px rows with 10 px spacing give 330.
			height += item.getMeasuredHeight() + gridView.getVerticalSpacing();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height;
		gridView.setLayoutParams(params);
	}

	public static void closeIMM(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void toggleSoftIMM(Activity activity, EditText editText) {
		// The field takes focus first so the keyboard is tied to it. toggleSoftInput hides the
		// keyboard if it is already showing.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static String md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	public static double decimals2(double value) {
		// BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 becomes
		// 2.68 instead of the 2.67 that its binary value would give; HALF_UP rounds away from
		// zero, so -1.005 becomes -1.01.
		return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// 拨号
	public static void call(Context context, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void call(Context context, PhoneNo phoneNo) {
		// phoneNo must not be null; only its phone field is used.
		call(context, phoneNo.phone);
	}

	public static void sendShortMessage(Context context, String phoneNo, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNo));
		// The "sms_body" extra fills in the message text in the messaging app.
		intent.putExtra("sms_body", body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 复制同名同类型的字段
	public static void copyProperties(Object src, Object dst) throws Exception {
		// Only fields declared directly on each class are matched, so inherited fields are not
		// copied; static fields of dst are skipped.
		for (Field f : dst.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			Field s;
			try {
				s = src.getClass().getDeclaredField(f.getName());
			} catch (NoSuchFieldException e) {
				continue;
			}
			// Types must match exactly, so an int field and an Integer field with the same name
			// are not copied.
			if (s.getType() == f.getType()) {
				// setAccessible lets private fields be read and written.
				s.setAccessible(true);
				f.setAccessible(true);
				f.set(dst, s.get(src));
			}
		}
	}

	public static boolean isShopHours(String shopHours) {
		return DateUtil.IsShopTime(shopHours);
	}

	public static String getMetaValue(Context context, String key) {
		try {
			// Any failure returns null, including a package with no meta-data, where metaData is
			// null.
			return context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string is returned when the package lookup fails.
			return "";
		}
	}

	// 解析服务器返回：code、msg，jsonObject为整个对象
	public static BaseMessage getMessage(String json) throws JSONException {
		// Throws JSONException when the text is not a JSON object, and the caller has to handle
		// it.
		JSONObject jsonObject = new JSONObject(json);
		BaseMessage message = new BaseMessage();
		// code is null only when the key is absent; getString also turns a numeric code into its
		// string form, so 200 becomes "200".
		message.setCode(jsonObject.has("code") ? jsonObject.getString("code") : null);
		// The fallback makes a missing "msg" come back as null instead of an empty string.
		message.setMessage(jsonObject.optString("msg", null));
		// The whole parsed object is kept so callers can read other keys, such as "ShopList", from
		// it.
		message.setJsonObject(jsonObject);
		return message;
	}

	public static long getUsedMemory() {
		Runtime rt = Runtime.getRuntime();
		// Bytes currently in use on the Java heap: allocated memory minus the free part of it.
		return rt.totalMemory() - rt.freeMemory();
	}

	public static Bitmap setBitmapSize(Bitmap bitmap, int width, int height) {
		// Scales to exactly width by height with filtering on, stretching the image if the aspect
		// ratio differs.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static boolean isEmptyInt(int value) {
		return value == 0;
	}

	public static String ucfirst(String str) {
		// An empty string is returned unchanged, since substring(0, 1) would throw on it; "wechat"
		// becomes "Wechat".
		return str.length() == 0 ? str : str.substring(0, 1).toUpperCase() + str.substring(1);
	}
}

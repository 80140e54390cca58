/*
 * Validates text typed into Android TextViews and, when a check fails, shakes the view with one
 * shared animation and shows a long Toast through the application context. Callers get the lazily
 * created singleton from getInstance and chain checks such as isEmptys, isGreater6, isMobileNo,
 * equality and simplePasswords, most of which return true when the input is acceptable; the
 * isEmpty family and simplePassword instead return true when they find a problem. Each view check
 * reads text through getText, so leading and trailing whitespace never counts. The static string
 * helpers at the end back simplePassword.
 */
package com.zalvitra.app.util;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;

public class CheckForm {

    /**
     * Singleton instance, built on the first getInstance call.
     */
    private static CheckForm instance;

    /**
     * Loaded once when the singleton is built, so BaseApp.application must be set before
     * getInstance is first called; the same Animation object is started on every failing view.
     */
    private Animation mAnim = AnimationUtils.loadAnimation(BaseApp.application, R.anim.shake);

    /**
     * Used with String.matches, so the whole text must be one run of non-whitespace: "abc"
     * matches, while "a b" and "" do not.
     */
    public final String regex1 = "\\S+";
    /**
     * Eleven digits in all: a prefix of 13x, 15x with x any digit except 4, 18x, 170 or 147, then
     * eight more digits; "13812345678" matches and "15412345678" does not.
     */
    public final String regex2 = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|170|147)\\d{8}$";
    /**
     * Exactly six digits, e.g. "123456".
     */
    public final String regex3 = "^\\d{6}$";

    private CheckForm() {

    }

    public static CheckForm getInstance() {
        if (instance == null) {
            instance = new CheckForm();
        }
        return instance;
    }

    /**
     * Trimmed text, so "  ab " becomes "ab".
     */
    private String getText(TextView pView) {
        return pView.getText().toString().trim();
    }

    public boolean isEmpty(TextView pView) {
        return isEmpty(pView, null);
    }

    /**
     * A null, empty or literal "null" msg falls back to the default message. Returns true when the
     * trimmed text is empty, after shaking, toasting and focusing the view so the user lands on
     * it.
     */
    public boolean isEmpty(TextView pView, String msg) {
        boolean flag = true;
        if (msg == null || msg.equals("") || msg.equals("null"))
            msg = "输入为空";
        if (getText(pView).toString().trim().length() == 0) {
            pView.startAnimation(mAnim);
            Toast.makeText(BaseApp.application, msg, Toast.LENGTH_LONG).show();
            pView.requestFocus();
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Passes only if each trimmed text has at least six characters, so exactly six passes; it
     * stops at the first short view, so only one toast and one focus change happen.
     */
    public boolean isGreater6(TextView... pViews) {
        for (TextView textView : pViews) {
            if (getText(textView).length() < 6) {
                textView.startAnimation(mAnim);
                Toast.makeText(BaseApp.application, "不能小于六位", Toast.LENGTH_LONG).show();
                textView.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike isEmpty, a failure here does not move focus.
     */
    public boolean isMobileNo(TextView pView) {
        return regex(pView, regex2, "请输入正确的手机号码");
    }

    public boolean isNumber6(TextView pView) {
        return regex(pView, regex3, "二级密码必需为六位数字");
    }

    /**
     * Returns true as soon as one view is empty, so later views are not checked and only one toast
     * appears.
     */
    public boolean isEmptys(String msg, TextView... pViews) {
        boolean flag = false;
        if (msg == null || msg.equals("") || msg.equals("null"))
            msg = "输入为空";
        for (TextView textView : pViews) {
            if (isEmpty(textView, msg)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public boolean isEmptys(TextView... pViews) {
        boolean flag = false;
        for (TextView textView : pViews) {
            if (isEmpty(textView)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * The regex must match the whole string, not just part of it.
     */
    public boolean regex(String str, String regex) {
        return str.matches(regex);
    }

    /**
     * A null view skips the check and counts as a pass; a failure shakes and toasts but keeps
     * focus where it is.
     */
    public boolean regex(TextView pView, String regex, String msg) {
        boolean flag = true;
        if (pView != null) {
            String str = getText(pView);
            flag = regex(str, regex);
            if (!flag) {
                pView.startAnimation(mAnim);
                Toast.makeText(BaseApp.application, msg, Toast.LENGTH_LONG).show();
            }
        }
        return flag;
    }

    /**
     * Fails only when neither trimmed text matches regex1: "" with "a b" fails because of the
     * space, while "" with "abc" passes.
     */
    public boolean among(TextView pView1, TextView pView2) {
        boolean flag = true;
        if (!(regex(getText(pView1), regex1) || regex(getText(pView2), regex1))) {
            pView1.startAnimation(mAnim);
            pView2.startAnimation(mAnim);
            Toast.makeText(BaseApp.application, "必需输入一个", Toast.LENGTH_LONG).show();
            flag = false;
        }
        return flag;
    }

    /**
     * Compares trimmed texts exactly, so "abc " equals "abc" but "Abc" does not.
     */
    public boolean equality(TextView pView1, TextView pView2) {
        boolean flag = true;
        if (!getText(pView1).equals(getText(pView2))) {
            pView1.startAnimation(mAnim);
            pView2.startAnimation(mAnim);
            Toast.makeText(BaseApp.application, "必需输入一致", Toast.LENGTH_LONG).show();
            flag = false;
        }
        return flag;
    }

    /**
     * Returns true, without any feedback, for a weak password: all characters alike ("aaaa"),
     * digits rising by one ("1234") or digits falling by one ("4321").
     */
    public boolean simplePassword(TextView pView) {
        String text = pView.getText().toString().trim();
        return equalStr(text) || isOrderNumeric(text) || isOrderNumeric_(text);
    }

    /**
     * Returns false at the first weak password after shaking it and toasting; true means every
     * given view passed.
     */
    public boolean simplePasswords(TextView... pViews) {
        for (TextView tv : pViews) {
            if (simplePassword(tv)) {
                tv.startAnimation(mAnim);
                Toast.makeText(BaseApp.application, "输入密码太简单", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    // 下是工具方法
    /**
     * 判断一个字符串中的所有位是否相同
     *
     * @param numOrStr String
     * @return boolean
     */
    public static boolean equalStr(String numOrStr) {
        boolean flag = true;
        // Needs a non-empty string, since charAt(0) throws StringIndexOutOfBoundsException on "".
        char start = numOrStr.charAt(0);
        for (int i = 0; i < numOrStr.length(); i++) {
            if (start != numOrStr.charAt(i)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 判断一个字符串中的所有位是否连续升增
     *
     * @param numOrStr String
     * @return boolean
     */
    public static boolean isOrderNumeric(String numOrStr) {
        boolean flag = true;
        boolean isNumber = true;
        for (int i = 0; i < numOrStr.length(); i++) {
            if (!Character.isDigit(numOrStr.charAt(i))) {
                isNumber = false;
                break;
            }
        }
        // Any non-digit gives false; an empty or one-digit string gives true because the
        // comparison below never runs.
        if (isNumber) {
            for (int i = 0; i < numOrStr.length(); i++) {
                if (i > 0) {
                    int current = Integer.parseInt(numOrStr.charAt(i) + "");
                    // Expected digit is the previous one plus one; for "1243" at i = 2 old is 3
                    // but current is 4, so the result is false.
                    int old = Integer.parseInt(numOrStr.charAt(i - 1) + "") + 1;
                    if (current == old) {
                        flag = true;
                    } else {
                        flag = false;
                        break;
                    }
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 判断一个字符串中的所有位是否连续降减
     *
     * @param numOrStr String
     * @return boolean
     */
    public static boolean isOrderNumeric_(String numOrStr) {
        boolean flag = true;
        boolean isNumber = true;
        for (int i = 0; i < numOrStr.length(); i++) {
            if (!Character.isDigit(numOrStr.charAt(i))) {
                isNumber = false;
                break;
            }
        }
        if (isNumber) {
            for (int i = 0; i < numOrStr.length(); i++) {
                if (i > 0) {
                    int current = Integer.parseInt(numOrStr.charAt(i) + "");
                    // Expected digit is the previous one minus one, so "4321" passes, "4320" fails
                    // at the last step and "9" passes.
                    int old = Integer.parseInt(numOrStr.charAt(i - 1) + "") - 1;
                    if (current == old) {
                        flag = true;
                    } else {
                        flag = false;
                        break;
                    }
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Null or whitespace-only counts as empty; this string overload gives no UI feedback.
     */
    public static boolean isEmpty(String tempStr) {
        if (tempStr == null || tempStr.toString().trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }
}

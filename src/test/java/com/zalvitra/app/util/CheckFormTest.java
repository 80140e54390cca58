/*
 * Unit-tests the CheckForm singleton's field validators on plain EditText views made in the
 * Robolectric application context. Each check asserts the boolean returned and, where a check
 * fails, the toast it shows. The groups are mobile numbers, six-digit codes, empty fields, and
 * password strength and equality.
 */
package com.zalvitra.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The form rules the account and wallet screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckFormTest {

	/**
	 * The shared singleton is used, so every test calls the same instance.
	 */
	private final CheckForm form = CheckForm.getInstance();

	/**
	 * Builds an EditText holding the given text, to pass to the validators.
	 */
	private EditText field(String text) {
		EditText e = new EditText(RuntimeEnvironment.getApplication());
		e.setText(text);
		return e;
	}

	@Test
	public void mobileNumbers() {
		assertTrue(form.isMobileNo(field("13812345678")));
		assertTrue(form.isMobileNo(field("17012345678")));
		// Ten digits fail on length; 15412345678 has eleven digits but is still refused, so the
		// digits after the leading 1 matter too, while 138 and 170 pass.
		assertFalse(form.isMobileNo(field("1381234567")));
		assertFalse(form.isMobileNo(field("15412345678")));
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sixDigitCodes() {
		assertTrue(form.isNumber6(field("123456")));
		assertFalse(form.isNumber6(field("12345")));
		// Five digits fail, and so do six characters with a letter among them.
		assertFalse(form.isNumber6(field("12a456")));
		assertEquals("二级密码必需为六位数字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsStopAtTheFirst() {
		EditText filled = field("x"), blank = field("   "), other = field("");
		assertFalse(form.isEmptys("请输入密码", filled));
		// Whitespace-only counts as empty: given filled, blank and other, the check stops at
		// blank, focuses it and toasts the message passed in.
		assertTrue(form.isEmptys("请输入密码", filled, blank, other));
		assertTrue(blank.hasFocus());
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// With a null message, isEmpty falls back to the toast 输入为空.
		assertTrue(form.isEmpty(other, null));
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void simpleAndMatchingPasswords() {
		// 111111 and 654321 count as too simple while 135790 passes; with several fields, one
		// simple password makes the result false.
		assertFalse(form.simplePasswords(field("111111")));
		assertFalse(form.simplePasswords(field("a1b2c3"), field("654321")));
		assertEquals("输入密码太简单", ShadowToast.getTextOfLatestToast());
		assertTrue(form.simplePasswords(field("a1b2c3"), field("135790")));
		assertFalse(form.isGreater6(field("12345")));
		// A trailing space is ignored in the comparison: "abc123 " equals "abc123".
		assertTrue(form.equality(field("abc123 "), field("abc123")));
		assertFalse(form.equality(field("abc123"), field("abc124")));
		assertEquals("必需输入一致", ShadowToast.getTextOfLatestToast());
	}
}

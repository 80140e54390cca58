/*
 * Generates a random four-character verification code and draws it on a 160x60 bitmap. Each
 * getBitmap call replaces the stored code, so getCode returns the text of the latest image and is
 * null until getBitmap has run once.
 */
package com.zalvitra.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

// 图形验证码
public class Code {
	/**
	 * The alphabet has no 0, 1, i, l or o.
	 */
	private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyz";
	private static final int WIDTH = 160, HEIGHT = 60, LENGTH = 4;
	private static Code instance;
	private Random random = new Random();
	private String code;

	public static Code getInstance() {
		if (instance == null)
			instance = new Code();
		return instance;
	}

	// 每次生成新的验证码图片
	public Bitmap getBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++)
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(40);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(randomColor());
			// Glyphs step 35 px from x 15, so the four characters start at 15, 50, 85 and 120; the
			// baseline varies between 40 and 51, inside the 60 px height.
			canvas.drawText(code.substring(i, i + 1), 15 + i * 35, 40 + random.nextInt(12), paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < 3; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel stays below 150, so text and lines stay darker than the light grey
		// background of 238.
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}
}

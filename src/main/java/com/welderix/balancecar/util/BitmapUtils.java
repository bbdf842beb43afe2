/*
 * Crops a bitmap to a centered circle, for use as a round avatar.
 */
package com.welderix.balancecar.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtils {

	/**
	 * 裁成圆形头像, 以短边为直径
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int d = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Centers the square crop. For a 200x100 input, d=100, left=50 and top=0, so the source
		// rect runs from (50,0) to (150,100).
		int left = (bitmap.getWidth() - d) / 2;
		int top = (bitmap.getHeight() - d) / 2;
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, which leaves the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + d, top + d), new Rect(0, 0, d, d), paint);
		return out;
	}
}

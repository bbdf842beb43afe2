/*
 * Shares a view as an image. show draws the view into a bitmap and writes it to share.png in the
 * app cache. It then wraps the file in a FileProvider content URI and opens the system share
 * chooser. setViewToShare must be called first.
 */
package com.welderix.balancecar.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 一键分享: 把要分享的界面画成图片(应用缓存中的share.png), 用系统的分享选择器发出
 */
public class OnekeyShare {
	private static final String TAG = "OnekeyShare";
	private View viewToShare;

	/** 系统分享选择器不做第三方客户端授权, 无需关闭 */
	public void disableSSOWhenAuthorize() {
	}

	public void setViewToShare(View view) {
		viewToShare = view;
	}

	public void show(Context context) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(viewToShare.getWidth(), viewToShare.getHeight(), Bitmap.Config.ARGB_8888);
		viewToShare.draw(new Canvas(bitmap));
		// The file name is the same each time, so every share overwrites the previous image.
		File file = new File(context.getCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.i(TAG, "截图保存失败:" + e);
			// On a write failure nothing is shared; the error is only logged.
			return;
		}
		// The authority must match the FileProvider declared for this app, or getUriForFile
		// throws.
		Uri uri = FileProvider.getUriForFile(context, "com.welderix.balancecar.fileProvider", file);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the chosen receiving app read the content URI.
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(send, "分享"));
	}
}

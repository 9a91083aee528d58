/*
 * Downloads one image on a background thread and shrinks it to a 48 by 48 thumbnail. It then
 * passes the thumbnail, the trimmed share text and the link to the sharing helper. The activity
 * shows a progress dialog while this runs.
 */
package com.solvilix.commons.reader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solvilix.app.BaseActivity;
import com.solvilix.biz.common.util.IoUtils;
import com.solvilix.sns.WeixinSharing;

import java.io.InputStream;
import java.net.URL;

public class AsyncWeixinImageUtil extends AsyncTask<String, Integer, Boolean>{
	private BaseActivity<?> context;
	private String shareContent;
	
	private String articleReviewUrl;
	private WeixinSharing weixin;
	private Bitmap bitmap = null;
	private boolean isContract;

	public AsyncWeixinImageUtil(BaseActivity<?> context, 
			String shareContent, 
			String articleReviewUrl,
			WeixinSharing weixin,boolean isContract) {
		this.shareContent = shareContent;
		this.articleReviewUrl = articleReviewUrl;
		this.weixin = weixin;
		this.context = context;
		this.isContract=isContract;
	}
	
	@Override
	protected Boolean doInBackground(final String...imageUrls) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				context.showProgressDialog();
			}
		});

		return downloadImage(imageUrls[0]);
	}

	/**
	 * Returns true only when opening, decoding and scaling all finish without an exception; the
	 * stream is closed in every case.
	 */
	private boolean downloadImage(String imageUrl) {

		boolean retVal = false;
		InputStream in = null;
		try {
				in = new URL(imageUrl).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				bitmap = Bitmap.createScaledBitmap(bitmap, 48, 48, true);
				retVal = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(in);
		}
		return retVal;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				context.dismissProgressDialog();
			}
		});

		// Sharing happens only after a successful download; the trimmed text is passed for two
		// arguments.
		if (result && bitmap != null) {
			weixin.share(bitmap, shareContent.trim(),
					shareContent.trim(), articleReviewUrl, isContract);
		}
	}

}

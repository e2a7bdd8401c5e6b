/*
 * Shows a promotional image in a dialog and opens its target when tapped. loadAD builds a per-day
 * key from the model and skips loading "day" mode items already clicked today. Otherwise it passes
 * the image URL to loadImageData, which reuses or downloads a cached file on a worker thread,
 * decodes it and posts the bitmap to the handler. The handler hands the bitmap to the listener
 * stored by the latest loadImageData call, which scales it into mWebBitmap and notifies the
 * WelfareListener. onCreate runs on the first show and builds the image and close views. The
 * context must be an Activity, since several steps cast it.
 */
package com.game.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.play.sdk.MySDK;
import com.play.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WelfareView extends Dialog {

	ImageView mWebImgView;
	ImageView mCloseImgView;
	Bitmap mWebBitmap;
	/**
	 * Day key of the form yyMMdd_words; empty until loadAD runs, then read by loadAD and written
	 * by the image click.
	 */
	String key = "";

	Context mContext;
	private WelfareModel adItem;

	public interface PicLoadListener {
		public void loaded(Bitmap bitmap);

		public void fail();
	}

	/**
	 * Created without a Looper argument, so messages run on the thread that constructed the
	 * dialog; the worker thread in loadImageData posts here so listener callbacks and view updates
	 * happen on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap currBmp;
			ImageView image;
			switch (msg.what) {
			// Expects obj to be an array holding a Bitmap and the ImageView to show it in.
			case 0:
				currBmp = (Bitmap) ((Object[]) msg.obj)[0];
				image = (ImageView) ((Object[]) msg.obj)[1];
				if (image != null)
					image.setImageBitmap(currBmp);
				break;
			// Sent by loadImageData with obj holding the decoded Bitmap.
			case 1:
				Bitmap bmp = (Bitmap) ((Object[]) msg.obj)[0];
				if (mPicListener != null) {
					mPicListener.loaded(bmp);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Overwritten by each loadImageData call, so if two loads overlap, both results go to the
	 * later listener.
	 */
	PicLoadListener mPicListener = null;
	boolean mbShowInClient = false;

	WelfareListener mListener = null;

	/**
	 * An empty fimage closes the dialog without calling the listener, and a failed load closes it
	 * and calls error.
	 */
	public void loadAD(Context context, WelfareListener listener,
			WelfareModel item) {
		adItem = item;
		mListener = listener;

		// The key changes every calendar day, so a click recorded under it suppresses the ad only
		// until the date changes.
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMdd");
		String date = fmt.format(new Date());
		key = date + "_" + adItem.getWords();

		if ("day".equals(adItem.getMode())) {
			// The click handler stores 1 under this key; a positive value returns early without
			// calling any listener.
			if (MySDK.getSDK().get((Activity) mContext, key) > 0) {
				return;
			}
		}

		// 最终显示题
		if (!"".equals(adItem.fimage))
			loadImageData(context, adItem.fimage, new PicLoadListener() {

				@Override
				public void loaded(Bitmap bitmap) {
					DisplayMetrics displaymetrics = new DisplayMetrics();
					((Activity) mContext).getWindowManager()
							.getDefaultDisplay().getMetrics(displaymetrics);
					// Narrow images are widened to 75% of screen width; e.g. a screen of 1080 and
					// a bitmap width of 600: 600 < 864, so fs = 1080 / 600 * 0.75 = 1.35 and the
					// result is 810 wide.
					if (bitmap.getWidth() < displaymetrics.widthPixels * 0.8) {
						float fs = 1.0f * displaymetrics.widthPixels
								/ bitmap.getWidth() * 0.75f;
						Matrix matrixs = new Matrix();
						matrixs.postScale(fs, fs);
						mWebBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrixs,
								true);
					} else if (bitmap.getWidth() < bitmap.getHeight()) {
						// Reached for a portrait bitmap at least 80% of screen width, which is
						// shrunk to the same 75% width; e.g. width 1000 and height 1500 on a 1080
						// screen give fs = 810 / 1000 = 0.81. Landscape or square bitmaps that
						// wide are kept as they are.
						float fs = displaymetrics.widthPixels * 0.75f / bitmap.getWidth();
						Matrix matrixs = new Matrix();
						matrixs.postScale(fs, fs);
						mWebBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrixs,
								true);
					} else
						mWebBitmap = bitmap;

					// The view exists only after onCreate; if the load finishes first, onCreate
					// picks up mWebBitmap instead.
					if (mWebImgView != null) {
						if ("".equals(adItem.fimage))
							mWebImgView.setImageBitmap(bitmap);
						else
							mWebImgView.setImageBitmap(mWebBitmap);
					}
					// Called after mWebBitmap is set, so a showAD issued from this callback
					// displays the scaled image.
					if (mListener != null)
						mListener.loaded();
				}

				@Override
				public void fail() {
					closeAd();
					if (mListener != null)
						mListener.error();
				}

			});
		else
			closeAd();
	}

	public WelfareView(Context context) {
		super(context, Utils.getStyleId(context, "dialog_splash"));
		mContext = context;
	}

	private void requestFeature() {
	}

	private ViewGroup rootLayout;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestFeature();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		FrameLayout root;
		// The outer layout fills the window and centres rootLayout, which wraps the image so the
		// RIGHT|TOP close button sits on the image's corner.
		addContentView(root = new FrameLayout(mContext),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(
				rootLayout = new FrameLayout(mContext),
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER));
		mWebImgView = new ImageView(mContext);
		mWebImgView.setAdjustViewBounds(true);
		mWebImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(mWebImgView);
		// Null when the image has not loaded yet; the loadAD callback sets it later.
		mWebImgView.setImageBitmap(mWebBitmap);
		mWebImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Both branches copy the model's action text through MySDK first; an installed
				// package is launched directly, otherwise the model URL opens in a viewing
				// activity.
				if (Utils.isInstalled(mContext, adItem.pkgName)) {
					MySDK.getSDK().copy(adItem.getActionFmt(), mContext);
					Utils.RunApp(mContext, adItem.pkgName);
				} else {
					MySDK.getSDK().copy(adItem.getActionFmt(), mContext);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(adItem.url);
					intent.setData(uri);
					mContext.startActivity(intent);
				}

				if (mListener != null) {
					mListener.click();
				}
				// Marks today's key so a "day" mode item is not loaded again until the date
				// changes.
				MySDK.getSDK().put((Activity) mContext, key, 1);
			}

		});
		mCloseImgView = new ImageView(mContext);
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		rootLayout.addView(mCloseImgView, layoutparams);
		mCloseImgView
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Closing writes no key, so a "day" mode ad can still be loaded again the
						// same day.
						dismiss();
						if (mListener != null)
							mListener.close();
					}
				});
		Bitmap bitmap = BitmapFactory
				.decodeResource(
						mContext.getResources(),
						mContext.getResources().getIdentifier(
								"gdt_bnclose",
								"drawable",
								mContext.getPackageName()));

		// The close icon is looked up by name at runtime; if decoding yields null, no icon is set
		// on the close view.
		if (bitmap != null) {
			float f = displaymetrics.widthPixels / 350;
			Matrix matrix = new Matrix();
			matrix.postScale(f, f);
			mCloseImgView.setImageResource(mContext
					.getResources()
					.getIdentifier("gdt_bnclose", "drawable",
							mContext.getPackageName()));
		}

		// Touches outside the image do not dismiss the dialog.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Flushes before closing so buffered bytes reach the file; an IOException from either call is
	 * dropped.
	 */
	public static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.flush();
				os.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns at once and does the work on a new thread; a null URL starts no thread and never
	 * calls the listener.
	 */
	public void loadImageData(final Context ctx, final String imageURL,
			final PicLoadListener listener) {

		mPicListener = listener;

		if (imageURL != null) {

			new Thread() {
				public void run() {

					Bitmap bitmap = null;

					Log.d("", ">>>>>>>loadImageData>>>>>>>imageURL:" + imageURL);

					// Cached files are named by the text after the URL's last slash, so two URLs
					// ending in the same name share one file.
					new File(ctx.getCacheDir() + "/large/").mkdirs();

					File file = new File(ctx.getCacheDir()
							+ "/large/"
							+ imageURL.substring(
									imageURL.lastIndexOf("/") + 1,
									imageURL.length()));

					Log.d("", ">>>>>>>>>>>>>file:" + file);

					boolean loadFailed = false;

					if (!file.isFile()) {

						loadFailed = loadImageFromURLSource(ctx, imageURL,
								ctx.getCacheDir() + "/large/");

					} else {

						int fileSize = 0;

						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							// Integer division rounds down, so a cached file under 1000 bytes, or
							// one that cannot be opened, counts as 0 and is deleted and downloaded
							// again.
							fileSize = fis.available() / 1000;
						} catch (Exception e) {
						} finally {
							closeQuietly(fis);
						}

						if (fileSize <= 0) {
							file.delete();
							loadFailed = loadImageFromURLSource(ctx, imageURL,
									ctx.getCacheDir() + "/large/");
						}
					}

					// loadFailed is true only when a download was attempted and failed. It stays
					// false both after a successful download and when a usable cached file already
					// exists, and in both cases the image is decoded from the cache path.
					if (!loadFailed) {

						// Decodes from the same path the download writes; a file that does not
						// decode gives null and leads to fail.
						bitmap = BitmapFactory.decodeFile(ctx.getCacheDir()
								+ "/large/"
								+ imageURL.substring(
										imageURL.lastIndexOf("/") + 1,
										imageURL.length()));
						// Records 1 in MySDK under the image URL itself.
						MySDK.getSDK().put((Activity) ctx, imageURL, 1);
					}

					if (bitmap != null) {
						Message message = handler.obtainMessage(1,
								new Object[] { bitmap });
						handler.sendMessage(message);
					} else {
						// fail runs on this worker thread, not through the handler.
						listener.fail();
					}
				}
			}.start();
		}
	}

	/**
	 * 根据url加载图片，失败时返回true
	 */
	public static boolean loadImageFromURLSource(Context context, String path,
			String saveDir) {

		// Cleared only after the image was fetched, decoded, re-encoded and flushed.
		boolean isLoadFailed = true;

		InputStream is = null;

		BufferedOutputStream buffos = null;

		try {

			File dir = new File(saveDir);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// 从网络获取内容

			try {

				URL url = new URL(path);

				is = (InputStream) url.getContent();

				BitmapFactory.Options opts = new BitmapFactory.Options();

				opts.inSampleSize = 1;

				// Whatever format the server sends, the file is written as PNG at quality 100,
				// under the same last-segment name loadImageData reads.
				Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(),
						opts);

				buffos = new BufferedOutputStream(new FileOutputStream(dir
						+ "/"
						+ path.substring(path.lastIndexOf("/") + 1,
								path.length())));

				// A stream that does not decode leaves bitmap null, so this throws and the method
				// still reports failure.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffos);

				buffos.flush();

				isLoadFailed = false;

			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			closeQuietly(is);
			closeQuietly(buffos);
		}

		// Any exception, including a response that is not a stream, is printed and leaves the
		// result true.
		return isLoadFailed;
	}

	/**
	 * The first show runs onCreate, which builds the views.
	 */
	public void showAD() {
		if (!isShowing()) {
			show();
		}
	}

	/**
	 * Does nothing when the dialog is not showing, so loadAD may call it before the dialog is ever
	 * shown.
	 */
	public void closeAd() {
		if (isShowing()) {
			dismiss();
		}
	}

}

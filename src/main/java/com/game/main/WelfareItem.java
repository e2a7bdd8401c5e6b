/*
 * Shows one downloadable promotional icon as a small overlay on an Activity, with a close button,
 * and decides what a tap on it opens. loadAD checks a per-day key, starts a background image
 * download through loadRes and loadImageData, attaches the view once and makes it visible. The
 * download thread caches the image under the app cache directory and hands the decoded bitmap back
 * through the handler to the PicLoadListener stored in mPicListener. A tap launches the app, the
 * store page or a URL, then loads another random item into the same view.
 */
package com.game.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.play.sdk.Configure;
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
import java.util.List;

public class WelfareItem extends RelativeLayout{

	private ViewGroup rootLayout;
	ImageView mWebImgView;
	ImageView mCloseImgView;
	Bitmap mWebBitmap;
	/**
	 * Keeps addContentView to one call per instance, since loadAD runs again on this same view
	 * after every tap.
	 */
	boolean isAdded = false;
	WelfareListener mListener;
	private WelfareModel adItem;
	/**
	 * Per-day record key set by loadAD; the tap handler stores 1 under it, which makes a "day"
	 * item skip itself for the rest of that day.
	 */
	String key = "";
	Activity mContext;
	/**
	 * Bound to the looper of the thread that constructs the view; the download thread posts
	 * results here. A what of 1 carries a one-element array with the bitmap and goes to whichever
	 * listener loadImageData stored last; a what of 0 carries a bitmap and a target ImageView.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap currBmp = (Bitmap) ((Object[])msg.obj)[0];
				ImageView image = (ImageView) ((Object[])msg.obj)[1];
				if(image!=null)
				image.setImageBitmap(currBmp);
				break;
			case 1:
				Bitmap bmp = (Bitmap) ((Object[])msg.obj)[0];
				if(mPicListener!=null){
					mPicListener.loaded(bmp);
				}
				
				break;
			}
		}
	};

	public WelfareItem(Activity context) {
		super(context);
		mContext = context;
		init();
	}

	public void loadAD(Activity context,WelfareListener listener,WelfareModel item){
		adItem = item;
		mListener = listener;
		// The key is the six-digit yyMMdd day, an underscore and the item's words, so the same
		// words give a fresh key each new day.
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMdd");
		String date = fmt.format(new Date());
		key = date+"_"+adItem.getWords();
		// In "day" mode a stored value above zero for today's key returns early, leaving the
		// view's visibility as it was.
		if("day".equals(adItem.getMode())&&MySDK.getSDK().get(context,key)>0){
			return;
		}
		// loadRes returns at once while the download runs, so showAD below makes the view visible
		// before its image arrives.
		loadRes(context);
		if(!isAdded){
		context.addContentView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

			isAdded = true;
		}
		showAD();
	}
	
	private void loadRes(final Activity context){

		loadImageData(context, adItem.getIcon(), new PicLoadListener() {
			
			@Override
			public void loaded(Bitmap bitmap) {
				
				mWebBitmap = bitmap;
				
				if(mWebImgView != null){
					DisplayMetrics displaymetrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					// Scales the icon to one sixth of the screen width: on a 1080-pixel-wide
					// screen a 90-pixel bitmap gives 180 / 90 = 2.0, so it is drawn 180 pixels
					// wide.
					float fs = displaymetrics.widthPixels/6f / mWebBitmap.getWidth();
					Matrix matrixs = new Matrix();
					matrixs.postScale(fs, fs);
					mWebBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWebBitmap.getWidth(), mWebBitmap.getHeight(), matrixs, true);
					mWebImgView.setImageBitmap(mWebBitmap);
				}
				
				if(mListener!=null)mListener.loaded();
			}
			
			@Override
			public void fail() {
				// A failed download hides the view before reporting the error.
				closeAd();
				if(mListener!=null)mListener.error();
			}
		});
	
	}
	
	/**
	 * Flushes before closing so buffered bytes reach the file; an IOException from either call is
	 * swallowed and a null stream does nothing.
	 */
	public static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.flush();
				os.close();
			} catch (IOException ioe) {
				// ignore
			}
		}
	}

	public static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException ioe) {
				// ignore
			}
		}
	}


    public void loadImageData(final Context ctx, final String imageURL, final PicLoadListener listener) {
    	// The listener goes into the single mPicListener slot that the handler reads, so a second
    	// call before the first finishes redirects the first result too; a null URL starts nothing
    	// and calls neither callback.
    	mPicListener = listener;
    	if (imageURL != null) {
    		new Thread() {        //start a new thread to preform the downloading process.
    			public void run() {
    				Bitmap bitmap = null;
    				boolean loadFailed = false;
    				(new File(ctx.getCacheDir() + "/large/")).mkdirs();
    				// The cache file is named by the URL's text after its last slash, so two URLs
    				// ending in the same name share one cached file.
    				File file = new File(ctx.getCacheDir() + "/large/"
    						+ imageURL.substring(imageURL.lastIndexOf("/") + 1,
    								imageURL.length()));
    				if (!file.isFile()) {
    					loadFailed = loadImageFromURLSource(ctx, imageURL, ctx.getCacheDir() + "/large/");
    				}else{
    					FileInputStream fis = null;
    					int imgLen = 0;
    					try {
    						fis = new FileInputStream(file);
    						// Size is counted in whole thousands of bytes: an 800-byte file gives
    						// 0 and is deleted and downloaded again, and if reading it throws,
    						// imgLen stays 0 with the same result.
    						imgLen = fis.available()/1000;
    					} catch (Exception e) {
    					}finally{
    						closeQuietly(fis);
    					}
    					if(imgLen <= 0)
    					{
    						file.delete();
    						loadFailed = loadImageFromURLSource(ctx, imageURL, ctx.getCacheDir() + "/large/");
    					}
    				}
					// loadFailed is true only when a download failed; a file that was already cached and
					// large enough leaves it false and is decoded from disk.
					if (!loadFailed) {
						bitmap = BitmapFactory.decodeFile(ctx.getCacheDir()
								+ "/large/"
								+ imageURL.substring(
										imageURL.lastIndexOf("/") + 1,
										imageURL.length()));
						// The cast needs ctx to be an Activity; the URL is recorded with 1 after
						// any successful fetch or cache hit, even if decoding then gives null.
						MySDK.getSDK().put((Activity)ctx, imageURL, 1);
					} 
    				
					// A null bitmap covers both a failed download and a file that would not
					// decode, and either way fail is called.
					if (bitmap!=null) {
						Message message = handler.obtainMessage(1, new Object[] { bitmap });
						handler.sendMessage(message);
					} else {
						// the failure callback touches views, so run it on the UI thread
						handler.post(new Runnable() {
							public void run() {
								listener.fail();
							}
						});
					}
    			}
    		}.start();
    	}
    }

 
    // returns true when the download failed, false when the image was saved
    public static boolean loadImageFromURLSource(Context context, String path, String saveDir) {
    	InputStream in= null;
		BufferedOutputStream outStream=null;
		File file = new File(saveDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		boolean failed = false;
		try {
			try {
				URL url = new URL(path);
				in = (InputStream) url.getContent();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				// The image is decoded and re-encoded as PNG, where the quality of 100 has no
				// effect, but the file keeps the URL's own name; a stream that does not decode
				// yields null, so compress throws and the catch marks failure.
				Bitmap bitmap = BitmapFactory.decodeStream(in, new Rect(),
						options);
				outStream = new BufferedOutputStream(new FileOutputStream(file + "/" + path.substring(
						path.lastIndexOf("/") + 1, path.length())));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		} finally {
			closeQuietly(in);
			closeQuietly(outStream);
		}
		return failed;
     }

    /**
     * Runs once from the constructor: a centered FrameLayout holds the icon and, stacked over it
     * at top-right, the close button; mWebBitmap is still null here, so the icon stays empty until
     * loadRes sets it.
     */
    protected void init()
    {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	
        rootLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(rootLayout, lp);
   
        mWebImgView = new ImageView(mContext);
        mWebImgView.setAdjustViewBounds(true);
        mWebImgView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        rootLayout.addView(mWebImgView);
		mWebImgView.setImageBitmap(mWebBitmap);
		mWebImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An installed package is launched after actionFmt goes to MySDK.copy, whatever
				// the item's type.
				if(Utils.isInstalled(mContext, adItem.getPkgName())){
						MySDK.getSDK().copy(adItem.getActionFmt(), mContext);
						Utils.RunApp(mContext,adItem.getPkgName());
				}else{
					
				// For type 10 an uninstalled package is sent to the store through toPlay with the
				// configured channel.
				if(adItem.getType()==10){
					if(!Utils.isInstalled(mContext, adItem.getPkgName())){
						MySDK.getSDK().toPlay(mContext, adItem.getPkgName(),Configure.getChannel(mContext));
					}else{
						MySDK.getSDK().copy(adItem.getActionFmt(), mContext);
						Utils.RunApp(mContext,adItem.getPkgName());
					}
				}else{
					// Any other type copies actionFmt and opens the item's url with ACTION_VIEW.
					MySDK.getSDK().copy(adItem.getActionFmt(), mContext);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(adItem.getUrl());
					intent.setData(uri);
					mContext.startActivity(intent);
					
				}
				}
				if(mListener!=null)mListener.click();
				WelfareItem.this.removeView(WelfareItem.this);
				// After a click today's key for the clicked item is marked, hiding that item for the
				// rest of the day in "day" mode, and another random item goes through loadAD into the
				// same view; a "day" item already marked today leaves the view hidden.
				List<WelfareModel> items = WelfareManager.getInstance().getList(mContext);
				if(items.size()>= 1){
					MySDK.getSDK().put(mContext, key, 1);
					closeAd();
					loadAD(mContext, mListener, items.get(MySDK.random(items.size())));
				}
			}
		});
		

		mCloseImgView = new ImageView(mContext);
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutparams.gravity = Gravity.RIGHT | Gravity.TOP;
		rootLayout.addView(mCloseImgView, layoutparams);
		mCloseImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAd();
				if(mListener!=null)mListener.close();
			}
		});
		// The close icon is found by resource name at runtime and is set only when that drawable
		// decodes, so without it the close button shows no image.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("icon_bnclose2", "drawable", mContext.getPackageName()));
		if(bitmap!=null){
			mCloseImgView.setImageResource(mContext.getResources().getIdentifier("icon_bnclose2", "drawable", mContext.getPackageName()));
		}
		
    }
    
	/**
	 * Showing and closing only change visibility; the view stays attached to the Activity and can
	 * be reused by loadAD.
	 */
	public void showAD()
	{
		setVisibility(View.VISIBLE);
	}
	
    public void closeAd()
    {
    	setVisibility(View.GONE);
    }
    
 
    /**
     * Callbacks for loadImageData, both delivered through the handler: loaded with the decoded
     * bitmap, fail when none could be produced.
     */
    public interface PicLoadListener {
    	void loaded(Bitmap bitmap);
    	void fail();
    }
    PicLoadListener mPicListener = null;
    boolean mbShowInClient = false;
}

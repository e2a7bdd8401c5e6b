/*
 * Picks welfare items from the "welfares" config entry and shows one of them as a dialog or as an
 * icon on an Activity. getList turns the JSON array into WelfareModel objects, and the public show
 * methods first check the "isWelfare" switch and the award tags before picking an item at random.
 * The private overloads keep one WelfareView and one WelfareItem, rebuilding them only for a
 * different Activity, and count show and click events through UMGameAgent. All access goes through
 * the lazily created instance from getInstance.
 */
package com.game.main;

import android.app.Activity;
import android.content.Context;

import com.play.manager.SdkManager;
import com.play.sdk.Configure;
import com.play.sdk.MySDK;
import com.play.util.MyJsonUtil;
import com.play.util.Utils;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareManager {
	
	static WelfareManager manager = null;
	
	private WelfareManager() {
		
	}

	public static WelfareManager getInstance() {
		if (manager == null) {
			manager = new WelfareManager();
		}
		return manager;
	}
	
		/**
		 * Parses the config on every call, so each caller sees the current "welfares" value; a
		 * missing type defaults to 1.
		 */
		public List<WelfareModel> getList(Context context){
			String jsons = Configure.getConfigParams(context, "welfares");
			List<WelfareModel> models = new ArrayList<WelfareModel>();

			JSONArray jsonarr;
			try {
				jsonarr = new JSONArray(jsons);
			for(int i = 0; i<jsonarr.length();i++)
			{
			JSONObject json = jsonarr.getJSONObject(i);
			WelfareModel ai = new WelfareModel();
			ai.setCheckPkg(MyJsonUtil.toBoolean(json,"checkPkg"));
			ai.setPkgName(MyJsonUtil.toVString(json,"pkgName"));
			// Items that require their package to be installed are dropped here, before their
			// other fields are read.
			if(ai.isCheckPkg()&&!Utils.isInstalled(context, ai.getPkgName()))continue;
			ai.setIcon(MyJsonUtil.toVString(json,"icon"));
			ai.setType(MyJsonUtil.toInt(json, "type",1));
			ai.setUrl(MyJsonUtil.toVString(json,"url"));
			ai.setFimage(MyJsonUtil.toVString(json,"fimage"));
			ai.setMode(MyJsonUtil.toVString(json,"mode"));
			ai.setWords(MyJsonUtil.toVString(json,"words"));
			ai.setActionFmt(MyJsonUtil.toVString(json,"actionFmt"));
			models.add(ai);
			}
			
			return models;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return models;
			
		}
	
		
		/**
		 * One dialog and one icon view are kept and reused across calls from the same Activity;
		 * another Activity gets new ones.
		 */
		WelfareItem sItem;
		WelfareView sView;
	
		void countLog(Activity act,String event)
		{
			UMGameAgent.onEvent(act,event);
		}
		void showWelfareDialog(final Activity act,WelfareModel adItem){
			// Compares the stored view's Activity with act, so the same Activity reuses one dialog
			// and a different one gets a new view.
			if(sView == null || sView.mContext != act){
				sView = new WelfareView(act);
			}
			sView.loadAD(act, new WelfareListener() {
				public void error() {
					super.error();
				}
				public void click() {
					super.click();
					countLog(act, "award_dialog_click");
				}
				public void close() {
					super.close();
				}
				public void loaded() {
					super.loaded();
					// The dialog becomes visible and its show is logged only once its image has
					// loaded.
					sView.showAD();
					countLog(act, "award_dialog_show");
				}
			}, adItem);
		}
		
		
		public void showWelfareDialog(final Activity act){
			// Both the "isWelfare" switch and a comma-separated award entry whose tag maps to
			// "wdialog" are needed, or nothing is shown.
			if(!Configure.isOpen(act, "isWelfare"))return;
			String[] ss = Configure.getAwards(act).split(",");
			boolean isFlag = false;
			for (String string : ss) {
				String v = SdkManager.getInstance().getTagStr(string);
				if(TAG_WDIALOG.equals(v))
				{
				  isFlag = true;
				  break;
				}	
			}
			if(!isFlag)return;
			List<WelfareModel> items = WelfareManager.getInstance().getList(act);
			if(items.size()>= 1){
				// The index comes from MySDK.random with the list size; an empty list shows
				// nothing.
				WelfareModel adItem = items.get(MySDK.random(items.size()));
				showWelfareDialog(act, adItem);
			}
			
		}
		
		void showWelfareItem(final Activity act,WelfareModel adItem){
			if(sItem == null || sItem.mContext != act){
				sItem = new WelfareItem(act);
			}
			sItem.loadAD(act, new WelfareListener() {
				public void click() {
					super.click();
					countLog(act, "award_item_click");
				}
				public void close() {
					super.close();
				}
				public void loaded() {
					super.loaded();
					// The icon's show is logged only after loading succeeds, which also re-runs
					// showAD on the reused item.
					sItem.showAD();
					countLog(act, "award_item_show");
				}
			}, adItem);
		}
		
		
		public void showWelfareItem(final Activity act){
			if(!Configure.isOpen(act, "isWelfare"))return;
			String[] ss = Configure.getAwards(act).split(",");
			boolean isFlag = false;
			for (String string : ss) {
				String v = SdkManager.getInstance().getTagStr(string);
				if(TAG_WICON.equals(v))
				{
				  isFlag = true;
				  break;
				}	
			}
			if(!isFlag)return;
			List<WelfareModel> items = WelfareManager.getInstance().getList(act);
			if(items.size()>= 1){
				WelfareModel adItem = items.get(MySDK.random(items.size()));
				showWelfareItem(act, adItem);
			}
			
		}
		
		
		/**
		 * Tag values that SdkManager.getTagStr must return for an award entry to allow the icon or
		 * the dialog.
		 */
		private String TAG_WICON = "wicon";
		private String TAG_WDIALOG = "wdialog";
}

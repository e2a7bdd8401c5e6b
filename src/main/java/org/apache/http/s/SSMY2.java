/*
 * Shows an ad through one shared instance: show asks AdManager to load, then the listener either
 * displays the loaded ad or hands the activity to the SDK's pop ad check on error.
 */
package org.apache.http.s;

import android.app.Activity;
import android.content.Context;

import com.play.ad.AdListener;
import com.play.ad.AdManager;
import com.play.sdk.Configure;
import com.play.sdk.MySDK;
import com.play.util.LogUtil;

public class SSMY2 implements ISpt {

    Context context;
    static SSMY2 instance = null;

    /**
     * The instance is created on the first call only, so later calls ignore their activity and
     * keep the first one's context and AdManager.
     */
    public static SSMY2 getInstance(Activity activity) {
        if (instance == null) {
            instance = new SSMY2(activity);
        }
        return instance;
    }

    public static boolean isEffective(Activity activity) {

        // Returns false when Configure reports zero apps.
        return Configure.getAppCount(activity) > 0;

    }

    AdManager adManager;

    private SSMY2(Context activity) {
        this.context = activity;
        adManager = new AdManager(activity);
    }

    @Override
    public void preload(Activity activity) {

    }

    @Override
    public void show(final Activity activity) {
        LogUtil.log("","====================ssmy2======show====");
        // On load failure fall back to the pop ad; once loaded, show it.
        adManager.load(activity, new AdListener() {
            @Override
            public void error() {
                super.error();
                MySDK.getSDK().showPopAdCheck(activity);
            }

            @Override
            public void loaded() {
                super.loaded();
                // Shows the ad that AdManager just loaded.
                adManager.show();
            }
        });
    }
}

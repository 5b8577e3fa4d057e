/*
 * Launch activity that initializes the SDK, logs an oncreate event and shows an ad. Only after the
 * ad reports done does it start the Unity player proxy activity and close itself.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivity;

public class Unity3DStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            I2WAPI.getInstance().init(this);
            I2WAPI.getInstance().setDebug(false);
            I2WAPI.getInstance().registerGCM("");
            I2WAPI.getInstance().trackEvent("oncreate");
            // The handover runs inside onDone, so if the ad never calls back, the Unity player is
            // never started.
            I2WAPI.getInstance().startAd(new I2WAPI.OnAdFinishHandler() {

                @Override
                public void onDone() {

                    try {
                        Intent intent = new Intent();
                        intent.setClass(Unity3DStartActivity.this, UnityPlayerProxyActivity.class);
                        startActivity(intent);
                        // finish takes this launcher off the back stack, so Back does not return
                        // to it.
                        Unity3DStartActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Acts as a launch gate. It reads a stored agreement flag, and if the user has not agreed yet it
 * shows the Sdk privacy prompt. On agreement it stores the flag, enables JCollectionAuth and opens
 * MobaGameMainActivityWithExtractor. On refusal it only closes. Once the flag is stored, later
 * launches skip the prompt and go straight to the main activity.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Sdk;

public class PrivacyActivity extends Activity {

    String TAG = "SplashActivity";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * The same string names both the preferences file and the boolean key inside it.
     */
    private String PREF_KEY ="AGREE_PRIVACY";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences and editor are set up before showPrivacy runs, because showPrivacy and
        // the prompt's callbacks read and write through them.
        sharedPreferences = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        super.onCreate(savedInstanceState);
        showPrivacy();
    }

    private void showPrivacy() {
        // Defaults to false, so a fresh install or cleared app data shows the prompt.
        boolean agreePrivacy =sharedPreferences.getBoolean(PREF_KEY,false);
        if(!agreePrivacy) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"showPrivace");
                    Log.d(TAG,"JCollectionAuth.setAuth set false");
                    Sdk.getInstance().showPrivace(PrivacyActivity.this, new BaseCallBack() {

                        @Override
                        public void onSuccess(Object... args) {
                            Log.d(TAG,"showPrivace onSuccess: ");
                            // apply updates memory at once and writes to disk in the background,
                            // so the flag is already set when the main activity starts.
                            editor.putBoolean(PREF_KEY,true);
                            editor.apply();
                            JCollectionAuth.setAuth(PrivacyActivity.this,true);
                            Intent startMainActivityIntent = new Intent(PrivacyActivity.this,MobaGameMainActivityWithExtractor.class);
                            startActivity(startMainActivityIntent);
                            // Finishing removes this gate from the back stack, so pressing Back in
                            // the main activity does not return here.
                            PrivacyActivity.this.finish();
                        }

                        @Override
                        public void onFailed(Object... args) {
                            Log.d(TAG,"showPrivace onFailed: ");
                            PrivacyActivity.this.finish();
                        }


                    });
                }
            });
        } else {
            JCollectionAuth.setAuth(PrivacyActivity.this,true);
            Intent startMainActivityIntent = new Intent(PrivacyActivity.this,MobaGameMainActivityWithExtractor.class);
            startActivity(startMainActivityIntent);
            PrivacyActivity.this.finish();
        }
    }
}

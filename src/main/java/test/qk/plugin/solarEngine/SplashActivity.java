package test.qk.plugin.solarEngine;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.privotix.unityplugin.PrivacyActivity;
import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

	// 闪屏结束后回调的方法。
	@Override
	public void onSplashStop() {
		Log.d("channel", "闪屏结束");
		Intent intent = new Intent(this, PrivacyActivity.class);
		startActivity(intent);
		// Finish the splash so that pressing Back in PrivacyActivity does not return to it.
		finish();
	}

	// 设置闪屏背景颜色
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

}

/*
 * A splash screen that plays the logo animation once, then closes itself and opens MainActivity.
 */
package com.jalvirio.hisea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvirio.kelo.R;

public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo);
		animation.setAnimationListener(anim_loading);
		findViewById(R.id.iv_logo).startAnimation(animation);
	}

	private Animation.AnimationListener anim_loading = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Finishing keeps the splash off the back stack, so pressing Back in MainActivity does
			// not return here.
			finish();
			startActivity(new Intent(LoadingActivity.this, MainActivity.class));
		}
	};
}

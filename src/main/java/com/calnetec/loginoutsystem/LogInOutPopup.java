/*
 * Shows a translucent login or logout popup over the caller and closes itself through a delayed
 * message on the autoClose handler. In login mode it shows the login box with
 * LogInOutSystem.userName and closes after 2000 ms. In logout mode it shows two choice buttons;
 * either one runs showLogOutMessage, which logs out through LogInOutSystem, optionally deletes the
 * log file, and then schedules the same delayed close. Tapping the dimmed background cancels any
 * pending close and finishes at once. The IsLandscape extra also sets the shared
 * Global.isLandscapeMode flag.
 */
package com.calnetec.loginoutsystem;

import static til.KebiSong.Data.Global.cWH;
import static til.KebiSong.Data.Global.cX;
import static til.KebiSong.Data.Global.cY;
import static til.KebiSong.Data.Global.getDrawableFromAssets;
import static til.KebiSong.Data.Global.recursiveRecycle;
import static til.KebiSong.Data.Global.typeFace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import til.KebiSong.Data.Global;
import til.KebiSong.SoundClass;

@SuppressLint("HandlerLeak")
public class LogInOutPopup extends Activity {

	private RelativeLayout layout;

	/**
	 * Scratch layout params, reassigned for every view built in onCreate; each view keeps the
	 * instance it was handed.
	 */
	private RelativeLayout.LayoutParams params;
	private boolean isLandscape = false;

	private Activity mActivity;

	/**
	 * Every scheduled close posts what 0 with a 2000 ms delay, so removeMessages(0) cancels it.
	 */
	private Handler autoClose;

	private ImageView messageImg;
	/**
	 * Built only in logout mode; showLogOutMessage depends on it and is reachable only from the
	 * buttons inside it.
	 */
	private RelativeLayout logOutTypeSelectLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing IsLogIn extra means login mode, and a missing IsLandscape extra means
		// portrait.
		boolean isLogIn = getIntent().getBooleanExtra("IsLogIn", true);
		isLandscape = getIntent().getBooleanExtra("IsLandscape", false);
		Global.isLandscapeMode = isLandscape;

		// If the orientation request throws IllegalStateException, the exception is ignored and
		// the current orientation stays.
		try {
			if (Global.isLandscapeMode) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (IllegalStateException e) {
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mActivity = this;

		layout = new RelativeLayout(mActivity);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);

		setContentView(layout);

		Button opacityBlocker = new Button(mActivity);
		opacityBlocker.setBackgroundColor(Color.argb(150, 0, 0, 0));
		// The blocker fills the screen with black at alpha 150, and its width and height swap with
		// the orientation.
		if (isLandscape)
			params = new RelativeLayout.LayoutParams(cWH(800),
					cWH(480));
		else
			params = new RelativeLayout.LayoutParams(cWH(480),
					cWH(800));
		params.setMargins(cX(0), cY(0), 0, 0);
		opacityBlocker.setLayoutParams(params);
		layout.addView(opacityBlocker);
		opacityBlocker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundClass.soundPlay(0);
				// Cancels a pending auto-close before finishing, so a queued message does not call
				// finish again.
				autoClose.removeMessages(0);
				finish();
			}
		});

		messageImg = new ImageView(mActivity);
		params = new RelativeLayout.LayoutParams(cWH(432),
				cWH(274));
		if (isLandscape)
			params.setMargins(cX(184), cY(103), 0, 0);
		else
			params.setMargins(cX(24), cY(263), 0, 0);
		messageImg.setLayoutParams(params);
		// In logout mode messageImg gets no background here. It is added after the selector, so it
		// sits above it but draws nothing until showLogOutMessage sets the logout box.
		if (isLogIn) {
			messageImg
					.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogInBox.png"));
		} else {
			logOutTypeSelectLayout = new RelativeLayout(mActivity);
			params = new RelativeLayout.LayoutParams(
					cWH(420), cWH(265));
			if (isLandscape)
				params.setMargins(cX(190), cY(107), 0, 0);
			else
				params.setMargins(cX(30), cY(267), 0, 0);
			logOutTypeSelectLayout.setLayoutParams(params);
			layout.addView(logOutTypeSelectLayout);

			ImageView typeSelectBack = new ImageView(mActivity);
			params = new RelativeLayout.LayoutParams(
					cWH(420), cWH(265));
			typeSelectBack.setLayoutParams(params);
			typeSelectBack
					.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBox.png"));
			logOutTypeSelectLayout.addView(typeSelectBack);

			Button typeSelect1 = new Button(mActivity);
			params = new RelativeLayout.LayoutParams(
					cWH(170), cWH(125));
			// These margins lie inside logOutTypeSelectLayout and go through cWH like the sizes,
			// not through cX/cY as the screen-level views do.
			params.setMargins(cWH(28), cWH(60), 0, 0);
			typeSelect1
					.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_Normal.png"));
			typeSelect1.setLayoutParams(params);
			logOutTypeSelectLayout.addView(typeSelect1);
			typeSelect1.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_Down.png"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_Normal.png"));
					}
					// Returning false lets the button's click listener still fire after the
					// pressed image is swapped.
					return false;
				}
			});
			typeSelect1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundClass.soundPlay(1);
					// The left choice logs out and keeps the log file. The right choice, below,
					// also deletes it.
					showLogOutMessage(false);
				}
			});

			Button typeSelect2 = new Button(mActivity);
			params = new RelativeLayout.LayoutParams(
					cWH(170), cWH(125));
			params.setMargins(cWH(226), cWH(60), 0, 0);
			typeSelect2
					.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_Normal.png"));
			typeSelect2.setLayoutParams(params);
			logOutTypeSelectLayout.addView(typeSelect2);
			typeSelect2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_Down.png"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_Normal.png"));
					}
					return false;
				}
			});
			typeSelect2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundClass.soundPlay(1);
					showLogOutMessage(true);
				}
			});
		}
		layout.addView(messageImg);

		if (isLogIn) {
			TextView nameText = new TextView(mActivity);
			params = new RelativeLayout.LayoutParams(
					cWH(160), cWH(50));
			if (isLandscape)
				params.setMargins(cX(223), cY(178), 0, 0);
			else
				params.setMargins(cX(64), cY(357), 0, 0);
			nameText.setTypeface(typeFace);
			nameText.setLayoutParams(params);
			nameText.setTextColor(Color.BLACK);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(22));
			nameText.setGravity(Gravity.RIGHT);
			layout.addView(nameText);
			nameText.setText(LogInOutSystem.userName);
		}

		// The handler is created last, but the click paths that use it can only run after onCreate
		// returns.
		autoClose = new Handler() {
			public void handleMessage(Message msg) {
				finish();
				super.handleMessage(msg);
			}
		};

		// Only login closes on a timer from here; logout mode waits until the user picks a type.
		if (isLogIn)
			autoClose.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Removes both choice buttons and swaps messageImg to the logout box. It clears
	 * LogInOutSystem.resultHandler before calling logOut, so logOut runs with no handler
	 * registered. It deletes the log file only when isDeleteFile is true, then schedules the 2000
	 * ms close.
	 */
	private void showLogOutMessage(boolean isDeleteFile) {
		logOutTypeSelectLayout.removeAllViews();
		messageImg
				.setBackgroundDrawable(getDrawableFromAssets("LogInOutSystem/LogOutBox.png"));
		LogInOutSystem.resultHandler = null;
		LogInOutSystem.logOut();
		if (isDeleteFile)
			LogInOutSystem.deleteLogFile();
		autoClose.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		// Passes the whole window view tree to recursiveRecycle and requests a garbage collection
		// before the platform teardown.
		recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

}

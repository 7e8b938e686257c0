/*
 * Shows a landscape status page of 11 subjects, each with its date from LogInOutSystem, an icon
 * and a colour chosen by compareDate's day count. It also alerts the user when the nearest date is
 * within seven days. The home button finishes the page, and the logout button opens LogInOutPopup
 * in logout mode. allBtLock lets only one of those actions start until onResume clears it.
 * onResume also closes the page whenever LogInOutSystem.isMember is false. logInOutHandler opens
 * the same logout popup when it receives LOGOUT_SUCCESS.
 */
package com.calnetec.paidsubject;

import static til.KebiSong.Data.Global.cWH;
import static til.KebiSong.Data.Global.cX;
import static til.KebiSong.Data.Global.cY;
import static til.KebiSong.Data.Global.getDrawableFromAssets;
import static til.KebiSong.Data.Global.recursiveRecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import til.KebiSong.Data.Global;
import til.KebiSong.SoundClass;

@SuppressLint("HandlerLeak")
public class PaiedSubjectPage extends Activity {

	private RelativeLayout layout;

	private RelativeLayout.LayoutParams params;

	private final Activity mActivity = this;

	/**
	 * Set by the first home or logout click, so later touches and clicks are ignored. Cleared only
	 * in onResume.
	 */
	private boolean allBtLock = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shared landscape flag is set before super.onCreate, and the whole layout is built in
		// onStart rather than here.
		Global.isLandscapeMode = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

	}

	/**
	 * Because the layout is built in onStart, each return to the foreground rebuilds every view
	 * and checks the expiry alert again, so the dialog can reappear.
	 */
	@Override
	protected void onStart() {

		/*
		 * 레이아웃 정의 =========================================================
		 */

		layout = new RelativeLayout(mActivity);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.BLACK);

		setContentView(layout);

		// A white 800 by 480 panel over the black root forms the page background.
		ImageView backWhite = new ImageView(mActivity);
		backWhite.setBackgroundColor(Color.WHITE);
		params = new RelativeLayout.LayoutParams(cWH(800),
				cWH(480));
		params.setMargins(cX(0), cY(0), 0, 0);
		backWhite.setLayoutParams(params);
		layout.addView(backWhite);
		/*
		 * 상단 바 그림 ============================================
		 */
		ImageView topImg = new ImageView(mActivity);
		topImg.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/TopBar.png"));
		params = new RelativeLayout.LayoutParams(
				cWH(800), cWH(66));
		params.setMargins(cX(0), cY(0), 0, 0);
		topImg.setLayoutParams(params);
		layout.addView(topImg);
		/*
		 * 홈 버튼 ================================================
		 */

		ImageButton home = new ImageButton(mActivity);
		home.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/HomeBt_Normal.png"));
		params = new RelativeLayout.LayoutParams(
				cWH(118), cWH(66));
		params.setMargins(cX(0), cY(0), 0, 0);
		home.setLayoutParams(params);
		layout.addView(home);
		home.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While locked, the pressed image is not swapped. The method still returns false,
				// and the click listener checks the lock itself.
				if (allBtLock) {
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/HomeBt_Down.png"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/HomeBt_Normal.png"));
					}
				}
				return false;
			}
		});
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!allBtLock) {
					SoundClass.soundPlay(0);

					// Locks before finishing, so a second quick tap cannot play the sound or
					// finish again.
					allBtLock = true;
					finish();
				}
			}
		});

		/*
		 * 로그 아웃 ===============================================
		 */

		ImageButton logOut = new ImageButton(mActivity);
		logOut.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/LogOutBt_Normal.png"));
		params = new RelativeLayout.LayoutParams(
				cWH(154), cWH(66));
		params.setMargins(cX(646), cY(0), 0, 0);
		logOut.setLayoutParams(params);
		layout.addView(logOut);
		logOut.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (allBtLock) {
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/LogOutBt_Down.png"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/LogOutBt_Normal.png"));
					}
				}
				return false;
			}
		});
		logOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!allBtLock) {
					SoundClass.soundPlay(0);
					// The lock stays on while the popup is shown and is released when this page
					// resumes.
					allBtLock = true;
					Intent intent = new Intent(mActivity,
							LogInOutPopup.class);
					intent.putExtra("IsLogIn", false);
					intent.putExtra("IsLandscape", true);
					startActivity(intent);
				}
			}
		});

		/*
		 * 컨텐트 그림 등 ==============================================
		 */
		int standardY = cWH(66);
		// Six row backgrounds sit under the 66-high top bar. Row i's top margin is cY(i*70) plus
		// cWH(66), so i = 2 gives cY(140) + cWH(66).
		for (int i = 0; i < 6; i++) {
			ImageView content = new ImageView(mActivity);
			content.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/CellBg.png"));
			params = new RelativeLayout.LayoutParams(
					cWH(800), cWH(70));
			params.setMargins(cX(0), cY(i * 70) + standardY, 0, 0);
			content.setLayoutParams(params);
			layout.addView(content);
		}

		// title, date, pix and piy are parallel arrays of 11 entries, and index i describes one
		// subject in each.
		String[] title = { "아가깨비", "한글깨비", "수학깨비", "영어깨비", "동요깨비", "동화깨비",
				"창의깨비", "과학깨비", "월드깨비", "한자깨비", "초등준비" };
		String[] date = { LogInOutSystem.agaDate,
				LogInOutSystem.korDate, LogInOutSystem.numDate,
				LogInOutSystem.engDate, LogInOutSystem.songDate,
				LogInOutSystem.taleDate, LogInOutSystem.thinkDate,
				LogInOutSystem.scienceDate, LogInOutSystem.worldDate,
				LogInOutSystem.hanjaDate, LogInOutSystem.chodungDate };
		// There are two columns at x 16 and 416, with rows every 70 from y 72. Index 10 sits alone
		// in the left column of the sixth row.
		int[] pix = { 16, 416, 16, 416, 16, 416, 16, 416, 16, 416, 16 };
		int[] piy = { 72, 72, 142, 142, 212, 212, 282, 282, 352, 352, 422 };
		// 1000 is a sentinel above 7, so the alert shows only if some subject had 0 to 7 days
		// left. Counts 12, 5 and 3 leave 3.
		long expireDate = 1000;

		for (int i = 0; i < 11; i++) {
			long dayCount = compareDate(date[i]);

			/*
			 * 데드라인까지 7일남았을 때
			 */
			if (0 <= dayCount && dayCount <= 7) {
				if (dayCount < expireDate) {
					expireDate = dayCount;
				}
			}

			ImageView cellPic = new ImageView(mActivity);
			// A negative count gets the free icon and red date text, 0 to 7 gets the paid icon and
			// blue text, and anything above 7 gets the paid icon and black text. A date that fails
			// to parse comes back as 0 and is treated as due today.
			if (dayCount < 0) {
				cellPic.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/FreeIcon.png"));
			} else {
				cellPic.setBackgroundDrawable(getDrawableFromAssets("PaidSubject/PaidIcon.png"));
			}
			params = new RelativeLayout.LayoutParams(
					cWH(54), cWH(60));
			params.setMargins(cX(pix[i]), cY(piy[i]), 0, 0);
			cellPic.setLayoutParams(params);
			layout.addView(cellPic);

			TextView titleText = new TextView(mActivity);
			titleText.setText(title[i]);
			titleText.setTextColor(Color.BLACK);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(22));
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The title sits 105 and the date 245 to the right of the cell's icon, both 10 lower.
			params.setMargins(cX(pix[i] + 105), cY(piy[i] + 10), 0, 0);
			titleText.setLayoutParams(params);
			layout.addView(titleText);

			TextView dateText = new TextView(mActivity);
			dateText.setText(date[i]);
			if (dayCount < 0) {
				dateText.setTextColor(Color.RED);
			} else if (0 <= dayCount && dayCount <= 7) {
				dateText.setTextColor(Color.BLUE);
			} else {
				dateText.setTextColor(Color.BLACK);
			}

			dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cWH(22));
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(cX(pix[i] + 245), cY(piy[i] + 10), 0, 0);
			dateText.setLayoutParams(params);
			layout.addView(dateText);
		}

		/*
		 * 데드라인까지 7일남았을 때
		 */
		if (0 <= expireDate && expireDate <= 7) {
			String message = "만료일 " + Long.toString(expireDate)
					+ "일 전입니다. \n연장을 원하시면 예시컴퍼니 홈페이지를 이용해 주세요.\n고객센터 1500-0000";
			AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mActivity);
			alert_confirm.setMessage(message);
			alert_confirm.setNegativeButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			alert_confirm.show();
		}

		super.onStart();
	}

	/**
	 * Reacts only to LogInOutSystem.LOGOUT_SUCCESS and ignores any other what value.
	 */
	Handler logInOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case LogInOutSystem.LOGOUT_SUCCESS:
				Intent intent = new Intent(mActivity,
						LogInOutPopup.class);
				intent.putExtra("IsLogIn", false);
				intent.putExtra("IsLandscape", true);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onResume() {

		// Re-enables the buttons after the popup closes. The page then closes itself if the
		// membership flag is false.
		allBtLock = false;

		if (!LogInOutSystem.isMember)
			finish();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Passes the whole window view tree to recursiveRecycle and requests a garbage collection
		// before the platform teardown.
		recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/*
	 * Days from today (the server date when known) until the given
	 * yyyy-MM-dd date; 0 if a date cannot be parsed.
	 */
	@SuppressLint("SimpleDateFormat") private static long compareDate(String date) {
		String fromDate;
		long minute = 60 * 1000;
		long day = minute * 60 * 24;
		// Both dates are compared as yyyyMMdd digit strings, so separators must be removed before
		// parsing.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		long fDate = 0, tDate = 0, diff = 0;
		long nowTime = 0;

		// LogInOutSystem.serverDate is used in preference to the device clock when present, with
		// its hyphens stripped.
		if (LogInOutSystem.serverDate != null)
			fromDate = LogInOutSystem.serverDate.replace("-", "");
		else {
			Date now = new Date();
			nowTime = now.getTime();
			fromDate = format.format(nowTime);
		}
		// Characters 0-3, 5-6 and 8-9 are taken, so date needs at least 10 characters with
		// separators at positions 4 and 7. A shorter string throws
		// StringIndexOutOfBoundsException, which is not caught here.
		String toDate = date.substring(0, 4) + date.substring(5, 7)
				+ date.substring(8, 10);

		try {
			fDate = format.parse(fromDate).getTime();
			tDate = format.parse(toDate).getTime();
			// Both strings parse to local midnight, so the difference divides into whole days. It
			// is negative for a past date: a target three days ahead gives 3, and one day behind
			// gives -1.
			diff = (tDate - fDate) / day;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return diff;
	}

}

/*
 * Runs the main menu screen: onCreate stacks the drawn MainMenuView under plain widgets for the ID
 * area, a greeting or ID text, a login/logout button and the app version, all placed with Global's
 * scaled coordinates. The login button hands off to the LogInOutSystem activities, and the results
 * come back through logInOutHandler. onPause records the time and onStart measures the gap since
 * then, sending the user back to the app start after twelve hours away.
 */
package til.KebiSong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.StoreCheck;
import til.KebiSong.Manager.NotificationManager;

/**
 * 메인 메뉴
 */
@SuppressLint("NewApi")
public class MainMenuAct extends Activity {

	/**
	 * Cleared in onCreate; the process survives this activity's destruction only if the flag is
	 * true by the time onDestroy runs.
	 */
	public static boolean s_bReStart = false;
	/**
	 * Holds the last exit time in milliseconds until compareTimeOut replaces it with the elapsed
	 * time. Starting at Long.MAX_VALUE makes the first difference negative, so the first onStart
	 * never times out.
	 */
	private static long s_lAppStartTime = Long.MAX_VALUE;

	private final String ingiDongyoLinkURL = "market://details?id=com.calnetec.IngiDongyo";

	private MainMenuView m_View = null;

	private RelativeLayout layout = null;
	private RelativeLayout.LayoutParams params = null;

	private Activity mActivity = this;

	private TextView nameTxt = null;
	private Button logInOutBt = null;

	/**
	 * Set by the first click and cleared only in onResume, so repeated taps cannot open a second
	 * login or logout screen; while it is set, the touch listener also stops swapping images.
	 */
	private boolean allBtLock = false;

	/**
	 * Receives the outcome of the LogInOutSystem activity, which is given this handler as
	 * resultHandler before it starts. A successful login opens the popup in login mode, each
	 * failure code shows its matching dialog, and other codes are ignored.
	 */
	private Handler logInOutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case LogInOutSystem.LOGIN_SUCCESS:
				Intent intent = new Intent(mActivity, LogInOutPopup.class);
				intent.putExtra("IsLogIn", true);
				startActivity(intent);
				break;
			case LogInOutSystem.LOGIN_FAIL:
				LogInOutSystem.showFailMessageDialog();
				break;
			case LogInOutSystem.STOP_MEMBER:
				LogInOutSystem.showStopStateMessageDialog();
				break;
			case LogInOutSystem.WITHDREW_MEMBER:
				LogInOutSystem.showWithdrawMessageDialog();
				break;
			case LogInOutSystem.SERVER_CONNECT_ERROR:
				LogInOutSystem.showConnectErrorMessageDialog();
				break;
			case LogInOutSystem.MAXUSER_WARNING:
				LogInOutSystem.showMaxUserMessageDialog();
				break;
			case LogInOutSystem.LOGIN_SERVER_CONNECT_ERROR:
				LogInOutSystem.showLoginConnectErrorMessageDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //절전모드로 전환되지 않게
		Global.isLandscapeMode = false;

		s_bReStart = false;

		super.onCreate(savedInstanceState);

		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);

		m_View = new MainMenuView(this);
		layout.addView(m_View);

		boolean isOneStoreReview = StoreCheck.OneStoreReviewMode;

		ImageView idArea = new ImageView(mActivity);
		idArea.setBackgroundDrawable(Global.getDrawableFromAssets("MainMenu/IDArea.png"));
		params = new RelativeLayout.LayoutParams(Global.cWH(336), Global.cWH(42));
		params.setMargins(Global.cX(72), Global.cY(192), 0, 0);
		idArea.setLayoutParams(params);
		layout.addView(idArea);

		nameTxt = new TextView(mActivity);
		params = new RelativeLayout.LayoutParams(Global.cWH(234), Global.cWH(34));
		params.setMargins(Global.cX(80), Global.cY(197), 0, 0);
		nameTxt.setLayoutParams(params);
		nameTxt.setTypeface(Global.typeFace);
		nameTxt.setTextColor(Color.rgb(0, 82, 164));
		nameTxt.setShadowLayer(Global.cWH(1), Global.cWH(2), Global.cWH(2), Color.rgb(215, 247, 255));
		nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.cWH(22));
		nameTxt.setGravity(Gravity.CENTER);
		layout.addView(nameTxt);

		logInOutBt = new Button(this);
		params = new RelativeLayout.LayoutParams(Global.cWH(90), Global.cWH(38));
		params.setMargins(Global.cX(317), Global.cY(196), 0, 0);
		logInOutBt.setLayoutParams(params);
		layout.addView(logInOutBt);
		// Only swaps the button image between its pressed and normal versions, chosen by current
		// membership; returning false leaves the event unconsumed, so the Button still performs
		// its click.
		logInOutBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						if(LogInOutSystem.isMember){
							logInOutBt.setBackgroundDrawable(Global.getDrawableFromAssets("MainMenu/LogOutBt_Down.png"));
						}else{
							logInOutBt.setBackgroundDrawable(Global.getDrawableFromAssets("MainMenu/LogInBt_Down.png"));
						}
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						if(LogInOutSystem.isMember){
							logInOutBt.setBackgroundDrawable(Global.getDrawableFromAssets("MainMenu/LogOutBt_Normal.png"));
						}else{
							logInOutBt.setBackgroundDrawable(Global.getDrawableFromAssets("MainMenu/LogInBt_Normal.png"));
						}
					}
				}
				return false;
			}
		});

		logInOutBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!allBtLock){
					allBtLock = true;

					// A member gets the popup in logout mode; otherwise logInOutHandler is
					// registered and the login activity starts with no transition animation.
					if(LogInOutSystem.isMember){
						Intent intent = new Intent(mActivity, LogInOutPopup.class);
						intent.putExtra("IsLogIn", false);
						intent.putExtra("IsLandscape", false);
						startActivity(intent);
					}else{
						LogInOutSystem.resultHandler = logInOutHandler;
						Intent intent = new Intent(mActivity, LogInOutSystem.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			}
		});

		TextView versionTxt = new TextView(this);
		params = new RelativeLayout.LayoutParams(Global.cWH(100), Global.cWH(30));
		params.setMargins(Global.cX(362), Global.cY(160), 0, 0);
		versionTxt.setLayoutParams(params);
		versionTxt.setTextColor(Color.rgb(104, 132, 143));
		versionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.cWH(18));
		versionTxt.setGravity(Gravity.CENTER | Gravity.LEFT);
		layout.addView(versionTxt);

		// If the package lookup fails, the version text stays empty.
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionTxt.setText("v" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Outside review mode, the stored yyyyMMdd stamp is compared with today's date, and once
		// 30 or more whole days have passed, today's date is stored in its place.
		if(!isOneStoreReview){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String currentDateStr = dateFormat.format(new Date());

			SharedPreferences pref = getSharedPreferences(Global.spID, Activity.MODE_PRIVATE);
			String installDateStr = pref.getString("AppInstallPopupDate", "00000000");

			long diff = 0;
			try {
				Date currentDate = dateFormat.parse(currentDateStr);
				Date installDate = dateFormat.parse(installDateStr);
				diff = currentDate.getTime() - installDate.getTime();
				// Dividing by 86,400,000 gives whole days, so 2,678,400,000 ms becomes 31 and
				// passes the check. If either string fails to parse, diff stays 0 and nothing is
				// stored.
				diff = diff / (24 *60 * 60 * 1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if(diff >= 30){
				SharedPreferences.Editor editor = getSharedPreferences(Global.spID, Activity.MODE_PRIVATE).edit();
				editor.putString("AppInstallPopupDate", currentDateStr);
				editor.commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Coming back from the login flow clears the lock and refreshes the text and button image
		// to match the current membership state.
		allBtLock = false;

		if(LogInOutSystem.isMember){
			nameTxt.setText("아이디    " + LogInOutSystem.userID);
		}else{
			nameTxt.setText("안녕! 깨비키즈 친구들~");
		}

		if(LogInOutSystem.isMember){
			logInOutBt.setBackgroundDrawable(Global.getDrawableFromAssets("MainMenu/LogOutBt_Normal.png"));
		}else{
			logInOutBt.setBackgroundDrawable(Global.getDrawableFromAssets("MainMenu/LogInBt_Normal.png"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(compareTimeOut()){
			NotificationManager.goToAppStart(this);
		}

		Global.nCurrentPage = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();

		setExitTime(); //종료시간 저장
	}

	@Override
	protected void onDestroy() {

		Log.v("Activity", "onDestroy : " + s_bReStart);

		// The bitmaps are freed before the exit check because System.exit stops the process
		// without returning, so super.onDestroy is reached only when s_bReStart is true.
		m_View.releaseMemory();

		if(!s_bReStart){
			System.exit(0);
		}
		super.onDestroy();
	}

	/**
	 * Returns true when at least 43,200,000 ms (12 hours) have passed since setExitTime; for
	 * example, an exit 13 hours earlier gives 46,800,000. The elapsed value overwrites the stored
	 * time, so setExitTime must run again before the next call.
	 */
	public static boolean compareTimeOut(){
		long exitTime = s_lAppStartTime;
		long currTime = System.currentTimeMillis();

		s_lAppStartTime = currTime - exitTime;
		Log.v("PlayTime", s_lAppStartTime + "");

		if(s_lAppStartTime >= 12 * 60 * 60 * 1000){
			return true;
		}else{
			return false;
		}
	}

	public static void setExitTime(){
		//종료시간 저장하기
		s_lAppStartTime = System.currentTimeMillis();
	}

} // MainMenuAct class

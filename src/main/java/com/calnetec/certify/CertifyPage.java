/*
 * Shows a landscape gate screen with a background, a close button and one action button whose role
 * is set from LogInOutSystem.isMember and LogInOutSystem.isPaiedUser. The action button either
 * starts the LogInOutSystem activity after installing logInOutHandler as its resultHandler, or
 * opens HowToUsePage on its pay page and finishes this one. All views are rebuilt on every
 * onResume, so the button reflects the login state current at that moment. When the user is both a
 * member and paid, the page finishes itself. Messages reaching logInOutHandler open LogInOutPopup
 * on success or show one dialog per failure code.
 */
package com.calnetec.certify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.calnetec.howtouse.HowToUsePage;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import til.KebiSong.Data.Global;
import til.KebiSong.SoundClass;

public class CertifyPage extends Activity
{
	/**
	 * Lets the anonymous handler and listeners use the activity as a Context, since `this` inside
	 * them is the inner class.
	 */
	private final Activity mActivity = this;
	
    private RelativeLayout layout;
    /**
     * Shared scratch field: each child view gets a freshly created LayoutParams assigned here just
     * before it is added.
     */
    private LayoutParams params;
    
    /**
     * Handles LogInOutSystem result codes; the member button's click installs it as
     * LogInOutSystem.resultHandler before starting the login activity.
     */
    @SuppressLint("HandlerLeak")
	Handler logInOutHandler = new Handler()
    {        
         @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {
                  // The popup is told it is a login in landscape, matching the
                  // Global.isLandscapeMode = true set in onCreate.
                  case LogInOutSystem.LOGIN_SUCCESS:
                       Intent intent = new Intent(mActivity, LogInOutPopup.class);
            		   intent.putExtra("IsLogIn", true);
            		   intent.putExtra("IsLandscape", true);
            		   startActivity(intent);
                       break;
                  case LogInOutSystem.LOGIN_FAIL:
                	   LogInOutSystem.showFailMessageDialog();
                       break;
                  case LogInOutSystem.SERVER_CONNECT_ERROR:
                	   LogInOutSystem.showConnectErrorMessageDialog();
                       break;
                  case LogInOutSystem.MAXUSER_WARNING:                   
                       LogInOutSystem.showMaxUserMessageDialog();
                       break;
                  case LogInOutSystem.WITHDREW_MEMBER:
                        LogInOutSystem.showWithdrawMessageDialog();
                       break; 
                  case LogInOutSystem.STOP_MEMBER:
                       LogInOutSystem.showStopStateMessageDialog();
                       break; 
                 // Any other message code is ignored.
                 default:
                	 break;
             }
         }
    };
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Shared flag; HowToUsePage sets it back to false in its own onCreate.
		Global.isLandscapeMode = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Only an empty root is built here; the children are added in onResume so they are rebuilt
        // each time the page returns to the foreground.
        layout = new RelativeLayout(mActivity);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        setContentView(layout);
	}
	
	@Override 
	protected void onResume() 
	{
		// Without clearing, each resume would stack another copy of every view on the layout.
		layout.removeAllViews();			
		
		//뒷배경
        ImageView bgImg = new ImageView(mActivity);
        bgImg.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/BgImg2.png"));
        params = new LayoutParams(Global.cWH(800), Global.cWH(480));
        params.setMargins(Global.cX(0), Global.cY(0), 0, 0);
        bgImg.setLayoutParams(params);
        layout.addView(bgImg);
		
        //닫기 버튼
		final Button closeBt = new Button(mActivity);
		closeBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/CloseBt_Normal.png"));
		params = new LayoutParams(Global.cWH(60), Global.cWH(60));
		params.setMargins(Global.cX(731), Global.cY(9), 0, 0);
		closeBt.setLayoutParams(params);
		layout.addView(closeBt);
		closeBt.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the pressed and normal images; returning false leaves the event unconsumed
				// so the click listener still fires.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					closeBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/CloseBt_Down.png"));
				else if(event.getAction() == MotionEvent.ACTION_UP)
					closeBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/CloseBt_Normal.png"));
				return false;
			}
		});
		closeBt.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				SoundClass.soundPlay(0);
				finish();
				// Zero animation ids make the close happen with no transition.
				overridePendingTransition(0,0);
			}
		});
	
		//회원가입 or 결제버튼
		final Button payBt = new Button(mActivity);
        params = new LayoutParams(Global.cWH(208), Global.cWH(124));
        params.setMargins(Global.cX(574), Global.cY(196), 0, 0);
        payBt.setLayoutParams(params);

		//비회원이거나 유료결제를 한 회원은 회원가입 버튼, 유료결제를 하지 않은 회원은 결제 버튼으로 생성해준다.
		if((!LogInOutSystem.isMember) || LogInOutSystem.isPaiedUser)
		{
			// Tag 0 marks the member button, tag 1 the pay button; the listeners read the tag, so
			// the button keeps the role chosen at resume time even if the login flags change
			// later.
			payBt.setTag(0);
			payBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/MemberBt_Normal.png"));
		}
		else
		{
			payBt.setTag(1);
			payBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/PayBt_Normal.png"));
		}	        
		layout.addView(payBt);
		payBt.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// v is payBt itself, so its tag picks which image pair to show.
					if(v.getTag().equals(0))
						payBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/MemberBt_Down.png"));
					else
						payBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/PayBt_Down.png"));						
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(v.getTag().equals(0))
						payBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/MemberBt_Normal.png"));
					else
						payBt.setBackgroundDrawable(Global.getDrawableFromAssets("Certify/PayBt_Normal.png"));
				}
				return false;
			}
		});
		payBt.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The click acts only when Global.doubleClickDefense(v, 500) returns true;
				// otherwise the tap is dropped with no sound.
				if(Global.doubleClickDefense(v, 500))
				{
					SoundClass.soundPlay(1);
					if(v.getTag().equals(0))
					{
						// Set before startActivity so the handler in place while the login
						// activity runs is this page's.
						LogInOutSystem.resultHandler = logInOutHandler;
						Intent intent = new Intent(mActivity, LogInOutSystem.class);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(mActivity, HowToUsePage.class);
						intent.putExtra("payPage", true);
						// CLEAR_TOP removes activities above an existing HowToUsePage in the task,
						// and finish() then closes this page as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		
		//회원가입을 했고, 유료결제를 했을때에는 해당페이지를 통과한다.
		if(LogInOutSystem.isMember && LogInOutSystem.isPaiedUser)
		{
			// Checked after the views are built: a paid member gets a tag 0 button in the branch
			// above, but the page closes at once with no animation.
			finish();
			overridePendingTransition(0,0);
		}
		
		// super.onResume() still runs even when finish() was requested above, as the framework
		// requires.
		super.onResume();
	}

	@Override 
	protected void onDestroy() 
	{
		// The whole view tree is passed to Global.recursiveRecycle, and collection is requested
		// before super.onDestroy() tears the activity down.
		Global.recursiveRecycle(getWindow().getDecorView());
	    System.gc();	    
		super.onDestroy();
	}
}

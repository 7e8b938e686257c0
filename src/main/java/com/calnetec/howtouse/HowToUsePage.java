/*
 * Shows a portrait WebView under a fixed top bar whose home button finishes the activity. The
 * intent extra "payPage" chooses between the pay URL and the help URL, each built on the real host
 * or Global.TEST_SERVER according to Global.bRealServer. A progress dialog is shown before loading
 * and dismissed when progress reaches 100, which is also when cookies are synced. Cookie syncing
 * runs from onResume to onPause, and onDestroy removes all cookies and clears the WebView cache.
 */
package com.calnetec.howtouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import til.KebiSong.Data.Global;
import til.KebiSong.SoundClass;

@SuppressLint("SetJavaScriptEnabled")
public class HowToUsePage extends Activity
{
	private final Activity mActivity = this;
	
    private RelativeLayout layout;
    private LayoutParams params;
    private WebView webView;
    
    /**
     * Paths are appended to whichever host Global.bRealServer selects, so editing one changes it
     * on both servers.
     */
    private final String webPage = "/ks_help/mobile/kebisong_help_google.htm";
    private final String payPage = "/ks_office/fee_method_mobile.asp";
    /**
     * Field initializers run at construction, so Global.bRealServer is read once per activity
     * instance; changing it later does not affect an open page.
     */
    private final String webPageURL = (Global.bRealServer? "https://www.app-vendor.example" + webPage : Global.TEST_SERVER + webPage);
    private final String payPageURL = (Global.bRealServer? "https://www.app-vendor.example" + payPage : Global.TEST_SERVER + payPage);
    
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Resets the shared flag that CertifyPage sets to true.
		Global.isLandscapeMode = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		// Must run before any CookieSyncManager.getInstance() call in onResume, onPause or the
		// chrome client, which would otherwise throw.
		CookieSyncManager.createInstance(this);
		
        layout = new RelativeLayout(mActivity);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        setContentView(layout);
		
		//웹문서 보여주기
		webView = new WebView(mActivity);
		
	    // The WebView starts at cY(65), while the top bar added later is cWH(70) tall from cY(0)
	    // and is drawn above it, so the bar covers the page's top edge.
	    params = new LayoutParams(Global.cWH(480), Global.cWH(735));
		params.setMargins(Global.cX(0), Global.cY(65), 0, 0);
		webView.setLayoutParams(params);
	
		//웹기능
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		
		//화면 크기에 따라 가변적으로 scale을 설정해준다.
		webView.setInitialScale(Global.cWH(100));
	    
	    //링크 클릭은 외부 뷰어로 열고, 그 외에는 웹뷰 안에서 새로운 웹페이지로 전환해 준다.
		webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            	//만약 특정한 링크를 사용자가 클릭했다면
                view.stopLoading();

                // A hit-test type above 0 (UNKNOWN_TYPE) means the navigation came from a tap on
                // an element, so it goes to an external ACTION_VIEW app; type 0, such as redirects
                // or script navigation, loads in place.
                if(view.getHitTestResult() != null){
                	if(view.getHitTestResult().getType() > 0)
                	{
	            		Intent intent = new Intent(Intent.ACTION_VIEW ,Uri.parse(url));
	        			startActivity(intent);
                	}
                	else
                		view.loadUrl(url);
                }
                else
                	view.loadUrl(url);

                // True tells the WebView the URL was handled here, because the branches above
                // already opened or loaded it.
                return true;
            }
        });
        
		//javascript alert창을 toast메시지로 바꿔준다.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Fires for every page that finishes, including ones loaded from the client above,
                // so cookies sync after each completed load.
                if(newProgress==100){
                	CookieSyncManager.getInstance().sync();
                	Global.dismissProgressDialog();
                }
                    
            }

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Toast.makeText(HowToUsePage.this, message, Toast.LENGTH_SHORT).show();
				// The page's script waits until the JsResult is answered; returning true
				// suppresses the default dialog.
				result.confirm();
				return true;
			}
		});
		
		layout.addView(webView);
		
		// Shown before loadUrl and dismissed by onProgressChanged once progress hits 100.
		Global.showProgressDialog(mActivity, "로딩중...");
		if(getIntent().getBooleanExtra("payPage", false))
			webView.loadUrl(payPageURL);
		else
			webView.loadUrl(webPageURL);
        
		//상단바
		ImageView topBar = new ImageView(mActivity);
		// Added after the WebView so it is drawn on top of the page's upper edge.
		topBar.setBackgroundDrawable(Global.getDrawableFromAssets("HowToUse/TopBar.png"));
        params = new LayoutParams(Global.cWH(480), Global.cWH(70));
        params.setMargins(Global.cX(0), Global.cY(0), 0, 0);
        topBar.setLayoutParams(params);
        layout.addView(topBar);
		
        final ImageButton homeBt = new ImageButton(mActivity);
        homeBt.setBackgroundDrawable(Global.getDrawableFromAssets("HowToUse/HomeBt_Normal.png"));
        params = new LayoutParams(Global.cWH(90), Global.cWH(70));
        params.setMargins(Global.cX(0), Global.cY(0), 0, 0);
        homeBt.setLayoutParams(params);
        layout.addView(homeBt);
        homeBt.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					homeBt.setBackgroundDrawable(Global.getDrawableFromAssets("HowToUse/HomeBt_Down.png"));
				else if(event.getAction() == MotionEvent.ACTION_UP)
					homeBt.setBackgroundDrawable(Global.getDrawableFromAssets("HowToUse/HomeBt_Normal.png"));
				return false;
			}
		});
        homeBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundClass.soundPlay(0);
				// Unlike CertifyPage's close button, no overridePendingTransition follows, so the
				// default closing animation plays.
				finish();
			}
		});
	}
	
    @Override
    protected void onPause() 
    {
    	// Syncing is paused while the page is off screen and restarted in onResume.
    	CookieSyncManager.getInstance().stopSync();    	
    	super.onPause();
    }
    @Override
    protected void onResume() 
    {
    	CookieSyncManager.getInstance().startSync();
    	super.onResume();
    }
	
	@Override 
	protected void onDestroy()
	{
		// Removes every cookie held for the app's WebViews, not only this page's, so the next page
		// visit starts with none stored.
		CookieManager.getInstance().removeAllCookie();
		webView.clearCache(true);
		Global.recursiveRecycle(getWindow().getDecorView());
	    System.gc();	    
		super.onDestroy();
	}
	
  
}

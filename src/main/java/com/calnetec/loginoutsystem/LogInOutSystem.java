/*
 * Shows a login overlay and runs the server login check, keeping the result in static fields that
 * the rest of the app reads. Each onStart builds the views in code. The login button passes the
 * trimmed id and password to tryLogin, which runs a background thread: it requests the login URL,
 * lets loginInfoParser fill the static state and date fields from the XML reply, and reports the
 * outcome to resultHandler as one of the integer codes. autoLogin reads the saved credential file
 * and takes the same path. The static mActivity, mContext and allBtLock tie the activity instance
 * to the static helpers, so most dialog methods and deleteLogFile need onCreate or autoLogin to
 * have set them first.
 */
package com.calnetec.loginoutsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnetec.howtouse.HowToUsePage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import til.KebiSong.Data.Global;
import til.KebiSong.SoundClass;

public class LogInOutSystem extends Activity
{
    /**
     * Result codes sent as Message.what through sendMessageToHandler; tryLogin sends the server
     * outcomes, autoLogin sends AUTO_LOGIN_ERROR when the saved file cannot be read or split, and
     * logOut sends LOGOUT_SUCCESS.
     */
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = 2;
    public static final int STOP_MEMBER = 3;
    public static final int WITHDREW_MEMBER = 4;
    public static final int RELOGIN = 5;
    public static final int LOGOUT_SUCCESS = 6;
    public static final int SERVER_CONNECT_ERROR = 7;
    public static final int AUTO_LOGIN_ERROR = 8;
    public static final int MAXUSER_WARNING = 9;
    public static final int LOGIN_SERVER_CONNECT_ERROR = 10;

    /**
     * Sent as the appId query parameter with every login request.
     */
    private static final String appID = "and_006";
    /**
     * Global.bRealServer picks the base URL once, at class load; the login, join and max-user help
     * paths are all appended to it.
     */
    private static final String serverUrl = Global.bRealServer? "https://www.learning-app.example" : "https://203.0.113.10:2005";

    /**
     * Assigned by outside code; while it is null, sendMessageToHandler drops every result.
     * Messages are posted from the login worker thread, and the handler's own looper decides which
     * thread receives them.
     */
    public static Handler resultHandler;
    /**
     * Taken from the first attribute of the accountInfo tag. Once it is non-null, compareEndDate
     * uses it instead of the device clock, and it carries over to later logins.
     */
    public static String serverDate = null;
    /**
     * Per-subject end dates in a four-digit-year, two-digit month and day form with one separator
     * character; the parser overwrites them with server text. The all-zero default parses to a day
     * long before any current date, so compareEndDate returns false for it.
     */
    public static String agaDate = "0000-00-00";
    public static String korDate = "0000-00-00";
    public static String numDate = "0000-00-00";
    public static String engDate = "0000-00-00";
    public static String songDate = "0000-00-00";
    public static String taleDate = "0000-00-00";
    public static String thinkDate = "0000-00-00";
    public static String scienceDate = "0000-00-00";
    public static String worldDate = "0000-00-00";
    public static String hanjaDate = "0000-00-00";
    public static String chodungDate = "0000-00-00";
    /**
     * True only while the user is a member and that subject's end date has not passed. tryLogin
     * recomputes them after every HTTP 200 reply, and logOut clears them.
     */
    public static Boolean agaUmode = false;
    public static Boolean korUmode = false;
    public static Boolean numUmode = false;
    public static Boolean engUmode = false;
    public static Boolean songUmode = false;
    public static Boolean taleUmode = false;
    public static Boolean thinkUmode = false;
    public static Boolean scienceUmode = false;
    public static Boolean worldUmode = false;
    public static Boolean hanjaUmode = false;
    public static Boolean chodungUmode = false;
    /**
     * Set true only when the login state is "suc"; tryLogin resets both to false at the start of
     * every attempt, and isPaiedUser then copies songUmode.
     */
    public static Boolean isMember = false;
    public static Boolean isPaiedUser = false;
    /**
     * Set when the server answers "relogin", cleared on success; when it is true, onStart prefills
     * the id field from the saved file.
     */
    public static Boolean relogin = false;
    /**
     * Assigned from the id that was sent when login succeeds; userName comes from the text of the
     * user tag and appears in the success dialog.
     */
    public static String userID = null;
    public static String userName = null;

    /**
     * Static handles to the most recent activity (or to the context given to autoLogin), used by
     * the static login and dialog helpers. loginState holds the text of the last login tag that
     * was parsed.
     */
    private static Activity mActivity;
    private static Context mContext;
    private static String loginState = null;

    private EditText idTxt;
    private EditText passTxt;
    private RelativeLayout layout;
    private ImageView bgImg;
    private RelativeLayout.LayoutParams params;

    /**
     * A lock shared by all buttons: a click sets it so taps stop acting until onResume or the
     * confirm button of the blank-input or fail dialog clears it.
     */
    private static boolean allBtLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stores this instance in the statics before anything else, so static helpers called later
        // can use it.
        super.onCreate(savedInstanceState);

        mActivity = this;
        mContext = this;

        // An IllegalStateException from the orientation request is swallowed so that creation
        // continues.
        try { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        catch(IllegalStateException e) {}
        // The screen stays on, and the window resizes for the soft keyboard so the text fields
        // stay visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onStart() {
        // The whole view tree is rebuilt on every start, and setContentView replaces the previous
        // one. All sizes and margins go through Global.cWH.
        layout = new RelativeLayout(mActivity);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.argb(150, 0x00, 0x00, 0x00));
        setContentView(layout);
        // A tap on the dimmed backdrop closes the overlay, but only when
        // Global.doubleClickDefense(v, 500) returns true.
        layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(Global.doubleClickDefense(v, 500)) {
                    SoundClass.soundPlay(0);
                    finish();
                }
        }});

        bgImg = new ImageView(mActivity);
        bgImg.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/BGBox.png"));
            // Box image 366 by 230 units; the fields and buttons below are placed with margins
            // that line up with regions of this image.
            params = new RelativeLayout.LayoutParams(Global.cWH(366), Global.cWH(230));
        bgImg.setLayoutParams(params);
        layout.addView(bgImg);
        idTxt = new EditText(mActivity);
        params = new RelativeLayout.LayoutParams(Global.cWH(206), Global.cWH(50));
        params.setMargins(Global.cWH(64), Global.cWH(73), 0, 0);
        idTxt.setGravity(Gravity.CENTER_VERTICAL);
        idTxt.setLayoutParams(params);
        idTxt.setBackgroundColor(0);
        idTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.cWH(20));
        // Plain text input for the id, with an IME option asking for an English default mode.
        idTxt.setInputType(InputType.TYPE_CLASS_TEXT);
        idTxt.setPrivateImeOptions("defaultInputmode=english");
        layout.addView(idTxt);
        passTxt = new EditText(mActivity);
        params = new RelativeLayout.LayoutParams(Global.cWH(206), Global.cWH(50));
        params.setMargins(Global.cWH(64), Global.cWH(112), 0, 0);
        passTxt.setLayoutParams(params);
        passTxt.setBackgroundColor(0);
        passTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.cWH(20));
        // The password is masked only by a transformation method; no input type is set on this
        // field.
        passTxt.setTransformationMethod(new PasswordTransformationMethod());
        layout.addView(passTxt);

        ImageButton loginBt = new ImageButton(mActivity);
        loginBt.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/LoginBt_Normal.png"));
            params = new RelativeLayout.LayoutParams(Global.cWH(72), Global.cWH(78));
        params.setMargins(Global.cWH(277), Global.cWH(75), 0, 0);
        loginBt.setLayoutParams(params);
        layout.addView(loginBt);
        // Swaps between the pressed and normal images only while unlocked, and returns false so
        // the click listener still fires.
        loginBt.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(allBtLock == false) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/LoginBt_Down.png"));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/LoginBt_Normal.png"));
                    }
                }
                return false;
        }});
        loginBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(allBtLock == false) {
                    SoundClass.soundPlay(1);
                    // Locks before starting the thread so repeated taps cannot start several
                    // logins. If the login does not fail or succeed, the lock stays set until
                    // onResume.
                    allBtLock = true;

                    // Both values are trimmed, so an id of only spaces becomes "" and shows the
                    // blank-input dialog instead of sending a request.
                    String tx_id = idTxt.getText().toString().trim();
                    String tx_pass = passTxt.getText().toString().trim();

                    if(!tx_id.equals("") && !tx_pass.equals(""))
                        tryLogin(mActivity, tx_id, tx_pass, "normal");
                    else
                        showBlankIdPassMessage();
        }}});

        ImageButton joinBt = new ImageButton(mActivity);
        joinBt.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/JoinBt_Normal.png"));
            params = new RelativeLayout.LayoutParams(Global.cWH(112), Global.cWH(42));
        params.setMargins(Global.cWH(124), Global.cWH(172), 0, 0);
        joinBt.setLayoutParams(params);
        layout.addView(joinBt);
        joinBt.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(allBtLock == false) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/JoinBt_Down.png"));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/JoinBt_Normal.png"));
                    }
                }
                return false;
            }});
        joinBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(allBtLock == false) {
                    SoundClass.soundPlay(1);
                    allBtLock = true;

                    // Opens the join page in an external viewer and closes the overlay.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl + "/ks_office/join_mobile_andro.htm"));
                    mActivity.startActivity(intent);
                    finish();
        }}});

        ImageButton payInfoBt = new ImageButton(mActivity);
        payInfoBt.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/PayInfoBt_Normal.png"));
            params = new RelativeLayout.LayoutParams(Global.cWH(112), Global.cWH(42));
        params.setMargins(Global.cWH(239), Global.cWH(172), 0, 0);
        payInfoBt.setLayoutParams(params);
        layout.addView(payInfoBt);
        payInfoBt.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(allBtLock == false) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        v.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/PayInfoBt_Down.png"));
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                        v.setBackgroundDrawable(Global.getDrawableFromAssets("LogInOutSystem/PayInfoBt_Normal.png"));
                }
                return false;
            }});
        payInfoBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(allBtLock == false) {
                    SoundClass.soundPlay(1);
                    allBtLock = true;

                    // CLEAR_TOP brings an existing HowToUsePage to the front instead of stacking
                    // another one, and the overlay closes.
                    Intent intent = new Intent(mActivity, HowToUsePage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);
                    finish();
        }}});

        // Reads the whole of logfile.k, using available() as the size of the local file, and puts
        // the id into the field.
        if(relogin == true) {
            try {
                FileInputStream fis = mActivity.openFileInput("logfile.k");
                int len = fis.available();
                byte[] buf = new byte[len];
                while (fis.read(buf) != -1);
                fis.close();

                // Text of three characters or fewer is treated as empty. The id lies between "/i_"
                // and "/p_": for "/i_kid/p_1234/d_5", idIndex is 3 and pwIndex is 9, so
                // substring(3, 6) gives "kid".
                String logstr = new String(buf);
                if(logstr.length() <= 3) return;
                int idIndex = logstr.indexOf("/i_") + 3;
                int pwIndex = logstr.indexOf("/p_") + 3;
                String idstr = logstr.substring(idIndex, pwIndex - 3);

                idTxt.setText(idstr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        // Clears the button lock each time the activity comes back to the front.
        allBtLock = false;

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Global.recursiveRecycle walks the view tree from the decor view before the activity is
        // destroyed.
        Global.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Wraps a result code in a Message; the code is dropped when no handler has been assigned.
     */
    private static void sendMessageToHandler(int what) {
        if(resultHandler != null) {
            Message handlerMsg = new Message();
            handlerMsg.what = what;
            resultHandler.sendMessage(handlerMsg);
        }
    }

    /**
     * Runs the whole exchange on a new thread. Mode "autoLogin" differs only in leaving out
     * reloginCall=on; any other mode adds it. Id and password go through Uri.encode, so "a b" is
     * sent as "a%20b", while the Wi-Fi MAC string is appended as it is.
     */
    private static void tryLogin(final Context context, final String id, final String pass, final String mode) {
        new Thread(new Runnable() {
            public void run() {
                // Resets before the reachability check, so any failure path leaves the user as a
                // non-member.
                isMember = false;
                isPaiedUser = false;
                // When Global.connectServer fails, SERVER_CONNECT_ERROR is sent and no login
                // request is made.
                if(!Global.connectServer(serverUrl)) {
                    sendMessageToHandler(SERVER_CONNECT_ERROR);
                    return;
                }

                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();

                String urlStr;
                if(mode.equals("autoLogin"))
                    urlStr = serverUrl + "/ks_office/app_login.asp?login_id=" + Uri.encode(id) + "&login_pw=" + Uri.encode(pass) +
                                "&appId=" + appID + "&mNum=" + wifiInfo.getMacAddress();
                else
                    urlStr = serverUrl + "/ks_office/app_login.asp?login_id=" + Uri.encode(id) + "&login_pw=" + Uri.encode(pass) +
                                "&reloginCall=on&appId=" + appID + "&mNum=" + wifiInfo.getMacAddress();

                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout, 8 seconds, is set here.
                    conn.setConnectTimeout(8 * 1000);

                    // A response code other than 200, or any exception, is reported as RELOGIN,
                    // the same code as the server's own "relogin" state.
                    if (conn.getResponseCode() == 200) {
                        // Parsing fills loginState and the date fields before the branch below
                        // reads them.
                        loginInfoParser(conn.getInputStream());
                        conn.disconnect();

                        // On success, the flags are set before the Umode lines run, the
                        // credentials are saved, then the code is sent, then the overlay closes if
                        // an activity was ever created.
                        if (loginState.equals("suc")) {
                            isMember = true;
                            relogin = false;
                            userID = id;

                            saveLogInInfo(id, pass);
                            sendMessageToHandler(LOGIN_SUCCESS);

                            if (mActivity != null) mActivity.finish();
                        } else if (loginState.equals("fail")) {
                            sendMessageToHandler(LOGIN_FAIL);
                            // In auto mode, the fail, withdrew and maxUser states delete the saved
                            // file so the next autoLogin does not retry it; the stop state keeps
                            // the file.
                            if (mode.equals("autoLogin")) deleteLogFile();
                        }
                        else if (loginState.equals("stop"))
                            sendMessageToHandler(STOP_MEMBER);
                        else if (loginState.equals("withdrew")) {
                            sendMessageToHandler(WITHDREW_MEMBER);
                            if (mode.equals("autoLogin")) deleteLogFile();
                        }
                        else if (loginState.equals("relogin")) {
                            relogin = true;
                            sendMessageToHandler(RELOGIN);
                        }
                        else if(loginState.equals("maxUser")) {
                            sendMessageToHandler(MAXUSER_WARNING);
                            if (mode.equals("autoLogin")) deleteLogFile();
                        }

                        // Recomputed for every 200 reply, whatever the state; because isMember is
                        // still false unless the state was "suc", every flag ends false on the
                        // other outcomes.
                        agaUmode = (compareEndDate(agaDate) && isMember) ? true : false;
                        korUmode = (compareEndDate(korDate) && isMember) ? true : false;
                        numUmode = (compareEndDate(numDate) && isMember) ? true : false;
                        engUmode = (compareEndDate(engDate) && isMember) ? true : false;
                        songUmode = (compareEndDate(songDate) && isMember) ? true : false;
                        taleUmode = (compareEndDate(taleDate) && isMember) ? true : false;
                        thinkUmode = (compareEndDate(thinkDate) && isMember) ? true : false;
                        scienceUmode = (compareEndDate(scienceDate) && isMember) ? true : false;
                        worldUmode = (compareEndDate(worldDate) && isMember) ? true : false;
                        hanjaUmode = (compareEndDate(hanjaDate) && isMember) ? true : false;
                        chodungUmode = (compareEndDate(chodungDate) && isMember) ? true : false;
                        // Paid status follows the song subject only.
                        isPaiedUser = songUmode;
                    } else sendMessageToHandler(RELOGIN);
                } catch (Exception e) {
                    sendMessageToHandler(RELOGIN);
                }
        }}).start();
    }

    /**
     * Static entry point that needs no login screen; it sets mContext first so deleteLogFile and
     * saveLogInInfo work. The password lies between "/p_" and "/d_". A missing file or a bad split
     * lands in the catch, which sends AUTO_LOGIN_ERROR and deletes the file; network outcomes
     * arrive later from the thread.
     */
    public static void autoLogin(Context context) {
        mContext = context;
        try {
            FileInputStream fis = mContext.openFileInput("logfile.k");
            int len = fis.available();
            byte[] buf = new byte[len];
            while(fis.read(buf) > 0);
            fis.close();

            String logstr = new String(buf);
            int idIndex = logstr.indexOf("/i_") + 3;
            int pwIndex = logstr.indexOf("/p_") + 3;
            int dateIndex = logstr.indexOf("/d_") + 3;

            String idstr = logstr.substring(idIndex, pwIndex - 3);
            String pwstr = logstr.substring(pwIndex, dateIndex - 3);

            tryLogin(context, idstr, pwstr, "autoLogin");
        } catch (Exception e) {
            sendMessageToHandler(AUTO_LOGIN_ERROR);
            isMember = false;
            deleteLogFile();
        }
    }

    /**
     * Uses mContext, so onCreate or autoLogin must have run before.
     */
    public static void deleteLogFile() {
        mContext.deleteFile("logfile.k");
    }

    /**
     * Clears membership and every subject flag on the calling thread. The saved file, userID,
     * userName and isPaiedUser are left as they are, so a later autoLogin can still sign in.
     */
    public static void logOut() {
        isMember = false;
        agaUmode = false;
        korUmode = false;
        numUmode = false;
        engUmode = false;
        songUmode = false;
        taleUmode = false;
        thinkUmode = false;
        scienceUmode = false;
        worldUmode = false;
        hanjaUmode = false;
        chodungUmode = false;

        sendMessageToHandler(LOGOUT_SUCCESS);
    }

    private static boolean saveLogInInfo(String id, String pass) {
        try {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);
            // Calendar.MONTH is zero-based, so in January the product is 0 and convDate equals the
            // day of the month.
            int convDate = (year*12)*(month*30)+day;

            // Log file format: /i_<id>/p_<password>/d_<date value>
            FileOutputStream fos = mContext.openFileOutput("logfile.k", Context.MODE_PRIVATE);
            String logstr = "/i_" + id + "/p_" + pass + "/d_" + convDate;
            try { fos.write(logstr.getBytes()); }
            finally { fos.close(); }
        } catch (IOException e) { return false; }

        return true;
    }

    /**
     * Decodes the body as EUC-KR and walks the pull events. A listed start tag sets tagType, and
     * the TEXT events that follow go to the matching field. tagType keeps its value until another
     * listed tag starts, so every TEXT event up to then, including whitespace between tags,
     * overwrites the same field. Any exception is printed and the walk stops, and fields set
     * before it keep their values.
     */
    private static void loginInfoParser(InputStream is) {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "EUC-KR"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(br);

            int eventType = parser.getEventType();
            int tagType = -1;

            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        String tName = parser.getName();

                        // accountInfo supplies its first attribute, whatever its name, and leaves
                        // tagType unchanged.
                        if(tName.equals("accountInfo")) serverDate = parser.getAttributeValue(0);
                        else if(tName.equals("login")) tagType = 0;
                        else if(tName.equals("user")) tagType = 1;
                        else if(tName.equals("aga")) tagType = 2;
                        else if(tName.equals("korean")) tagType = 3;
                        else if(tName.equals("number")) tagType = 4;
                        else if(tName.equals("english")) tagType = 5;
                        else if(tName.equals("song")) tagType = 6;
                        else if(tName.equals("tale")) tagType = 7;
                        else if(tName.equals("think")) tagType = 8;
                        else if(tName.equals("science")) tagType = 9;
                        else if(tName.equals("world")) tagType = 10;
                        else if(tName.equals("hanja")) tagType = 11;
                        else if(tName.equals("chodung")) tagType = 12;

                        break;
                    case XmlPullParser.TEXT:
                        switch(tagType) {
                            case 0: loginState = parser.getText(); break;
                            case 1: userName = parser.getText(); break;
                            case 2: agaDate = parser.getText(); break;
                            case 3: korDate = parser.getText(); break;
                            case 4: numDate = parser.getText(); break;
                            case 5: engDate = parser.getText(); break;
                            case 6: songDate = parser.getText(); break;
                            case 7: taleDate = parser.getText(); break;
                            case 8: thinkDate = parser.getText(); break;
                            case 9: scienceDate = parser.getText(); break;
                            case 10: worldDate = parser.getText(); break;
                            case 11: hanjaDate = parser.getText(); break;
                            case 12: chodungDate = parser.getText(); break;
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Compares an end date with today, taken from serverDate with its dashes removed or from the
     * device clock. uModeDate must have the year at 0-4, the month at 5-7 and the day at 8-10. A
     * shorter string throws StringIndexOutOfBoundsException, which is not caught here and reaches
     * tryLogin's catch, so the outcome is RELOGIN.
     */
    private static boolean compareEndDate(String uModeDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String currentDate;
        if( serverDate != null ) currentDate = serverDate.replace("-", "");
        else {
            long time = System.currentTimeMillis();
            currentDate = formatter.format(new Date(time));
        }

        String uDateStr = uModeDate.substring(0, 4) + uModeDate.substring(5, 7) + uModeDate.substring(8, 10);
        long iDiffDay = 0;
		
        try {
            Date currentDateObj = formatter.parse(currentDate);
            Date uDateObj = formatter.parse(uDateStr);

            // Whole days, with the division truncating toward zero. An end date equal to today
            // gives 0, so the result is true; the day before gives -1, so false. If either parse
            // fails, iDiffDay stays 0 and the method returns true.
            long diff = uDateObj.getTime() - currentDateObj.getTime();
            iDiffDay = diff / (24 * 60 * 60 * 1000);
        }
        catch (ParseException e1) { e1.printStackTrace(); }

        return (iDiffDay >= 0) ? true : false;
    }

    private static void showBlankIdPassMessage() {
        // Called from the login click on the UI thread; its confirm button releases the lock so
        // another attempt can be made.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("아이디와 비밀번호를 입력하세요.");
        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { allBtLock = false; }
        });

        builder.show();
    }

    /**
     * Built on mActivity, so it needs onCreate to have run; confirming closes that activity.
     */
    public static void showConnectErrorMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("현재 스마트폰의 통신상태가\n원활하지 않습니다.\n장소를 바꾸거나 기기의\n설정을 변경해 주세요.\n오프라인 상태에서는\n무료 콘텐츠만\n감상 하실 수 있습니다.");
        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { mActivity.finish(); }
        });

        builder.show();
    }

    /**
     * Confirming opens a fixed help page in an external viewer and then closes the overlay.
     */
    public static void showLoginConnectErrorMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("네트워크 연결이 안되거나\n스마트 기기의 버전이 낮습니다.");
        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learning-app.example/mtip.htm"));
                mActivity.startActivity(intent);
                mActivity.finish();
        }});

        builder.show();
    }

    /**
     * Takes its activity as a parameter, so it works without the login screen; the message
     * includes the userName from the last parse.
     */
    public static void showLogInSuccessMessageDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(userName + " 어린이 안녕 *^^*");
        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });

        builder.show();
    }

    /**
     * Not cancelable, so only the confirm button dismisses it, and that button is what releases
     * the lock for another try.
     */
    public static void showFailMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("아이디와 비밀번호를 확인하세요.");
        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { allBtLock = false; }
        });
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Confirming closes the overlay; the saved credentials are kept for this state.
     */
    public static void showStopStateMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("현재 일시 중지 상태 입니다.\n고객센터 1500-0000");
        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) { mActivity.finish(); }
        });

        builder.show();
    }

    /**
     * Confirming closes the overlay.
     */
    public static void showWithdrawMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("현재 탈퇴 처리중 입니다.\n고객센터 1500-0000");
        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { mActivity.finish(); }
        });

        builder.show();
    }

    /**
     * Confirming opens the max-user help page under serverUrl, then closes the overlay.
     */
    public static void showMaxUserMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("해당 아이디 접속자 제한 수를 초과하였습니다.\n이용안내를 참조 바랍니다.");
        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl + "/ks_help/maxapp.htm"));
                mActivity.startActivity(intent);
                mActivity.finish();
        }});

        builder.show();
    }
}

package til.KebiSong.Data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SdCardPath")
public class Global
{
  private static ProgressDialog progressDialog = null;
  
  public static final String updateDate = "2020/01/16";		// 업데이트 날짜 입니다.
  public static final String spID = "KebiSongAlbum";		// 쉐어드 프리퍼런스 아이디 입니다.
  public static boolean bRealServer = true;					// 서버 환경을 설정합니다. true : 정식 서버, false : 테스트 서버
  public static final String REAL_SERVER = "https://www.app-server.example";			// 정식 서버 주소 입니다.
  public static final String TEST_SERVER = "https://203.0.113.10:2005";		// 테스트 서버 주소 입니다.  
  public static final String XML_SERVER = "http://xml-server.example";			// xml 서버주소 입니다.
  public static String sAccessibleServer = "";								// 사용 가능한 서버주소 입니다.
  
  public static String sGid = "";							// 동요 컨텐츠 자동로그인 계정 정보입니다.
  public static Typeface typeFace = null;
  public static int displayWidth = 0;						// 가로 사이즈 입니다.
  public static int displayHeight = 0;						// 세로 사이즈 입니다.
  public static float displayRatio = 0.0f;					// 단말기와 기본 사이즈 비율 입니다.
  public static int standardWidth = 0;						// 기준이 되는 가로 사이즈 입니다.
  public static int standardHeight = 0;						// 기준이 되는 세로 사이즈 입니다.
  public static int lrMargin = 0;							// 단말기와 기본 사이즈간의 좌우 마진 입니다.
  public static int tbMargin = 0;							// 단말기와 기본 사이즈간의 상하 마진 입니다.
  
  public static List<String> alContentsServerURL = new ArrayList<String>();	// 동요 컨텐츠 다운로드 서버 주소 입니다.
  public static ArrayList<SongInforData> alAnimal = new ArrayList<SongInforData>();		// 동요별 동물놀이에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alPlay = new ArrayList<SongInforData>();		// 동요별 놀이생활에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alLife = new ArrayList<SongInforData>();		// 동요별 우리생활에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alLearn = new ArrayList<SongInforData>();		// 동요별 배움터에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alTheme = new ArrayList<SongInforData>();		// 동요별 주제곡에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alNature = new ArrayList<SongInforData>();		// 동요별 자연에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alTrad = new ArrayList<SongInforData>();		// 동요별 민요에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alEq = new ArrayList<SongInforData>();			// 동요별 국제주의에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alEng = new ArrayList<SongInforData>();		// 동요별 영어에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alClass = new ArrayList<SongInforData>();		// 동요별 분류에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alSleep = new ArrayList<SongInforData>();		// 동요별 자장가에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alFree = new ArrayList<SongInforData>();		// 동요별 무료 동요에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alMyAlbum = new ArrayList<SongInforData>();	// 동요별 내 앨범에 대한 곡 정보를 가지고 있습니다.
  public static ArrayList<SongInforData> alDeleteAlbum = new ArrayList<SongInforData>();
  public static HashMap<String, Boolean> mp3DownInfo = new HashMap<String, Boolean>();	// 파일 이름별 음원 파일 다운로드 여부 정보를 가지고 있습니다.
  
  public static boolean isLandscapeMode = false;	// 현재 어플리케이션이 가로 모드인지 체크 가로이면 true, 세로이면 false 입니다.
  private static boolean anotherClickEnabled = true;

  public static String dataPath = null;
  public static AssetManager assetManager = null;  // Asset관리자
  public static String songFilePath = null;
  public static String lyricsFilePath = null;
  public static int nCurrentPage = 0;
  
  /**
   * 디스플레이 사이즈를 판독해 비율을 계산합니다. 시작 시 최초 한번만 부르면 됩니다.
   * @param activity 런처 액티비티이어야 합니다.
   */
  public static void init(Activity activity)
  {
    assetManager = activity.getResources().getAssets();        
    // Ends with a slash so callers can append file names directly.
    dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/til.KebiSong/";
    typeFace = Typeface.createFromAsset(assetManager, "Fonts/Font.ttf");

    DisplayMetrics dm = new DisplayMetrics(); 
    Display displayInfo = activity.getWindowManager().getDefaultDisplay();
    displayInfo.getMetrics(dm);
	
    float widthRatio		= 0.0f;
    float heightRatio		= 0.0f;	
	
    //기준이 되는 사이즈를 설정합니다.
    standardWidth = 480;
    standardHeight = 800;	
	
    // The smaller ratio is used so the 480x800 layout fits both ways. For 1080x1920, width gives
    // 2.25 and height 2.4, so displayRatio is 2.25.
    widthRatio = (float)dm.widthPixels / (float)standardWidth;
    heightRatio = (float)dm.heightPixels / (float)standardHeight;
	
    if (widthRatio > heightRatio)
      displayRatio = heightRatio;
    else
      displayRatio = widthRatio;
	
    displayWidth = dm.widthPixels;
    displayHeight = dm.heightPixels;
	
    // Centres the scaled layout. With the same 1080x1920 numbers, lrMargin = (1080 - 1080) / 2 = 0
    // and tbMargin = (1920 - 1800) / 2 = 60.
    lrMargin = (int)(((float)displayWidth - ((float)standardWidth * displayRatio)) / 2.0f);
    tbMargin = (int)(((float)displayHeight - ((float)standardHeight * displayRatio)) / 2.0f);
  }
	
  /**
   *  정수형 길이에 대해 현재 비율에 맞는 사이즈를 구합니다.
   *  @param nSize 단말기에 따라 가변되어야 하는 길이 사이즈를 입력합니다.
   *  @return 가변된 길이 사이즈를 리턴합니다.
   */
  public static int cWH(int nSize)
  {
    // The cast truncates, so 10 at ratio 2.25 gives 22. Before init runs, displayRatio is 0 and
    // every result is 0.
    return (int)((float)nSize * displayRatio);
  }
  
  /**
   *  실수형 길이에 대해 현재 비율에 맞는 사이즈를 구합니다.
   *  @param fSize 단말기에 따라 가변되어야 하는 길이 사이즈를 입력합니다.
   *  @return 가변된 길이 사이즈를 리턴합니다.
   */
  public static float cWH(float fSize)
  {
    return fSize * displayRatio;
  }  
	
  /**
   *  기준이 되는 위치X 좌표에 대해 현재 비율에 맞는 사이즈를 구합니다.
   *  @param nSize 단말기에 따라 가변되어야 하는 위치 사이즈를 입력합니다.
   *  @return 가변된 위치 사이즈를 리턴합니다.
   */	
  public static int cX(int nSize)
  {
    // In landscape the margins swap axes, since the metrics read in init belong to the other
    // orientation.
    if (isLandscapeMode == true)
      return (int)((float)nSize * displayRatio + (float)tbMargin);
    else
      return (int)((float)nSize * displayRatio + (float)lrMargin);
  }
		
  /**
   *  기준이 되는 위치 Y좌표에 대해 현재 비율에 맞는 사이즈를 구합니다.
   *  @param nSize 단말기에 따라 가변되어야 하는 위치 사이즈를 입력합니다.
   *  @return 가변된 위치 사이즈를 리턴합니다.
   */	
  public static int cY(int nSize)
  {
    if (isLandscapeMode == true)
      return (int)((float)nSize * displayRatio + (float)lrMargin);
    else
      return (int)((float)nSize * displayRatio + (float)tbMargin);
  }
	
  /**
   * assets 아래에 있는 이미지로 Drawable을 생성합니다.
   * @param sPath assets 아래에 있는 이미지 파일 경로를 입력합니다.
   * @return 만들어진 이미지이며 실패한 경우라면 null입니다.
   */
  public static Drawable getDrawableFromAssets(String sPath)
  {
    BitmapDrawable obRes = null;
    InputStream obInputStream = null;    
    
    try
    {
      // decodeStream returns null for data it cannot decode, and that null is passed on. This
      // method returns null only when open or construction throws.
      obInputStream = assetManager.open(sPath, AssetManager.ACCESS_BUFFER);
      Bitmap obImage = BitmapFactory.decodeStream(obInputStream);
      obRes = new BitmapDrawable(obImage);
    }
    catch (Exception e)
    { /* 실패하면 null을 리턴합니다 */ }
    finally
    {
      if (obInputStream != null)
      {
        try
        {
          obInputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
	
    return obRes;
  }
	
  /**
   * 터치 시에 특정 시간동안 터치를 막습니다.
   * @param nInterval 재설정할 간격시간을 지정합니다. 밀리세컨드 단위 입니다.
   * @return 클릭 가능하면 true, 인터벌 내에는 false 입니다.
   */
  public static boolean doubleClickDefense(final View view, int nInterval)
  {
    // The flag is static and shared, so while any view is inside its interval, taps on every other
    // view are refused too.
    if( anotherClickEnabled == true )
    {
      anotherClickEnabled = false;
      view.setEnabled(false);
      // Handler() binds to the calling thread's Looper, so this must be called from a thread that
      // has one, such as the UI thread.
      final Handler dblClickHandler = new Handler();
      dblClickHandler.postDelayed (
        new Runnable()
        {
          public void run()
          {
            // 터치를 다시 가능하도록 처리 
            if(view != null)
            {
              view.setEnabled(true);
              anotherClickEnabled = true;
            }
          }
        }
     , nInterval);    
      return true;
    }    
    return false;
  }
  
  /**
   * 서버에 접속 가능한지 체크합니다.
   * @param sServer 서버 주소를 입력 합니다.
   * @return true : 서버에 접속 가능, false : 접속 불가능
   */
  public static boolean connectServer(String sServer)
  {
    HttpURLConnection connected = null;
    int rCode = 0;
    
    try
    { 
      URL url = new URL(sServer);
      
      connected = (HttpURLConnection) url.openConnection();
      // Connecting and waiting for the response are each limited to 8000 ms.
      connected.setConnectTimeout(8000); // 8초 연결 없으면 패스
      connected.setReadTimeout(8000);
      rCode = connected.getResponseCode();
      // Any other status code, or any exception, gives false.
      if (rCode == 200) // 접속이 되면 200(HTTP_OK) 응답 코드 날아옴
        return true;
    }
    catch (Exception e)
    { /* 서버 접속 실패 */ }
    finally
    {
      if(connected != null)
        connected.disconnect();
    }
    
    return false;
  }
  
  public static void showProgressDialog(Activity activity, String sMessage)
  {
    // Closes any earlier dialog first, so at most one is tracked and none is left orphaned.
    dismissProgressDialog();
    
    if(activity != null)
    {
      progressDialog = new ProgressDialog(activity);
      
      progressDialog.setIcon(null);
    
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      // Cancellation is off, so only dismissProgressDialog closes this dialog.
      progressDialog.setCancelable(false); // 로딩 액티비티를 종료시키기 위한 뒤로가기 버튼을 사용할 수 없게 함
      progressDialog.setMessage(sMessage);
      progressDialog.show();
    }
  }
  
  public static void dismissProgressDialog()
  {
    if(progressDialog != null)
    {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }
  
  public static void recursiveRecycle(View root)
  {
    if (root == null)
      return;

    // Children are cleared first, then detached. AdapterView is skipped because its removeAllViews
    // throws UnsupportedOperationException.
    root.setBackgroundDrawable(null);

    if (root instanceof ViewGroup)
    {
        ViewGroup group = (ViewGroup)root;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++)
            recursiveRecycle(group.getChildAt(i));

        if (!(root instanceof AdapterView))
            group.removeAllViews();
    }

    if (root instanceof ImageView)
      ((ImageView)root).setImageDrawable(null);
 }
	
  public static boolean storageSpaceCheck(long fileSize) // 비교할 파일 사이즈가 들어가면
  {
   boolean isCheck = false;

   StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());

   long blockSize = fs.getBlockSize();           // 블럭 사이즈를 구한다.
   long availableBlocks = fs.getAvailableBlocks(); // 사용가능한 블럭을 구한다.
   // Free bytes = block size x available blocks, for example 4096 x 1000 = 4,096,000. The values
   // are longs before multiplying, so large volumes do not overflow int.
   long freeSpace = blockSize * availableBlocks; // 남은공간 구함

   // The test is strict, so a file exactly equal to the free space is rejected.
   if(fileSize < freeSpace) //size값을 비교해서 넣을수 있는지 판별
     isCheck = true;
   else
     isCheck = false;

   return isCheck;
   
  }
  
  /**
   * 다운로드한 음원파일 정보를 로컬에 저장합니다.
   * @param parentActivity 파일 출력 스트림을 얻기 위한 액티비티가 필요합니다.
   */
  public static void saveMp3DownInfo(Activity parentActivity)
  {
    FileOutputStream fout = null;
    ObjectOutputStream out = null;
    
    try
    {
      // MODE_PRIVATE replaces the file on every save. The map is written with Java serialization,
      // so it must be read back as HashMap<String, Boolean>.
      fout = parentActivity.openFileOutput("Mp3DownInfo.dat", Context.MODE_PRIVATE);
      out = new ObjectOutputStream(fout);
      out.writeObject(mp3DownInfo);
      out.flush();
      out.close();
    }
    catch (Exception e)
    { e.printStackTrace(); }
    finally
    {
      try
      {
        if(fout != null)
          fout.close();
        
        if(out != null)
          out.close();
      }
      catch(Exception e)
      {}      
    }
  }
}

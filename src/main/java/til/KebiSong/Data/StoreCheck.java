/*
 * Decides whether the app runs in store-review mode by comparing a built-in version string with
 * one kept in shared preferences and, while they match, with one read from a server XML file.
 * versionCheck runs on the caller's thread and starts a background download only when the stored
 * version still equals the built-in one. A differing server version clears OneStoreReviewMode and
 * is saved, so later launches clear the flag without network access. The static flag can change
 * after versionCheck returns.
 */
package til.KebiSong.Data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StoreCheck
{
  // 원스토어 심사 관련
  private static final String version = "1.1";  // 버전 정보
  /**
   * Fixed when the class is first initialized, so later changes to Global.bRealServer do not
   * change this URL.
   */
  private static final String serverXMLFile = ( Global.bRealServer == true ? Global.XML_SERVER : Global.TEST_SERVER ) + "/ks_xml/app06_content2.xml";
  
  public static boolean OneStoreReviewMode = true; // true 심사 중   
  
  /**
   * 시작 시 호출하면 버전 정보를 갱신합니다.
   * @param context 사용할 컨텍스트를 전달합니다.
   */
  public static void versionCheck(Context context)
  {
    // 심사용 처리 부분
    SharedPreferences sharedPreferences = context.getSharedPreferences(Global.spID, 0);
    // A missing key defaults to the built-in version, so a first launch is treated as review mode
    // and triggers the download.
    String sVersion = sharedPreferences.getString("Version", version); // 버전 정보
    
    if( version.equals(sVersion) == true)
    {
      // 심사중인 버전이니 xml 파일을 불러 온다.
      StoreCheck.versionXMLDownload(context);
    }
    else
    {
      // 정식 버전이니 끈다.
      OneStoreReviewMode = false;
    }

  }
  
  private static void versionXMLDownload(final Context context)
  {
    // Network and parsing run off the caller's thread; failures are only printed and leave review
    // mode on.
    Thread versionXMLDownloadThread = new Thread( new Runnable()
    {
      public void run()
      {
        BufferedInputStream xmlInputStream = null;
        try
        {
          // 서버의 xml 파일에서 appInfo 버전 정보를 읽는 코드
          URL url = new URL(serverXMLFile);
          URLConnection conn = url.openConnection();        
          xmlInputStream = new BufferedInputStream(conn.getInputStream());        
      
          XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
          XmlPullParser xmlParser = xmlFactory.newPullParser();
          
          xmlParser.setInput(xmlInputStream, null);
          int eventType = xmlParser.getEventType();        
          while (eventType != XmlPullParser.END_DOCUMENT)
          {
            switch (eventType)
            {
              case XmlPullParser.START_DOCUMENT:
                break;
              case XmlPullParser.START_TAG:
                if (xmlParser.getName().equals("appInfo"))
                {
                  // The version is taken from the tag's first attribute by position, not by name.
                  String sVersion = xmlParser.getAttributeValue(0);                  
                  
                  if( version.equals(sVersion) == false ) // 정식 버전이면 심사 모드 해제
                  {
                    OneStoreReviewMode = false;
                    SharedPreferences sharedPreferences = context.getSharedPreferences( Global.spID, 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Version", sVersion);
                    editor.commit();
                  }
                } 
                break;
              case XmlPullParser.END_TAG:
                break;
              case XmlPullParser.TEXT:
                break;
            }
            // Parsing continues after a match, so every appInfo tag in the file is checked.
            eventType = xmlParser.next();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          try { if (xmlInputStream != null) xmlInputStream.close(); } catch (Exception e) {}
        }
      }
    });
    
    versionXMLDownloadThread.start();
  }
}

/*
 * Runs the app's launch screen: it shows a logo and a version label, obtains storage permission,
 * then prepares local song data before opening the main menu. Window focus triggers init, which
 * creates the shared sound and file managers and the external Songs and Lyrics folders;
 * setMakeFirstData then loads or rebuilds the map of installed songs. sampleFileProcess queues
 * bundled samples whose stored size differs, and sampleFileCopy copies them one file per thread.
 * parsingXMLData then refreshes the contents XML, fills the category lists in Global and starts
 * auto login. The login result reaches logInOutHandler, which sends goMainPage a message to open
 * MainMenuAct and finish this screen.
 */
package til.KebiSong;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;
import til.KebiSong.Data.StoreCheck;
import til.KebiSong.Lib.DisplayInfor;
import til.KebiSong.Lib.MyImage;
import til.KebiSong.Manager.ContentsXML;
import til.KebiSong.Manager.FileManager;
import til.KebiSong.Manager.SoundManager;

@SuppressLint({"HandlerLeak", "NewApi"})
public class KebiSongDelegate extends Activity
{
	// Set in onCreate and read from background threads and handlers, which use it as the context
	// for dialogs, preferences, file access and the login call.
	public  static Activity				mActivity;
	private static SoundManager			s_SoundManager;
	private static FileManager			s_FileManager;

	private RelativeLayout 				layout;
	private RelativeLayout.LayoutParams	params;
	private LogoView					m_LogoView = null;

	public static final int    CONNECT_TIMEOUT   = 5000;

	//-- 음원 샘플 복사 관련 변수들
	private ProgressDialog				progressDialog = null;
	// Song and lyrics file names that need copying, filled by sampleFileProcess and walked in
	// order by sampleFileCopy with fileCnt as the index; a lyrics entry is recognised by
	// containing ".kt".
	private ArrayList<String>			copyNeedFileNames = new ArrayList<String>();
	private Thread						copyThread = null;
	// copiedFileSize grows across all files rather than per file, so it can be passed straight to
	// the progress dialog, whose maximum is copyNeedFilesSize; for example, queued files of 3000
	// and 2000 bytes give a maximum of 5000 and a progress of 3000 after the first file.
	private int							copyNeedFilesSize = 0, //복사가 필요한 파일들의 총 용량
										copiedFileSize = 0, //복사 진행중인파일의 용량
										fileCnt=0; //복사 진행중인 파일배열의 Count
	// Written on the UI thread by onPause and onResume, and read by the copy thread on every loop
	// pass.
	private boolean						sampleCopyIsPause = false; // 음원 샘플링 복사 중 중지
	private AssetManager				assetManager;
	// init runs once per screen: focus comes back after every dialog and every return to the app.
	private boolean						initStarted = false;

	// Only builds the logo screen and the version label; all permission and data work starts later
	// from onWindowFocusChanged.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Global.isLandscapeMode = false;
		mActivity = this;
		
		// Display metrics are measured first because MyImage takes its width gap, height gap and
		// ratio from DisplayInfor before any image view is created.
		DisplayInfor.setDisplayInfor (this);
		MyImage.setDisplayWidthGap(DisplayInfor.getDisplayWidthGap());
		MyImage.setDisplayHeightGap(DisplayInfor.getDisplayHeightGap());
		MyImage.setDisplayRatio(DisplayInfor.getUseableDisplayRatio());

		layout = new RelativeLayout(this);
		layout.setBackgroundColor(0xFF000000);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);

		m_LogoView = new LogoView(this);
		layout.addView(m_LogoView);
		
		TextView tvVersion = new TextView(this);
		params = new RelativeLayout.LayoutParams(Global.cWH(400),Global.cWH(30));
		params.setMargins(Global.cX(60), Global.cY(760), 0, 0);
		tvVersion.setLayoutParams(params);
		tvVersion.setTextColor(Color.rgb(104, 132, 143));
		tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX,Global.cWH(18));
		tvVersion.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		layout.addView(tvVersion);
		
		try
		{
			// Only versionName comes from the package. If the package lookup fails, the label
			// stays empty.
			tvVersion.setText(Global.updateDate + " v" + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName + " UPDATE");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	// Order matters: Global and the managers are set up first, and the folder paths are stored in
	// Global before setMakeFirstData reads the Songs folder and sampleFileProcess writes into both
	// folders.
	private void init()
	{
		if(initStarted)
			return;
		initStarted = true;
		Global.init(this);
		new SoundClass(mActivity);

		initStaticObject();

		StoreCheck.versionCheck(mActivity);
		
		// 캐시 폴더 생성
		String folder_path = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/til.KebiSong/");
		File cache_folder = new File(folder_path);
		// mkdir creates only the last folder level; Songs and Lyrics use mkdirs, so they are
		// created even when a parent folder is missing.
		if (!cache_folder.isDirectory())
			cache_folder.mkdir();

		Global.songFilePath = folder_path + "Songs/";
		File song_folder = new File(Global.songFilePath);
		if (!song_folder.isDirectory())
			song_folder.mkdirs();

		Global.lyricsFilePath = folder_path + "Lyrics/";
		File lyrics_folder = new File(Global.lyricsFilePath);
		if(!lyrics_folder.isDirectory())
			lyrics_folder.mkdirs();
		
		File moreApps = new File(folder_path + "MoreApps.dat");
		if(moreApps.exists())//존재하면 삭제
			moreApps.delete();
		
		setMakeFirstData ();
		// The start sound plays only after setMakeFirstData returns, which includes the
		// synchronous scan of bundled samples; the copy and XML work it starts continues on other
		// threads.
		getSoundManager().playAppStart();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 0 is the code used in onWindowFocusChanged; any other code is ignored.
		switch(requestCode)
		{
        case 0:
			// An empty result array counts as a denial and shows the same dialog.
			if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
				init();
			else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				
				alert.setMessage("깨비키즈의 앱을 시작하기에 앞서\n고객님의 동의가 필요합니다.\n걱정마세요^^\n앱의 콘텐츠를 리스팅 하기 위한 최신 데이터와\n다운로드 동영상의 저장을 위한 동의입니다.\n앱의 정상적인 이용을 위해\n아래 '설정' 버튼을 누른 후\n권한 > 허용(모두) 해주세요.");
				alert.setNegativeButton("종료",
						new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                	   finish();
	                   }
	               });
	            // Both buttons finish this screen, so returning from the settings page does not
	            // resume it.
	            alert.setPositiveButton("설정",
	            	   new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                	  Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + mActivity.getPackageName()));
	                	  startActivity(settingsIntent);
	                	  finish();
	                   }
	               });
				// Not cancelable, so the user can leave the dialog only through one of the two
				// buttons.
				alert.setCancelable(false);
				alert.show();
			}
        }
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		// Pausing the activity halts the copy loop between buffer reads, and onResume lets it
		// continue from the same position.
		sampleCopyIsPause = true;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		sampleCopyIsPause = false;
		super.onResume();
	}

	// Permission is checked on every focus gain; init itself runs only the first time. Below API
	// 23, storage permission is granted at install, so init runs directly.
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	            init();
	        } else {
	        	boolean bPermissionCheck = true;
	            final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	            // Results are ANDed, so a single missing permission triggers a request for the
	            // whole array.
	            for(String permission: permissions)
	                bPermissionCheck &= (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);

	            if (bPermissionCheck) {
	                init();
	            } else {
	                ActivityCompat.requestPermissions(this, permissions, 0);
	            }
	        }
		}
	}

	@Override
	public void onBackPressed()
	{
		// Drops any pending navigation message, such as the delayed one from logInOutHandler, so
		// leaving with back does not later open the main menu.
		goMainPage.removeMessages(0);

		super.onBackPressed();
	}

	/**
	 * 메인 화면으로 이동
	 */
	private Handler goMainPage = new Handler(){
		// Any message, whatever its what value, opens MainMenuAct without a transition animation
		// and finishes this screen.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(mActivity, MainMenuAct.class);
			startActivity(intent);
			overridePendingTransition(0,0);
			finish();
		};
	};

	//-- 음원 샘플 복사 진행 ---//
	/**
	 * 앱에 포함된 음원 샘플을 저장소로 복사
	 */
	private void sampleFileProcess()
	{
		// Runs on the calling thread; a file is queued when its stored length differs from the
		// asset stream's available() count, and a missing target has length 0.
		assetManager = getAssets();
        String[] sampleSongList;
        String[] sampleLyricsList;
        InputStream sampleSongInputStream;
        InputStream sampleLyricsInputStream;
        try
        {
        	//-- 샘플 음원 복사
	        sampleSongList = assetManager.list("SampleSongs");
	        for (int i = 0; i < sampleSongList.length; i ++)
	        {
	        	File sampleSongFile = new File(Global.songFilePath + sampleSongList[i]);
				sampleSongInputStream = assetManager.open("SampleSongs/" + sampleSongList[i], AssetManager.ACCESS_BUFFER);
				// For example, a 2048-byte asset whose stored copy is 2048 bytes is skipped, while
				// a stored copy of 1000 bytes or no copy at all queues it and adds 2048 to
				// copyNeedFilesSize.
				if(sampleSongFile.length() != sampleSongInputStream.available())
				{
					copyNeedFileNames.add(sampleSongList[i]);
					copyNeedFilesSize += sampleSongInputStream.available();
				}
				sampleSongInputStream.close();
	        }
	        //-- 샘플 가사 복사 (*.kt, 가사는 음원과 별개로 복사 진행)
	        sampleLyricsList = assetManager.list("SampleLyrics");
	        // Lyrics are checked against the lyrics folder in the same way and share the queue and
	        // the byte total with songs.
	        for(int i = 0; i < sampleLyricsList.length; i++)
	        {
	        	File sampleLyricsFile = new File(Global.lyricsFilePath + sampleLyricsList[i]);
	        	sampleLyricsInputStream = assetManager.open("SampleLyrics/" + sampleLyricsList[i], AssetManager.ACCESS_BUFFER);
	        	if(sampleLyricsFile.length() != sampleLyricsInputStream.available())
	        	{
	        		copyNeedFileNames.add(sampleLyricsList[i]);
	        		copyNeedFilesSize += sampleLyricsInputStream.available();
	        	}
	        	sampleLyricsInputStream.close();
	        }
        }
        catch (IOException e1)
        {
        	// An IOException stops the scan, but files queued before it are still copied.
        	e1.printStackTrace();
        }

        if(copyNeedFileNames.size() > 0)
		{
        	// When space is short the copy is skipped entirely and the app moves on to the XML
        	// step with whatever files already exist.
        	if(Global.storageSpaceCheck(copyNeedFilesSize))
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setIcon(null);
				progressDialog.setTitle("초기 세팅 중");
				progressDialog.setMessage("최초 1회만 실행됩니다.");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(copyNeedFilesSize);
				// The dialog stays open until the last file in the chain dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();
				sampleFileCopy();
			}
			else
			{
				parsingXMLData();
			}
		}
		else
		{
			parsingXMLData();
		}
	}

	/**
	 * 음원 샘플 복사 메소드 (Thread가 interrupt되었더라도, 복사가 진행중이던 파일은 모두 복사한다. 일시정지를 통해 예외처리)
	 */
	private void sampleFileCopy()
	{
		// Each call copies the single file at fileCnt on a new thread and then calls itself for
		// the next index, so files are copied one at a time in queue order; the final call
		// dismisses the dialog and starts parsingXMLData.
		if(copyThread != null)
		{
			copyThread.interrupt();
			copyThread = null;
		}

		copyThread = new Thread(new Runnable(){
			@Override
			public void run()
			{
				InputStream inputStream = null;
				FileOutputStream outputStream = null;

				try {
					File copyFile;
					// ".kt" anywhere in the name sends the file to the lyrics folder and the
					// SampleLyrics asset directory; every other name is treated as a song.
					if(copyNeedFileNames.get(fileCnt).contains(".kt"))
					{
						copyFile = new File(Global.lyricsFilePath + copyNeedFileNames.get(fileCnt));
						inputStream = assetManager.open("SampleLyrics/" + copyNeedFileNames.get(fileCnt), AssetManager.ACCESS_BUFFER);
					}
					else
					{
						//-- 구버전 포맷(ks)음원이 설치되어 있는경우, 삭제하고 신형(zip)포맷의 음원을 설치한다.
						copyFile = new File(Global.songFilePath + copyNeedFileNames.get(fileCnt));
						inputStream = assetManager.open("SampleSongs/" + copyNeedFileNames.get(fileCnt), AssetManager.ACCESS_BUFFER);

						// Drops the last four characters and appends .ks, so a queued song01.zip
						// deletes an existing song01.ks before the new file is written.
						String file_path = Global.songFilePath + copyNeedFileNames.get(fileCnt).substring(0, copyNeedFileNames.get(fileCnt).length() - 4) + ".ks";
						File oldFile = new File(file_path);
						if(oldFile.exists())
							oldFile.delete();
					}

					// createNewFile leaves an existing file in place, but the FileOutputStream
					// then truncates it, so a queued file is always fully rewritten.
					copyFile.createNewFile();
					outputStream = new FileOutputStream(copyFile);
					byte[] buf = new byte[1024];
					int readCnt;
					// Ends only at end of stream or on an exception; while paused, the flag check
					// repeats without reading, so the stream position is kept.
					while(true)
					{
						//-- 일시정지 중에는 복사를 멈추고 재개될 때까지 대기
						if(sampleCopyIsPause)
							continue;

						if((readCnt = inputStream.read(buf)) != -1)
						{
							outputStream.write(buf, 0, readCnt);
							outputStream.flush();
							copiedFileSize += readCnt;
							// Progress is set from the copy thread, using the running total across
							// all files.
							progressDialog.setProgress(copiedFileSize);
						}
						else
						{
							//-- 음원 다운로드가 완료된 곡 리스트에 추가, zip파일만 추가
							if(copyNeedFileNames.get(fileCnt).contains(".zip"))
							{
								// Only a song that reached end of stream is marked as installed;
								// its id is the name minus four characters, so song01.zip is
								// stored under song01.
								String songId = copyNeedFileNames.get(fileCnt).substring(0, copyNeedFileNames.get(fileCnt).length() - 4);
								Global.mp3DownInfo.put(songId, true);
							}
							break;
						}
					}
				}
				catch (Exception e) {
					// A failure on one file is only logged; the finally block still moves on to
					// the next file or to parsingXMLData.
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if(inputStream != null)
							inputStream.close();
						if(outputStream != null)
							outputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// fileCnt is advanced only here, before the next thread is started, so each
					// thread reads the index that belongs to it.
					if(fileCnt < copyNeedFileNames.size() - 1)
					{
						fileCnt++;
						sampleFileCopy();
					}
					else
					{
						progressDialog.dismiss();
						parsingXMLData();
					}
				}
			}
		});
		copyThread.start();
	}

	private void initStaticObject()
	{
		s_SoundManager = new SoundManager(this);
		s_FileManager = new FileManager();
	}

	private void setMakeFirstData ()
	{
		// Resets the server URLs, the group id, and the category, free and album lists in Global,
		// so each launch starts empty before parsingXMLData refills them.
		Global.alContentsServerURL.clear();
		Global.sGid = "";
		
		Global.alAnimal.clear();
		Global.alPlay.clear();
		Global.alLife.clear();
		Global.alLearn.clear();
		Global.alTheme.clear();
		Global.alNature.clear();
		Global.alTrad.clear();
		Global.alEq.clear();
		Global.alEng.clear();
		Global.alClass.clear();
		Global.alSleep.clear();
		Global.alFree.clear();
		
		Global.alMyAlbum.clear();
		Global.alDeleteAlbum.clear();

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			// Mp3DownInfo.dat is read from app-private storage as a serialized map from song id to
			// an installed flag.
			fis = mActivity.openFileInput("Mp3DownInfo.dat");
			ois = new ObjectInputStream(fis);
			Global.mp3DownInfo = (HashMap<String, Boolean>) ois.readObject();
		}
		catch (Exception e) {
			//-- Mp3DownInfo.dat 파일이 없다면, 또는 변환하지 못했다면, 음원이 있는지 없는지 초기화해준다.
			//-- 샘플을 복사하는 과정에서 Global.mp3DownInfo 초기화 하면서 진행이 상태를 알기위해서 사용한다.
    		Toast.makeText(this, "초기화 중입니다.", Toast.LENGTH_SHORT).show();
			// Any read or cast failure rebuilds the map from the Songs folder: each .zip file or
			// older .ks file counts as installed, cache.zip is skipped and other files are
			// ignored.
			Global.mp3DownInfo = new HashMap<String, Boolean>();
			File file = new File(Global.songFilePath);
			File[] mediaFiles = file.listFiles();
			
			if(mediaFiles != null)
			for(File mediaFile : mediaFiles)
			{
				String fileName;
				if(mediaFile.getName().equals("cache.zip"))
					continue;

				// .zip names drop four characters and .ks names drop three, so song01.zip and
				// song01.ks both map to song01.
				if(mediaFile.getName().contains(".zip"))
					fileName = mediaFile.getName().substring(0, mediaFile.getName().length() - 4);
				else if(mediaFile.getName().contains(".ks"))
					//-- 구버전 잔재로 남아있는 음원들
					fileName = mediaFile.getName().substring(0, mediaFile.getName().length() - 3);
				else
					continue;

				Global.mp3DownInfo.put(fileName, true);
			}
		}finally {
			// 설치된 컨텐츠 저장
			Global.saveMp3DownInfo(mActivity);
			//-- 권한 처리 및 버전 체크 완료되었으므로, 음원 파일 처리 하자.
			sampleFileProcess();
			// The map is saved and sampleFileProcess is started from the finally block, so both
			// happen whether the file loaded or the map was rebuilt; the input streams are closed
			// only after that call returns.
			try {
				if(ois != null) {
					ois.close();
				}
				if(fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Collects the items whose isFree is true from eleven category lists, in a fixed order, into a
	// new list that replaces Global.alFree; a song that appears in two categories appears twice.
	private void setListFreeData ()
	{
		ArrayList<SongInforData> al = new ArrayList<SongInforData>();
		SongInforData sid;
		for ( int i = 0; i < Global.alAnimal.size(); i++ ) {
			sid = Global.alAnimal.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alPlay.size(); i++ ) {
			sid = Global.alPlay.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alLife.size(); i++ ) {
			sid = Global.alLife.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alLearn.size(); i++ ) {
			sid = Global.alLearn.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alTheme.size(); i++ ) {
			sid = Global.alTheme.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alNature.size(); i++ ) {
			sid = Global.alNature.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alTrad.size(); i++ ) {
			sid = Global.alTrad.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alEq.size(); i++ ) {
			sid = Global.alEq.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alEng.size(); i++ ) {
			sid = Global.alEng.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alClass.size(); i++ ) {
			sid = Global.alClass.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		for ( int i = 0; i < Global.alSleep.size(); i++ ) {
			sid = Global.alSleep.get(i);
			if ( sid.isFree() )
				al.add(sid);
		}
		
		Global.alFree = al;
	}
	
	// All network, file and parsing work runs on one background thread, and login starts only
	// after the contents and album data have been parsed.
	private void parsingXMLData ()
	{
		new Thread(new Runnable(){

			public void run()
			{
				ContentsXML contentsXML = new ContentsXML();
				
				getFileManager().createExternalFolder();
				try
				{
					HttpURLConnection connection = (HttpURLConnection)contentsXML.getXMLUrl().openConnection();
					SharedPreferences preferences = getSharedPreferences(Global.spID, MODE_PRIVATE);
					// The XML is downloaded again only when the server's Last-Modified time
					// differs from the saved one. A response with no Last-Modified gives 0, which
					// equals the default, so nothing is fetched then. A download cut short keeps the
					// old time, so the next start fetches it again.
					if(preferences.getLong("XMLDate", 0) != new Date(connection.getLastModified()).getTime()
							&& getFileManager().createContentsXMLFile(connection))
					{
						SharedPreferences.Editor editor = preferences.edit();
						editor.putLong("XMLDate", new Date(connection.getLastModified()).getTime());
						editor.commit();
					}
					connection.disconnect();
				}
				catch (IOException e)
				{
					//-- 통신 실패 시 저장된 XML 또는 기본 XML을 사용한다.
				}
				finally
				{
					// The finally block runs whether or not the network step worked; when no XML
					// file exists, the copy bundled in the assets is installed so parsing has a
					// source.
					if(!getFileManager().checkExistXMLFile())
					{
						getFileManager().transmitAssetsXML(mActivity);
						getFileManager().checkExistXMLFile();
					}

					contentsXML.localDataParsing(mActivity);

					// Albums are loaded and parsed after the contents XML, and the free list is
					// built last from the filled categories.
					getFileManager().loadAlbumFile(mActivity);
					getFileManager().parsingAlbumFile(mActivity);

					//-- Free컨텐츠 세팅
					setListFreeData();
					// 설치된 컨테츠 저장
					Global.saveMp3DownInfo(mActivity);
					//-- 자동로그인 처리, 로그인 처리 실패시 처리할 핸들러 연결
					LogInOutSystem.resultHandler = logInOutHandler;
					// The handler is attached before autoLogin is called so that the result
					// message can reach logInOutHandler.
					LogInOutSystem.autoLogin(KebiSongDelegate.mActivity);
				}
			}
		}).start();
	}

	// Returns null until init has run initStaticObject; the same holds for getFileManager.
	public static SoundManager getSoundManager()
	{
		return s_SoundManager;
	}

	public static FileManager getFileManager()
	{
		return s_FileManager;
	}

	// A server connect error or a max-user warning shows a dialog whose confirm button navigates
	// at once; any other message navigates after 1500 ms, and onBackPressed can cancel that
	// delayed navigation.
	private Handler logInOutHandler = new Handler()
	{
		public void handleMessage(Message message)
		{
			if(message.what == LogInOutSystem.SERVER_CONNECT_ERROR)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setMessage("현재 스마트폰의 통신상태가\n원할하지 않습니다.\n장소를 바꾸거나 기기의\n설정을 변경해 주세요.\n오프라인 상태에서는\n무료 콘텐츠만\n감상 하실 수 있습니다.");
				alert.setNegativeButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								goMainPage.sendEmptyMessage(0);
							}
						});
				alert.show();
			}
			else if(message.what == LogInOutSystem.MAXUSER_WARNING)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setMessage("해당 아이디 접속자 제한 수를 초과하였습니다.\n이용안내를 참조 바랍니다.");
				alert.setNegativeButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								goMainPage.sendEmptyMessage(0);
							}
						});
				alert.show();
			}
			else
				goMainPage.sendEmptyMessageDelayed(0, 1500);
		}
	};
}

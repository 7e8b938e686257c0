/*
 * Sets up the app's external-storage folders and a private install log, then copies the bundled
 * sample songs and lyrics from the assets into those folders behind a progress dialog. The
 * constructor creates Songs/ and Lyrics/ under the app folder and makes sure InstallLog.k exists
 * in app-private storage, starting it at a count of zero. parseUpdateFile reads that count and
 * writes back count plus one. It returns false on the first run (count zero) or when the log can't
 * be read. showInstallDialog first totals the asset sizes for the dialog's maximum. A background
 * thread then copies songs and then lyrics, advancing one shared byte counter, and finally
 * dismisses the dialog.
 */
package til.KebiSong.Manager;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import til.KebiSong.KebiSongDelegate;

// 설치 매니져
public class InstallManager 
{
	private KebiSongDelegate	m_Activity				=	null;
	
	/**
	 * Sum of all sample asset sizes in bytes, used as the progress maximum; it is only ever added
	 * to, so each call of getInstallTotalValue adds the totals again.
	 */
	private int					m_nInstallTotal			=	0;
	/**
	 * Bytes copied so far across both copy methods, shared so the bar carries on from songs into
	 * lyrics instead of restarting.
	 */
	private int					m_nCurrentInstallValue	=	0;
	
	private ProgressDialog		m_ProgressDialog		=	null;
	/**
	 * Ends with a slash so subfolder names such as "Songs/" can be appended directly.
	 */
	private String				m_sAppFolder			=	null;
	
	// 생성자
	public InstallManager(KebiSongDelegate activity) 
	{
		m_Activity = activity;
		
		m_sAppFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/til.KebiSong/";
		
		// 파일 폴더 생성
		createFileFolder();
		
		// 업데이트 로그 파일 로딩
		loadUpdateFile();
	}

	// 파일 폴더 생성
	private void createFileFolder()
	{
		String sRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data/til.KebiSong/";
		
		File file = new File(sRootPath);
		// The root uses mkdir while the subfolders use mkdirs, which also creates any missing
		// parent directories.
		if (file.isDirectory() == false)
			file.mkdir();
		
		String sSongsPath = sRootPath + "Songs/";
		file = new File(sSongsPath);
		if (file.isDirectory() == false)
			file.mkdirs();
		
		String sLyricsPath = sRootPath + "Lyrics/";
		file = new File(sLyricsPath);
		if (file.isDirectory() == false)
			file.mkdirs();
	}
	
	// 업데이트 로그 파일 로딩
	private void loadUpdateFile()
	{
		// 파일 디랙토리 검색
		File file = new File("/data/data/til.KebiSong/files/");
		// The listing is read only in the else branch, where the directory exists.
		String[] strFiles = file.list();
		
		if (file.exists() == false)
		{
			createInstallLogFile();
		}
		else
		{
			boolean bContains = false;
			for (int i = 0; i < strFiles.length; i++)
			{
				// Only an exact name match counts; any other file in the directory leaves the log
				// to be created.
				if (strFiles[i].equals("InstallLog.k") == true)
					bContains = true;	
			}
			
			if (bContains == false)
				createInstallLogFile();
		}
	}
	
	// 업데이트 로그 파일 생성
	private boolean createInstallLogFile()
	{
		try
		{
			// Mode 0 is Context.MODE_PRIVATE, so any existing log content is replaced.
			FileOutputStream fos = m_Activity.openFileOutput("InstallLog.k", 0);
			// A count of zero is what parseUpdateFile treats as the first run.
			String str = "/u_0";
			fos.write(str.getBytes());
			fos.close();
			
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	// 사용자 함수들
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	// 업데이트 파일 읽기
	public boolean parseUpdateFile()
	{
		try
		{
			FileInputStream fis = m_Activity.openFileInput("InstallLog.k");
			// The buffer is sized from available(), and the empty loop keeps reading until the
			// stream reports end of file.
			byte[] data = new byte[fis.available()];
			
			while (fis.read(data) != -1)
			{
				;
			}
			
			fis.close();
			
			String str = new String(data);
			
			// For content "/u_3", nPos is 0, the substring from index 3 is "3", the method returns
			// true, and it rewrites the log as "/u_4"; for "/u_0" it returns false and writes
			// "/u_1". A non-numeric tail throws NumberFormatException, which is not caught here.
			int nPos = str.indexOf("/u_");
			String strCount = str.substring(nPos + 3, str.length());
			int nUpdateCount = Integer.valueOf(strCount);
			boolean bResult = true;
			if (nUpdateCount == 0)
				bResult = false;
			
			// The count is saved before returning, so only the first call ever sees zero.
			increaseUpdateCount(""+(nUpdateCount+1));
			
			return bResult;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Overwrites the whole log with "/u_" followed by the given text, so the count is passed
	 * already incremented.
	 */
	private void increaseUpdateCount(String sCount)
	{
		try
		{
			FileOutputStream fos = m_Activity.openFileOutput("InstallLog.k", 0);
			String str = "/u_" + sCount;
			fos.write(str.getBytes());
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// 설치 총 값을 가져옮
	private void getInstallTotalValue()
	{
		int nFileSize = 0;
		
		AssetManager	assetManager =	m_Activity.getAssets();
		String[]		strList = null;
		try 
		{
			// Songs 체크
			strList = assetManager.list("SampleSongs");
			for (int i = 0; i < strList.length; i++)
			{
				InputStream is = assetManager.open("SampleSongs/" + strList[i], AssetManager.ACCESS_BUFFER);
				
				// available() on an ACCESS_BUFFER asset stream is used as the file's size in
				// bytes.
				nFileSize = is.available();
				is.close();
				
				m_nInstallTotal += nFileSize;
			}
			
			// 가사 체크
			strList = assetManager.list("SampleLyrics");
			for (int i = 0; i < strList.length; i++)
			{
				InputStream is = assetManager.open("SampleLyrics/" + strList[i], AssetManager.ACCESS_BUFFER);
				
				nFileSize = is.available();
				is.close();
				
				m_nInstallTotal += nFileSize;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 프로그레스 다이얼 로그 보여줌
	public void showInstallDialog()
	{
		// Must run before setMax so the bar's maximum matches the bytes the copy thread will
		// report.
		getInstallTotalValue();
		m_ProgressDialog = new ProgressDialog(m_Activity);
		m_ProgressDialog.setIcon(null);
		m_ProgressDialog.setMax(m_nInstallTotal);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDialog.setTitle("초기 세팅중");
		m_ProgressDialog.setMessage("최초 1회만 실행 됩니다.\n잠시만 기다려 주십시오.");
		// Not cancelable, so the user can't dismiss the dialog while files are still being copied.
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.show();
		
		// Copying runs off the UI thread, and the worker thread itself dismisses the dialog when
		// it finishes.
		new ProgressThread().start();
	}
	
	// 다이얼로그 쓰레드 실행
	private class ProgressThread extends Thread
	{
		@Override
		public void run()
		{
			// Runs songs before lyrics because both add to m_nCurrentInstallValue, which must keep
			// rising toward m_nInstallTotal.
			installFreeSongs();
			installFreeLyrics();
			
			m_ProgressDialog.dismiss();
		}
	}
	
	private void installFreeSongs()
	{
		// 기본 노래 SD 카드에 인스톨
		String sRootPath = m_sAppFolder + "Songs/";
		
		File file = new File(sRootPath);
		AssetManager assetManager = m_Activity.getAssets();
		try 
		{
			String[] assets = assetManager.list("SampleSongs");
			
			// 파일 복사
			if (file.isDirectory() == false)
				file.mkdirs();
			
			InputStream is = null;
			for (String filename : assets)
			{
				is = assetManager.open("SampleSongs/" + filename, AssetManager.ACCESS_BUFFER);
				int length = is.available();
				// Each file is read whole into one buffer in a single read, and only the nRead
				// bytes actually returned are written.
				byte[] buffer = new byte[length];
				int nRead = is.read(buffer);
				is.close();
				// 1개 파일 읽기 끝
				
				File newFile = new File(sRootPath + filename);
				// createNewFile does nothing if the file exists; the FileOutputStream then
				// truncates it, so recopying overwrites earlier copies.
				newFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(newFile);
				try { fos.write(buffer, 0, nRead); }
				finally { fos.close(); }
				
				// Progress is counted in bytes, the same unit as the maximum set in
				// showInstallDialog.
				m_nCurrentInstallValue += nRead;
				m_ProgressDialog.setProgress(m_nCurrentInstallValue);
			}// 모든 파일 복사 끝.
		} 
		catch (Exception e)
		{
			// Any failure skips the remaining song files, but the thread still goes on to copy the
			// lyrics.
			Log.e("", e.toString());
		}
	}
	
	private void installFreeLyrics()
	{
		// 기본 가사 SD 카드에 인스톨
		String sRootPath = m_sAppFolder + "Lyrics/";
		
		File file = new File(sRootPath);
		AssetManager assetManager = m_Activity.getAssets();
		try 
		{
			String[] assets = assetManager.list("SampleLyrics");
			
			// 파일 복사
			if (file.isDirectory() == false)
				file.mkdirs();
			
			InputStream is = null;
			for (String filename : assets)
			{
				is = assetManager.open("SampleLyrics/" + filename, AssetManager.ACCESS_BUFFER);
				int length = is.available();
				byte[] buffer = new byte[length];
				int nRead = is.read(buffer);
				is.close();
				// 1개 파일 읽기 끝
				
				File newFile = new File(sRootPath + filename);
				newFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(newFile);
				try { fos.write(buffer, 0, nRead); }
				finally { fos.close(); }
				
				// Adds to the byte counter the song copy already advanced, so the bar ends at the
				// full total.
				m_nCurrentInstallValue += nRead;
				m_ProgressDialog.setProgress(m_nCurrentInstallValue);
			}// 모든 파일 복사 끝.
		} 
		catch (Exception e)
		{
			Log.e("", e.toString());
		}
	}
}

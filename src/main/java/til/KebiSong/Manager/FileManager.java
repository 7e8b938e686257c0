/*
 * Manages the app's files: a base folder on external storage for a downloaded content XML, song
 * files and lyrics, and the internal "MyAlbum.k" text file that records which catalog songs are in
 * the user's album. Each album line has the form "/cg_<category>/st_<title>/b_<T or F>".
 * loadAlbumFile creates the album file with every catalog song flagged F when it is missing, and
 * parsingAlbumFile fills Global.alMyAlbum from the lines flagged T. addAlbumList and
 * removeAlbumList flip flags and return new text, which only changeMyAlbumFile writes back. Both
 * creating and parsing read the Global category lists, so with empty lists the file gets no song
 * lines and no song can be matched.
 */
package til.KebiSong.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;
import til.KebiSong.KebiSongDelegate;
import til.KebiSong.Lib.MemoryStatus;
import til.KebiSong.R;

public class FileManager {

	// App Path
	private String m_sFileFolderPath = "";

	// 외부메모리 존재 여부
	private boolean m_bExistExternalMemory = false;
	private String m_sSongFolderPath = "";
	private String m_sLyricsFolderPath = "";

	/**
	 * Paths are set only when external memory is present; otherwise all three stay "", so any path
	 * later built from them has no storage prefix.
	 */
	public FileManager() {
		m_bExistExternalMemory = MemoryStatus.externalMemoryAvailable();

		// 외부메모리가 있을때만 init
		if (m_bExistExternalMemory) {
			m_sFileFolderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/data/til.KebiSong/";
			// Only the base folder is created in this class (createExternalFolder,
			// checkExistXMLFile); these two subfolders are only named here.
			m_sSongFolderPath = m_sFileFolderPath + "Songs/";
			m_sLyricsFolderPath = m_sFileFolderPath + "Lyrics/";
		}
	}

	public String getFilePath() {
		return m_sFileFolderPath;
	}

	public String getSongFolderPath() {
		return m_sSongFolderPath;
	}

	public String getLyricsFolderPath() {
		return m_sLyricsFolderPath;
	}

	public boolean isExistExternalMemory() {
		return m_bExistExternalMemory;
	}

	/**
	 * 
	 * 디렉토리가 없으면 생성한다.
	 */
	public void createExternalFolder() {
		File dir = new File(m_sFileFolderPath);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	/**
	 * Looks for "<startName>.kt" in the lyrics folder, e.g. "abc" gives ".../Lyrics/abc.kt".
	 */
	public boolean checkExistLyricsFile(String startName) {
		String strFilePath = m_sLyricsFolderPath + startName + ".kt";
		File file = new File(strFilePath);
		if (file.exists()) {
			return true;
		}

		return false;
	}

	public boolean checkExistXMLFile() {
		// 디렉토리가 없으면 생성한다.
		File dir = new File(m_sFileFolderPath);
		// A folder that had to be created cannot yet hold the XML, so false is returned without
		// listing it.
		if (!dir.isDirectory()) {
			dir.mkdirs();
			return false;
		}

		// Only the exact name "app06_content.xml" counts; the scan stops at the first match.
		File[] list = dir.listFiles();
		for (int i = 0; i < list.length; i++) {
			if (list[i].getName().equals("app06_content.xml")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Streams the connection's body into app06_content.xml in the base folder; returns true once
	 * the stream ends, or false after closing whatever was opened if any step throws.
	 */
	public boolean createContentsXMLFile(HttpURLConnection conn) {
		InputStream is = null;
		FileOutputStream stream = null;
		try {
			int ch;
			byte[] buffer;
			boolean isRunning = true;
			int len = conn.getContentLength();
			is = conn.getInputStream();
			File file = new File(m_sFileFolderPath, "app06_content.xml");
			// createNewFile does nothing when the file exists, but the FileOutputStream below
			// truncates it, so an older copy is replaced.
			file.createNewFile();

			stream = new FileOutputStream(file.getAbsolutePath());
			// 길이를 모르거나 0이면 기본 크기 버퍼 사용
			buffer = new byte[len > 0 ? len : 8192];
			// Each read may fill only part of the buffer; only ch bytes are written. For a
			// reported length of 50000 the buffer is 50000 bytes, and for an unknown length (-1)
			// it is 8192.
			while (isRunning) {
				ch = is.read(buffer);
				if (!(ch != -1))
					isRunning = false;
				if (ch > 0)
					stream.write(buffer, 0, ch);
			}
			is.close();
			stream.close();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (is != null) is.close();
				if (stream != null) stream.close();
			} catch (Exception e2) {}
			return false;
		}
		return true;
	}
	/**
	 * Copies the bundled asset app06_content.xml into the base folder when the asset root lists
	 * it; errors are only printed, so the caller gets no signal of failure.
	 */
	public void transmitAssetsXML(Context ctx) {
		AssetManager as = ctx.getAssets();

		try {
			String[] list = as.list("");
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals("app06_content.xml")) {
					String filepath = m_sFileFolderPath + "app06_content.xml";
					InputStream is = as
							.open("app06_content.xml", AssetManager.ACCESS_BUFFER);
					// The buffer is sized by available() and filled by one read; count, not size,
					// decides how many bytes are written.
					int size = is.available();
					byte[] buffer = new byte[size];
					int count = is.read(buffer);
					is.close();
					File file = new File(filepath);
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(buffer, 0, count);
					fos.close();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Shows the notify_nofile layout with one 확인 button that just closes the dialog.
	 */
	public void showNotExistFile(Activity ctx) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.notify_nofile,
				null);
		new AlertDialog.Builder(ctx).setView(view)
				.setNegativeButton("확인", null).show();
	}
	
	/**
	 * Works on an in-memory copy of the album file: each given song is flagged T and added to
	 * Global.alMyAlbum, and the new text is returned without being written. On any exception it
	 * returns "", which changeMyAlbumFile ignores, so the file stays unchanged.
	 */
	public String addAlbumList(ArrayList<SongInforData> parrData, Activity ctx) {
		try {
			FileInputStream fis = ctx.openFileInput("MyAlbum.k");
			byte[] buf = new byte[fis.available()];
			while (fis.read(buf) > 0)
				;
			fis.close();
			// read된 buf를 string으로 반환
			String strBuf = new String(buf);
			
			for (int k = 0; k < parrData.size(); k++) {
				SongInforData objSongInforData = parrData.get(k);
				String strLine = "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle();
				// A song that joined the catalog after the file was made has no line yet: it gets one
				// flagged F, which the replace below turns to T.
				if (strBuf.indexOf(strLine + "/b_") < 0)
					strBuf += "\n" + strLine + "/b_F";
				int nEndValue = strBuf.indexOf(strLine + "/b_") + strLine.length();
				// The song's whole line ends at nEndValue and "/b_" takes the next three characters,
				// so the flag is the single character at nEndValue + 3. For the line
				// "/cg_x/st_Abc/b_T", nEndValue is 12 and the flag is read from 15 to 16.
				String sSt = strBuf.substring(nEndValue + 3, nEndValue + 4);

				// A song already flagged T changes nothing, neither in the text nor in the list.
				if (!sSt.equals("T")) {
					// The pattern leaves out the leading "/cg_", so it matches the tail of the
					// song's line; replace changes every occurrence in the buffer.
					String strTemp = objSongInforData.getCategory() + "/st_"
							+ objSongInforData.getSongTitle() + "/b_";
					String strStartF = strTemp + "F";
					String strStartT = strTemp + "T";
	
					strBuf = strBuf.replace(strStartF, strStartT);
	
					// 중복확인하고 추가..
					boolean bExist = false;
					// The equals of SongInforData decides what counts as already present.
					for (int i = 0; i < Global.alMyAlbum.size(); i++) {
						if (Global.alMyAlbum.get(i).equals(objSongInforData)) {
							bExist = true;
							break;
						}
					}
	
					if (!bExist) {
						Global.alMyAlbum.add(objSongInforData);
					}
				}
			}
			
			return strBuf;
		} catch (Exception e) {
			Log.v("Error", e.getMessage());
		}
		return "";
	}
	
	/**
	 * Reverse of addAlbumList: every given song's T flag becomes F and the song is removed from
	 * Global.alMyAlbum. The text is returned unwritten, or "" on error; songs not in parrData are
	 * untouched.
	 */
	public String removeAlbumList(ArrayList<SongInforData> parrData, Activity ctx) {
		try {
			FileInputStream fis = ctx.openFileInput("MyAlbum.k");
			byte[] buf = new byte[fis.available()];
			while (fis.read(buf) > 0)
				;
			fis.close();
			// read된 buf를 string으로 반환
			String strBuf = new String(buf);

			for (int j = 0; j < parrData.size(); j++) {
				SongInforData objSongInforData = parrData.get(j);
				String strTemp = objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_";
				String strStartF = strTemp + "F";
				String strStartT = strTemp + "T";
				
				// Replacing a flag that is already F finds nothing, so repeated songs in parrData
				// are harmless to the text.
				strBuf = strBuf.replace(strStartT, strStartF);
				
				Global.alMyAlbum.remove(objSongInforData);
			}
			
			return strBuf;
			
		} catch (Exception e) {
			Log.v("Error", e.getMessage());
		}
		
		return "";
	}

		/**
		 * Makes sure MyAlbum.k exists in the internal files folder, creating it with every catalog
		 * song flagged F; synchronized with parsingAlbumFile on the same FileManager.
		 */
		public synchronized void loadAlbumFile(Activity ctx) {

			// myalbum read
			File f = ctx.getFilesDir();
			
			// The list is taken before the exists check but is only used in the branch where the
			// folder exists.
			String[] strfilenames = f.list();
			 
			if (!f.exists()) {
				f.mkdirs();

				createMyAlbumFile(ctx);
			} else {
				boolean bExistAlbumFile = false;

				for (int i = 0; i < strfilenames.length; i++) {
					if (strfilenames[i].equals("MyAlbum.k")) {
						bExistAlbumFile = true;
					}
				}

				if (!bExistAlbumFile) // 설치 후 최초 실행시 myalbum파일을 생성.
				{
					createMyAlbumFile(ctx);
				}
			}
		}
		
		/**
		 * Appends every song flagged T to Global.alMyAlbum without clearing it first, so each call
		 * adds those songs again.
		 */
		public synchronized void parsingAlbumFile(Activity ctx) {
			try {
				// Open the file from the internal storage
				FileInputStream fis = ctx.openFileInput("MyAlbum.k");

				byte[] buf = new byte[fis.available()];

				while (fis.read(buf) > 0)
					;

				fis.close();

				// read된 buf를 string으로 반환
				String strBuf = new String(buf);

				// The file text starts with "\n", so the first entry is empty; it has no "/b_" and
				// is skipped by the length check. A line "/cg_play/st_Abc/b_T" splits into
				// "/cg_play/st_Abc" and "T".
				String[] strList = strBuf.split("\n");
				String[] lineParts;
				String[] titleParts;

				for (int i = 0; i < strList.length; i++) {
					lineParts = strList[i].split("/b_");
					if (lineParts.length < 2) {
						continue;
					}
					if (lineParts[1].equals("T")) {
						// Each line starts with "/cg_", so titleParts[0] is "/cg_<category>" and
						// titleParts[1] is the title. compareSongData strips the prefix by splitting
						// on "cg_".
						titleParts = lineParts[0].split("/st_");
						SongInforData objSongInforData = compareSongData(titleParts[0], titleParts[1]);
						// A title no longer in the catalog is left out.
						if (objSongInforData != null)
							Global.alMyAlbum.add(objSongInforData);
					}
				}
			} catch (Exception e) {
				Log.v("Error", e.getMessage());
				e.printStackTrace();
			}
		}

	/**
	 * myalbum 생성
	 */
	private void createMyAlbumFile(Activity ctx) {
		// MODE_PRIVATE replaces any existing content with the all-F list.
		try {
			FileOutputStream fos = ctx.openFileOutput("MyAlbum.k",
					Context.MODE_PRIVATE);
			String str = createAlbumListName();
			fos.write(str.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.v("Error", e.getMessage());
		}
	}


	public void changeMyAlbumFile(Activity ctx, String strBuf) {
		// "" is what addAlbumList and removeAlbumList return on failure, so in that case the file
		// is left as it was rather than emptied.
		if (strBuf.equals("")) {
			return;
		}

		try {
			FileOutputStream fos = ctx.openFileOutput("MyAlbum.k",
					Context.MODE_PRIVATE);
			fos.write(strBuf.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.v("Error", e.getMessage());
		}
	}

		/**
		 * strCategory arrives as "/cg_<category>": "/cg_play".split("cg_") gives "/" and "play",
		 * so str is "play". The category picks one Global list and the first song there with the
		 * same title is returned; an unknown category or title gives null.
		 */
		private SongInforData compareSongData(String strCategory, String strTitle) {
			String str = strCategory.split("cg_")[1];
			if (str.equals("animal") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alAnimal.size(); i++) {
					objSongInforData = Global.alAnimal.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("play") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alPlay.size(); i++) {
					objSongInforData = Global.alPlay.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("life") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alLife.size(); i++) {
					objSongInforData = Global.alLife.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("learn") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alLearn.size(); i++) {
					objSongInforData = Global.alLearn.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("theme") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alTheme.size(); i++) {
					objSongInforData = Global.alTheme.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("nature") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alNature.size(); i++) {
					objSongInforData = Global.alNature.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("trad") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alTrad.size(); i++) {
					objSongInforData = Global.alTrad.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("eq") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alEq.size(); i++) {
					objSongInforData = Global.alEq.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("eng") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alEng.size(); i++) {
					objSongInforData = Global.alEng.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("class") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alClass.size(); i++) {
					objSongInforData = Global.alClass.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			} else if (str.equals("sleep") || strCategory.equals("")) {
				SongInforData objSongInforData;
				for (int i = 0; i < Global.alSleep.size(); i++) {
					objSongInforData = Global.alSleep.get(i);
					if (objSongInforData.getSongTitle().equals(strTitle)) {
						return objSongInforData;
					}
				}
			}
			return null;
		}
		
		/**
		 * Builds one line per song over eleven Global lists in a fixed order, each line starting
		 * with "\n" and flagged F. One song "Abc" in category play gives "\n/cg_play/st_Abc/b_F".
		 */
		private String createAlbumListName() {
			String str = "";

			for (int i = 0; i < Global.alAnimal.size(); i++) {
				SongInforData objSongInforData = Global.alAnimal.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alPlay.size(); i++) {
				SongInforData objSongInforData = Global.alPlay.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alLife.size(); i++) {
				SongInforData objSongInforData = Global.alLife.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alLearn.size(); i++) {
				SongInforData objSongInforData = Global.alLearn.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alTheme.size(); i++) {
				SongInforData objSongInforData = Global.alTheme.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alNature.size(); i++) {
				SongInforData objSongInforData = Global.alNature.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alTrad.size(); i++) {
				SongInforData objSongInforData = Global.alTrad.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alEq.size(); i++) {
				SongInforData objSongInforData = Global.alEq.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alEng.size(); i++) {
				SongInforData objSongInforData = Global.alEng.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alClass.size(); i++) {
				SongInforData objSongInforData = Global.alClass.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			for (int i = 0; i < Global.alSleep.size(); i++) {
				SongInforData objSongInforData = Global.alSleep.get(i);
				str += "\n" + "/cg_" + objSongInforData.getCategory() + "/st_"
						+ objSongInforData.getSongTitle() + "/b_F";
			}

			return str;
		}

	
/**********************************************************************
 * * SD카드의 용량을 체크한다
**********************************************************************/
public boolean checkSDMemory(final Context ctx) {
	
	// bResult becomes true only when at least 20 MB is free, so false means the warning dialog has
	// been shown instead.
	boolean bResult = false;
	long freeMemory = MemoryStatus.getAvailableExternalMemorySize();
	
	// 20971520 bytes is 20 * 1024 * 1024, i.e. 20 MB of free external space. The method returns
	// false at once, and the dialog choice runs later.
	if (freeMemory < 20971520)
	{ // 용량이 20MB 미만이면..
		
		// The dialog cannot be dismissed with back; "아니오" (positive button) just closes it, while
		// "예" (negative button) opens the next dialog.
		View view = LayoutInflater.from(ctx).inflate(R.layout.notify_memorylack, null);
		new AlertDialog.Builder(ctx)
		.setView(view)
		.setCancelable(false)
		.setPositiveButton("아니오", null)
		.setNegativeButton("예", new DialogInterface.OnClickListener() {
        	
			public void onClick(DialogInterface dialog, int which)
			{
				showDeleteSuccessMessage(ctx);
            
			}
		 })
		.show();
	} 
	else {
		bResult = true;
	}
	return bResult;
}

/**
 * No file is deleted here: deleteOldestSongs runs only when this dialog's 확인 button is pressed,
 * and closing it any other way deletes nothing.
 */
private void showDeleteSuccessMessage(final Context ctx) {// 음원 삭제 알림창
	View view = LayoutInflater.from(ctx).inflate(R.layout.notify_deletesucess, null);
	new AlertDialog.Builder(ctx)
	.setView(view)
	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			deleteOldestSongs(ctx);
		}
	})
	.show();
}

/**********************************************************************
 *  노래 폴더 내 파일을 검색하여, 6개 이상이면 오래된 파일 5개를 삭제하고
 *  그보다 적으면 모두 삭제한다.
**********************************************************************/
private void deleteOldestSongs(Context ctx) {

	// ctx is cast to Activity further down, so it has to be an Activity.
	final int DeleteFileCount = 5;
	
	// 삭제가능한 최대 파일 수 = 5 개
	String strFilePath = m_sSongFolderPath; 	// 폴더로 세팅
	// 폴더 내 모든 파일을 찾는다.
	File dir = new File(strFilePath);
	// Without a songs folder nothing is deleted, and neither the album nor the download map is
	// touched.
	if (!dir.isDirectory()) {
		return;
	}
	File[] list = dir.listFiles();

	// Check File Length
	int nTotalFileCount = list.length;
	// Six or more files: only the five oldest are deleted, so 8 files leave 3. Five or fewer:
	// every file is deleted.
	if (nTotalFileCount >= (DeleteFileCount+1)) {	
			// Pairs each file's modification time with its index in list, so the sort can reorder
			// pairs while list keeps its order.
			class FileDate {
				public long lFileDate = 0;
				public int nFileIndex = 0;
			}
						
			FileDate[] fd = new FileDate[nTotalFileCount];
			for(int i=0; i<list.length;++i)
			{
				fd[i] = new FileDate();
				fd[i].lFileDate = list[i].lastModified();
				fd[i].nFileIndex = i;
			}
			
			// Selection sort by lastModified, oldest first: each pass finds the smallest time from
			// i on and swaps both fields into slot i. Times [30,10,20] become [10,30,20] after the
			// first pass and [10,20,30] after the second.
			for( int i=0; i<fd.length; ++i ) // 오래된 파일부터 순차 정렬
			{
				long lDate = fd[i].lFileDate;
				int nMarkIndex = i;
		        for( int j=i+1; j<fd.length; ++j ) // 순차 정렬
		        {
		            if(lDate > fd[j].lFileDate)
		            {
		                lDate = fd[j].lFileDate;
		                nMarkIndex = j;
		            }
		        }
		        
				fd[nMarkIndex].lFileDate = fd[i].lFileDate;
				int nTemp = fd[nMarkIndex].nFileIndex;
				fd[nMarkIndex].nFileIndex = fd[i].nFileIndex;
				fd[i].lFileDate = lDate;
				fd[i].nFileIndex = nTemp;
			}
			
			ArrayList<SongInforData> arrayTemp = new ArrayList<SongInforData>();
			for(int i=0; i<DeleteFileCount;++i)
			{
				// nFileIndex maps the i-th oldest entry back to its File in list.
				String strFileName = list[fd[i].nFileIndex].getName();
				String strTitle = null;
				// The title is the name with its last 4 (".zip") or 3 (".ks") characters cut, e.g.
				// "Abc.ks" gives "Abc"; other names get no title.
				if ( strFileName.contains(".zip") )
				{
					strTitle = strFileName.substring(0, strFileName.length() - 4);
				}
				else if ( strFileName.contains(".ks") )
				{
					strTitle = strFileName.substring(0, strFileName.length() - 3);
				}
		
				if(strTitle != null)
				{
					// Marks the title as not downloaded; album entries are matched by getFileName
					// against the same title.
					Global.mp3DownInfo.put(strTitle, false);
					// The deleted song leaves my album too.
					for(int j=0; j<Global.alMyAlbum.size(); ++j)
						if(Global.alMyAlbum.get(j).getFileName().equals(strTitle))
							arrayTemp.add(Global.alMyAlbum.get(j));
				}
		
				// Each of the five oldest files is deleted, whether or not a title was found for
				// it.
				list[fd[i].nFileIndex].delete();
			}
			
			// removeAlbumList reads the file and drops the matched songs from Global.alMyAlbum,
			// then changeMyAlbumFile writes the flipped text; the download map is saved
			// afterwards.
			changeMyAlbumFile((Activity)ctx, removeAlbumList(arrayTemp, (Activity)ctx));
			// The map is saved through KebiSongDelegate.mActivity, not through ctx.
			Global.saveMp3DownInfo(KebiSongDelegate.mActivity);
	}
	else 
	{
		// 파일이 6개 미만이면 모두 삭제
		ArrayList<SongInforData> arrayTemp = new ArrayList<SongInforData>();
		for(int i=0; i<nTotalFileCount;++i)
		{
			String strFileName = list[i].getName();
			// This runs once per file, so the album list ends empty whenever the folder held at
			// least one file. arrayTemp keeps what it held, to clear the album file below.
			arrayTemp.addAll(Global.alMyAlbum);
			Global.alMyAlbum.clear();
			list[i].delete();
		
			String strTitle = null;
			// Titles are cut the same way as in the first branch, e.g. "Abc.zip" gives "Abc".
			if ( strFileName.contains(".zip") ) { // 부분 이어 받기 파일...
				strTitle = strFileName.substring(0, strFileName.length() - 4);
			}
			else if ( strFileName.contains(".ks") ) { // 완료 받기 파일
				strTitle = strFileName.substring(0, strFileName.length() - 3);
			}
			
			// mp3FileExist 테이블 업데이트를 위한 처리
			if(strTitle != null)
			{
				Global.mp3DownInfo.put(strTitle, false);
			}
		}
	
		// arrayTemp can hold the same song once per deleted file; removeAlbumList handles the
		// repeats without further change. With an empty folder arrayTemp is empty and the file is
		// rewritten unchanged.
		changeMyAlbumFile((Activity)ctx, removeAlbumList(arrayTemp, (Activity)ctx));
		Global.saveMp3DownInfo(KebiSongDelegate.mActivity);
	}

}	


}

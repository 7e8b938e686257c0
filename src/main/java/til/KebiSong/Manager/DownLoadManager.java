/*
 * Downloads a song archive and, when missing, its lyrics file from the content servers recorded in
 * Global, while showing a progress dialog. readyDownLoad gets a song connection through
 * getUseableMp3Server. On first use, that method probes the listed servers with isAccessURL and
 * caches the first responding one in Global.sAccessibleServer, and lyrics then reuse that cached
 * server. The transfers run on a background thread that marks the song as downloaded and then
 * signals SongListAct, so m_Context must be a SongListAct.
 */
package til.KebiSong.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;
import til.KebiSong.KebiSongDelegate;
import til.KebiSong.SongListAct;

public class DownLoadManager {
	
	private Context m_Context = null;
	
	/**
	 * Static, so concurrent probes share it. It is written by the probe thread and read only after
	 * join.
	 */
	private static boolean bConnectSuccess;

	/**
	 * Milliseconds, applied to both connecting and reading during probes.
	 */
	private static final int CONNECT_TIMEOUT = 3000;

	public DownLoadManager(Context c) {
		m_Context 	= c;
	}
	
	/**
	 * Returns null when no server answers. openConnection does not contact the server yet.
	 */
	private HttpURLConnection getMp3HttpConnection(String sFileName) {
		HttpURLConnection conn 	= null;
		URL conUrl				= null;

		String address = getUseableMp3Server(sFileName);

		if (address.equals(""))
			return null;
		
		try {
			conUrl = new URL(address);
			conn = (HttpURLConnection) conUrl.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}
	
	/**
	 * Relies on sAccessibleServer already being set, which readyDownLoad ensures by opening the
	 * song connection first. For example, server S, gid "g1/" and file abc give "Sg1/txt/abc.txt".
	 */
	private HttpURLConnection getLyricsHttpConnection(String sFileName) {
		HttpURLConnection conn 	= null;
		URL conUrl				= null;
		
		String address = Global.sAccessibleServer;
		
		if (address.equals(""))
			return null;
		
		address = address + Global.sGid + "txt/" + sFileName + ".txt";
		Log.v("Server", "Lyrics : " + address);
		
		try {
			conUrl = new URL(address);
			conn = (HttpURLConnection) conUrl.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}
	
	public void readyDownLoad(final String sFileName, final SongInforData songdata) {	
		final HttpURLConnection conn = getMp3HttpConnection(sFileName);
		
		// With no reachable server, the user sees an alert whose button only dismisses it, and no
		// thread is started.
		if (conn == null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(m_Context);
			
			ad.setMessage("네트워크 연결이 불가능 합니다.\n확인후 다시 시도해 주십시오.");
			ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			ad.show();
			
			return;
		}
		
		final ProgressDialog progressDialog = new ProgressDialog(m_Context);
		progressDialog.setIcon(null);
		progressDialog.setTitle("잠시만 기다려 주세요.");
		progressDialog.setMessage("서버에서 콘텐츠를 받고 있습니다.");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);							
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				// getContentLength performs the request on this background thread, and its byte
				// count becomes the progress maximum.
				int filesize = conn.getContentLength();
				progressDialog.setMax(filesize);

				// 가사파일
				if (!KebiSongDelegate.getFileManager().checkExistLyricsFile(sFileName) ) {
					lyricsDownload(sFileName, songdata);
				}
				
				// MP3 파일을 받아옵니다.
				mp3DownLoad(progressDialog, conn, sFileName, songdata);
				
				//받기 완료를 알려준다.
				((SongListAct)m_Context).setDownloadCompleteFlag(true);
			}
		}).start();
	}
	
	/**
	 * Data is written to cache.zip and renamed to the song name only after the whole body has been
	 * read. For example, abc becomes abc.zip.
	 */
	private void mp3DownLoad(ProgressDialog pd, HttpURLConnection conn, String sFileName, SongInforData songdata) {
		String sTmp = KebiSongDelegate.getFileManager().getSongFolderPath() + "cache.zip";
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			byte[] tmpByte = new byte[1024];
			int read = 0;
			is = conn.getInputStream();
			
			File f = new File(sTmp);
			f.createNewFile();
			fos = new FileOutputStream(sTmp);

			int readSize = 0;
			while((read = is.read(tmpByte)) != -1){
				// Adds 5 ms per chunk of up to 1024 bytes, so a 1 MB file adds about 5 seconds.
				Thread.sleep(5);
				fos.write(tmpByte, 0, read);
				fos.flush();
				readSize += read;
				pd.setProgress(readSize);
			}
			
			f = new File(sTmp);
			f.renameTo(new File(KebiSongDelegate.getFileManager().getSongFolderPath() + sFileName + ".zip"));	// 노래파일명
			
			is.close();
			fos.close();
			conn.disconnect();
			pd.cancel(); //다운받기를 완료하면은 프로그레스바를 꺼주는것이죠.
			// Reached only after a complete transfer; on failure, mp3DownInfo is left unchanged.
			Global.mp3DownInfo.put(sFileName, true);
			Global.saveMp3DownInfo((Activity) m_Context);
			
		} catch (Exception e){
			Log.v("Error", "" + e.getMessage());
			pd.cancel();
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (Exception e2) {}
			conn.disconnect();
		}
	}

	private void lyricsDownload(String sFileName, SongInforData songdata) {
		String sTmp = KebiSongDelegate.getFileManager().getLyricsFolderPath() + sFileName + ".kt";
		HttpURLConnection conn = getLyricsHttpConnection(sFileName);
		
		try {
			byte[] tmpByte = new byte[1024];
			int read = 0;
			
			File f = new File(sTmp);
			// An existing lyrics file is kept and no request is made.
			if (f.exists())
				return;
			// A null connection, meaning no server, throws here and is handled by the catch below.
			InputStream is = conn.getInputStream();
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(sTmp);

			while((read = is.read(tmpByte)) != -1){
				Thread.sleep(3);
				fos.write(tmpByte, 0, read);
				fos.flush();
			}
			
			is.close();
			fos.close(); //파일을 닫아줍니다
			conn.disconnect(); //커넥션을 닫아줍니다.
		} catch (Exception e){
			Log.v("Error", "" + e.getMessage());
			if (conn != null) conn.disconnect();
		}
	}
	
	/**
	 * The cached server is used first. Otherwise servers are probed in list order: with [A, B], if
	 * A fails and B returns 200, B is cached and B + gid + "song/abc.zip" is returned. The cache
	 * is never reset, and each failed probe blocks the caller for up to the timeouts.
	 */
	public static String getUseableMp3Server(String fileName) {

		if (!Global.sAccessibleServer.equals("")) {
			return Global.sAccessibleServer + Global.sGid + "song/" + fileName + ".zip";
		} else {
			for (int i=0; i<Global.alContentsServerURL.size(); i++) {
				String sURL = Global.alContentsServerURL.get(i) + Global.sGid + "song/" + fileName + ".zip";
				
				if (isAccessURL(sURL)) {
					Global.sAccessibleServer = Global.alContentsServerURL.get(i);
					return sURL;
				}
			}
		}

		return "";
	}
	
	/**
	 * Blocks the caller until the probe thread finishes, so it returns the result of this single
	 * request.
	 */
	private static boolean isAccessURL(final String sURL) {
		
		bConnectSuccess = false;
		
		Thread connectThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection conn 	= null;
				URL conUrl				= null;
				
				try {
					conUrl = new URL(sURL);
					conn = (HttpURLConnection) conUrl.openConnection();

					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(CONNECT_TIMEOUT);
					int iResponseCode = conn.getResponseCode();
					conn.disconnect();
					
					// Only status 200 counts as reachable; any other code, including redirects,
					// fails the probe.
					if (iResponseCode == HttpURLConnection.HTTP_OK) {
						bConnectSuccess = true;
					} else {
						bConnectSuccess = false;
					}
				} catch (Exception e) {
					bConnectSuccess = false;
				}
			}
		});
		
		connectThread.start();//네트워크 사용은 스레드 에서!
		try {
			connectThread.join();//네트워크 연결이 끝나길 기다림
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return bConnectSuccess;
	}
}

/*
 * Wraps three players: one MediaPlayer for songs, one for the app-start sound, and a SoundPool for
 * the button click. setPlaySong builds a playable cache.song in the song folder. It decrypts the
 * song's .zip with a key chosen by isFree(), or, if only a plain .ks file exists, renames it to
 * cache.song and encrypts a .zip from it. It then loads and prepares the cache file and sets the
 * seek bar's maximum to the duration in milliseconds. The start, pause and stop methods keep
 * m_bWasPlaying and m_bPaused in step with the song player.
 */
package til.KebiSong.Manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;

import javax.crypto.spec.SecretKeySpec;

import til.KebiSong.Data.SongInforData;
import til.KebiSong.FileCoder;
import til.KebiSong.KebiSongDelegate;
import til.KebiSong.R;

public class SoundManager 
{
	private Context		m_Context			=	null;
	
	private MediaPlayer m_soundPlaySong		=	null;
	private MediaPlayer m_soundAppStart		=	null;
	
	private SoundPool	m_soundButtonEffect	=	null;
	/**
	 * Stays 0 until load returns a sound ID; playButtonEffect plays nothing while it is 0.
	 */
	private int			m_soundID			=	0;
	
	/**
	 * True only after startMp3Play and before a pause or stop; pauseMp3PlayForSeek leaves it
	 * unchanged so callers can tell whether to resume after seeking.
	 */
	private boolean		m_bWasPlaying		=	false;
	private boolean		m_bPaused			=	false;	// 일시정지 중 (정지는 재생 중일 때와 같이 한다)
	
	public SoundManager(Context context)
	{
		m_Context 			= context;
		m_soundPlaySong 	= new MediaPlayer();
		m_soundAppStart		= MediaPlayer.create(m_Context, R.raw.app_start);
		// A limit of one stream means only one click sound plays at a time.
		m_soundButtonEffect = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		m_soundID 			= m_soundButtonEffect.load(context, R.raw.click_effect, 1);	
	}
	
	public void setDelegateContext(Context context)
	{
		// Only the stored context changes; players already built in the constructor keep the
		// context they were created with.
		m_Context = context;
	}
	
	// 플레이할 곡 세팅
	public void setPlaySong(SongInforData songInfor, SeekBar seekBar)
	{
		// reset returns the player to idle, which setDataSource requires when a song was loaded
		// before.
		m_soundPlaySong.reset();
		
		String sFileName = songInfor.getFileName();
		
		String sKey = "FREE_KEY";
		if (songInfor.isFree() == false)
			sKey = "PAID_KEY";
		
		// 키 값 설정
		SecretKeySpec spec = new SecretKeySpec(sKey.getBytes(), "DES");
		FileCoder coder = new FileCoder(spec);
		
		// cache.song 생성
		File file = new File(KebiSongDelegate.getFileManager().getSongFolderPath() + sFileName + ".zip");
		if (file.exists() == true)
		{
			try 
			{
				// Decrypts into cache.song, replacing the previous song's cache.
				coder.decrypt(file, new File(KebiSongDelegate.getFileManager().getSongFolderPath() + "cache.song"));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// 실패한 곡 대신 이전 곡이 재생되지 않도록
				new File(KebiSongDelegate.getFileManager().getSongFolderPath() + "cache.song").delete();
			}
		}
		else
		{
			file = new File(KebiSongDelegate.getFileManager().getSongFolderPath() + sFileName + ".ks");
			if (file.exists() == true)
			{
				File renameFile = new File(KebiSongDelegate.getFileManager().getSongFolderPath() + "cache.song");
				// The rename moves the .ks file away, so later calls find the .zip and take the
				// decrypt branch.
				file.renameTo(renameFile);
			
				try 
				{
					// Encrypts from cache.song into the .zip, leaving cache.song in place to be
					// played now.
					coder.encrypt(renameFile, new File(KebiSongDelegate.getFileManager().getSongFolderPath() + sFileName + ".zip"));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// 파일 패스 설정
		String sFilePath = KebiSongDelegate.getFileManager().getSongFolderPath() + "cache.song";
		try
		{
			m_soundPlaySong.setDataSource(sFilePath);
		}
		catch (IllegalArgumentException e)
		{
			Log.v("Error", e.getMessage());
		} 
		catch (IllegalStateException e)
		{
			Log.v("Error", e.getMessage());
		}
		catch (IOException e)
		{
			Log.v("Error", e.getMessage());
		}
		
		// If prepare fails, the method returns without changing the seek bar's maximum.
		if (preparePlay() == false)
			return;
		int nDuration = m_soundPlaySong.getDuration();
		seekBar.setMax(nDuration);
	}
	
	// 현재 세팅된 노래 재생 시간
	public int getCurrentPosition()
	{
		return m_soundPlaySong.getCurrentPosition();
	}
	// 현재 세팅된 노래 시간
	public int getSongDuration()
	{
		return m_soundPlaySong.getDuration();
	}
	
	// 직전에 노래가 실행 중이었는지
	public boolean wasPlaying()
	{
		return m_bWasPlaying;
	}
	// 노래가 실행 중인지
	public boolean isPlaying()
	{
		return m_soundPlaySong.isPlaying();
	}
	
	// Mp3 플레이 준비
	private boolean preparePlay()
	{
		boolean bResult = false;
		try
		{
			// prepare blocks until the file is ready, which getDuration needs right after.
			m_soundPlaySong.prepare();
			bResult = true;
		}
		catch (IllegalStateException e)
		{
		} 
		catch (IOException e)
		{
		}
		
		return bResult;
	}
	
	// Mp3 플레이 시작
	public boolean startMp3Play()
	{
		// Returns false when the song is already playing, so a repeated start does nothing.
		if (m_soundPlaySong.isPlaying() == false)
		{
			m_bWasPlaying = true;
			m_bPaused = false;
			m_soundPlaySong.start();
			return true;
		}
		
		return false;
	}
	
	// Mp3 플레이 멈추기
	public boolean stopMp3Play(SeekBar seekBar)
	{
		if (seekBar != null)
			seekBar.setProgress(0);
		
		// Also stops when paused, so stop works from both the playing and the paused state.
		if (m_soundPlaySong.isPlaying() == true || m_bPaused == true)
		{
			m_bWasPlaying = false;
			m_bPaused = false;
			m_soundPlaySong.stop();
			return true;	
		}
		return false;
	}
	
	// Mp3 플레이 잠시 멈추기
	public boolean pauseMp3Play()
	{
		if (m_soundPlaySong.isPlaying() == true)
		{
			m_bWasPlaying = false;
			m_bPaused = true;
			m_soundPlaySong.pause();
			return true;
		}
		
		return false;
	}
	
	public boolean pauseMp3PlayForSeek()
	{
		// Leaves m_bWasPlaying set, unlike pauseMp3Play, so a song playing before a seek can be
		// resumed afterwards.
		if (m_soundPlaySong.isPlaying() == true)
		{
			m_bPaused = true;
			m_soundPlaySong.pause();
			return true;
		}
		
		return false;
	}
	
	// Mp3 플레이 리셋
	public boolean resetMp3Play()
	{		
		if (m_soundPlaySong != null)
		{
			m_soundPlaySong.reset();
			return true;
		}
		
		return false;
	}
	
	// 특정 위치로 업데이트 시켜줌
	public void seekToPosition(int nPosition)
	{
		m_soundPlaySong.seekTo(nPosition);
	}
	
	// 시작 사운드 
	public void playAppStart()
	{
		if(m_soundAppStart != null)
			m_soundAppStart.start();
	}
	
	// 버튼 선택 사운드
	public void playButtonEffect()
	{
		// Volumes of 1 on both channels, priority 0, no loop and normal rate 1f.
		if(m_soundID != 0)
			m_soundButtonEffect.play(m_soundID, 1, 1, 0, 0, 1f);
	}
	
	// Mp3 플레이 완료
	public void setSongCompleteListener(MediaPlayer.OnCompletionListener listener)
	{
		m_soundPlaySong.setOnCompletionListener(listener);
	}
	
	// Seek 완료
	public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener)
	{
		m_soundPlaySong.setOnSeekCompleteListener(listener);
	}
	
	/**
	 * After this call the song player and the SoundPool can't be used again, so it belongs at
	 * final teardown.
	 */
	public void releaseResource()
	{
		// 메모리 누수 제거
		if (m_soundPlaySong != null)
		{
			m_soundPlaySong.release();
		}
		m_soundButtonEffect.release();
	}
	
	public void releaseAppStart()
	{
		// 메모리 누수 제거
		if (m_soundAppStart != null)
		{
			m_soundAppStart.release();
		}
	}
}

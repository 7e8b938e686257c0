package til.KebiSong;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.Serializable;
import java.util.ArrayList;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;
import til.KebiSong.Manager.NotificationManager;

/**
 * 곡 재생 화면. 인텐트의 "TitleName"(화면 제목)과 "PlaySongs"(ArrayList<SongInforData>)를 받아
 * PlaySongView에 넘긴다.
 */
public class PlaySongAct extends Activity{
	//-----------------------------------------------
	//--Member Variable
	//-----------------------------------------------
	private PlaySongView m_View = null;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.playsong);
		m_View = (PlaySongView)findViewById(R.id.PlaySongLayout);
		
		String sTitleName = getIntent().getStringExtra("TitleName");
		ArrayList<SongInforData> PlayList = null;
		Serializable sPlaySongs = getIntent().getSerializableExtra("PlaySongs");
		if(sPlaySongs instanceof ArrayList)
			PlayList = (ArrayList<SongInforData>) sPlaySongs;
		
		// 레이아웃이 붙은 뒤라야 SeekBar를 찾을 수 있으므로 여기서 초기화하고 첫 곡을 재생한다
		m_View.initPlayer(sTitleName, PlayList);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onPause의 setExitTime과 짝: 제한 시간이 지나 돌아오면 앱 처음으로
		if(MainMenuAct.compareTimeOut()){
			NotificationManager.goToAppStart(this);
		}
		//현위치 확보
		Global.nCurrentPage = 3;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MainMenuAct.setExitTime();
	}
	
	@Override
	protected void onDestroy() {
		// 곡 정지와 비트맵 해제 (back 키, 종료 버튼, finish 모두 여기로 온다)
		m_View.releaseMemory();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 볼륨 키: 음악 볼륨을 조절하고 볼륨 바를 맞춘다
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int nDirection = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, nDirection, AudioManager.FLAG_SHOW_UI);
			m_View.getBottomController().setVolumeKeyControl(am);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

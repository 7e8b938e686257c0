package til.KebiSong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import til.KebiSong.Data.SongInforData;
import til.KebiSong.Layout.MusicBottomController;
import til.KebiSong.Layout.MusicTopController;
import til.KebiSong.Lib.DisplayInfor;
import til.KebiSong.Lib.MyImage;
import til.KebiSong.Manager.FileManager;
import til.KebiSong.Manager.SoundManager;

/**
 * 곡 재생 화면. 배경, 제목, 가사와 두 컨트롤러(상단: 진행바, 반복, 랜덤, 종료 / 하단: 이전,
 * 재생/일시정지, 다음, 볼륨)를 직접 그리고 터치를 컨트롤러로 넘긴다. 재생 목록과 현재 곡도
 * 여기서 관리한다. 좌표는 480x800 기준이고 화면 비율로 늘려 화면 여백만큼 옮긴다.
 */
public class PlaySongView extends View{
	//-----------------------------------------------
	//--Member Variable
	//-----------------------------------------------
	//기준 좌표 (480x800)
	private static final float TITLE_X = 240.0f;		// 화면 제목 (중앙)
	private static final float TITLE_Y = 60.0f;
	private static final float TITLE_SIZE = 30.0f;
	private static final float LYRICS_X = 240.0f;		// 가사 (중앙)
	private static final float LYRICS_TOP = 220.0f;		// 가사 영역 위
	private static final float LYRICS_BOTTOM = 600.0f;	// 가사 영역 아래
	private static final float LYRICS_SIZE = 24.0f;
	private static final float LYRICS_LINE_HEIGHT = 38.0f;
	
	//layout
	private Context m_Context = null;
	private MyImage m_imgBackground = null;
	private MusicTopController m_TopController = null;
	private MusicBottomController m_BottomController = null;
	
	//화면 제목
	private String m_sTitleName = "";
	private Paint m_paTitle = null;
	
	//가사
	private ArrayList<String> m_LyricsLines = new ArrayList<String>();
	private Paint m_paLyrics = null;
	
	//재생 목록
	private ArrayList<SongInforData> m_PlayList = new ArrayList<SongInforData>();
	private int m_nCurrentSong = 0;		// 현재 곡의 목록 위치
	private int m_nPlayedCount = 0;		// 끝까지 재생한 곡 수 (반복 없음 + 랜덤일 때 종료 판정)
	private Random m_Random = new Random();
	
	private boolean m_bReleased = false;
	
	//-----------------------------------------------
	//--Construct
	//-----------------------------------------------
	public PlaySongView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		m_imgBackground = new MyImage(m_Context.getResources(), 0.0f, 0.0f, R.drawable.bgi_play);
		m_TopController = new MusicTopController(m_Context, this);
		m_BottomController = new MusicBottomController(m_Context, this);
		initPaint();
	}
	
	private void initPaint(){
		float fRatio = DisplayInfor.getUseableDisplayRatio();
		
		m_paTitle = new Paint();
		m_paTitle.setAntiAlias(true);
		m_paTitle.setColor(Color.rgb(64, 48, 32));
		m_paTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		m_paTitle.setTextAlign(Paint.Align.CENTER);
		m_paTitle.setTextSize(TITLE_SIZE * fRatio);
		
		m_paLyrics = new Paint();
		m_paLyrics.setAntiAlias(true);
		m_paLyrics.setColor(Color.BLACK);
		m_paLyrics.setTextAlign(Paint.Align.CENTER);
		m_paLyrics.setTextSize(LYRICS_SIZE * fRatio);
	}
	
	/**
	 * PlaySongAct가 setContentView 바로 뒤에 부른다. SeekBar는 레이아웃이 붙은 뒤에만 찾을 수
	 * 있으므로 컨트롤러의 initSeekBar를 여기서 부르고, 첫 곡을 재생한다.
	 */
	public void initPlayer(String _sTitleName, ArrayList<SongInforData> _PlayList){
		if(_sTitleName != null) m_sTitleName = _sTitleName;
		if(_PlayList != null) m_PlayList = _PlayList;
		
		m_TopController.initSeekBar();
		m_BottomController.initSeekBar();
		
		m_nCurrentSong = 0;
		m_nPlayedCount = 0;
		if(m_PlayList.size() > 0){
			playSong(0);
			setLyrics();
		}
	}
	
	//-----------------------------------------------
	//--View Event
	//-----------------------------------------------
	@Override
	protected void onDraw(Canvas canvas) {
		if(m_bReleased) return;
		
		float fRatio = DisplayInfor.getUseableDisplayRatio();
		int nWidthGap = DisplayInfor.getDisplayWidthGap();
		int nHeightGap = DisplayInfor.getDisplayHeightGap();
		
		m_imgBackground.doDrawImage(canvas);
		
		//화면 제목
		canvas.drawText(m_sTitleName, TITLE_X * fRatio + nWidthGap, TITLE_Y * fRatio + nHeightGap, m_paTitle);
		
		//가사
		drawLyrics(canvas, fRatio, nWidthGap, nHeightGap);
		
		m_TopController.doDraw(canvas);
		m_BottomController.doDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float fX = event.getX();
		float fY = event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// 먼저 눌린 쪽 컨트롤러가 터치를 가져간다
			boolean bTaken = m_TopController.doTouchDown(fX, fY);
			if(!bTaken) bTaken = m_BottomController.doTouchDown(fX, fY);
			invalidate();
			if(bTaken) return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
			// 뗄 때는 두 컨트롤러 모두에 넘겨 눌린 버튼 이미지를 되돌린다
			m_TopController.doTouchUp(fX, fY);
			m_BottomController.doTouchUp(fX, fY);
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	//-----------------------------------------------
	//--Method (컨트롤러에서 부름)
	//-----------------------------------------------
	public MusicBottomController getBottomController(){
		return m_BottomController;
	}
	
	/**
	 * 곡이 끝까지 재생될 때마다 상단 컨트롤러가 부른다 (playAutoNextSong 전에).
	 */
	public void increaseSongCount(){
		m_nPlayedCount++;
	}
	
	/**
	 * 곡이 끝났을 때 다음 곡을 정한다.
	 * 반복 상태 0: 목록 끝에서 멈춤, 1: 목록 반복, 2: 한 곡 반복.
	 * 랜덤 상태 1이면 (반복 0, 1일 때) 목록에서 아무 곡이나 고르고, 반복 0이면 목록의 곡 수만큼
	 * 재생한 뒤 멈춘다.
	 */
	public void playAutoNextSong(){
		int nSize = m_PlayList.size();
		if(nSize == 0) return;
		
		int nLoopState = m_TopController.getLoopState();
		int nRandomState = m_TopController.getRandomState();
		int nNextSong;
		
		if(nLoopState == 2){			// 한 곡 반복
			nNextSong = m_nCurrentSong;
		}
		else if(nRandomState == 1){		// 랜덤
			if(nLoopState == 0 && m_nPlayedCount >= nSize){
				stopAtListEnd();
				return;
			}
			nNextSong = m_Random.nextInt(nSize);
		}
		else{							// 순서대로
			if(m_nCurrentSong + 1 < nSize){
				nNextSong = m_nCurrentSong + 1;
			}
			else if(nLoopState == 1){
				nNextSong = 0;
			}
			else{
				stopAtListEnd();
				return;
			}
		}
		playSong(nNextSong);
	}
	
	/**
	 * 현재 곡의 가사 파일(Lyrics/<파일이름>.kt, UTF-8)을 읽는다. 파일이 없으면 가사를 비운다.
	 */
	public void setLyrics(){
		m_LyricsLines.clear();
		
		if(m_nCurrentSong >= 0 && m_nCurrentSong < m_PlayList.size()){
			String sFileName = m_PlayList.get(m_nCurrentSong).getFileName();
			FileManager fm = KebiSongDelegate.getFileManager();
			if(fm.checkExistLyricsFile(sFileName)){
				readLyricsFile(new File(fm.getLyricsFolderPath() + sFileName + ".kt"));
			}
		}
		invalidate();
	}
	
	public void changePauseImage(){
		if(m_bReleased) return;
		m_BottomController.changPauseImage();
	}
	
	public void playPreSong(){
		int nSize = m_PlayList.size();
		if(nSize == 0) return;
		// 첫 곡에서는 마지막 곡으로
		playSong((m_nCurrentSong - 1 + nSize) % nSize);
	}
	
	public void playNextSong(){
		int nSize = m_PlayList.size();
		if(nSize == 0) return;
		// 마지막 곡에서는 첫 곡으로
		playSong((m_nCurrentSong + 1) % nSize);
	}
	
	/**
	 * PlaySongAct.onDestroy에서 부른다. 종료 플래그를 먼저 세워 늦게 온 곡 완료를 무시하게 하고,
	 * 곡을 멈춘 뒤 비트맵을 해제한다.
	 */
	public void releaseMemory(){
		m_TopController.setExitFlag(true);
		KebiSongDelegate.getSoundManager().stopMp3Play(m_TopController.getSeekBar());
		m_bReleased = true;
		m_TopController.memoryRelease();
		m_BottomController.memoryRelease();
		m_imgBackground.doBitmapMemoryRelease();
	}
	
	//-----------------------------------------------
	//--Private Method
	//-----------------------------------------------
	private void playSong(int _nIndex){
		m_nCurrentSong = _nIndex;
		SongInforData sid = m_PlayList.get(m_nCurrentSong);
		SoundManager sm = KebiSongDelegate.getSoundManager();
		SeekBar seekBar = m_TopController.getSeekBar();
		
		if(!isExistSongFile(sid)){
			// 기기에 곡 파일이 없으면 재생하지 않고 알린다. 재생 중이던 곡은 일시정지만 한다.
			// (정지 상태에서는 재생 버튼으로 다시 시작할 수 없다)
			sm.pauseMp3Play();
			m_TopController.setSongTitle(sid.getSongTitle());
			m_TopController.setSongCurrentTime(0);
			m_BottomController.changStartImage();
			KebiSongDelegate.getFileManager().showNotExistFile((Activity)m_Context);
			invalidate();
			return;
		}
		
		sm.setPlaySong(sid, seekBar);
		sm.startMp3Play();
		m_TopController.setSongTitle(sid.getSongTitle());
		m_TopController.setSongMaxTime(sm.getSongDuration());
		m_TopController.setSongCurrentTime(0);
		changePauseImage();
		invalidate();
	}
	
	/**
	 * 반복 없이 목록 끝까지 재생했을 때. 재생 버튼을 누르면 마지막 곡을 처음부터 다시 재생한다.
	 */
	private void stopAtListEnd(){
		m_nPlayedCount = 0;
		m_TopController.setSongCurrentTime(0);
		m_BottomController.changStartImage();
		invalidate();
	}
	
	private boolean isExistSongFile(SongInforData _sid){
		String sPath = KebiSongDelegate.getFileManager().getSongFolderPath() + _sid.getFileName();
		return new File(sPath + ".zip").exists() || new File(sPath + ".ks").exists();
	}
	
	private void readLyricsFile(File _file){
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(_file), "UTF-8"));
			String sLine;
			while((sLine = br.readLine()) != null)
				m_LyricsLines.add(sLine.trim());
		} catch (Exception e) {
			Log.v("Error", "lyrics: " + e.getMessage());
		} finally {
			try {
				if(br != null) br.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 가사를 220~600 영역에 줄 단위로 가운데 맞춰 그린다.
	 */
	private void drawLyrics(Canvas canvas, float fRatio, int nWidthGap, int nHeightGap){
		float fX = LYRICS_X * fRatio + nWidthGap;
		for(int i = 0; i < m_LyricsLines.size(); i++){
			float fY = (LYRICS_TOP + LYRICS_LINE_HEIGHT * (i + 1)) * fRatio + nHeightGap;
			if(fY > LYRICS_BOTTOM * fRatio + nHeightGap) break;
			canvas.drawText(m_LyricsLines.get(i), fX, fY, m_paLyrics);
		}
	}
}

/*
 * Shows the playback controls on the play screen: previous, play/pause and next buttons, plus a
 * volume bar drawn from images over a native SeekBar that sets the music stream volume. The
 * constructor builds the images and buttons. initSeekBar must run later, once the activity's
 * layout holds R.id.SoundController, and before setVolumeKeyControl or memoryRelease, both of
 * which use m_SeekBar. A drag or a hardware key passed through setVolumeKeyControl sets the volume
 * and resizes m_rcSeekProgress, which doDraw paints. doTouchUp changes track through PlaySongView
 * or toggles playback through SoundManager.
 */
package til.KebiSong.Layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.SeekBar;

import til.KebiSong.KebiSongDelegate;
import til.KebiSong.Lib.DisplayInfor;
import til.KebiSong.Lib.MyButton;
import til.KebiSong.Lib.MyImage;
import til.KebiSong.Manager.SoundManager;
import til.KebiSong.PlaySongView;
import til.KebiSong.R;

public class MusicBottomController 
{
	/********************************************************************/
	/** 하부 구동 변수 **/
	/******************************************************************/
	private PlaySongView m_ParentView = null;
	/**
	 * Must be an Activity, since initSeekBar casts it to call findViewById.
	 */
	private Context m_Context = null;
	private float  m_fBackgroundHeight = 200.0F;
	
	/**                  **/
	/**     Bitmap       **/
	/**                  **/
	private MyButton[] m_btnPlayControl = null;
	
	/**
	 * Null until initSeekBar runs.
	 */
	private SeekBar    m_SeekBar         = null;
	
	private MyImage    m_imgSeekBarBack  = null;
	private MyImage    m_imgSeekRound    = null;
	private MyImage    m_imgSeekBarThumb = null;
	/**
	 * Filled part of the volume bar: left, top and bottom follow m_imgSeekBarBack, while
	 * setProgressPrint moves the right edge.
	 */
	private RectF      m_rcSeekProgress  = null;
	/********************************************************************/
	/** 생성자 **/
	/******************************************************************/
	public MusicBottomController(Context context, View view) 
	{
		// The view must be a PlaySongView; it receives the prev/next calls and the invalidations.
		m_ParentView = (PlaySongView)view;
		m_Context = context;
		
		Resources resources = m_Context.getResources();
		
		m_fBackgroundHeight *= DisplayInfor.getUseableDisplayRatio();
		
		m_imgSeekBarBack   = new MyImage(resources, 43.0F, 770.0F, R.drawable.bgi_seekbar2);
		
		m_imgSeekRound     = new MyImage(resources, 39.0F, 770.0F, R.drawable.seekbar_round2);
		
		// Starts with zero width (left equals right), so no volume shows until the first progress
		// update.
		m_rcSeekProgress = new RectF(m_imgSeekBarBack.getAbsRectF().left,
						     m_imgSeekBarBack.getAbsRectF().top,
						     m_imgSeekBarBack.getAbsRectF().left,
						     m_imgSeekBarBack.getAbsRectF().bottom);
		
		m_btnPlayControl = new MyButton[3];
		
		// Buttons are created at the origin and moved into place by initResourcePosition.
		m_btnPlayControl[0] = new MyButton(m_Context, "btn_play_pre"  , 1, 0.0F, 0.0F);
		m_btnPlayControl[1] = new MyButton(m_Context, "btn_play_pause", 1, 0.0F, 0.0F);
		m_btnPlayControl[2] = new MyButton(m_Context, "btn_play_next" , 1, 0.0F, 0.0F);
		
		initResourcePosition();
	}

	/********************************************************************/
	/** 변수 및 자원 초기화 함수 **/
	/******************************************************************/
	public void initSeekBar()
	{
		m_SeekBar = (SeekBar) ((Activity)m_Context).findViewById(R.id.SoundController);
		
		Bitmap  bitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.drawable.thumb_seekbarstyle);
		
		m_SeekBar.setThumb(new BitmapDrawable(bitmap) );//Thumb 이미지 입히고...
		m_SeekBar.setThumbOffset(1);                    //Thumb의 X위치를 1픽셀 offset
		
		// The listener ignores fromUser, so user drags and programmatic setProgress calls both set
		// the volume and repaint the bar.
		m_SeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() 
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
					{
						setVolumeBarControl(progress); // 소리 조정 실제 알고리즘
                        setProgressPrint(progress);   // 이미지 SeekBar를 진행바 print로...
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {	}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) { }
				}
				);
		
		// Runs after the listener is attached, so a nonzero current volume set as progress also
		// draws the filled bar.
		initVolumeControl();
		initSeekBarPosition();
	}

	/********************************************************************/
	/** 이동 구현 함수. **/
	/******************************************************************/
	private void initSeekBarPosition()
	{
		// Build.VERSION.SDK is the API level as a string.
		int intVer = Integer.parseInt(Build.VERSION.SDK);
		
		float ratio = DisplayInfor.getUseableDisplayRatio();  // 사용하는 휴대폰의 비율값 가져오기.
		
		int adjustY = 0;   // 저해상도 기기의 Y 위치 보정값.
		int nDeviceHeight = DisplayInfor.getDeviceHeight();  // 기기의 높이
		
		// Devices 480 pixels tall or less get the bar 4 pixels higher; a height of 0 is excluded.
		if (nDeviceHeight <= 480 && nDeviceHeight > 0) adjustY = -4;  // 480 이하일때만 적용.

		// The cast requires the SeekBar's parent to be an AbsoluteLayout; the params are edited in
		// place.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)m_SeekBar.getLayoutParams();
		
		// Worked example: ratio 1.5 with zero gaps gives x = 51, y = (int)1141.5 = 1141, width 612
		// and height 60.
		lp.x = (int)(DisplayInfor.getDisplayWidthGap() + ratio * 34.0F);
		lp.y = (int)(DisplayInfor.getDisplayHeightGap() + ratio * 761.0F) + adjustY;
		
		// 3.x 버전(SDK 11~13)은 Y 위치를 따로 지정.
		if(intVer == 11 || intVer == 12 || intVer == 13){
			lp.y = (int)(DisplayInfor.getDisplayHeightGap() + ratio * 755.0F) + adjustY; 
		}
		lp.width = (int)(ratio * 408.0F);
		lp.height = (int)(ratio * 40.0F);
	}
	
	private void initResourcePosition()
	{
		m_btnPlayControl[0].setButtonPosition(92.0F  , 672.0F);
		
		// The middle button sits 8 units higher than the side buttons.
		m_btnPlayControl[1].setButtonPosition(197.0F , 664.0F);
		
		m_btnPlayControl[2].setButtonPosition(316.0F , 672.0F);
	}
	
	private void initVolumeControl()
	{
		AudioManager am = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);//볼륨 세팅을 위한 AudioManager
		
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//최대 볼륨 구해오고...
		int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC); //현재 볼륨 구해오고...
		
		// The bar's range equals the stream's volume steps, so a progress value is used directly
		// as a volume index.
		m_SeekBar.setMax(maxVolume);   //SeekBar Max 설정하고...
		m_SeekBar.setProgress(curVolume);
	}
	
	/********************************************************************/
	/** 동작 함수 **/
	/******************************************************************/
	/**                **/
	/**      TOUCH     **/
	/**                **/
	private void setVolumeBarControl(int progress)
	{
		AudioManager am = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);
		
		// Flag 0 means no system volume panel or sound goes with the change.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress     , 0);
	}
	
	public void setVolumeKeyControl(AudioManager am)
	{
		// The caller passes the AudioManager after a hardware key changed the volume; the SeekBar
		// is moved to match and the bar repainted.
		int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		m_SeekBar.setProgress(curVolume);
		m_SeekBar.invalidate();
		
		setProgressPrint(curVolume);
	}
	
	private void setProgressPrint(int progress)
	{
		int    max = m_SeekBar.getMax();
		int barGap = 0;
		
		if (progress >= 0) {
			// Integer division gives whole pixels per volume step: a 400-pixel bar with max 15
			// gives 26 per step, so volume 15 fills 390 pixels.
			barGap = m_imgSeekBarBack.getAbsWidth() / max;
		}
		
		m_rcSeekProgress.right = m_rcSeekProgress.left + (progress * barGap);
		
		// The dirty rectangle reaches 50 pixels past the new right edge, so a fill that shrinks by
		// one step of less than 50 pixels is also repainted.
		Rect invalidateRect = new Rect((int)m_rcSeekProgress.left  , 
									   (int)m_rcSeekProgress.top   , 
									   (int)m_rcSeekProgress.right + 50, 
									   (int)m_rcSeekProgress.bottom
									  );
		
		// Only this region of the parent view is redrawn.
		m_ParentView.invalidate(invalidateRect);
	}
	
	public void changStartImage() 
	{
		// Uses the same image name as doTouchUp, so the parent can set the middle button without a
		// touch.
		m_btnPlayControl[1].changeButtonImage("btn_play_start");
	}
	
	public void changPauseImage()
	{
		m_btnPlayControl[1].changeButtonImage("btn_play_pause");
	}
	
	public void doDraw(Canvas canvas)
	{
		// The bar image is drawn with the current progress rectangle, then the round cap, then the
		// buttons on top.
		m_imgSeekBarBack.doDrawImage(canvas, m_rcSeekProgress);
		
		m_imgSeekRound.doDrawImage(canvas);
		
		for (int i = 0; i < m_btnPlayControl.length; i++) m_btnPlayControl[i].drawButton(canvas);
	}
	
	public boolean doTouchDown(float x, float y)
	{
		boolean bResult = false;
		
		for (int i = 0; i < m_btnPlayControl.length; i++) {
			if (m_btnPlayControl[i].doTouchDown(x, y)) {
				bResult = true;
				
				break;
			}
		}
		
		return bResult;
	}
	
	public boolean doTouchUp(float x, float y)
	{
		boolean bResult = false;
		
		for (int i = 0; i < m_btnPlayControl.length; i++) {
			// Only the released button acts; the loop stops after it and the release counts as
			// consumed.
			if (m_btnPlayControl[i].doTouchUp(x, y)) {
				bResult = true;
				
				switch (i) {
				case 0:
					m_ParentView.playPreSong();
					// Lyrics are refreshed after each track change.
					m_ParentView.setLyrics();
				break;
				case 1:
					SoundManager sm = KebiSongDelegate.getSoundManager();
		
					// The image changes only when pause or start reports success, so a failed call
					// leaves the button as it was.
					if (sm.isPlaying()) {
						if (sm.pauseMp3Play()) {
							m_btnPlayControl[1].changeButtonImage("btn_play_start");
						}
					} else {
						if (sm.startMp3Play()) {
							m_btnPlayControl[1].changeButtonImage("btn_play_pause");
						}
					}
				break;
				case 2:
					m_ParentView.playNextSong();
					m_ParentView.setLyrics();
				break;
				}
				
				break;
			}
		}
		
		return bResult;
	}
	
	public void memoryRelease()
	{
		// Detaches the thumb drawable from the SeekBar before the image bitmaps are freed.
		m_SeekBar.setThumb(null);
		
		if (m_imgSeekBarThumb != null) m_imgSeekBarThumb.doBitmapMemoryRelease();
		
		m_imgSeekBarBack.doBitmapMemoryRelease();
		
		m_imgSeekRound.doBitmapMemoryRelease();
		
		for (int i = 0; i <m_btnPlayControl.length; i++) m_btnPlayControl[i].releaseMemory();
	}
}

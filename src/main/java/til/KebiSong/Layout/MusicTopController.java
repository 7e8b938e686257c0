/*
 * Draws and drives the top strip of the song-playing screen: a progress bar made of images, three
 * toggle buttons, the song title and the current and total time strings. After the constructor,
 * initSeekBar must run before any time or progress setter, because those setters write to the
 * SeekBar it looks up. The seek bar's callbacks, the player's seek and completion listeners, and a
 * handler that polls every 200 ms all feed playback position into the time text and the progress
 * rectangle, then invalidate the parent view. Loop and random states live in static fields, so a
 * new instance restores them.
 */
package til.KebiSong.Layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.SeekBar;

import til.KebiSong.Data.Global;
import til.KebiSong.KebiSongDelegate;
import til.KebiSong.Lib.DisplayInfor;
import til.KebiSong.Lib.MyButton;
import til.KebiSong.Lib.MyImage;
import til.KebiSong.Manager.SoundManager;
import til.KebiSong.PlaySongView;
import til.KebiSong.R;

public class MusicTopController
{
	/**
	 * The constructor casts the parent to PlaySongView, so only that view type can be passed in.
	 */
	private PlaySongView	m_ParentView			= null;
	private Context 	m_Context 				= null;
	/**
	 * Design height of the strip; the constructor scales it once by the display ratio, and
	 * getLayoutAbsHeight returns the result.
	 */
	private float		m_fBackgroundHeight		= 200;

	private MyButton[] 	m_btnPlayControl 		= null;
	private SeekBar 	m_SeekBar 				= null;
	
	private String		m_sSongTitle			= "";
	private String		m_sSongMaxTime			= "";
	private String		m_sSongCurrentTime		= "";

	private Paint		m_paSongTitle			= null;
	private Paint		m_paSongTime			= null;
	
	private PointF		m_pSongTitle			= null;
	private PointF		m_pSongCurrentTime		= null;
	private PointF		m_pSongMaxTime			= null;
	
	private Handler 	m_hPositionRenewal 		= null;
	private MyImage 	m_imgSeekBarBack 		= null;
	private MyImage 	m_imgSeekRound 			= null;
	private MyImage 	m_imgSeekBarThumb 		= null;
	/**
	 * Starts with zero width at the left edge of the seek background image; setProgressPrint moves
	 * only its right edge.
	 */
	private RectF		m_rcSeekProgress		= null;

	private boolean 	m_bExit					= false;
	private int			m_nProgress				= 0;
	/**
	 * Static, so the toggle state outlives this controller; doTouchDown writes it and initButton
	 * reads it back.
	 */
	private static int 	s_nLoopState			= 0;
	private static int 	s_nRandomState 			= 0;

	/** Initialize Method **/

	public MusicTopController(Context p_context, View p_parentview )
	{
		m_ParentView = (PlaySongView) p_parentview;
		m_Context = p_context;
		Resources resources = m_Context.getResources();

		// With a display ratio of 1.5, the height becomes 300.
		m_fBackgroundHeight *= DisplayInfor.getUseableDisplayRatio();

		m_imgSeekBarBack = new MyImage( resources,  86,  630, R.drawable.bgi_seekbar1 );
		m_imgSeekRound = new MyImage( resources,  84,  630 , R.drawable.seekbar_round1 );
		// Left and right are both the background's left edge, so no progress is drawn until
		// setProgressPrint runs.
		m_rcSeekProgress = new RectF( m_imgSeekBarBack.getAbsRectF().left, m_imgSeekBarBack.getAbsRectF().top, m_imgSeekBarBack.getAbsRectF().left, m_imgSeekBarBack.getAbsRectF().bottom );
		// initButton has to run before initResourcePosition, which places the buttons it creates.
		// The title point is left at zero until setSongTitle runs.
		initButton();
		initResourcePosition();
		initTextPaint();
		initTextPoint();
		initListener();
		setHandler();
	}

	public void initSeekBar()
	{
		// Requires the Context to be the Activity whose layout holds the MusicController SeekBar.
		m_SeekBar = (SeekBar) ((Activity) m_Context).findViewById(R.id.MusicController);

		Bitmap rawbitmap = BitmapFactory.decodeResource(  m_Context.getResources(),
				R.drawable.thumb_seekbarstyle);      // 썸 이미지의 경로 설정

				m_SeekBar.setThumb(new BitmapDrawable(rawbitmap));   // 위에서 얻은 비트맵
				m_SeekBar.setThumbOffset( Global.cWH(1) );

		m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// After a drag ends, the player seeks to the last position the user chose, but only if
			// it was playing before the drag. Otherwise it stays paused at the old position.
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				SoundManager soundmanager = KebiSongDelegate.getSoundManager();
				if (soundmanager.wasPlaying())
				{
					m_ParentView.getBottomController().changPauseImage();
					soundmanager.seekToPosition(m_nProgress);
					soundmanager.startMp3Play();
				}
			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// 콜백함수의 파라미터로 전달되고 있는 SeekBar 변수를 이용할 수도 있음.

				KebiSongDelegate.getSoundManager().pauseMp3PlayForSeek();
			}
			
			// Progress changes made by code are ignored here. This keeps setSongCurrentTime, which
			// calls setProgress itself, from feeding back into m_nProgress.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				if(fromUser) 
				{
					m_nProgress = progress;
					setSongCurrentTime(progress);
				}
			}
		});

		initSeekBarPosition();
	}

	private void initSeekBarPosition()
	{
		// The design coordinates go through Global and are written into the existing layout params
		// object.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)m_SeekBar.getLayoutParams();
		params.x = Global.cX(75);
		params.y = Global.cY(618);
		params.width = Global.cWH(333);
		params.height = Global.cWH(40);
	}
	
	private void initResourcePosition()
	{
		m_btnPlayControl[0].setButtonPosition( 12, 677 );
		m_btnPlayControl[1].setButtonPosition( 400, 677 );
		m_btnPlayControl[2].setButtonPosition( 424, 15 );
	}

	private void initTextPaint()
	{
		float fWidthRatio = DisplayInfor.getUseableDisplayRatio();

		m_paSongTime = new Paint();
		m_paSongTime.setAntiAlias(true);
		m_paSongTime.setColor(Color.GRAY);
		m_paSongTime.setTextSize( 15*fWidthRatio );

		m_paSongTitle = new Paint();
		m_paSongTitle.setAntiAlias(true);
		m_paSongTitle.setColor(Color.BLACK);
		m_paSongTitle.setTextSize( 28*fWidthRatio );
	}
	
	private void initTextPoint()
	{
		float 	fWidthRatio = DisplayInfor.getUseableDisplayRatio();
		int		nWidthGap	= DisplayInfor.getDisplayWidthGap();
		int		nHeightGap = DisplayInfor.getDisplayHeightGap();
		
		m_pSongTitle  = new PointF();
		m_pSongCurrentTime  = new PointF();
		m_pSongMaxTime = new PointF();

		// Both the x and y offsets use the width ratio, so text keeps its design proportions.
		// Screen gaps are then added to centre the layout.
		m_pSongCurrentTime.x = 43*fWidthRatio + nWidthGap;
		m_pSongCurrentTime.y = 639*fWidthRatio + nHeightGap;

		m_pSongMaxTime.x = 410*fWidthRatio + nWidthGap;
		m_pSongMaxTime.y = m_pSongCurrentTime.y;
	}

	private void initButton()
	{
		m_btnPlayControl = new MyButton[3];
		// The integers passed to each button are given as they are; no meaning is read into them
		// here.
		m_btnPlayControl[0] = new MyButton( m_Context, "btn_play_loop", 3, 0, 0 );
		m_btnPlayControl[1] = new MyButton( m_Context, "btn_play_random", 2, 0, 0 );
		m_btnPlayControl[2] = new MyButton( m_Context, "btn_play_finish", 1, 0, 0 );

		// restore the states kept in static fields
		m_btnPlayControl[0].setButtonState( s_nLoopState );
		m_btnPlayControl[1].setButtonState( s_nRandomState );
	}
	
	private void initListener()
	{
		MediaPlayer.OnCompletionListener doCompleteListener  = new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer _mp) 
			{
				// The exit flag stops a finishing song from starting the next one once the screen
				// is closing.
				if( m_bExit == true )
					return;
				m_ParentView.increaseSongCount();
				m_ParentView.playAutoNextSong();					
				m_ParentView.setLyrics();
			}
		};
		
		KebiSongDelegate.getSoundManager().setSongCompleteListener(doCompleteListener);
		
		MediaPlayer.OnSeekCompleteListener doSeekListener = new MediaPlayer.OnSeekCompleteListener()
		{
			public void onSeekComplete( MediaPlayer _mp )
			{
				// Progress and time are redrawn from the player's real position, not the requested
				// one. Playback resumes only if SoundManager reports that it was playing before
				// the seek.
				setProgressPrint( _mp.getCurrentPosition() ); 
				setSongCurrentTime( _mp.getCurrentPosition() );
				m_ParentView.getBottomController().changStartImage();
				if ( KebiSongDelegate.getSoundManager().wasPlaying() )
				{
					KebiSongDelegate.getSoundManager().startMp3Play();
					m_ParentView.getBottomController().changPauseImage();
				}
			}
		};
		
		KebiSongDelegate.getSoundManager().setSeekCompleteListener(doSeekListener);
	}
	
	/** Initialize Method **/


	public void setExitFlag( boolean p_bFlag )
	{
		m_bExit = p_bFlag;
	}


	/** External Method **/
	public void setSongTitle( String p_sTitle )
	{
		Rect rcTemp = new Rect();
		// The title region is 261 px wide in design units, and its centre line is at x = 238.
		Rect rcValidRegion = new Rect(124, 160, 385, 188);
		float fWidthRatio = DisplayInfor.getUseableDisplayRatio();
		int		nWidthGap	= DisplayInfor.getDisplayWidthGap();
		int 	nHeightGap	= DisplayInfor.getDisplayHeightGap();

		m_sSongTitle = p_sTitle.trim();
		m_paSongTitle.setTextSize( 26 );
		m_paSongTitle.getTextBounds(p_sTitle, 0, p_sTitle.length(), rcTemp );

		// getCaptionWidthRatio is below 1 only when the text is wider than the region. Then x =
		// 238 - 130 = 108. Otherwise the text is centred, so a 100 px title gives x = 188. Both
		// values are scaled afterwards.
		if( getCaptionWidthRatio(rcTemp, rcValidRegion) < 1 )
			m_pSongTitle.x = 238 - rcValidRegion.width()/2;
		else
			m_pSongTitle.x = 238 - rcTemp.width()/2;

		m_pSongTitle.x = m_pSongTitle.x*fWidthRatio + nWidthGap;
		m_pSongTitle.y = 183*fWidthRatio + nHeightGap;
		m_paSongTitle.setTextSize( 26 * fWidthRatio );
	}

	public void setSongCurrentTime( int p_nTime )
	{
		// Times are in milliseconds. For example, 125000 gives 125 s, which is 2 min and 5 s, and
		// the zero branch formats it as "2:05".
		int nSecond = p_nTime/1000;
		int nMinute = nSecond/60;
		nSecond %= 60;

		if( nSecond >= 10 )
			m_sSongCurrentTime = Integer.toString( nMinute ) + ":" + Integer.toString( nSecond );
		else
			m_sSongCurrentTime = Integer.toString(nMinute) + ":0" + Integer.toString( nSecond );

		m_SeekBar.setProgress( p_nTime );
		m_ParentView.invalidate();
		// Besides the text, this also moves the SeekBar and the drawn progress rectangle, so a
		// single call keeps all three in step.
		setProgressPrint( p_nTime );
	}

	public void setSongMaxTime( int p_nTime )
	{
		int nSecond = p_nTime/1000;
		int nMinute = nSecond/60;
		nSecond %= 60;

		if( nSecond >= 10 )
			m_sSongMaxTime = Integer.toString( nMinute ) + ":" + Integer.toString( nSecond );
		else
			m_sSongMaxTime = Integer.toString(nMinute) + ":0" + Integer.toString( nSecond );

		// The SeekBar maximum is the duration in milliseconds, so each progress value is a
		// millisecond position.
		m_SeekBar.setMax(p_nTime);
	}

	private void setHandler()
	{
		// The handler polls every 200 ms and reposts itself unconditionally, so polling continues
		// while paused, until memoryRelease removes it. It only updates while the player is playing.
		m_hPositionRenewal = new Handler()
		{
			public void handleMessage( Message msg )
			{
				Rect rcArea = new Rect();

				if ( KebiSongDelegate.getSoundManager().isPlaying() )
				{
					m_SeekBar.setProgress( KebiSongDelegate.getSoundManager().getCurrentPosition() );
					setSongCurrentTime( KebiSongDelegate.getSoundManager().getCurrentPosition() );

					m_paSongTime.getTextBounds(m_sSongTitle, 0, m_sSongTitle.length(), rcArea ); 
					// The redraw area is a 100-by-100 square centred on the current-time text
					// origin, which replaces the bounds just measured.
					rcArea.left = (int)m_pSongCurrentTime.x - 50;
					rcArea.top = (int)m_pSongCurrentTime.y - 50;
					rcArea.right = rcArea.left + 100;
					rcArea.bottom = rcArea.top + 100;

					m_ParentView.changePauseImage();
					m_ParentView.invalidate( rcArea );
				}
				m_hPositionRenewal.sendEmptyMessageDelayed(0, 200);
			}
		};

		m_hPositionRenewal.sendEmptyMessageDelayed(0, 200);
	}

	public void setProgressPrint( int p_nTimingPos )
	{
		float	fRatio;
		Rect	rcArea;

		// The background width is split over the duration. If the image is 300 px wide and the
		// maximum is 200000 ms, a position of 100000 puts the right edge 150 px from the left.
		fRatio = m_imgSeekBarBack.getAbsWidth()/(float)m_SeekBar.getMax();
		m_rcSeekProgress.right = m_rcSeekProgress.left + p_nTimingPos * fRatio;
		// The redraw area reaches 50 px past the new edge, so a bar that has just shrunk is
		// cleared as well.
		rcArea = new Rect( 	(int)m_rcSeekProgress.left,
				(int)m_rcSeekProgress.top,
				(int)m_rcSeekProgress.right + 50,
				(int)m_rcSeekProgress.bottom );
		m_ParentView.invalidate( rcArea );
	}

	public SeekBar getSeekBar()
	{
		return m_SeekBar;
	}

	public int getLoopState()
	{
		return m_btnPlayControl[0].getButtonState();
	}

	public int getRandomState()
	{
		return m_btnPlayControl[1].getButtonState();
	}

	public float getLayoutAbsHeight()
	{
		return m_fBackgroundHeight;
	}
	/** External Method **/


	/** Private Method **/
	private float getCaptionWidthRatio( Rect p_rcSrc, Rect p_rcDes )
	{
		// A source width of zero gives infinity in float division, which is capped to 1 and so
		// takes the centring branch.
		float fRatio = (float)p_rcDes.width()/(float)p_rcSrc.width();

		if ( fRatio > 1 )
			fRatio = 1;

		return fRatio;
	}
	/** Private Method **/


	/** Graphic Method **/
	public void doDraw( Canvas p_canvas )
	{
		// The progress rectangle is passed along with the background image's draw call, so that
		// image is drawn against the current progress.
		m_imgSeekBarBack.doDrawImage(p_canvas, m_rcSeekProgress );
		m_imgSeekRound.doDrawImage(p_canvas);


		for ( int i = 0; i < m_btnPlayControl.length; i++ )
		{
			m_btnPlayControl[i].drawButton(p_canvas);
		}

		p_canvas.drawText(m_sSongTitle,			m_pSongTitle.x, m_pSongTitle.y, m_paSongTitle );
		p_canvas.drawText(m_sSongCurrentTime,	m_pSongCurrentTime.x, m_pSongCurrentTime.y, m_paSongTime);
		p_canvas.drawText(m_sSongMaxTime,		m_pSongMaxTime.x, m_pSongMaxTime.y, m_paSongTime);
	}

	public boolean doTouchDown( float x, float y )
	{
		for ( int i = 0; i < m_btnPlayControl.length; i++ )
		{
			// Only the first button that accepts the touch is handled. The loop and random states
			// are copied into the statics right away so a later instance restores them.
			if ( m_btnPlayControl[i].doTouchDown(x, y) == true )
			{
				if ( i == 0 )
				{
					s_nLoopState = m_btnPlayControl[0].getButtonState();
				}
				else if ( i == 1 )
				{
					s_nRandomState = m_btnPlayControl[1].getButtonState();
				}
				return true;
			}
		}

		return false;
	}

	public boolean doTouchUp( float x, float y )
	{
		// Only the finish button reacts on touch up.
		boolean bFinish = m_btnPlayControl[2].doTouchUp(x, y);

		if ( bFinish )
		{
			((Activity)m_Context).finish();
			// The exit flag is set before playback stops, so any later completion callback returns
			// without advancing songs.
			setExitFlag( true );
			KebiSongDelegate.getSoundManager().stopMp3Play(m_SeekBar);
		}

		return bFinish;
	}

	public void invalidateSeekBar()
	{
		m_SeekBar.invalidate();  
		m_ParentView.invalidate();
	}

	public void memoryRelease()
	{
		// Removing message 0 ends the self-reposting poll. Without this call the handler would
		// keep running after the screen closes.
		m_hPositionRenewal.removeMessages(0);
		m_SeekBar.setThumb( null );

		// the thumb image is never created here
		if ( m_imgSeekBarThumb != null )
			m_imgSeekBarThumb.doBitmapMemoryRelease();
		m_imgSeekBarBack.doBitmapMemoryRelease();
		m_imgSeekRound.doBitmapMemoryRelease();

		for ( int i = 0; i < m_btnPlayControl.length; i++ )
		{
			m_btnPlayControl[i].releaseMemory();
		}
	}
	/** Graphic Method **/
}

/*
 * Draws the bottom button bar of the song screens and handles its touches, in one of three modes
 * fixed at construction: an information bar that opens other pages, a song-list bar and a my-album
 * bar. The constructor places a shared background at the bottom of an 800-unit design height, then
 * builds four buttons on it. In the two list modes it also adds a song-count badge, refreshed by
 * setCheckSongCount or after select-all. The hosting activity forwards touches to doTouchDown and
 * doTouchUp, draws through doDrawBottomLayout and frees bitmaps with memoryRelease. m_Context is
 * cast to SongListAct or MyAlbumAct by mode, so the mode must match the host.
 */
package til.KebiSong.Layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.calnetec.howtouse.HowToUsePage;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.paidsubject.PaiedSubjectPage;

import java.util.ArrayList;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;
import til.KebiSong.KebiSongDelegate;
import til.KebiSong.Lib.DisplayInfor;
import til.KebiSong.Lib.MyButton;
import til.KebiSong.Lib.MyImage;
import til.KebiSong.MyAlbumAct;
import til.KebiSong.R;
import til.KebiSong.SongListAct;

public class BottomLayout 
{
	/********************************************************************/
	/** 하부 구동 변수 **/
	/******************************************************************/
	public static final int INFORMATION_TYPE    = 1;
	/**
	 * Song-list mode; its button actions cast m_Context to SongListAct.
	 */
	public static final int PLAYER_TYPE    = 2;
	/**
	 * My-album mode; its button actions cast m_Context to MyAlbumAct.
	 */
	public static final int MYALBUM_TYPE    = 3;
	
	/**
	 * Static, so one background bitmap is shared by every BottomLayout: the first instance creates
	 * it, later ones only reposition it, and memoryRelease never frees it.
	 */
	private static MyImage m_imgLayoutBack = null;
					   
	private Context   m_Context     = null;
	
	/**
	 * Number of entries in m_btnActivity that the touch and draw loops visit; it stays 0 for an
	 * unknown layout type, which gives a bar with no buttons.
	 */
	private int       m_nButtonNum  = 0;
	private MyButton[] m_btnActivity = null;
	
	/**
	 * Badge behind the selected-song number. It is created for every mode so memoryRelease can
	 * free it without a check, but it is drawn only in the two list modes.
	 */
	private MyImage   m_imgSongCount = null;
	
	/**
	 * One of the three *_TYPE constants, set once in the constructor. initMemory, initButtons,
	 * doTouchUp and drawing all branch on it.
	 */
	private int       m_nLayoutType = -1;
	
	/**
	 * Whether button 0 shows the select-all image. changAllSelectImage and changAllReleaseImage
	 * set it together with the image, so the two stay in step.
	 */
	private boolean  m_bAllSelect = false;
	
	/**
	 * Built only in the two list modes by initSongCountPaint, which recreates it on every count
	 * change.
	 */
	private Paint    m_paSongCount = null;
	
	/********************************************************************/
	/** 초기화 변수 **/
	/******************************************************************/
	
	private String    m_sSongCount = "0"; 
	/**
	 * Baseline position of the count text, already converted from design units to screen pixels.
	 */
	private PointF    m_pSongCount = null;
		
	/********************************************************************/
	/** 생성자 **/
	/******************************************************************/
	public BottomLayout(Context context, int nLayoutType) 
	{
		      m_Context = context;
		m_nLayoutType = nLayoutType;  
		
		// Must run before initButtons, which reads the background's Y to place the buttons.
		initLayoutBack();
		
		// Allocates the array that initButtons fills, so it has to come first.
		initMemory();
		initButtons();
		
		m_imgSongCount = new MyImage(m_Context.getResources(), 102.0F, 730.0F, R.drawable.btn_bottomlayout10_1);
		
	    // The count paint and position exist only in these modes, and doDrawBottomLayout draws
	    // them under the same test.
	    if(m_nLayoutType == PLAYER_TYPE || m_nLayoutType == MYALBUM_TYPE)
	    {
	    	initSongCountImage();
	    	initSongCountPaint();
	    }
	}

	/********************************************************************/
	/** 변수 및 자원 초기화 함수 **/
	/******************************************************************/
	private void initLayoutBack()
	{	
		// Only the first instance creates the bitmap; later instances reuse it.
		if(m_imgLayoutBack == null)
		{				
			m_imgLayoutBack = new MyImage(m_Context.getResources(), 0.0F, 0.0F, R.drawable.bgi_bottomlayout);
		} 

		// Puts the bar flush with the bottom of the 800-unit design height; for example, a
		// background 70 units tall lands at y = 730.
		int y = 800 - m_imgLayoutBack.getHeight();
		
		m_imgLayoutBack.setY(y);
	}
	
	private void initMemory()
	{
		// Each known mode gets four buttons; any other value leaves the count at 0 and the array
		// empty.
		if(m_nLayoutType == INFORMATION_TYPE)   m_nButtonNum = 4;
		else if(m_nLayoutType == PLAYER_TYPE)   m_nButtonNum = 4;
		else if(m_nLayoutType == MYALBUM_TYPE)  m_nButtonNum = 4;
		
		m_btnActivity = new MyButton[m_nButtonNum];
	}
	
	private void initButtons()
	{
		// Buttons sit 5 units below the top of the background, in the same design coordinates as
		// their X values.
		float buttonY = m_imgLayoutBack.getY() + 5.0F;
		
		if(m_nLayoutType == INFORMATION_TYPE)
		{
			m_btnActivity[0] = new MyButton(m_Context, "btn_bottomlayout1", 1, 14.0F, buttonY);
			m_btnActivity[1] = new MyButton(m_Context, "btn_bottomlayout2", 1, 136.0F, buttonY);
			m_btnActivity[2] = new MyButton(m_Context, "btn_bottomlayout3", 1, 258.0F, buttonY);
			m_btnActivity[3] = new MyButton(m_Context, "btn_bottomlayout4", 1, 380.0F, buttonY);
		}
		else if(m_nLayoutType == PLAYER_TYPE)
		{
			// Starts with the "release" image, matching m_bAllSelect being false.
			m_btnActivity[0] = new MyButton(m_Context, "btn_bottomlayout6_release", 1, 2.0F, buttonY);
			m_btnActivity[1] = new MyButton(m_Context, "btn_bottomlayout5", 1, 194.0F, buttonY);
			m_btnActivity[2] = new MyButton(m_Context, "btn_bottomlayout7", 1, 290.0F, buttonY);
			m_btnActivity[3] = new MyButton(m_Context, "btn_bottomlayout2", 1, 386.0F, buttonY);
		}
		else if(m_nLayoutType == MYALBUM_TYPE)
		{
			// Same positions as the song-list bar; only buttons 2 and 3 differ, and doTouchUp maps
			// them to remove-from-album and back-to-all-songs.
			m_btnActivity[0] = new MyButton(m_Context, "btn_bottomlayout6_release", 1, 2.0F, buttonY);
			m_btnActivity[1] = new MyButton(m_Context, "btn_bottomlayout5", 1, 194.0F, buttonY);
			m_btnActivity[2] = new MyButton(m_Context, "btn_bottomlayout8", 1, 290.0F, buttonY);
			m_btnActivity[3] = new MyButton(m_Context, "btn_bottomlayout9", 1, 386.0F, buttonY);
		}
	}
	
	private void initSongCountPaint()
	{
		// Design coordinates become screen pixels as value * ratio + gap, the same mapping
		// MusicBottomController uses for its seek bar.
		float dRatio = DisplayInfor.getUseableDisplayRatio();
		float dWidthGap  = DisplayInfor.getDisplayWidthGap();
	    float dHeightGap = DisplayInfor.getDisplayHeightGap();
		
		Rect r = new Rect();
		
	    m_paSongCount = new Paint();
		
		m_paSongCount.setAntiAlias(true);
		m_paSongCount.setColor(Color.WHITE);
		m_paSongCount.setTextSize(22); // 크기지정
		m_paSongCount.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		// The text is measured at the unscaled size 22, so its width is in design units and
		// matches the design centre of 154 used below.
		m_paSongCount.getTextBounds(m_sSongCount, 0, m_sSongCount.length(), r);
		
		m_pSongCount = new PointF();
		
		//  X 위치 계산
		m_pSongCount.x = 154 - r.width() / 2;
		// Worked example: "12" about 24 units wide gives x = 154 - 12 = 142 design units, and with
		// ratio 1.5 and gap 0 this becomes 213 pixels. r.width() / 2 is integer division.
		m_pSongCount.x = m_pSongCount.x * dRatio + dWidthGap;
		// Y is the text baseline at design 760, so the measured height plays no part.
		m_pSongCount.y = 760 * dRatio + dHeightGap;
		
		// The size is scaled only after measuring, so the drawn text matches the scaled position.
		m_paSongCount.setTextSize(22 * dRatio);
	}
	
	private void initSongCountImage()
	{
		// Integer division picks the badge by digit count. 0–9 songs give 0 and the first image,
		// 10–99 give 1–9 and the second, and 100 or more give 10 or more and the third; for
		// example, 37 gives 3 and the second image. A negative count also gives 0.
		int nSongCount = Integer.valueOf(m_sSongCount).intValue() / 10;
		
		if(nSongCount < 1) m_imgSongCount.changeBitmap(R.drawable.btn_bottomlayout10_1);
		else if(nSongCount > 0 && nSongCount < 10) m_imgSongCount.changeBitmap(R.drawable.btn_bottomlayout10_2);
		else if(nSongCount > 9) m_imgSongCount.changeBitmap(R.drawable.btn_bottomlayout10_3);
	}
	
	/********************************************************************/
	/** set/get 함수 **/
	/******************************************************************/
	public void setCheckSongCount(int nCount)
	{
		// The count is stored as a string because getTextBounds and drawText take it directly. The
		// badge and text position are recomputed because both depend on the number of digits.
		m_sSongCount = nCount + "";
		
		initSongCountImage();
		initSongCountPaint();
	}
	
	public RectF getLayoutAbsRect()
	{
		// Comes from the static image, so every instance reports the same rectangle.
		return m_imgLayoutBack.getAbsRectF();
	}
	
	/********************************************************************/
	/** 체크 함수 **/
	/******************************************************************/
	
	private boolean isCheckedSongZero()
	{
		// Counts the album's songs, not the checked ones; the album buttons use it to ignore taps
		// when the album is empty.
		if(((MyAlbumAct)m_Context).getListCount() < 1) return true;
		else return false;
	}
	
	/********************************************************************/
	/** 동작 함수 **/
	/******************************************************************/
	public boolean doTouchDown(float x, float y)
	{
		boolean bResult = false;
		
		// The first button that accepts the press ends the scan, so at most one button is pressed
		// per touch; the result tells the caller whether the bar took the touch.
		for (int i = 0; i <m_nButtonNum; i++) {
			if (m_btnActivity[i].doTouchDown(x, y)) {
				bResult = true;
				
				break;
			}
		}
		
		return bResult;
	}
	
	public boolean doTouchUp(float x, float y)
	{
		boolean bResult = false;
		
		// Only the button whose doTouchUp reports a release inside it acts, and the loop stops
		// after it.
		for (int i = 0; i <m_nButtonNum; i++) {
			if (m_btnActivity[i].doTouchUp(x, y)) {
				if (m_nLayoutType == INFORMATION_TYPE) {
					switch (i) {
					case 0:
						goToSongList();
					break;
					case 1:
						goToMyAlbum();
					break;
					case 2:
							// Non-members go to the login activity first. logInOutHandler is
							// stored in the static LogInOutSystem.resultHandler so the login
							// result comes back to this bar.
							if (LogInOutSystem.isMember)goToPaidInfor();
							else{
								LogInOutSystem.resultHandler=logInOutHandler;
								Intent intent = new Intent(m_Context, LogInOutSystem.class);
								m_Context.startActivity(intent);
							}
					
					break;
					case 3 :
						goToPayInfor();
						
					break;
					}
				} else if(m_nLayoutType == PLAYER_TYPE) {
					// Actions run only while Global.nCurrentPage is 2; otherwise the method
					// returns false at once, so the release counts as not consumed.
					if (Global.nCurrentPage != 2) return bResult;
					
					switch (i) {
					case 0 :
						SongListAct songListAct = (SongListAct)m_Context;
						
						// Toggles between selecting and releasing every song. In both cases the
						// shown count is then re-read from the activity rather than computed here.
						if (m_bAllSelect) {
							m_bAllSelect = false;
							songListAct.setAllRelease();
							
							changAllReleaseImage();
						} else {
							m_bAllSelect = true;
							songListAct.setAllSelect();
							
							changAllSelectImage();
						}
						
						m_sSongCount = songListAct.checkSelectedCount() + "";
						
						initSongCountImage();
						initSongCountPaint();
					break;
					case 1 :
						((SongListAct)m_Context).goToSelectPlaySong();
					break;
					case 2 :
						ArrayList<SongInforData> alList = ((SongListAct)m_Context).getCheckedSong();
						
						// An empty selection shows a notice and returns true, so nothing is
						// written to the album file.
						if (alList.size() < 1) {
							showNothingSelectDialog();
							
							return true;
						}
						
						// addAlbumList returns the new album file content, which changeMyAlbumFile
						// stores; the confirmation appears only after both steps.
						String sFileList =
							KebiSongDelegate.getFileManager().addAlbumList(
									alList, (Activity)m_Context
								);
						
						KebiSongDelegate.getFileManager().changeMyAlbumFile((Activity)m_Context, sFileList);
						
						showPutInAlbumDialog();
					break;
					case 3 :
						((SongListAct)m_Context).finish();
							goToMyAlbum();
					break;
					}
				} else if(m_nLayoutType == MYALBUM_TYPE) {
					// Same guard as the song-list bar, with page number 7.
					if (Global.nCurrentPage != 7) return bResult;
					
					switch (i) {
					case 0 :
						// Each of the first three album buttons takes the tap but does nothing
						// when the album has no songs.
						if(isCheckedSongZero()) return true;
					
						MyAlbumAct myAlbumAct = (MyAlbumAct)m_Context;
						
						// In this branch m_bAllSelect changes only through the two image methods,
						// which set it.
						if (m_bAllSelect) {
							myAlbumAct.setAllRelease();
							
							changAllReleaseImage();
						} else {
							myAlbumAct.setAllSelect();
							
							changAllSelectImage();
						}
						
						m_sSongCount = myAlbumAct.checkSelectedCount() + "";
						
						initSongCountImage();
						initSongCountPaint();
					break;
					case 1 :
						if(isCheckedSongZero()) return true;
						
						((MyAlbumAct)m_Context).goToSelectPlaySong();
					break;
					case 2 :
						if(isCheckedSongZero()) return true;
						
						ArrayList<SongInforData> alList = ((MyAlbumAct)m_Context).getCheckedSong();
						
						// The album has songs but none is checked, so the activity's own dialog 0
						// is shown instead of the delete confirmation.
						if (alList.size() < 1) {
							((MyAlbumAct)m_Context).showDialog(0);
							
							return true;
						} else {
							showSelectedDeleteDialog(alList);
						}
					break;
					case 3 :
						 ((MyAlbumAct)m_Context).finish();
							goToWholeAlbum();
					break;
					}
				}
				
				// Reached after any handled release, including switch cases that matched nothing,
				// so the touch counts as consumed.
				bResult = true;
				
				break;
			}
		}
		
		return bResult;
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this BottomLayout. Each listed LogInOutSystem result code has one reaction, and
	 * other codes are ignored.
	 */
	Handler logInOutHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch(msg.what){
    		
    			case LogInOutSystem.LOGIN_SUCCESS: // 로그인 완료
    				// On a successful login a popup opens with IsLogIn set to true; this handler
    				// does not itself open the paid page.
    				Intent intent = new Intent(m_Context, LogInOutPopup.class);
    				intent.putExtra("IsLogIn", true);
    				m_Context.startActivity(intent);
    				
    			break;
    			
    			case LogInOutSystem.LOGIN_FAIL: // 로그인 실패
    				LogInOutSystem.showFailMessageDialog();
    			break;
    			
    			case LogInOutSystem.STOP_MEMBER: // 정지 상태
    				
    				LogInOutSystem.showStopStateMessageDialog();
    			break;
    			
    			case LogInOutSystem.WITHDREW_MEMBER: // 탈퇴 회원
    				
    				LogInOutSystem.showWithdrawMessageDialog();
    			break;
    				
    			case LogInOutSystem.SERVER_CONNECT_ERROR: // 접속 오류
    				
    				LogInOutSystem.showConnectErrorMessageDialog();
    			break;
    			
    			case LogInOutSystem.MAXUSER_WARNING: // 최대 사용자 초과
    				
    				LogInOutSystem.showMaxUserMessageDialog();
    			break;

    		}
    	}
    };

	/**
	 * alList is final so the positive-button listener can still use it after this method returns.
	 */
	private void showSelectedDeleteDialog(final ArrayList<SongInforData> alList)
	{	
		LayoutInflater inflater = LayoutInflater.from(m_Context);
		View view = inflater.inflate(R.layout.notify_selected_delete, null);
		AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
		dlg.setView(view);
		dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removal and the file write happen only on the positive button; cancel leaves the
				// album unchanged.
				String sFileList = 
							KebiSongDelegate.getFileManager().removeAlbumList(
								alList, (Activity)m_Context
							);
				
				KebiSongDelegate.getFileManager().changeMyAlbumFile((Activity)m_Context, sFileList);
				
				// The follow-up notice's button returns through goToMyAlbum.
				showOutAlbum();
			}
			
		});
		dlg.setNegativeButton("취소",  new DialogInterface.OnClickListener(){            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        }); 
		dlg.show();
	}
	
	private void showOutAlbum()
	{
		LayoutInflater inflater = LayoutInflater.from(m_Context);
		View view = inflater.inflate(R.layout.notify_outin_album, null);
		AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
		dlg.setView(view);
		dlg.setNegativeButton("확인",  new DialogInterface.OnClickListener(){            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	goToMyAlbum();
            	
                return;
            }
        }); 
		dlg.show();
	}
	
	/**
	 * Shown after songs are added; its button only closes the dialog, so the user stays on the
	 * song list.
	 */
	private void showPutInAlbumDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(m_Context);
		View view = inflater.inflate(R.layout.notify_putin_album, null);
		AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
		dlg.setView(view);
		dlg.setNegativeButton("확인",  new DialogInterface.OnClickListener(){            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        }); 
		dlg.show();
	}
	
	/**
	 * Notice for the add button when no song is checked.
	 */
	private void showNothingSelectDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(m_Context);
		View view = inflater.inflate(R.layout.notify_nothingselected, null);
		AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
		dlg.setView(view);
		dlg.setNegativeButton("확인",  new DialogInterface.OnClickListener(){            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        }); 
		dlg.show();
	}
	
	private void goToSongList()
	{
		Intent intent = new Intent(m_Context, SongListAct.class);
		
		intent.putExtra("Category", 13);

		m_Context.startActivity(intent);
	}
	
	private void goToMyAlbum()
	{
		Intent intent = new Intent(m_Context, MyAlbumAct.class);
		
		// With FLAG_ACTIVITY_CLEAR_TOP, if MyAlbumAct is already in the task, the activities above
		// it are closed and that instance comes forward instead of a second one being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("Category", 14);

		m_Context.startActivity(intent);
	}
	
	private void goToWholeAlbum()
	{
		Intent intent = new Intent(m_Context, SongListAct.class);

		intent.putExtra("Category", 1);
		 
		m_Context.startActivity(intent);
	}
	
	private void goToPaidInfor()
	{
		// Skips the launch when Global.nCurrentPage is already 6.
		if (Global.nCurrentPage == 6) return ;
		
		Intent intent = new Intent(m_Context, PaiedSubjectPage.class);
		
		m_Context.startActivity(intent);
	}
	
	private void goToPayInfor()
	{
		// Same check for the usage page, with page number 5.
		if (Global.nCurrentPage == 5) return ;
		
		Intent intent = new Intent(m_Context, HowToUsePage.class);
		
		m_Context.startActivity(intent);
	}
	
	public void changAllSelectImage()
	{
		// Sets the image and the flag together; doTouchUp reads m_bAllSelect to choose the next
		// toggle direction.
		m_btnActivity[0].changeButtonImage("btn_bottomlayout6_select");
		
		m_bAllSelect = true;
	}
	
	public void changAllReleaseImage()
	{
		m_btnActivity[0].changeButtonImage("btn_bottomlayout6_release");
		
		m_bAllSelect = false;
	}
	
	public void doDrawBottomLayout(Canvas canvas)
	{
		// Draw order is background, then buttons, then badge and count text, so later items paint
		// over earlier ones.
		m_imgLayoutBack.doDrawImage(canvas);
		
		for (int i = 0; i <m_nButtonNum; i++) m_btnActivity[i].drawButton(canvas);
		
		if (m_nLayoutType == PLAYER_TYPE || m_nLayoutType == MYALBUM_TYPE) {
		    m_imgSongCount.doDrawImage(canvas);
		    canvas.drawText(m_sSongCount, m_pSongCount.x, m_pSongCount.y, m_paSongCount);
	    }
	}
	
	public void memoryRelease() 
	{
		// Leaves the static background bitmap alone, since all instances share it.
		m_imgSongCount.doBitmapMemoryRelease();
		
		// Uses the array length, which equals m_nButtonNum.
		for (int i = 0; i < m_btnActivity.length; i++) m_btnActivity[i].releaseMemory();
	}
}

/*
 * Draws and handles touches for a screen's top bar: a background image, zero to two buttons and a
 * centred title. The constructor fixes the button count and title, picks drawable IDs for each
 * button's up and down state, builds the images, and places the title using DisplayInfor's ratio
 * and gaps; if setDisplayInfor has not run yet, a ratio of 1 and zero gaps apply. The caller
 * forwards touch-down and touch-up coordinates. The button pressed on touch-down acts on touch-up
 * only if the finger is still over it. The right button either starts the login/logout flow or
 * cycles the hosting activity's list sort order.
 */
package til.KebiSong.Layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import til.KebiSong.Data.Global;
import til.KebiSong.Lib.DisplayInfor;
import til.KebiSong.Lib.MyImage;
import til.KebiSong.MyAlbumAct;
import til.KebiSong.R;
import til.KebiSong.SongListAct;

public class TopLayout
{	
	//BUTTON_NUM 값이 2이면 초기 좌표 
	private static final int BUTTON_TOP1_X = 10; // 왼쪽 버튼
	private static final int BUTTON_TOP2_X = 380; // 오른쪽 버튼
	private static final int BUTTON_TOP_Y = 14; // 왼쪽, 오른쪽 버튼
	
	//title 좌표 
	private static final float TITLE_X = 240.0f; // 중앙
	private static final float TITLE_Y = 42.0f;
	
	/**
	 * Sets the length of the three button arrays and the bound of every button loop; only 0, 1 and
	 * 2 are handled by the index and image setup.
	 */
	private int BUTTON_NUM = 2; // top버튼 개수(default)
	
	private Context m_Context = null;
	
	private MyImage m_imgBack = null;		// topLayout background
	private MyImage[] m_imgButton = null;   // top Button
	
	private String m_sTitle = "";			// title
	private Paint m_TitlePaint = null;		// title Paint
	
	/**
	 * Drawable resource IDs for each button's released and pressed state, indexed like
	 * m_imgButton.
	 */
	private int[] m_nUpBtnIndex = null;
	private int[] m_nDownBtnIndex = null;
	
	/**
	 * Index of the button that got the last touch-down, or -1 after returnImageButton; touch-up
	 * acts only on a matching index.
	 */
	private int m_nClickNumber = -1;
	
	private PointF m_pTitle = null;
	
	//수강내역, 이용안내를 제외한 layout 정렬버튼-표, 제목순, 즐겨찾기순 
	private int m_nSortingState = 0;
	
	/**
	 * Order matters: the arrays must exist before the index setup fills them, and the images are
	 * built from the up IDs, so initResourceIndex has to run before initImageCoordinates.
	 */
	public TopLayout(Context context, int ButtonNum, String title){
    	
        this.m_Context = context;
        this.BUTTON_NUM = ButtonNum;
        this.m_sTitle = title;
        
        initResource();
        initResourceIndex();
        initImageCoordinates();
        
        initTitle();
    }//end TopLayout()
	
	private void initResource(){
		m_nUpBtnIndex = new int[BUTTON_NUM];
		m_nDownBtnIndex = new int[BUTTON_NUM];
		m_imgButton = new MyImage[BUTTON_NUM];
	}//end initResource()
	
	private void initResourceIndex(){
		switch(BUTTON_NUM){
		case 0: 		
			break;
		case 1:
			initOneBtnIndex();
			break;
		case 2:
			// With two buttons the title decides the set: "수강내역" and "이용안내" each get their own
			// home and login/logout pair, and any other title gets the sort button.
			if(m_sTitle.equals("수강내역")){
				initPaidTwoBtnIndex();
			}else if(m_sTitle.equals("이용안내")){
				initPayTwoBtnIndex();
			}else{
				initSongListTwoBtnIndex();
			}//end if
			break;
		}//end switch
	}//end initResourceIndex()
	
	private void initOneBtnIndex(){
		m_nUpBtnIndex[0] = R.drawable.btn_top_home1_up;
		m_nDownBtnIndex[0] = R.drawable.btn_top_home1_down;
	}//end initOneBtnIndex()
	
	private void initPayTwoBtnIndex(){ // 이용안내
		m_nUpBtnIndex[0] = R.drawable.btn_top_home1_up;
		m_nDownBtnIndex[0] = R.drawable.btn_top_home1_down;
		// The right button is read from LogInOutSystem.isMember once, at construction; this class
		// does not re-check it later.
		if(LogInOutSystem.isMember){
			m_nUpBtnIndex[1] = R.drawable.btn_top_logout1_up;
			m_nDownBtnIndex[1] = R.drawable.btn_top_logout1_down;
		}else{
			m_nUpBtnIndex[1] = R.drawable.btn_top_login1_up;
			m_nDownBtnIndex[1] = R.drawable.btn_top_login1_down;
		}//end if
	}//end initPayTwoBtnIndex()
	
	private void initPaidTwoBtnIndex(){ // 수강내역, 이용안내
		if(m_sTitle.equals("수강내역") || m_sTitle.equals("이용안내"))
			m_nUpBtnIndex[0] = R.drawable.btn_top_home2_up;
		m_nDownBtnIndex[0] = R.drawable.btn_top_home2_down;
		m_nUpBtnIndex[1] = R.drawable.btn_top_logout2_up;
		m_nDownBtnIndex[1] = R.drawable.btn_top_logout2_down;
	}//end initPaidTwoBtnIndex()
	
	private void initSongListTwoBtnIndex(){ // 정렬 버튼을 갖는 layout
		m_nUpBtnIndex[0] = R.drawable.btn_top_home3_up;
		m_nDownBtnIndex[0] = R.drawable.btn_top_home3_down;
		// The start pairs the list up image with the title down image, matching sort state 0,
		// whose next press moves to title order.
		m_nUpBtnIndex[1] = R.drawable.btn_top_list_up;	//btn_list, btn_title, btn_favorite
		m_nDownBtnIndex[1] = R.drawable.btn_top_title_down; //btn_list, btn_title, btn_favorite
	}//end initSongListTwoBtnIndex()
	
	private void initImageCoordinates(){
		Resources res = m_Context.getResources();
		
		// Both button slots are written for "수강내역" whatever BUTTON_NUM is, so that title needs a
		// count of 2; "이용안내" needs at least 1.
		if(m_sTitle.equals("수강내역")){ // 2 button
				m_imgBack = new MyImage(res, 0f, 0f, R.drawable.pay_top_layout2);
				m_imgButton[0] = new MyImage(res, BUTTON_TOP1_X, BUTTON_TOP_Y, m_nUpBtnIndex[0]);
				m_imgButton[1] = new MyImage(res, BUTTON_TOP2_X, BUTTON_TOP_Y, m_nUpBtnIndex[1]);
		}else{
			if(m_sTitle.equals("이용안내")){
				m_imgBack = new MyImage(res, 0f, 0f, R.drawable.pay_top_layout1);
				m_imgButton[0] = new MyImage(res, BUTTON_TOP1_X, BUTTON_TOP_Y, m_nUpBtnIndex[0]);
				if(BUTTON_NUM == 2)
					m_imgButton[1] = new MyImage(res, BUTTON_TOP2_X, BUTTON_TOP_Y, m_nUpBtnIndex[1]);
			}else{
				m_imgBack = new MyImage(res, 0f, 0f, R.drawable.pay_top_layout1);
				switch(BUTTON_NUM){
				case 1:
					m_imgButton[0] = new MyImage(res, BUTTON_TOP1_X, BUTTON_TOP_Y, m_nUpBtnIndex[0]);
					break;
				case 2:
					m_imgButton[0] = new MyImage(res, BUTTON_TOP1_X, BUTTON_TOP_Y, m_nUpBtnIndex[0]);
					m_imgButton[1] = new MyImage(res, BUTTON_TOP2_X, BUTTON_TOP_Y, m_nUpBtnIndex[1]);
					break;
				}//end switch
			}//end if
		}//end if
	}//end initImageCoordinates()

	private void initTitle(){
		float ratio = DisplayInfor.getUseableDisplayRatio();
		float Display_Width_Margin = DisplayInfor.getDisplayWidthGap();
		float Display_Height_Margin = DisplayInfor.getDisplayHeightGap();
		
		Rect rect = new Rect();
		
		m_TitlePaint = new Paint();
		m_TitlePaint.setColor(Color.WHITE);
		m_TitlePaint.setAntiAlias(true);
		m_TitlePaint.setTextSize(30f);
		// Text is measured at the base size of 30, so the half-width offset is in base
		// coordinates; scaling comes after.
		m_TitlePaint.getTextBounds(m_sTitle, 0, m_sTitle.length(), rect);
		
		m_pTitle = new PointF();
		// Example: a measured width of 100 gives x = 240 - 50 = 190, and with ratio 1.5 and width
		// gap 0 it becomes 285; y = 42 * 1.5 + 40 = 103 for a height gap of 40. The int division
		// drops the odd pixel of a 101-wide title.
		m_pTitle.x = TITLE_X - rect.width()/2;
		m_pTitle.x = m_pTitle.x * ratio + Display_Width_Margin;
		m_pTitle.y = TITLE_Y * ratio + Display_Height_Margin;
		// The size is scaled only after measuring, so the drawn text matches the scaled position.
		m_TitlePaint.setTextSize(30f * ratio);
	}//end initTitle()

	/**
	 * Background first, then buttons, then title, so the title stays on top.
	 */
	public void doDrawTopLayout(Canvas canvas){
		m_imgBack.doDrawImage(canvas);
		for(int i=0; i<BUTTON_NUM;i++)
			m_imgButton[i].doDrawImage(canvas);
		canvas.drawText(m_sTitle, m_pTitle.x, m_pTitle.y, m_TitlePaint);
		
	}//end doDrawTopLayout()
	
	public boolean doTouchDownEvent(float x, float y){
		for(int i=0; i<BUTTON_NUM;i++){
			// The first button whose absolute rectangle holds the point wins: it swaps to its
			// pressed bitmap and is remembered for the matching touch-up.
			if(m_imgButton[i].getAbsRectF().contains(x, y)){
				m_imgButton[i].changeBitmap(m_nDownBtnIndex[i]);
				m_nClickNumber = i;
				return true;
			}//end if
		}//end for
		
		return false;
	}//end doTouchDownEvent()
	
	public boolean doTouchUpEvent(float x, float y){
		for(int i=0; i<BUTTON_NUM;i++){
			// Releasing over a button other than the one pressed does nothing here.
			if(m_imgButton[i].getAbsRectF().contains(x, y) && m_nClickNumber == i){
				switch(i){
				// Button 0 finishes the hosting activity, which needs m_Context to be an Activity.
				case 0: // go backPage button Activity
					((Activity)m_Context).finish();
					break;
				case 1:
					if(m_sTitle.equals("수강내역")||m_sTitle.equals("이용안내")){
						// A member gets LogInOutPopup with IsLogIn false. A non-member gets the
						// login screen, and this object's handler is registered first so the
						// result comes back to logInOutHandler.
						if(LogInOutSystem.isMember){
							Intent logInOutIntent = new Intent(m_Context, LogInOutPopup.class);
							logInOutIntent.putExtra("IsLogIn", false);
							m_Context.startActivity(logInOutIntent);
						}else{
							LogInOutSystem.resultHandler = logInOutHandler;
							
							Intent intent = new Intent(m_Context,LogInOutSystem.class);
							m_Context.startActivity(intent);
						}//end if
					}else{
						// The state moves on before sorting, so the new state picks the order: a
						// press in state 0 moves to 1 and calls sortingTitle, and state 2 wraps to
						// 0 and calls sortingList.
						changRightButton();
						
						// The page number decides whether m_Context is cast to SongListAct or
						// MyAlbumAct; on any other page only the button IDs change.
						if(Global.nCurrentPage==2){ // SongListAct
							SongListAct songListAct = (SongListAct) m_Context;
							if(m_nSortingState == 0)
								songListAct.sortingList();
							else if(m_nSortingState == 1)
								songListAct.sortingTitle();
							else if(m_nSortingState == 2)
								songListAct.sortingFavorite();
							songListAct.invalidateList();
						}else if(Global.nCurrentPage==7){ // 내 앨범
							MyAlbumAct myAlbumAct = (MyAlbumAct) m_Context;
							if(m_nSortingState == 0)
								myAlbumAct.sortingList();
							else if(m_nSortingState == 1)
								myAlbumAct.sortingTitle();
							else if(m_nSortingState == 2)
								myAlbumAct.sortingFavorite();
							myAlbumAct.invalidateList();
						}//end if
					}//end if
					break;
				}//end switch
				// True for the matched button even when its action did nothing.
				return true;
			}//end if
		}//end for
		
		return false;
	}//end doTouchUpEvent()
	
	/**
	 * The only place up IDs are applied after construction, so a sort icon picked by
	 * changRightButton shows after this call.
	 */
	public void returnImageButton(){
		m_nClickNumber = -1;
		for(int i=0; i<BUTTON_NUM;i++){
			m_imgButton[i].changeBitmap(m_nUpBtnIndex[i]);
		}//end for
	}//end returnImageButton()
	
	/**
	 * Cycles m_nSortingState 0 → 1 → 2 → 0 and looks up the right button's drawables by name in
	 * the til.KebiSong package; from state 1 it moves to 2 and resolves btn_top_favorite_up and
	 * btn_top_favorite_down. Bitmaps are not swapped here.
	 */
	public void changRightButton(){
		String strRightBtn = "";
		if(m_nSortingState == 0){ // 리스트 
			m_nSortingState = 1;
			strRightBtn = "btn_top_title";
		}else if(m_nSortingState == 1){ // 제목순
			m_nSortingState = 2;
			strRightBtn = "btn_top_favorite";
		}else if(m_nSortingState == 2){ // 즐겨찾기 순 
			m_nSortingState = 0;
			strRightBtn = "btn_top_list";
		}//end if
		
		m_nUpBtnIndex[1] = m_Context.getResources().getIdentifier(strRightBtn+"_up", "drawable", "til.KebiSong");
		m_nDownBtnIndex[1] = m_Context.getResources().getIdentifier(strRightBtn+"_down", "drawable", "til.KebiSong");	
	}//end changRightButton()
	
	/**
	 * Only the title text and its position are recomputed; the background and buttons chosen from
	 * the constructor's title stay as they were.
	 */
	public void setTitle(String sTitle){
		m_sTitle = sTitle;
		
		initTitle();
	}//end setTitle()
	
	public RectF getLayoutAbsRect(){
		return m_imgBack.getAbsRectF();
	}//end getLayoutAbsRect()
	
	public String getTitle(){
		return m_sTitle;
	}//end getTitle()
	
	public int getLayoutHeight(){
		return m_imgBack.getHeight();
	}//end getLayoutHeight()
	
	public void memoryRelease(){
		m_imgBack.doBitmapMemoryRelease();
		for(int i=0; i<BUTTON_NUM;i++)
			m_imgButton[i].doBitmapMemoryRelease();
	}//end memoryRelease()
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructed this TopLayout.
	 * It maps each LogInOutSystem result code to the popup or the matching dialog and ignores
	 * other codes.
	 */
	Handler logInOutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// After a successful login the popup opens with IsLogIn true, mirroring the logout
				// path in doTouchUpEvent.
				case LogInOutSystem.LOGIN_SUCCESS: // 로그인 성공
					Intent logInOutIntent = new Intent(m_Context, LogInOutPopup.class);
					logInOutIntent.putExtra("IsLogIn", true);
					m_Context.startActivity(logInOutIntent);
					break;
				case LogInOutSystem.LOGIN_FAIL:
					LogInOutSystem.showFailMessageDialog();
					break;
				case LogInOutSystem.STOP_MEMBER:
					LogInOutSystem.showStopStateMessageDialog();
					break;
				case LogInOutSystem.WITHDREW_MEMBER:
					LogInOutSystem.showWithdrawMessageDialog();
					break;
				case LogInOutSystem.SERVER_CONNECT_ERROR:
					LogInOutSystem.showConnectErrorMessageDialog();
					break;
				case LogInOutSystem.MAXUSER_WARNING:
					LogInOutSystem.showMaxUserMessageDialog();
					break;
			}//end switch
		}//end handleMessage()
	};//end Handler
}//end TopLayout

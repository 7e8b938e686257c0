/*
 * Draws a song list screen's top bar and bottom bar onto its own canvas, and hands touches to
 * those two bars. A press is offered to the top bar first and then to the bottom bar. Whichever
 * bar claims it takes the gesture. The lift goes to both bars, and then the top bar's button image
 * is reset. The public getters expose each bar's absolute rectangle, so the owning activity can
 * fit the list between them. The other setters forward state into the bottom bar. releaseMemory
 * hands each bar its own cleanup and must come last.
 */
package til.KebiSong;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import til.KebiSong.Layout.BottomLayout;
import til.KebiSong.Layout.TopLayout;

/**
 * 상단 바(홈, 정렬)와 하단 바(PLAYER_TYPE)를 직접 그리고 터치를 넘긴다. SongListAct는 두 바의
 * 영역을 읽어 그 사이에 목록을 놓는다.
 */
public class SongListView extends View{
	//-----------------------------------------------
	//--Member Variable
	//-----------------------------------------------
	//layout
	private Context m_Context = null;
	/**
	 * Both bars are built in the constructor and are never replaced, so every method below can use
	 * them without a null check.
	 */
	private TopLayout m_TopLayout = null;
	private BottomLayout m_BottomLayout = null;
	
	//-----------------------------------------------
	//--Construct
	//-----------------------------------------------
	public SongListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		// The title given here is replaced later through setLayoutTitle.
		m_TopLayout = new TopLayout(m_Context, 2, "");
		// PLAYER_TYPE picks the bottom bar variant whose count and select-all images the methods
		// below change.
		m_BottomLayout = new BottomLayout(m_Context, BottomLayout.PLAYER_TYPE);		
	}
	
	//-----------------------------------------------
	//--View Event
	//-----------------------------------------------
	@Override
	protected void onDraw(Canvas canvas) {
		m_TopLayout.doDrawTopLayout(canvas);
		m_BottomLayout.doDrawBottomLayout(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float fX = event.getX();
		float fY = event.getY(); 
		// 바 위의 터치는 ACTION_DOWN에서 잡아야 ACTION_UP을 받는다.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// The top bar is asked first, so where both bars would claim a point, the top bar wins
			// and the bottom bar never sees that press.
			if(m_TopLayout.doTouchDownEvent(fX, fY)){
				invalidate();
				return true;
			}
			// Returning true after either bar claims the press consumes it; a press on neither bar
			// goes on to super.onTouchEvent.
			if(m_BottomLayout.doTouchDown(fX, fY)){
				invalidate();
				return true;
			}		
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
			// ACTION_UP은 어디서든 두 바에 넘기고, 상단 버튼 이미지를 되돌린다.
			m_TopLayout.doTouchUpEvent(fX, fY);
			m_BottomLayout.doTouchUp(fX, fY);			
			// The top button image is reset on every lift, even one that lands off the button, so
			// a button never stays drawn pressed.
			m_TopLayout.returnImageButton();
			invalidate();
			// Every lift that reaches this view is consumed and causes a redraw, whether or not a
			// bar acted on it.
			return true;
		}
		// Moves, cancels and unclaimed presses get the default View handling.
		return super.onTouchEvent(event);
	}
	//-----------------------------------------------
	//--Method
	//-----------------------------------------------
	public void setLayoutTitle(String _strTitle){
		m_TopLayout.setTitle(_strTitle);
	}	
	/**
	 * This call does not invalidate, so the new count only shows on the next redraw.
	 */
	public void setCheckSongCount(int _nCount){
		m_BottomLayout.setCheckSongCount(_nCount);
	}
	public float getTopLayoutAbsHeight(){
		// This height, together with getTopLayoutAbsBottom, tells the owner how much space the top
		// bar takes.
		return m_TopLayout.getLayoutAbsRect().height();
	}
	public float getTopLayoutAbsBottom(){
		return m_TopLayout.getLayoutAbsRect().bottom;
	}
	public float getBottomLayoutAbsHeight(){
		return m_BottomLayout.getLayoutAbsRect().height();
	}
	public void changAllSelectButton(){
		// Swapping the bottom bar image alone does not redraw it, so invalidate follows.
		m_BottomLayout.changAllSelectImage();
		invalidate();
	}
	public void changAllReleaseButton(){
		m_BottomLayout.changAllReleaseImage();
		invalidate();
	}
	/**
	 * SongListAct.onDestroy에서 부른다.
	 */
	public void releaseMemory(){
		// Each bar frees its own resources; neither bar should be drawn or touched after this
		// call.
		m_TopLayout.memoryRelease();
		m_BottomLayout.memoryRelease();
	}
}

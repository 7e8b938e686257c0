/*
 * Paints the album screen's top and bottom bars in onDraw and passes touches to them. MyAlbumAct
 * reads the bars' absolute rectangles to place its list between them. It sets the title, selected
 * count and all-select image through this view's methods, each of which passes the call on to a
 * bar.
 */
package til.KebiSong;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import til.KebiSong.Layout.BottomLayout;
import til.KebiSong.Layout.TopLayout;

public class MyAlbumView extends View{
	//-----------------------------------------------
	//--Member Variable
	//-----------------------------------------------
	//layout
	private Context m_Context = null;
	private TopLayout m_TopLayout = null;
	private BottomLayout m_BottomLayout = null;
	
	//-----------------------------------------------
	//--Construct
	//-----------------------------------------------
	public MyAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		m_TopLayout = new TopLayout(m_Context, 2, "");
		m_BottomLayout = new BottomLayout(m_Context, BottomLayout.MYALBUM_TYPE);		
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
		// A press goes to the top bar first and reaches the bottom bar only if the top one
		// declines it. A release always reaches both bars, resets the top bar's pressed button and
		// is consumed. Other actions fall through to View.
		float fX = event.getX();
		float fY = event.getY(); 
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(m_TopLayout.doTouchDownEvent(fX, fY)){
				invalidate();
				return true;
			}
			if(m_BottomLayout.doTouchDown(fX, fY)){
				invalidate();
				return true;
			}		
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
			m_TopLayout.doTouchUpEvent(fX, fY);
			m_BottomLayout.doTouchUp(fX, fY);			
			m_TopLayout.returnImageButton();
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
	//-----------------------------------------------
	//--Method
	//-----------------------------------------------
	public void setLayoutTitle(int _nTotalSongCount){
		// A count of zero shows the title without a song count.
		if(_nTotalSongCount > 0){
			m_TopLayout.setTitle("내앨범 " + _nTotalSongCount +"곡");
		}
		else{
			m_TopLayout.setTitle("내앨범");
		}
	}	
	public void setCheckSongCount(int _nCount){
		m_BottomLayout.setCheckSongCount(_nCount);
	}
	/**
	 * These absolute heights and the bottom edge feed MyAlbumAct.setListLayout.
	 */
	public float getTopLayoutAbsHeight(){
		return m_TopLayout.getLayoutAbsRect().height();
	}
	public float getTopLayoutAbsBottom(){
		return m_TopLayout.getLayoutAbsRect().bottom;
	}
	public float getBottomLayoutAbsHeight(){
		return m_BottomLayout.getLayoutAbsRect().height();
	}
	public String getSongTitle(){
		return m_TopLayout.getTitle();
	}	
	public void changAllSelectButton(){
		// Each image change redraws at once, since the bars are painted only in onDraw.
		m_BottomLayout.changAllSelectImage();
		invalidate();
	}
	public void changAllReleaseButton(){
		m_BottomLayout.changAllReleaseImage();
		invalidate();
	}
	public void releaseMemory(){
		m_TopLayout.memoryRelease();
		m_BottomLayout.memoryRelease();
	}
}

/*
 * Shows one background bitmap: the constructor loads it from a drawable resource, onDraw paints it
 * at the view's top-left corner on every draw, and memoryRelease frees it once the view is no
 * longer needed.
 */
package til.KebiSong;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.View;

import til.KebiSong.Lib.MyImage;

/**
 * 로고 화면
 */
class LogoView extends View{

	private MyImage m_imgLogoBack = null;


	public LogoView(Context context) {
		super(context);
		initBitmap();
	}

	private void initBitmap(){
		Resources res = getResources();

		m_imgLogoBack = new MyImage(res, 0f, 0f, R.drawable.bgi_logo);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		m_imgLogoBack.doDrawImage(canvas);
	}


	public void memoryRelease(){
		m_imgLogoBack.doBitmapMemoryRelease();
	}

} // LogoView class

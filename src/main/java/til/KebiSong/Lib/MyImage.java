/*
 * Holds one bitmap placed at base coordinates and maps it to screen pixels using a shared static
 * ratio and offsets. The screen position is the base position × ratio + gap, and the size is the
 * bitmap's pixel size × ratio. Drawing, hit testing and width all follow this rule. The static
 * setters change every instance, so they must be set before any image is drawn or touched.
 */
package til.KebiSong.Lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 480x800(가로 모드 800x480) 기준 좌표에 놓이는 이미지. 비트맵의 픽셀 크기가 곧 기준 좌표의 크기이고,
 * 화면 비율로 늘려서 화면 여백만큼 옮겨 그린다.
 */
public class MyImage
{
	/**
	 * The defaults of 0 gap and ratio 1 leave base coordinates unchanged.
	 */
	private static int s_nDisplayWidthGap = 0;
	private static int s_nDisplayHeightGap = 0;
	private static float s_fDisplayRatio = 1.0f;

	private Resources m_Resources = null;
	private Bitmap m_Bitmap = null;
	private float m_fX = 0;
	private float m_fY = 0;

	public static void setDisplayWidthGap(int nGap)
	{
		s_nDisplayWidthGap = nGap;
	}

	public static void setDisplayHeightGap(int nGap)
	{
		s_nDisplayHeightGap = nGap;
	}

	public static void setDisplayRatio(float fRatio)
	{
		s_fDisplayRatio = fRatio;
	}

	public MyImage(Resources res, float x, float y, int resId)
	{
		m_Resources = res;
		m_fX = x;
		m_fY = y;
		changeBitmap(resId);
	}

	public void changeBitmap(int resId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;	// 밀도에 따라 늘리지 않는다
		m_Bitmap = BitmapFactory.decodeResource(m_Resources, resId, options);
	}

	public void doDrawImage(Canvas canvas)
	{
		canvas.drawBitmap(m_Bitmap, null, getAbsRectF(), null);
	}

	/**
	 * 주어진 화면 영역 안의 부분만 그린다. (진행바가 그 영역까지 채워진다)
	 */
	public void doDrawImage(Canvas canvas, RectF rcClip)
	{
		// save and restore keep the clip from affecting later draws on the same canvas.
		canvas.save();
		canvas.clipRect(rcClip);
		doDrawImage(canvas);
		canvas.restore();
	}

	public Bitmap getBitmap()
	{
		return m_Bitmap;
	}

	public int getHeight()
	{
		return m_Bitmap.getHeight();
	}

	public float getY()
	{
		return m_fY;
	}

	public void setY(int y)
	{
		m_fY = y;
	}

	public RectF getAbsRectF()
	{
		float left = m_fX * s_fDisplayRatio + s_nDisplayWidthGap;
		float top = m_fY * s_fDisplayRatio + s_nDisplayHeightGap;
		// With ratio 1.5 and width gap 10, x 100 and a 40-pixel-wide bitmap give left 160 and
		// right 220.
		return new RectF(left, top, left + m_Bitmap.getWidth() * s_fDisplayRatio, top + m_Bitmap.getHeight() * s_fDisplayRatio);
	}

	public int getAbsWidth()
	{
		// The cast truncates: 41 pixels at ratio 1.5 give 61.
		return (int)(m_Bitmap.getWidth() * s_fDisplayRatio);
	}

	public void doBitmapMemoryRelease()
	{
		if (m_Bitmap != null)
			m_Bitmap.recycle();
	}
}

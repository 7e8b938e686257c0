package til.KebiSong.Lib;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 이름으로 이미지를 찾는 버튼. 이미지는 이름 + "_up"(보통), 이름 + "_down"(눌림)이고,
 * 상태가 2개 이상인 버튼은 이름 + 상태번호(1부터) + "_up" / "_down" 이다.
 */
public class MyButton
{
	private Context m_Context = null;
	private String m_sName = "";
	private int m_nStateCount = 1;
	private int m_nState = 0;
	private boolean m_bPressed = false;
	private MyImage m_imgButton = null;

	public MyButton(Context context, String name, int stateCount, float x, float y)
	{
		m_Context = context;
		m_sName = name;
		m_nStateCount = stateCount;
		m_imgButton = new MyImage(context.getResources(), x, y, getImageId("_up"));
	}

	private int getImageId(String sSuffix)
	{
		String sName = (m_nStateCount > 1) ? m_sName + (m_nState + 1) : m_sName;
		return m_Context.getResources().getIdentifier(sName + sSuffix, "drawable", "til.KebiSong");
	}

	public void drawButton(Canvas canvas)
	{
		m_imgButton.doDrawImage(canvas);
	}

	/**
	 * 버튼 위를 누르면 눌린 이미지로 바꾸고, 상태가 여러 개인 버튼은 다음 상태로 넘어간다.
	 */
	public boolean doTouchDown(float x, float y)
	{
		if (!m_imgButton.getAbsRectF().contains(x, y))
			return false;

		m_bPressed = true;
		m_nState = (m_nState + 1) % m_nStateCount;
		m_imgButton.changeBitmap(getImageId("_down"));
		return true;
	}

	/**
	 * 눌렀던 버튼 위에서 뗐을 때만 true. 눌린 버튼은 어디서 떼든 보통 이미지로 돌아간다.
	 */
	public boolean doTouchUp(float x, float y)
	{
		if (!m_bPressed)
			return false;

		m_bPressed = false;
		m_imgButton.changeBitmap(getImageId("_up"));
		return m_imgButton.getAbsRectF().contains(x, y);
	}

	public void changeButtonImage(String name)
	{
		if (name.equals(m_sName))
			return;
		m_sName = name;
		m_imgButton.changeBitmap(getImageId(m_bPressed ? "_down" : "_up"));
	}

	public void setButtonPosition(float x, float y)
	{
		m_imgButton = new MyImage(m_Context.getResources(), x, y, getImageId(m_bPressed ? "_down" : "_up"));
	}

	public void setButtonState(int nState)
	{
		m_nState = nState;
		m_imgButton.changeBitmap(getImageId("_up"));
	}

	public int getButtonState()
	{
		return m_nState;
	}

	public void releaseMemory()
	{
		m_imgButton.doBitmapMemoryRelease();
	}
}

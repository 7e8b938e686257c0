/*
 * Holds process-wide screen metrics for layouts designed on an 800x480 base. setDisplayInfor must
 * be called with an Activity before the getters mean anything; until then they return the base
 * values, a ratio of 1 and zero gaps. It picks the base orientation and takes the smaller of the
 * width and height scale factors so the scaled design fits both ways. It then centres the design
 * with gaps on the axis that has room left.
 */
package til.KebiSong.Lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfor {
	private static float m_fDisplay_Ratio = 1.0f;

	private static int m_nDisplay_Width_Gap = 0;
	private static int m_nDisplay_Height_Gap = 0;
	private static int m_nDisplay_Width = 480;
	private static int m_nDisplay_Height = 800;
	private static int m_nDevice_Width = 480;
	private static int m_nDevice_Height = 800;
	
	/**
	 * Not final: setDefaultDisplay swaps them for landscape, and any orientation other than
	 * landscape or portrait keeps the previous values.
	 */
	private static int DEFAULT_DISPLAY_WIDTH = 480;// 800x480 기준
	private static int DEFAULT_DISPLAY_HEIGHT = 800;// 800x480 기준
	
	public static void setDisplayInfor(Activity mainActivity)
	{
		Display currentDisplay = ((WindowManager)mainActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		setDefaultDisplay(mainActivity);
		
		//현재의 display 정보 Setting
		int currentDeviceWidth = currentDisplay.getWidth();
		int currentDeviceHeight = currentDisplay.getHeight();
		
		// Example, portrait 720x1280: ratios 1.5 and 1.6, so 1.5 is used, the usable area is
		// 720x1200 and the height gap is (1280 - 1200) / 2 = 40.
		float displayRatioWidth = ((float)currentDeviceWidth) / DEFAULT_DISPLAY_WIDTH;
		float displayRatioHeight = ((float)currentDeviceHeight) / DEFAULT_DISPLAY_HEIGHT;	
		
		m_nDevice_Width = currentDeviceWidth;
		m_nDevice_Height = currentDeviceHeight;
		
		setUseableDisplayRatio(displayRatioWidth, displayRatioHeight);
		
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		m_nDisplay_Width = (int)(DEFAULT_DISPLAY_WIDTH * m_fDisplay_Ratio + 0.5f);
		m_nDisplay_Height = (int)(DEFAULT_DISPLAY_HEIGHT * m_fDisplay_Ratio + 0.5f);
		
		// Gaps come last because they compare the device size with the scaled sizes just stored.
		setDisplayWidthGap(currentDeviceWidth);
		setDisplayHeightGap(currentDeviceHeight);
	}//end setDisplayInfor()
	
	private static void setDisplayWidthGap(int current_width)
	{
		// The gap is zero when the scaled width fills or exceeds the device; an odd leftover loses
		// its half pixel to integer division.
		if(m_nDisplay_Width < current_width)
		{
			m_nDisplay_Width_Gap = (current_width - m_nDisplay_Width)/2;
		}//end if
		else
		{
			m_nDisplay_Width_Gap = 0;
		}//end else
	}//end setDisplayWidthGap()
	
	private static void setDisplayHeightGap(int current_height)
	{
		if(m_nDisplay_Height < current_height)
		{
			m_nDisplay_Height_Gap = (current_height - m_nDisplay_Height)/2;
		}//end if
		else
		{
			m_nDisplay_Height_Gap = 0;
		}//end else
	}//end setDisplayHeightGap()
	
	private static void setUseableDisplayRatio(float DisplayRatioWidth, float DisplayRatioHeight)
	{
		// Ties go to the width ratio; either way the result is the smaller of the two.
		if(DisplayRatioWidth<=DisplayRatioHeight)
			m_fDisplay_Ratio = DisplayRatioWidth;
		else if(DisplayRatioWidth>DisplayRatioHeight)
			m_fDisplay_Ratio = DisplayRatioHeight;
	}//end setUseableDisplayRatio()
	
	private static void setDefaultDisplay(Activity mainActivity)
	{
		int orientation  = mainActivity.getResources().getConfiguration().orientation;
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			DEFAULT_DISPLAY_WIDTH = 800;// 800x480 기준
			DEFAULT_DISPLAY_HEIGHT = 480;// 800x480 기준
			Log.v("Tag","ORIENTATION_LANDSCAPE");
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			DEFAULT_DISPLAY_WIDTH = 480;
			DEFAULT_DISPLAY_HEIGHT = 800;
			Log.v("Tag","ORIENTATION_PORTRAIT");
		}//end if
	}//end setDefaultDisplay()
	public static float getUseableDisplayRatio(){
		return m_fDisplay_Ratio;
	}//end getUseableDisplayRatio()
	
	public static int getDisplayWidthGap(){
		return m_nDisplay_Width_Gap;
	}//end getDisplayWidthGap()
	
	public static int getDisplayHeightGap(){
		return m_nDisplay_Height_Gap;
	}//end getDisplayHeightGap()
	
	public static int getUseableDisplayWidth(){
		return m_nDisplay_Width;
	}//end getUseableDisplayWidth()
	
	public static int getUseableDisplayHeight(){
		return m_nDisplay_Height;
	}//end getUseableDisplayHeight()
	
	public static int getDeviceWidth(){
		return m_nDevice_Width;
	}//end getDeviceWidth()
	
	public static int getDeviceHeight(){
		return m_nDevice_Height;
	}//end getDeviceHeight()
	
	public static int getDefaultWidth(){
		return DEFAULT_DISPLAY_WIDTH;
	}//end getDefaultWidth()
	
	public static int getDefaultHeight(){
		return DEFAULT_DISPLAY_HEIGHT;
	}//end getDefaultHeight()
}//end class DisplayInfor

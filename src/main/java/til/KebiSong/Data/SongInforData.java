package til.KebiSong.Data;

import java.io.Serializable;

/**
 * 리스트액티비티에 보여줄 리스트에 대한 정보를 가지고 있는 클래스 입니다.
 */
public class SongInforData implements Serializable
{
    private String m_sCategory = "";	// 해당 곡의 카테고리
    private String m_sUid = "";         // 해당 곡의 카테고리 별 고유 ID 아래의 m_sCid와 더해서 곡의 고유 ID를 만듬!
    private String m_sCid = "";         // 해당 곡의 고유 ID.
    private String m_sCtitle = "";      // 곡의 제목
    private long m_lTime = 0;           // 곡의 러닝타임
    private String m_sCw = "";          // 곡의 작사
    private String m_sCm = "";          // 곡의 작곡
    private String m_sUpday = "";       // 업로드 날짜
    private int m_nHit = 0;             // 히트수
    private boolean m_bNew = false;     // 신곡 T or F
    private boolean m_bFree = false;    // 무료곡 T or F
    private String m_sFileName = "";    // 파일 이름(m_sUid + "_" + m_sCid)
    private int m_nCheckState = 0;      // 선택 상태
    private int m_nSongState = 0;       // 곡 상태
    
    /**
     * parseLong and parseInt throw NumberFormatException on empty or non-numeric text, leaving the
     * fields before them already overwritten. A null sNew or sFree throws NullPointerException.
     */
    public void setSongInforData( String sCat, String sU, String sC, String sCt, String sTime, String sCw, String sCm, String sUday, String sHit, String sNew, String sFree)
    {
      m_sCategory = sCat;
      m_sUid = sU;
      m_sCid = sC;
      m_sCtitle = sCt;
      m_lTime = Long.parseLong(sTime);
      m_sCw = sCw;
      m_sCm = sCm;
      m_sUpday = sUday;
      m_nHit = Integer.parseInt(sHit);
      
      // Values other than "T" or "F" leave the previous flag unchanged.
      if( sNew.equals("T"))
        m_bNew = true;
      else if(sNew.equals("F"))
        m_bNew = false;
      
      if( sFree.equals("T"))
        m_bFree = true;
      else if( sFree.equals("F"))
        m_bFree = false;
      
      // For uid "12" and cid "34" this gives "12_34", the key looked up in Global.mp3DownInfo.
      m_sFileName = m_sUid + "_" + m_sCid;
    }
    
    public void setCheckState( int nState )   // m_nCheckState
    {
      m_nCheckState = nState;
    }
    
    public void setSongState( int nState )    // m_nSongState
    {
      m_nSongState = nState;
    }
    
    public String getCategory()   // m_sCategory
    {
      return m_sCategory;
    }    
    
    public String getFileName()   // m_sFileName
    {
      return m_sFileName;
    }
    
    public String getSongTitle()  // m_sCtitle
    {
      return m_sCtitle;
    }
    
    public String getSongWriter() // m_sCw
    {
      return m_sCw;
    }
    
    public String getSongComposer()   // m_sCm
    {
      return m_sCm;
    }
      
    public long getSongTime()      // m_lTime
    {
      return m_lTime;
    }
    
    public String getSongDate()   // m_sUpday
    {
      return m_sUpday;
    }
    
    public int getSongHit()      // m_nHit
    {
      return m_nHit;
    }
    
    public boolean isNew()       // m_bNew
    {
      return m_bNew;
    }
    
    public boolean isFree()      // m_bFree
    {
      return m_bFree;
    }
    
    public boolean isFileInDevice() // Mp3DownInfo
    {
      // A missing key and a stored false both mean the file is not on the device.
      if(Global.mp3DownInfo.get(m_sFileName) != null && Global.mp3DownInfo.get(m_sFileName) == true)
        return true;

      return false;
    }
    
    public int getCheckState()     // m_nCheckState
    {
      return m_nCheckState;
    }
    
    public int getSongState()      // m_nSongState
    {
      return m_nSongState;
    }
}

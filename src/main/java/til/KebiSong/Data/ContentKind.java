package til.KebiSong.Data;

// 나이별 카테고리 사용 가능 여부 체크 클래스
public class ContentKind
{
  // 나이별 카테고리 통합 버전 번호
  public String m_sAga = "0000-00-00";		// 유아
  public String m_sKor = "0000-00-00";		// 한글
  public String m_sNum = "0000-00-00";		// 수와 양
  public String m_sEng = "0000-00-00";		// 영어
  public String m_sSong = "0000-00-00";		// 동시
  public String m_sTale = "0000-00-00";		// 동화
  public String m_sThink = "0000-00-00";	// 논리와사고
  public String m_sScience = "0000-00-00";	// 과학탐험실
  public String m_sWorld = "0000-00-00";	// 신나는세계여행
  public String m_sHanja = "0000-00-00";	// 한자 체험장
  public String m_sChodung = "0000-00-00";	// 초등 동요
  public String m_sLogin = "0000-00-00";	// 로그인 데이터
  public String m_sUser = "0000-00-00";		// 사용자 데이터
  
  // 나이별 카테고리 사용 가능 정보
  public boolean m_bAga = false;		// 유아
  public boolean m_bKor = false;		// 한글
  public boolean m_bNum = false;		// 수와 양
  public boolean m_bEng = false;		// 영어
  public boolean m_bSong = false;		// 동시
  public boolean m_bTale = false;		// 동화
  public boolean m_bThink = false;		// 논리와사고
  public boolean m_bScience = false;	// 과학탐험실
  public boolean m_bWorld = false;		// 신나는세계여행
  public boolean m_bHanja = false;		// 한자 체험장
  public boolean m_bChodung = false;	// 초등 동요
  
  public boolean UseableCheck(String catCode)	// 카테고리 코드를 체크하여 사용가능 여부 리턴
  {
    boolean bResult = false;
    // Throws StringIndexOutOfBoundsException when catCode has fewer than 3 characters, and
    // NullPointerException when it is null.
    String sCatCheg = catCode.substring(0, 3);	// 카테고리 코드 앞 3글자로 구분

    // Only the first three letters are compared, so for example "songXYZ" and "son" both select
    // m_bSong.
    if (sCatCheg.equals("aga"))			// 유아
      bResult = m_bAga;
    else if (sCatCheg.equals("kor"))	// 한글
      bResult = m_bKor;
    else if (sCatCheg.equals("num"))	// 수와 양
      bResult = m_bNum;
    else if (sCatCheg.equals("eng"))	// 영어
      bResult = m_bEng;
    else if (sCatCheg.equals("son"))	// 동시
      bResult = m_bSong;
    else if (sCatCheg.equals("tal"))	// 동화
      bResult = m_bTale;
    else if (sCatCheg.equals("thi"))	// 논리와사고
      bResult = m_bThink;
    else if (sCatCheg.equals("sci"))	// 과학탐험실
      bResult = m_bScience;
    else if (sCatCheg.equals("wor"))	// 신나는세계여행
      bResult = m_bWorld;
    else if (sCatCheg.equals("han"))	// 한자 체험장
      bResult = m_bHanja;
    else if (sCatCheg.equals("cho"))	// 초등 동요
      bResult = m_bChodung;

    // A prefix with no match, including "log" or "use" for which no flag exists, returns false.
    return bResult;
  }  
}

package til.KebiSong.Data;

/**
 * 회원의 유료 결제 정보를 가지고 있는 클래스 입니다.
 */
public class PaidInforData
{
    public String sSubject = "";  // 결재한 상품명
    public String sDate = "";     // 결재한 날짜

    /**
     * Both strings are stored as given, with no checks.
     */
    public PaidInforData(String sS, String sD)
    {
        sSubject = sS;
        sDate = sD;
    }
}

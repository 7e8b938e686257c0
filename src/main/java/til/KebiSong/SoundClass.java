/*
 * Loads the close effect (index 0) and the click effect (index 1) into a static SoundPool when the
 * class is constructed. soundPlay plays them by index at full volume. Before any instance exists,
 * soundPlay does nothing.
 */
package til.KebiSong;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 로그인, 인증, 수강내역, 이용안내 화면의 효과음. 0 : 닫기(뒤로), 1 : 버튼
 */
public class SoundClass
{
	private static SoundPool s_SoundPool = null;
	private static int[] s_nSoundID = new int[2];

	public SoundClass(Activity activity)
	{
		s_SoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		s_nSoundID[0] = s_SoundPool.load(activity, R.raw.close_effect, 1);
		s_nSoundID[1] = s_SoundPool.load(activity, R.raw.click_effect, 1);
	}

	public static void soundPlay(int nSound)
	{
		// Any index other than 0 or 1 throws an out-of-bounds error instead of being ignored.
		if (s_SoundPool != null)
			s_SoundPool.play(s_nSoundID[nSound], 1, 1, 0, 0, 1f);
	}
}

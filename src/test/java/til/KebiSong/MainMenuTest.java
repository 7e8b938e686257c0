/*
 * Robolectric tests of the main menu, which draws its own buttons and reacts to taps at points of
 * the 480x800 design grid. Each test starts a fresh device and follows the app to the menu, then
 * finds the drawn MainMenuView. They check the twelve category buttons and their click sound, a
 * press that leaves a button, the exit dialog, the four buttons on the bottom bar for a guest and
 * for a member, and the restart that comes when the menu returns after twelve idle hours.
 */
package til.KebiSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.calnetec.howtouse.HowToUsePage;
import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.paidsubject.PaiedSubjectPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import til.KebiSong.Lib.DisplayInfor;

/** The main menu: its drawn category buttons, exit, bottom bar, and the 12-hour restart. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
	private MainMenuAct menu;
	/**
	 * The drawn view receives the touches and the activity records the intents; the tests need
	 * both.
	 */
	private MainMenuView view;

	@Before
	public void start() throws Exception
	{
		Host.device();
		menu = Host.start();
		view = Host.views(menu, MainMenuView.class).get(0);
	}

	private Intent next()
	{
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void categoryButtonOpensItsSongListWithButtonSound()
	{
		for (int i = 0; i < 12; i++) {
			// The category buttons form a grid of 4 columns, 115 apart from x 9, and 3 rows, 153
			// apart from y 266; each touch hits a button's center. For example, i = 5 gives x = 9
			// + 115 + 55 = 179 and y = 266 + 153 + 69 = 488, which opens category 6.
			Host.touch(view, 9 + (i % 4) * 115 + 55, 266 + (i / 4) * 153 + 69);
			Intent intent = next();
			assertEquals(SongListAct.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("Category", 0));
		}
		// The sound manager's pool is read by reflection to prove that the click effect played.
		SoundPool effects = ReflectionHelpers.getField(KebiSongDelegate.getSoundManager(), "m_soundButtonEffect");
		assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.click_effect));

		// Pressed on a button and lifted off it: nothing opens.
		float r = DisplayInfor.getUseableDisplayRatio();
		// The press lands on the first button and the lift lands 95 design units above it, so no
		// action fires.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 64 * r + DisplayInfor.getDisplayWidthGap(), 335 * r, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 64 * r + DisplayInfor.getDisplayWidthGap(), 240 * r, 0));
		assertNull(next());
	}

	@Test
	public void exitButtonAsksBeforeClosing()
	{
		// The point (50, 42) is the exit button; the negative answer keeps the menu and the
		// positive answer closes it.
		Host.touch(view, 50, 42);
		Host.click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		Host.touch(view, 50, 42);
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void bottomBarOpensFreeSongsAlbumLoginOrPaidSubjectsAndHelp()
	{
		Host.touch(view, 59, 755);
		Intent free = next();
		assertEquals(SongListAct.class.getName(), free.getComponent().getClassName());
		// The first bottom button opens the free song list as category 13.
		assertEquals(13, free.getIntExtra("Category", 0));
		Host.touch(view, 181, 755);
		assertEquals(MyAlbumAct.class.getName(), next().getComponent().getClassName());
		Host.touch(view, 303, 755);
		// For a guest, the third button opens login; for a member, the same point opens the paid
		// subjects page.
		assertEquals(LogInOutSystem.class.getName(), next().getComponent().getClassName());
		Host.touch(view, 425, 755);
		assertEquals(HowToUsePage.class.getName(), next().getComponent().getClassName());

		LogInOutSystem.isMember = true;
		Host.touch(view, 303, 755);
		assertEquals(PaiedSubjectPage.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void backAfterTwelveIdleHoursRestartsAtStart()
	{
		// Going away and coming back within the time limit leaves the menu as it was.
		Host.away(menu);
		Host.back(menu);
		assertFalse(menu.isFinishing());

		Host.away(menu);
		// Moving the start time 13 hours back makes the next return count as a long idle.
		ReflectionHelpers.setStaticField(MainMenuAct.class, "s_lAppStartTime", System.currentTimeMillis() - 13L * 60 * 60 * 1000);
		Host.back(menu);
		Intent restart = next();
		// The return restarts at the logo screen with CLEAR_TOP, sets the restart flag and
		// finishes the menu.
		assertEquals(KebiSongDelegate.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(MainMenuAct.s_bReStart);
		assertTrue(menu.isFinishing());
	}
}

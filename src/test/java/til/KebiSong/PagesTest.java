/*
 * Drives the certify, paid-subject and help pages the way a user reaches them: it touches the main
 * menu view at fixed points and follows each activity the previous one starts. Every test begins
 * from Host.device(). The logged-in tests write a saved login to logfile.k before Host.start(), so
 * the start-up logs in from it. Login and payment state live in static fields of LogInOutSystem,
 * which the tests both read and set directly. Sounds are checked through the shadow of the
 * SoundPool kept in a static field of SoundClass.
 */
package til.KebiSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetec.certify.CertifyPage;
import com.calnetec.howtouse.HowToUsePage;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.paidsubject.PaiedSubjectPage;

import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIn;

/** The certify, paid-subject and help pages, and the pages' sounds. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest
{
	@Before
	public void device() throws Exception
	{
		Host.device();
	}

	/**
	 * Writes the saved login before the start so the start-up reads it. No end date is set for the
	 * id, so the member logs in but, as the first test's name has it, does not pay.
	 */
	private static MainMenuAct startLoggedIn() throws Exception
	{
		try (FileOutputStream out = Host.app().openFileOutput("logfile.k", Context.MODE_PRIVATE)) {
			out.write("/i_kebi/p_1234/d_1".getBytes());
		}
		return Host.start();
	}

	/**
	 * The pool is read by reflection from the static s_SoundPool field, so this only answers for
	 * sounds played through that shared pool.
	 */
	private static boolean played(int resId)
	{
		SoundPool effects = ReflectionHelpers.getStaticField(SoundClass.class, "s_SoundPool");
		return shadowOf(effects).wasResourcePlayed(resId);
	}

	@Test
	public void unpaidMemberTappingPaidSongGetsCertifyThenFeePage() throws Exception
	{
		MainMenuAct menu = startLoggedIn();
		// 124 + 55 and 266 + 69 hit the centre of the second category button in the grid that
		// SongListTest.open works out (9 + 115 + 55, 266 + 69).
		Host.touch(Host.views(menu, MainMenuView.class).get(0), 124 + 55, 266 + 69);
		SongListAct list = Host.follow(menu, SongListAct.class);
		ListView rows = list.getListView();
		rows.performItemClick(null, 1, 1);	// a paid song
		CertifyPage certify = Host.follow(list, CertifyPage.class);
		List<Button> buttons = Host.views(certify, Button.class);
		// For this logged-in, unpaid member the second button carries tag 1, where a guest's
		// carries 0 in the next test.
		assertEquals(1, buttons.get(1).getTag());
		buttons.get(1).performClick();
		assertTrue(played(R.raw.click_effect));
		assertTrue(certify.isFinishing());
		HowToUsePage fee = Host.follow(certify, HowToUsePage.class);
		WebView web = Host.views(fee, WebView.class).get(0);
		assertEquals("https://www.app-vendor.example/ks_office/fee_method_mobile.asp", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void certifyFollowsMemberAndPaymentState() throws Exception
	{
		MainMenuAct menu = Host.start();
		// Opened directly with no login, so the page is in its guest state.
		CertifyPage guest = Host.open(CertifyPage.class, new Intent(menu, CertifyPage.class));
		Button member = Host.views(guest, Button.class).get(1);
		assertEquals(0, member.getTag());
		member.performClick();
		assertEquals(LogInOutSystem.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		// The login result comes back through the static handler. Idling lets the page handle it
		// and start the popup, which it asks for in landscape.
		LogInOutSystem.resultHandler.sendEmptyMessage(LogInOutSystem.LOGIN_SUCCESS);
		Host.idle();
		Intent popup = shadowOf(guest).getNextStartedActivity();
		assertEquals(LogInOutPopup.class.getName(), popup.getComponent().getClassName());
		assertTrue(popup.getBooleanExtra("IsLandscape", false));

		Host.views(guest, Button.class).get(0).performClick();
		assertTrue(guest.isFinishing());
		assertTrue(played(R.raw.close_effect));

		// With both flags set before opening, the page finishes straight away without any tap.
		LogInOutSystem.isMember = true;
		LogInOutSystem.isPaiedUser = true;
		CertifyPage paid = Host.open(CertifyPage.class, new Intent(menu, CertifyPage.class));
		assertEquals(0, Host.views(paid, Button.class).get(1).getTag());
		assertTrue(paid.isFinishing());
	}

	@Test
	public void paidSubjectsShowEndDatesWarnAndCloseAfterLogout() throws Exception
	{
		LocalDate today = LocalDate.now();
		// The song product ends in 3 days and English in 30, on either side of the 7-day blue
		// band. The product with no date set shows as ended.
		StandIn.setEndDate("kebi", "song", today.plusDays(3).toString());
		StandIn.setEndDate("kebi", "english", today.plusDays(30).toString());
		MainMenuAct menu = startLoggedIn();
		assertTrue(LogInOutSystem.isPaiedUser);
		Host.touch(Host.views(menu, MainMenuView.class).get(0), 303, 755);
		PaiedSubjectPage page = Host.follow(menu, PaiedSubjectPage.class);

		// Opening the page while a product is 3 days from its end shows the expiry warning first.
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("만료일 3일 전입니다."));
		List<TextView> texts = Host.views(page, TextView.class);
		assertEquals(22, texts.size());
		assertEquals(today.plusDays(3).toString(), texts.get(9).getText().toString());
		assertEquals(Color.BLUE, texts.get(9).getCurrentTextColor());	// 동요깨비: within 7 days
		assertEquals(Color.BLACK, texts.get(7).getCurrentTextColor());	// 영어깨비: later
		assertEquals(Color.RED, texts.get(1).getCurrentTextColor());	// 아가깨비: ended

		Host.views(page, ImageButton.class).get(1).performClick();
		LogInOutPopup popup = Host.follow(page, LogInOutPopup.class);
		Host.views(popup, Button.class).get(1).performClick();
		assertFalse(LogInOutSystem.isMember);
		// Logging out does not close the page by itself; the page checks the login state when it
		// resumes.
		Host.resume(page);
		assertTrue(page.isFinishing());
	}

	@Test
	public void helpPageLoadsHelpShowsAlertsAsToastAndGoesHome() throws Exception
	{
		MainMenuAct menu = Host.start();
		Host.touch(Host.views(menu, MainMenuView.class).get(0), 425, 755);
		HowToUsePage help = Host.follow(menu, HowToUsePage.class);
		WebView web = Host.views(help, WebView.class).get(0);
		assertEquals("https://www.app-vendor.example/ks_help/mobile/kebisong_help_google.htm", shadowOf(web).getLastLoadedUrl());

		// An array holds the flag because the lambda can only capture an effectively final local.
		boolean[] confirmed = {false};
		JsResult result = new JsResult(r -> confirmed[0] = true);
		// Returning true means the chrome client handled the alert itself. It shows the message as
		// a toast and confirms the result, which runs the lambda.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "준비 중입니다", result));
		assertEquals("준비 중입니다", ShadowToast.getTextOfLatestToast());
		assertTrue(confirmed[0]);

		Host.views(help, ImageButton.class).get(0).performClick();
		assertTrue(help.isFinishing());
		assertTrue(played(R.raw.close_effect));
	}
}

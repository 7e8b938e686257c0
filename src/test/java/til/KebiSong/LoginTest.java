package til.KebiSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calnetec.howtouse.HowToUsePage;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIn;

/** The login form and the login and logout popup, opened from the main menu's login button. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	/**
	 * MainMenuAct is replaced by the relogin test, which restarts the app.
	 */
	private MainMenuAct menu;

	@Before
	public void start() throws Exception
	{
		Host.device();
		menu = Host.start();
	}

	private LogInOutSystem openForm()
	{
		// Following into the form pauses the menu. Resuming it first lets a helper open the form
		// again within the same test; the call does nothing on the first open.
		Host.resume(menu);
		// Button 0 on the main menu is the login button. It opens the form for a guest and the
		// popup for a member.
		Host.views(menu, Button.class).get(0).performClick();
		return Host.follow(menu, LogInOutSystem.class);
	}

	private static void submit(LogInOutSystem form, String id, String pw)
	{
		// The form's EditText 0 is the ID field and EditText 1 is the password field. ImageButton
		// 0 sends them.
		Host.views(form, EditText.class).get(0).setText(id);
		Host.views(form, EditText.class).get(1).setText(pw);
		Host.views(form, ImageButton.class).get(0).performClick();
	}

	private AlertDialog loginAnswer(String id, String pw) throws Exception
	{
		// Dialogs from earlier calls are cleared, so the wait below can only end on the answer to
		// this login.
		ShadowDialog.reset();
		LogInOutSystem form = openForm();
		submit(form, id, pw);
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null, "the answer for " + id);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void loginGivesMemberStateSavedLoginAndNamePopup() throws Exception
	{
		LogInOutSystem form = openForm();
		submit(form, "kebi", "1234");
		// A successful login shows its popup from the menu rather than from the form, which
		// finishes itself.
		Host.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null, "the login popup");
		assertTrue(form.isFinishing());
		assertTrue(LogInOutSystem.isMember);
		assertFalse(LogInOutSystem.isPaiedUser);
		String saved = new String(Files.readAllBytes(new File(menu.getFilesDir(), "logfile.k").toPath()));
		// The saved file begins with the ID and password; only the prefix before d_ is checked.
		assertTrue(saved.startsWith("/i_kebi/p_1234/d_"));

		LogInOutPopup popup = Host.follow(menu, LogInOutPopup.class);
		assertTrue(StartUpTest.texts(popup).contains("김하나"));
		// The popup closes itself after a while, so the test runs the looper until it finishes.
		Host.waitUntil(popup::isFinishing, "the popup closing");

		Host.resume(menu);
		// Once back in front, the menu shows the logged-in ID.
		assertTrue(StartUpTest.texts(menu).contains("아이디    kebi"));
	}

	@Test
	public void eachServerAnswerShowsItsDialog() throws Exception
	{
		// Each account answers with its own message; a wrong password and an unknown ID share one
		// message.
		assertTrue(shadowOf(loginAnswer("kebi", "wrong")).getMessage().toString().contains("아이디와 비밀번호를 확인하세요"));
		assertTrue(shadowOf(loginAnswer("nobody", "1234")).getMessage().toString().contains("아이디와 비밀번호를 확인하세요"));
		assertTrue(shadowOf(loginAnswer("stopkid", "1234")).getMessage().toString().contains("일시 중지"));
		assertTrue(shadowOf(loginAnswer("byekid", "1234")).getMessage().toString().contains("탈퇴"));
		assertTrue(shadowOf(loginAnswer("crowdkid", "1234")).getMessage().toString().contains("접속자 제한"));
		// The negative button of the access-limit dialog opens a help page in the browser, and the
		// user stays a guest.
		Host.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().endsWith("/ks_help/maxapp.htm"));
		assertFalse(LogInOutSystem.isMember);

		StandIn.stop();
		assertTrue(shadowOf(loginAnswer("kebi", "1234")).getMessage().toString().contains("통신상태"));
		assertFalse(LogInOutSystem.isMember);
	}

	@Test
	public void blankFieldsAskForIdAndPassword() throws Exception
	{
		LogInOutSystem form = openForm();
		// A password made only of spaces counts as empty, and it is refused before any request is
		// sent.
		submit(form, "kebi", "  ");
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("입력하세요"));
		Host.click(DialogInterface.BUTTON_NEGATIVE);
		// Closing that dialog leaves the form open, with nothing new started.
		assertFalse(form.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void reloginAnswerPrefillsIdForTheNextLogin() throws Exception
	{
		// A saved login is written before the app starts again, so the startup login sends it and
		// gets the relogin answer.
		try (FileOutputStream out = menu.openFileOutput("logfile.k", 0)) {
			out.write("/i_againkid/p_1234/d_1".getBytes());
		}
		menu = Host.start();
		assertTrue(LogInOutSystem.relogin);
		assertFalse(LogInOutSystem.isMember);
		LogInOutSystem form = openForm();
		// That answer leaves the user a guest, but it fills the ID into the next form.
		assertEquals("againkid", Host.views(form, EditText.class).get(0).getText().toString());
		submit(form, "againkid", "1234");
		Host.waitUntil(() -> LogInOutSystem.isMember, "the login");
		// A login that follows clears the relogin flag.
		assertFalse(LogInOutSystem.relogin);
	}

	@Test
	public void joinOpensBrowserAndPayInfoOpensHelpPage()
	{
		LogInOutSystem form = openForm();
		// ImageButton 1 opens the join page as a browser VIEW intent.
		Host.views(form, ImageButton.class).get(1).performClick();
		Intent join = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, join.getAction());
		assertEquals("https://www.learning-app.example/ks_office/join_mobile_andro.htm", join.getDataString());

		form = openForm();
		// ImageButton 2 opens the help page and closes the form.
		Host.views(form, ImageButton.class).get(2).performClick();
		assertEquals(HowToUsePage.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
	}

	@Test
	public void logoutPopupLogsOutAndCanForgetSavedLogin() throws Exception
	{
		LogInOutSystem form = openForm();
		submit(form, "kebi", "1234");
		Host.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null, "the login popup");
		// The popup intent is taken off the queue without being opened, so the follows below see
		// only the popups that this test asks for.
		shadowOf(menu).getNextStartedActivity();
		File saved = new File(menu.getFilesDir(), "logfile.k");

		Host.resume(menu);
		Host.views(menu, Button.class).get(0).performClick();
		LogInOutPopup popup = Host.follow(menu, LogInOutPopup.class);
		// Button 1 of the popup logs out but keeps the saved login file.
		Host.views(popup, Button.class).get(1).performClick();
		assertFalse(LogInOutSystem.isMember);
		assertTrue(saved.exists());
		Host.waitUntil(popup::isFinishing, "the popup closing");

		// The member flag is set directly, without logging in again through the server, to reach
		// the popup a second time.
		LogInOutSystem.isMember = true;
		Host.resume(menu);
		Host.views(menu, Button.class).get(0).performClick();
		popup = Host.follow(menu, LogInOutPopup.class);
		// Button 2 also logs out, and it deletes the saved login file.
		Host.views(popup, Button.class).get(2).performClick();
		assertFalse(LogInOutSystem.isMember);
		assertFalse(saved.exists());
	}
}

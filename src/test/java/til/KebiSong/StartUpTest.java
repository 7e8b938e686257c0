/*
 * Tests the launch from the logo activity to the main menu: the storage permission, the copy of
 * bundled sample songs and lyrics, and the catalog read from the server or the bundle. It also
 * covers auto-login from a saved login, the review-mode flag and the album file kept across
 * starts. Host.launch gives a controller with the permission granted or not, and Host.start runs
 * the whole start again, so a second call checks what survives a restart. After each start the
 * tests read static fields of Global, LogInOutSystem and StoreCheck.
 */
package til.KebiSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIn;
import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;
import til.KebiSong.Data.StoreCheck;

/** The start-up, the store review flag, and what the start reads from the servers and the device. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest
{
	@Before
	public void device() throws Exception
	{
		Host.device();
	}

	@Test
	public void grantedStartShowsLogoThenMainMenu() throws Exception
	{
		ActivityController<KebiSongDelegate> start = Host.launch(true);
		KebiSongDelegate logo = start.get();
		// Losing and regaining focus must not run the start-up again; the single progress dialog
		// counted below shows it did not.
		start.windowFocusChanged(false).windowFocusChanged(true);	// focus back after a dialog: no second start-up
		assertTrue(texts(logo).contains("2020/01/16 v1.1 UPDATE"));
		// The start-up's own work starts the menu, so the test waits for it rather than asserting
		// at once.
		Host.waitUntil(() -> shadowOf(logo).peekNextStartedActivity() != null, "the main menu");
		MainMenuAct menu = Host.follow(logo, MainMenuAct.class);
		assertEquals(1, ShadowDialog.getShownDialogs().size());	// the sample copy's progress, once
		assertTrue(logo.isFinishing());
		assertTrue(texts(menu).contains("안녕! 깨비키즈 친구들~|"));
		assertTrue(texts(menu).contains("v1.1|"));
		assertTrue(new File(Global.songFilePath).getPath().endsWith("data/til.KebiSong/Songs"));
		assertTrue(new File(Global.lyricsFilePath).isDirectory());
		assertTrue(new File(menu.getFilesDir(), "Mp3DownInfo.dat").exists());
		assertTrue(new File(menu.getFilesDir(), "MyAlbum.k").exists());
		MediaPlayer startSound = ReflectionHelpers.getField(KebiSongDelegate.getSoundManager(), "m_soundAppStart");
		// Either state is accepted, since the short start sound may already have finished.
		assertTrue(shadowOf(startSound).getState() == ShadowMediaPlayer.State.STARTED
				|| shadowOf(startSound).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
	}

	@Test
	public void deniedPermissionAsksConsentThenSettingsOrClose() throws Exception
	{
		KebiSongDelegate logo = Host.launch(false).get();
		assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(logo).getLastRequestedPermission().requestedPermissions[0]);
		// The system's permission screen is taken off the queue so later checks see only the app's
		// own activities.
		shadowOf(logo).getNextStartedActivity();	// the system's permission screen
		// On denial, the dialog's positive button opens the app's details settings and finishes,
		// before any song folder is made.
		logo.onRequestPermissionsResult(0, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		Host.click(DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(logo).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:til.KebiSong", settings.getDataString());
		assertTrue(logo.isFinishing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "data/til.KebiSong/Songs").exists());

		KebiSongDelegate again = Host.launch(false).get();
		shadowOf(again).getNextStartedActivity();
		// Empty arrays, as when the request is cancelled, count as not granted; the negative
		// button finishes with nothing started.
		again.onRequestPermissionsResult(0, new String[0], new int[0]);
		Host.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void firstStartWithoutServerCopiesSamplesAndParsesBundledCatalog() throws Exception
	{
		// With the servers stopped, the start copies the 11 bundled samples and their lyrics byte
		// for byte. It then parses the bundled catalog: 33 songs, 11 free and one content server.
		StandIn.stop();
		Host.start();
		String[] songs = new File(Global.songFilePath).list();
		assertEquals(11, songs.length);
		assertEquals(11, new File(Global.lyricsFilePath).list().length);
		byte[] asset = Host.app().getAssets().open("SampleSongs/101_2001.zip").readAllBytes();
		assertTrue(Arrays.equals(asset, Files.readAllBytes(new File(Global.songFilePath, "101_2001.zip").toPath())));
		assertEquals(Boolean.TRUE, Global.mp3DownInfo.get("101_2001"));
		assertEquals(33, allSongs());
		assertEquals(11, Global.alFree.size());
		assertEquals("kebisong/", Global.sGid);
		assertEquals(Arrays.asList("http://content.example/ks_data/"), Global.alContentsServerURL);
		assertFalse(LogInOutSystem.isMember);
		assertTrue(StoreCheck.OneStoreReviewMode);
	}

	@Test
	public void serverCatalogReplacesBundledOneOnlyWhenItChanged() throws Exception
	{
		Host.start();
		// From the server: 35 songs and 12 free, and the catalog is saved byte for byte under
		// dataPath.
		assertEquals(35, allSongs());
		assertEquals(12, Global.alFree.size());
		File saved = new File(Global.dataPath, "app06_content.xml");
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/data/app06_content.xml").toPath()), Files.readAllBytes(saved.toPath())));

		// The same Last-Modified again: the saved copy is parsed, not fetched.
		String edited = new String(Files.readAllBytes(saved.toPath()), "UTF-8").replaceFirst("<data uid=\"101\"[^>]*/>", "");
		Files.write(saved.toPath(), edited.getBytes("UTF-8"));
		Host.start();
		assertEquals(34, allSongs());
	}

	@Test
	public void storeFlagEndsReviewModeOnlyForAnotherVersion() throws Exception
	{
		// With a matching version the flag stays on. Since there is no change to wait for, the
		// test sleeps a second before checking.
		StandIn.setAppVersion("1.1");
		StoreCheck.versionCheck(Host.app());
		Thread.sleep(1000);
		assertTrue(StoreCheck.OneStoreReviewMode);

		// With no version set, the check turns the flag off and stores 1.2 under Version in the
		// app's preferences.
		StandIn.setAppVersion(null);
		StoreCheck.versionCheck(Host.app());
		Host.waitUntil(() -> !StoreCheck.OneStoreReviewMode, "the review flag");
		assertEquals("1.2", Host.app().getSharedPreferences(Global.spID, 0).getString("Version", null));
	}

	@Test
	public void autoLoginAtStartFromSavedLogin() throws Exception
	{
		// An empty saved login: the start goes on to the main menu as a guest.
		Host.app().openFileOutput("logfile.k", Context.MODE_PRIVATE).close();
		// The empty saved login is deleted and the start goes on as a guest.
		Host.start();
		assertFalse(LogInOutSystem.isMember);
		assertFalse(new File(Host.app().getFilesDir(), "logfile.k").exists());

		// A far end date makes the saved member a paying one.
		StandIn.setEndDate("kebi", "song", "2099-12-31");
		try (FileOutputStream out = Host.app().openFileOutput("logfile.k", Context.MODE_PRIVATE)) {
			out.write("/i_kebi/p_1234/d_1".getBytes());
		}
		Host.start();
		assertTrue(LogInOutSystem.isMember);
		assertTrue(LogInOutSystem.isPaiedUser);
		assertEquals("kebi", LogInOutSystem.userID);
		assertEquals("김하나", LogInOutSystem.userName);
	}

	@Test
	public void autoLoginWithoutServerShowsConnectDialogBeforeMainMenu() throws Exception
	{
		try (FileOutputStream out = Host.app().openFileOutput("logfile.k", Context.MODE_PRIVATE)) {
			out.write("/i_kebi/p_1234/d_1".getBytes());
		}
		StandIn.stop();
		KebiSongDelegate logo = Host.launch(true).get();
		// ProgressDialog is an AlertDialog too, so it is excluded in order to wait for the error
		// dialog itself.
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), "the connect error dialog");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("오프라인 상태에서는"));
		// The menu waits on the dialog; its negative button goes on as a guest.
		assertNull(shadowOf(logo).peekNextStartedActivity());
		Host.click(DialogInterface.BUTTON_NEGATIVE);
		Host.follow(logo, MainMenuAct.class);
		assertFalse(LogInOutSystem.isMember);
	}

	@Test
	public void albumSurvivesRestart() throws Exception
	{
		// An album file without the song's line (here: empty), which later flags a title gone from the catalog.
		Host.app().openFileOutput("MyAlbum.k", Context.MODE_PRIVATE).close();
		MainMenuAct menu = Host.start();
		ArrayList<SongInforData> songs = new ArrayList<SongInforData>();
		songs.add(Global.alPlay.get(1));
		KebiSongDelegate.getFileManager().changeMyAlbumFile(menu, KebiSongDelegate.getFileManager().addAlbumList(songs, menu));
		// The appended line names a title not in the catalog; the restart drops it, leaving one
		// album entry.
		try (FileOutputStream out = menu.openFileOutput("MyAlbum.k", Context.MODE_APPEND)) {
			out.write("\n/cg_animal/st_사라진 노래/b_T".getBytes());
		}
		Host.start();
		assertEquals(1, Global.alMyAlbum.size());
		assertEquals("비눗방울 날리기", Global.alMyAlbum.get(0).getSongTitle());
	}

	/**
	 * Sums the eleven category lists, which together hold the catalog's songs.
	 */
	static int allSongs()
	{
		return Global.alAnimal.size() + Global.alPlay.size() + Global.alLife.size() + Global.alLearn.size()
				+ Global.alTheme.size() + Global.alNature.size() + Global.alTrad.size() + Global.alEq.size()
				+ Global.alEng.size() + Global.alClass.size() + Global.alSleep.size();
	}

	static String texts(android.app.Activity activity)
	{
		return texts(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the tree depth first and adds each TextView's text followed by "|", so a test can
	 * match a whole text by the text plus "|". Other views add only their children's text.
	 */
	static String texts(android.view.View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		String s = "";
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				s += texts(((android.view.ViewGroup) view).getChildAt(i));
		return s;
	}
}

/*
 * Covers the song lists opened from the main menu's category grid: the row states, checking songs
 * into the album, sorting, downloading, and deleting old songs when storage runs low. Each test
 * starts from Host.device() and startAs, which either starts as a guest or writes a saved login
 * with a song end date so the start logs in a paying member. Catalog lists, download records and
 * the album live in static fields of Global, which the tests read after each step. PlayerTest also
 * uses the static titles, check and notice helpers.
 */
package til.KebiSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIn;
import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;

/** The song list, download and storage, from the main menu's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest
{
	private MainMenuAct menu;

	@Before
	public void device() throws Exception
	{
		Host.device();
	}

	/**
	 * A null id starts as a guest. Otherwise the id gets a song end date 30 days ahead and its
	 * login is saved to logfile.k before the start, so the start-up logs in a paying member.
	 */
	private void startAs(String id) throws Exception
	{
		if (id != null) {
			StandIn.setEndDate(id, "song", LocalDate.now().plusDays(30).toString());
			try (FileOutputStream out = Host.app().openFileOutput("logfile.k", Context.MODE_PRIVATE)) {
				out.write(("/i_" + id + "/p_1234/d_1").getBytes());
			}
		}
		menu = Host.start();
	}

	/** Opens the list of a main-menu category button (1 = all songs .. 12). */
	private SongListAct open(int category)
	{
		// The grid is four buttons wide, with buttons 115 px apart across and 153 px apart down,
		// starting from 9, 266; the + 55 and + 69 aim at a button's centre. For category 7: i = 6,
		// x = 9 + 2 * 115 + 55 = 294, y = 266 + 1 * 153 + 69 = 488.
		int i = category - 1;
		Host.touch(Host.views(menu, MainMenuView.class).get(0), 9 + (i % 4) * 115 + 55, 266 + (i / 4) * 153 + 69);
		return Host.follow(menu, SongListAct.class);
	}

	/**
	 * Builds each row's view from the adapter, so the row need not be on screen, and reads its
	 * Song_Title text; the order is the adapter's current order.
	 */
	static List<String> titles(SongListAct list)
	{
		ListView rows = list.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			titles.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.Song_Title)).getText().toString());
		return titles;
	}

	/**
	 * Clicks the check button of a freshly built row view, so the click goes through the adapter's
	 * handler for that position.
	 */
	static void check(SongListAct list, int row)
	{
		ListView rows = list.getListView();
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.SongCheck_Buttton).performClick();
	}

	/** The message of the notice dialog showing last (a notify_* layout). */
	static String notice()
	{
		// The dialog's content view is taken as the TextView that holds the message.
		return ((TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText().toString();
	}

	@Test
	public void categoryOpensWithTheSongsOfItsList() throws Exception
	{
		startAs(null);
		assertEquals(Arrays.asList("아기 토끼 깡충깡충", "꼬마 펭귄의 산책", "얼룩말 줄무늬 노래"), titles(open(2)));
		// The menu is resumed between opens so the next touch reaches it again.
		Host.resume(menu);
		// Category 1 lists all 35 songs of the catalog; the free button below the grid lists 12.
		assertEquals(35, titles(open(1)).size());
		Host.resume(menu);
		assertEquals("자장자장 구름 배", titles(open(12)).get(0));
		Host.resume(menu);
		Host.touch(Host.views(menu, MainMenuView.class).get(0), 59, 755);
		assertEquals(12, titles(Host.follow(menu, SongListAct.class)).size());
	}

	@Test
	public void checkedSongsGoIntoMyAlbum() throws Exception
	{
		startAs(null);
		SongListAct list = open(1);
		check(list, 0);
		check(list, 4);
		SongListView bars = Host.views(list, SongListView.class).get(0);
		// 335, 755 on the bar view saves the checked rows. The album file marks checked titles b_T
		// and keeps the unchecked penguin row as b_F.
		Host.touch(bars, 335, 755);
		String album = new String(Files.readAllBytes(new File(list.getFilesDir(), "MyAlbum.k").toPath()));
		assertTrue(album.contains("/cg_animal/st_아기 토끼 깡충깡충/b_T"));
		assertTrue(album.contains("/cg_play/st_비눗방울 날리기/b_T"));
		assertTrue(album.contains("/cg_animal/st_꼬마 펭귄의 산책/b_F"));
		assertEquals(2, Global.alMyAlbum.size());
		assertEquals("내앨범에 담았습니다.", notice());

		// Nothing checked: the notice, and the album stays.
		ShadowDialog.reset();
		Host.touch(bars, 50, 755);	// check all
		Host.touch(bars, 50, 755);	// release all
		Host.touch(bars, 335, 755);
		assertEquals("선택한 동요가 없습니다.", notice());
		assertEquals(2, Global.alMyAlbum.size());
	}

	@Test
	public void paidSongIsDownloadedFromContentServerThenPlays() throws Exception
	{
		startAs("kebi");
		assertTrue(LogInOutSystem.isPaiedUser);
		SongListAct list = open(2);
		SongInforData penguin = Global.alAnimal.get(1);
		assertEquals(0, penguin.getSongState());
		// Port 0 takes a free port. The silent server goes first in the content server list, so
		// the download has to move past it to the next server. The tap must return within 10 s, so
		// it does not wait on the download.
		try (ServerSocket silent = new ServerSocket(0)) {	// first in the list: takes the connection, never answers
			// This thread closes the socket after 20 s if the block has not already done so.
			new Thread(() -> { try { Thread.sleep(20000); silent.close(); } catch (Exception e) {} }).start();
			Global.alContentsServerURL.add(0, "http://127.0.0.1:" + silent.getLocalPort() + "/");
			long tap = System.nanoTime();
			list.getListView().performItemClick(null, 1, 1);
			assertTrue(System.nanoTime() - tap < 10_000_000_000L);
		}
		// Waits for the row to turn from download (0) to listen (1).
		Host.waitUntil(() -> penguin.getSongState() == 1, "the download");
		assertTrue(new File(Global.songFilePath, "101_2002.zip").exists());
		assertTrue(new File(Global.lyricsFilePath, "101_2002.kt").exists());
		assertEquals(Boolean.TRUE, Global.mp3DownInfo.get("101_2002"));
		// The server that answered is kept as sAccessibleServer.
		assertEquals("http://content.example/ks_data/", Global.sAccessibleServer);

		// The same row, now on the device, starts the player.
		list.getListView().performItemClick(null, 1, 1);
		PlaySongAct player = Host.follow(list, PlaySongAct.class);
		byte[] song = Files.readAllBytes(new File(Global.songFilePath, "cache.song").toPath());
		assertEquals("RIFF", new String(song, 0, 4));
		assertTrue(KebiSongDelegate.getSoundManager().isPlaying());
		assertFalse(player.isFinishing());
	}

	@Test
	public void lockedRowSendsGuestToLogin() throws Exception
	{
		startAs(null);
		SongListAct list = open(2);
		// Row 2 is locked for a guest. The tap goes to login, leaves the result handler set and
		// downloads nothing.
		list.getListView().performItemClick(null, 2, 2);
		Intent login = shadowOf(list).getNextStartedActivity();
		assertEquals(LogInOutSystem.class.getName(), login.getComponent().getClassName());
		assertTrue(LogInOutSystem.resultHandler != null);
		assertFalse(new File(Global.songFilePath, "101_2003.zip").exists());
	}

	@Test
	public void rowStatesFollowLoginPaymentAndDevice() throws Exception
	{
		startAs(null);
		open(2);
		SongInforData free = Global.alAnimal.get(0), paid = Global.alAnimal.get(1);
		assertEquals(1, free.getSongState());	// listen
		assertEquals(1, free.getCheckState());
		assertEquals(2, paid.getSongState());	// paid
		assertEquals(2, paid.getCheckState());
		Host.resume(menu);
		open(7);
		SongInforData notHere = Global.alNature.get(3);
		assertEquals(0, notHere.getSongState());	// download
		assertEquals(2, notHere.getCheckState());

		// Setting the flags directly and resuming re-reads the states: the paid row becomes
		// download (0) and the free row stays listen.
		LogInOutSystem.isMember = true;
		LogInOutSystem.isPaiedUser = true;
		Host.resume(menu);
		open(2);
		assertEquals(0, paid.getSongState());
		assertEquals(1, free.getSongState());
	}

	@Test
	public void sortButtonOrdersByTitleThenFavouriteThenList() throws Exception
	{
		startAs(null);
		SongListAct list = open(1);
		List<String> listOrder = titles(list);
		SongListView bars = Host.views(list, SongListView.class).get(0);
		// 425, 36 on the bar view steps the order: by title, then by hits, then back to list
		// order. A fourth touch gives title order again.
		Host.touch(bars, 425, 36);
		List<String> byTitle = titles(list);
		assertEquals("가나다 꼬마 기차", byTitle.get(0));
		// Of the 35 titles, indices 32 to 34 are the Latin ones, which sort after the Korean
		// titles.
		assertEquals("Colors On My Kite", byTitle.get(32));
		assertEquals("Hello Little Sun", byTitle.get(34));
		Host.touch(bars, 425, 36);
		List<String> byHits = titles(list);
		assertEquals("이를 닦아요 치카치카", byHits.get(0));
		assertEquals("아기 토끼 깡충깡충", byHits.get(1));
		assertEquals("개구리 연못 합창", byHits.get(34));
		Host.touch(bars, 425, 36);
		assertEquals(listOrder, titles(list));

		// After sorting, a tap on a locked row still goes to login, one on a free song plays it.
		Host.touch(bars, 425, 36);
		list.getListView().performItemClick(null, 0, 0);
		assertEquals(LogInOutSystem.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.getListView().performItemClick(null, 3, 3);	// 괜찮아 친구야, free and on the device
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(PlaySongAct.class.getName(), play.getComponent().getClassName());
		// The PlaySongs extra holds the song of the sorted row, so taps follow the order on
		// screen, not the list order.
		assertEquals("괜찮아 친구야", ((ArrayList<SongInforData>) play.getSerializableExtra("PlaySongs")).get(0).getSongTitle());
	}

	@Test
	public void downloadWithoutServerShowsNetworkAlert() throws Exception
	{
		startAs(null);
		SongListAct list = open(7);
		// After StandIn.stop() the download has nothing to reach, so the tap shows the network
		// alert and records nothing for the song.
		StandIn.stop();
		list.getListView().performItemClick(null, 3, 3);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("네트워크 연결이 불가능"));
		assertNull(Global.mp3DownInfo.get("106_2035"));
	}

	@Test
	public void lowStorageAsksThenDeletesOldestSongs() throws Exception
	{
		startAs("kebi");
		SongListAct list = open(7);
		list.getListView().performItemClick(null, 3, 3);	// 개구리 연못 합창, downloaded
		Host.waitUntil(() -> Global.alNature.get(3).getSongState() == 1, "the download");
		// Files are sorted by name and given modification times one second apart, so name order
		// becomes age order. The frog song is then made the oldest of all.
		File[] songs = new File(Global.songFilePath).listFiles();
		Arrays.sort(songs);
		for (int i = 0; i < songs.length; i++)
			songs[i].setLastModified(1000000000000L + i * 1000L);
		new File(Global.songFilePath, "106_2035.zip").setLastModified(1000L);	// the oldest
		Host.storage(1000);	// 4 MB free
		SongInforData frog = Global.alNature.get(3), notHere = Global.alNature.get(1);
		// Puts the downloaded frog song and a song not on the device into the album, so the test
		// can check how deletion changes it.
		KebiSongDelegate.getFileManager().changeMyAlbumFile(list, KebiSongDelegate.getFileManager().addAlbumList(new ArrayList<SongInforData>(Arrays.asList(frog, notHere)), list));
		File album = new File(list.getFilesDir(), "MyAlbum.k");

		// Row 1 is not on the device, so with little space the tap first asks about deleting old
		// songs.
		list.getListView().performItemClick(null, 1, 1);
		Host.click(DialogInterface.BUTTON_POSITIVE);	// 아니오
		// 12 files: the 11 copied samples and the frog song.
		assertEquals(12, new File(Global.songFilePath).list().length);

		list.getListView().performItemClick(null, 1, 1);
		Host.click(DialogInterface.BUTTON_NEGATIVE);	// 예
		Host.click(DialogInterface.BUTTON_POSITIVE);	// 확인
		// The yes path deletes five files, the oldest by modification time, leaving 12 - 5 = 7.
		// Each deleted song is marked FALSE in mp3DownInfo, and songs[4] stays.
		assertEquals(7, new File(Global.songFilePath).list().length);
		for (int i = 0; i < 4; i++) {
			assertFalse(songs[i].exists());
			assertEquals(Boolean.FALSE, Global.mp3DownInfo.get(songs[i].getName().replace(".zip", "")));
		}
		assertTrue(songs[4].exists());
		assertFalse(new File(Global.songFilePath, "106_2017.zip").exists());
		// The deleted song leaves my album; the other stays.
		assertTrue(new String(Files.readAllBytes(album.toPath())).contains("/st_" + frog.getSongTitle() + "/b_F"));
		assertEquals(Arrays.asList(notHere), Global.alMyAlbum);

		// Twice more: 7 files lose 5, then the last 2 go with the whole album.
		for (int i = 0; i < 2; i++) {
			list.getListView().performItemClick(null, 1, 1);
			Host.click(DialogInterface.BUTTON_NEGATIVE);
			Host.click(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(0, new File(Global.songFilePath).list().length);
		assertFalse(new String(Files.readAllBytes(album.toPath())).contains("/b_T"));

		// After a restart the deleted download still counts as not on the device, and the album stays empty.
		Host.start();
		assertFalse(Global.alNature.get(3).isFileInDevice());
		assertTrue(Global.alMyAlbum.isEmpty());
	}
}

/*
 * Robolectric tests of the album screen. Each test boots a fresh device and reaches the main menu.
 * It writes songs into the album through the file manager, then taps the main menu's album button
 * and follows the started intent into MyAlbumAct. Taps use the 480x800 design grid. The tests
 * check checking, playing, confirmed and cancelled deletion, the empty album, tapping a row while
 * a guest or a member, and the lock state that each row keeps after sorting.
 */
package til.KebiSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.calnetec.certify.CertifyPage;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;

/** My album, opened from the main menu's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest
{
	private MainMenuAct menu;

	@Before
	public void start() throws Exception
	{
		Host.device();
		// Each test needs a new process state and the main menu, because the album is reached only
		// from that menu.
		menu = Host.start();
	}

	/** Puts songs into the album as the song list's bottom bar does, then opens it from the main menu. */
	private MyAlbumAct albumOf(SongInforData... songs)
	{
		ArrayList<SongInforData> list = new ArrayList<SongInforData>(Arrays.asList(songs));
		if (songs.length > 0)
			KebiSongDelegate.getFileManager().changeMyAlbumFile(menu, KebiSongDelegate.getFileManager().addAlbumList(list, menu));
		// The design point (181, 755) is the album button on the main menu's bottom bar, the same
		// point that MainMenuTest checks.
		Host.touch(Host.views(menu, MainMenuView.class).get(0), 181, 755);
		return Host.follow(menu, MyAlbumAct.class);
	}

	private static String albumFile(MyAlbumAct album) throws Exception
	{
		// The album file is read as raw text, so assertions can look for the per-song entries it
		// stores.
		return new String(Files.readAllBytes(new File(album.getFilesDir(), "MyAlbum.k").toPath()));
	}

	@Test
	public void albumPlaysCheckedSongsAndDeletesAfterConfirmation() throws Exception
	{
		// Entry 0 of the animal category is a free song and entry 1 is a paid one, so a guest can
		// play only the first.
		MyAlbumAct album = albumOf(Global.alAnimal.get(0), Global.alAnimal.get(1));
		MyAlbumView bars = Host.views(album, MyAlbumView.class).get(0);
		// Drawn texts are joined with '|', so this checks that the title text ends exactly after
		// the song count.
		assertTrue(Host.drawn(bars).contains("내앨범 2곡|"));
		assertEquals(2, album.getListAdapter().getCount());

		Host.touch(bars, 50, 755);	// check all: only the free song is playable for a guest
		assertEquals(1, album.checkSelectedCount());
		// The point (239, 755) is the play button; it sends only the checked songs and the album
		// title to the player.
		Host.touch(bars, 239, 755);
		Intent play = shadowOf(album).getNextStartedActivity();
		assertEquals(PlaySongAct.class.getName(), play.getComponent().getClassName());
		assertEquals("내앨범 2곡", play.getStringExtra("TitleName"));
		ArrayList<SongInforData> songs = (ArrayList<SongInforData>) play.getSerializableExtra("PlaySongs");
		assertEquals(1, songs.size());
		assertEquals("아기 토끼 깡충깡충", songs.get(0).getSongTitle());

		// The next taps are the select-all button and then the delete button at (335, 755); the
		// positive button confirms the delete.
		Host.touch(bars, 50, 755);
		Host.touch(bars, 335, 755);
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("내앨범에서 뺐습니다.", SongListTest.notice());
		// After the delete, the file still holds both entries, told apart by their b_ flag, while
		// the in-memory album drops to one song.
		assertTrue(albumFile(album).contains("/cg_animal/st_아기 토끼 깡충깡충/b_F"));
		assertTrue(albumFile(album).contains("/cg_animal/st_꼬마 펭귄의 산책/b_T"));
		assertEquals(1, Global.alMyAlbum.size());
		// The negative button of the dialog shown after the delete starts MyAlbumAct again.
		Host.click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MyAlbumAct.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteCancelledAndNothingSelectedKeepTheAlbum() throws Exception
	{
		MyAlbumAct album = albumOf(Global.alAnimal.get(0));
		MyAlbumView bars = Host.views(album, MyAlbumView.class).get(0);
		// The file is captured before any tap, so the test can prove that a cancelled delete
		// leaves it byte for byte the same.
		String before = albumFile(album);
		// With nothing checked, play and delete each show a notice and go no further.
		Host.touch(bars, 239, 755);
		assertEquals("선택한 동요가 없습니다.", SongListTest.notice());
		Host.touch(bars, 335, 755);
		assertEquals("선택한 동요가 없습니다.", SongListTest.notice());

		Host.touch(bars, 50, 755);
		Host.touch(bars, 335, 755);
		Host.click(DialogInterface.BUTTON_NEGATIVE);	// 취소
		assertEquals(before, albumFile(album));
		assertEquals(1, Global.alMyAlbum.size());
	}

	@Test
	public void emptyAlbumShowsTitleOnlyAndItsButtonsDoNothing()
	{
		// With no songs given, nothing is written, and the album opens empty.
		MyAlbumAct album = albumOf();
		MyAlbumView bars = Host.views(album, MyAlbumView.class).get(0);
		// An empty album draws only the title, with no count after it.
		assertTrue(Host.drawn(bars).contains("내앨범|"));
		Host.touch(bars, 239, 755);
		Host.touch(bars, 335, 755);
		assertNull(shadowOf(album).getNextStartedActivity());
		// The point (431, 755) opens the full song list as category 1 and closes the album screen.
		Host.touch(bars, 431, 755);	// whole list
		Intent all = shadowOf(album).getNextStartedActivity();
		assertEquals(SongListAct.class.getName(), all.getComponent().getClassName());
		assertEquals(1, all.getIntExtra("Category", 0));
		assertTrue(album.isFinishing());
	}

	@Test
	public void rowTapPlaysAloneOrSendsToLoginOrCertify()
	{
		MyAlbumAct album = albumOf(Global.alAnimal.get(0), Global.alAnimal.get(1));
		// Row 0 is the free song, so it plays on its own, one song long.
		album.getListView().performItemClick(null, 0, 0);
		Intent play = shadowOf(album).getNextStartedActivity();
		assertEquals(1, ((ArrayList<SongInforData>) play.getSerializableExtra("PlaySongs")).size());

		album.getListView().performItemClick(null, 1, 1);
		assertEquals(LogInOutSystem.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

		// A member without a paid plan is sent to certification rather than to login, and the
		// album stays open either way.
		LogInOutSystem.isMember = true;
		album.getListView().performItemClick(null, 1, 1);
		assertEquals(CertifyPage.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
		assertFalse(album.isFinishing());
	}

	@Test
	public void sortedAlbumKeepsEachRowsLock()
	{
		MyAlbumAct album = albumOf(Global.alAnimal.get(0), Global.alAnimal.get(1));
		// The point (425, 36) on the top bar sorts the list by title, which moves the paid song to
		// row 0.
		Host.touch(Host.views(album, MyAlbumView.class).get(0), 425, 36);	// by title: the paid 꼬마 펭귄의 산책 first
		// Tapping row 0 now reaches login, which shows that the lock goes with the song and not
		// with the row's position.
		album.getListView().performItemClick(null, 0, 0);
		assertEquals(LogInOutSystem.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Plays two free sample songs. The setup opens the free list from the main menu, checks its first
 * two rows and taps the play bar, leaving the player and its view for each test. Buttons on the
 * player view are hit by fixed touch points. What is playing is judged from the bytes the player
 * writes to cache.song in the song folder, compared with the sample asset decrypted here, and from
 * the text drawn on the view. Time moves only when the main looper is idled, so songs reach their
 * end through playFor.
 */
package til.KebiSong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import til.KebiSong.Data.Global;

/** The player: two free sample songs from the free list, played as the song list starts them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
	/**
	 * Touch points on PlaySongView, each as x then y.
	 */
	private static final float[] NEXT = {352, 708}, LOOP = {44, 709}, RANDOM = {432, 709}, FINISH = {448, 39};

	private PlaySongAct player;
	private PlaySongView view;

	@Before
	public void playTwoFreeSongs() throws Exception
	{
		Host.device();
		MainMenuAct menu = Host.start();
		// 59, 755 opens the list of the 12 free songs.
		Host.touch(Host.views(menu, MainMenuView.class).get(0), 59, 755);
		SongListAct list = Host.follow(menu, SongListAct.class);
		SongListTest.check(list, 0);
		SongListTest.check(list, 1);
		// 239, 755 on the list's bar view plays the checked songs.
		Host.touch(Host.views(list, SongListView.class).get(0), 239, 755);
		player = Host.follow(list, PlaySongAct.class);
		view = Host.views(player, PlaySongView.class).get(0);
	}

	private void press(float[] button)
	{
		Host.touch(view, button[0], button[1]);
	}

	/**
	 * Decrypts a bundled sample with DES in ECB mode with PKCS5 padding, giving the plain bytes
	 * the player is expected to write to cache.song.
	 */
	private static byte[] plain(String sample) throws Exception
	{
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("FREE_KEY".getBytes(), "DES"));
		return des.doFinal(Host.app().getAssets().open("SampleSongs/" + sample + ".zip").readAllBytes());
	}

	private static byte[] cache() throws Exception
	{
		return Files.readAllBytes(new File(Global.songFilePath, "cache.song").toPath());
	}

	/**
	 * Advances the main looper's clock; in these tests 3100 ms is enough for a sample song to end.
	 */
	private static void playFor(int ms)
	{
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void playsTheListWithTitleTimeAndLyricsThenNextAndLoop() throws Exception
	{
		assertArrayEquals(plain("101_2001"), cache());
		// A RIFF header shows the cache holds the decrypted audio, not the encrypted zip.
		assertEquals("RIFF", new String(cache(), 0, 4));
		assertTrue(KebiSongDelegate.getSoundManager().isPlaying());
		// Only the first line of the lyric asset is compared, trimmed, as the view draws it.
		String firstLyric = new String(Host.app().getAssets().open("SampleLyrics/101_2001.kt").readAllBytes(), "UTF-8").split("\n")[0].trim();
		String texts = Host.drawn(view);
		assertTrue(texts, texts.contains("무료동요 12곡|"));
		assertTrue(texts, texts.contains("아기 토끼 깡충깡충|"));
		assertTrue(texts, texts.contains("0:03|"));
		assertTrue(texts, texts.contains(firstLyric + "|"));

		press(NEXT);
		assertArrayEquals(plain("102_2005"), cache());
		assertTrue(Host.drawn(view).contains("비눗방울 날리기|"));

		// Loop cycles through off, repeat the list and repeat one song. One press from off repeats
		// the list, so the end of the second song goes back to the first.
		press(LOOP);	// repeat the list
		playFor(3100);
		assertArrayEquals(plain("101_2001"), cache());
		assertTrue(Host.drawn(view).contains("아기 토끼 깡충깡충|"));
		assertTrue(KebiSongDelegate.getSoundManager().isPlaying());
	}

	@Test
	public void loopAndRandomStatesDecideWhatFollowsTheEnd() throws Exception
	{
		playFor(3100);	// loop off: on to the second song
		assertArrayEquals(plain("102_2005"), cache());
		playFor(3100);	// and stop at the end of the list
		assertFalse(KebiSongDelegate.getSoundManager().isPlaying());
		assertArrayEquals(plain("102_2005"), cache());

		// With random on, the player stops after two songs, the number the list holds.
		press(RANDOM);	// random: stops after as many songs as the list holds
		press(NEXT);
		playFor(3100);
		assertTrue(KebiSongDelegate.getSoundManager().isPlaying());
		playFor(3100);
		assertFalse(KebiSongDelegate.getSoundManager().isPlaying());

		press(RANDOM);
		press(LOOP);
		press(LOOP);	// repeat one song
		press(NEXT);
		// With repeat one, the cache still holds the same song after two song ends.
		byte[] song = cache();
		playFor(3100);
		playFor(3100);
		assertArrayEquals(song, cache());
		assertTrue(KebiSongDelegate.getSoundManager().isPlaying());
	}

	@Test
	public void missingSongFileShowsNoFileNotice() throws Exception
	{
		// Deleting the second song's zip means NEXT finds no file.
		new File(Global.songFilePath, "102_2005.zip").delete();
		press(NEXT);
		assertEquals("기기에 동요 파일이 없습니다.\n동요 목록에서 다시 받아 주세요.", SongListTest.notice());
		assertFalse(KebiSongDelegate.getSoundManager().isPlaying());
	}

	@Test
	public void volumeKeysMoveVolumeBarAndFinishStops()
	{
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// onKeyDown returns true because the player handles the key itself, moving both the stream
		// volume and the SoundController bar, here from 5 to 6.
		assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, ((SeekBar) player.findViewById(R.id.SoundController)).getProgress());

		press(FINISH);
		assertTrue(player.isFinishing());
		assertFalse(KebiSongDelegate.getSoundManager().isPlaying());
		Host.destroy(player);
		// The position poll handler is read by reflection; after destroy it must hold no pending
		// message 0.
		Handler poll = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "m_TopController"), "m_hPositionRenewal");
		assertFalse(poll.hasMessages(0));	// the seek bar's poll stops with its screen
	}
}

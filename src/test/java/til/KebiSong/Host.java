package til.KebiSong;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnetec.loginoutsystem.LogInOutSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIn;
import til.KebiSong.Data.Global;
import til.KebiSong.Data.StoreCheck;
import til.KebiSong.Layout.MusicTopController;
import til.KebiSong.Lib.DisplayInfor;

/**
 * The host's part: what a device and a launcher do for the app under Robolectric. A new process
 * (the app's statics as the JVM first loads them), a mounted SD card of 1 GB, media info for the
 * player, the stand-in servers, the launcher's start, and following each intent an activity sends.
 */
public final class Host
{
	public static final long GB_BLOCKS = 262144;	// 4096-byte blocks

	private static final Map<Activity, ActivityController<?>> screens = new IdentityHashMap<>();
	private static final Set<Activity> paused = Collections.newSetFromMap(new IdentityHashMap<>());

	private Host() {}

	public static void device() throws Exception
	{
		screens.clear();
		paused.clear();
		StandIn.start();
		StandIn.resetAccounts();
		StandIn.setAppVersion(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage(GB_BLOCKS / 2);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		// A new process: the statics that survive in this JVM from an earlier test
		LogInOutSystem.isMember = false;
		LogInOutSystem.isPaiedUser = false;
		LogInOutSystem.relogin = false;
		LogInOutSystem.userID = null;
		LogInOutSystem.userName = null;
		LogInOutSystem.serverDate = null;
		LogInOutSystem.resultHandler = null;
		StoreCheck.OneStoreReviewMode = true;
		Global.sAccessibleServer = "";
		ReflectionHelpers.setStaticField(Global.class, "anotherClickEnabled", true);
		ReflectionHelpers.setStaticField(MusicTopController.class, "s_nLoopState", 0);
		ReflectionHelpers.setStaticField(MusicTopController.class, "s_nRandomState", 0);
		MainMenuAct.setExitTime();
	}

	/** The SD card's free blocks (of 1 GB). */
	public static void storage(long freeBlocks)
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) GB_BLOCKS, (int) freeBlocks, (int) freeBlocks);
	}

	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher's start: the logo screen gets window focus, with the storage permission given or not. */
	public static ActivityController<KebiSongDelegate> launch(boolean grant)
	{
		if (grant)
			shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<KebiSongDelegate> logo = Robolectric.buildActivity(KebiSongDelegate.class).setup();
		screens.put(logo.get(), logo);
		logo.windowFocusChanged(true);
		return logo;
	}

	/** Start-up to the main menu: waits for the copy, catalog and login threads. */
	public static MainMenuAct start() throws Exception
	{
		ActivityController<KebiSongDelegate> logo = launch(true);
		waitUntil(() -> shadowOf(logo.get()).peekNextStartedActivity() != null, "the main menu");
		return follow(logo.get(), MainMenuAct.class);
	}

	/** Opens the screen that the given one started last, pausing the given one as the system does. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls)
	{
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " but was " + intent);
		ActivityController<?> before = screens.get(from);
		if (before != null && !paused.contains(from)) {
			before.pause();
			paused.add(from);
		}
		return open(cls, intent);
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.put(screen.get(), screen);
		return screen.get();
	}

	/** The screen goes to the background (another app, the home key). */
	public static void away(Activity activity)
	{
		if (paused.add(activity))
			screens.get(activity).pause();
		screens.get(activity).stop();
	}

	/** The system destroys a screen that finished. */
	public static void destroy(Activity activity)
	{
		away(activity);
		screens.get(activity).destroy();
	}

	/** The user comes back to a screen that was in the background. */
	public static void back(Activity activity)
	{
		screens.get(activity).restart();
		resume(activity);
	}

	/** Back on a screen that the one on top of it uncovered (no change if it was not covered). */
	public static void resume(Activity activity)
	{
		if (paused.remove(activity))
			screens.get(activity).resume();
	}

	/** Runs the main looper, 100 ms of its time a step, until cond holds (threads post to it). */
	public static void waitUntil(BooleanSupplier cond, String what) throws InterruptedException
	{
		long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting for " + what);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		idle();
	}

	/** The views of a type on a screen, in the order they were added. */
	public static <T extends View> List<T> views(Activity activity, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		collect(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found)
	{
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/** A finger pressed and lifted on a drawn view, at a point of the 480x800 design grid. */
	public static void touch(View view, float designX, float designY)
	{
		float x = DisplayInfor.getDisplayWidthGap() + designX * DisplayInfor.getUseableDisplayRatio();
		float y = DisplayInfor.getDisplayHeightGap() + designY * DisplayInfor.getUseableDisplayRatio();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The texts a drawn view draws. */
	public static String drawn(View view)
	{
		StringBuilder texts = new StringBuilder();
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				texts.append(text).append('|');
			}
		});
		return texts.toString();
	}

	/** A tap on a button of the dialog showing last. */
	public static AlertDialog click(int which)
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		idle();
		return dialog;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}

package til.KebiSong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host (README: mvn -Pstart test). Not a test: it launches the app as
 * the launcher would, gives the storage permission and window focus as a user would, follows the
 * start-up into the main menu, prints what it passed and writes a screenshot of the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Host.device();
		Activity logo = Host.launch(true).get();
		System.out.println("screen: " + logo.getClass().getSimpleName() + " " + texts(logo.getWindow().getDecorView()));
		Host.waitUntil(() -> org.robolectric.Shadows.shadowOf(logo).peekNextStartedActivity() != null, "the main menu");
		MainMenuAct menu = Host.follow(logo, MainMenuAct.class);
		Host.idle();
		View root = menu.getWindow().getDecorView();
		System.out.println("screen: " + menu.getClass().getSimpleName() + " " + texts(root));

		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/mainmenu.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static String texts(View view)
	{
		if (view instanceof TextView && !(view instanceof android.widget.Button))
			return "[" + ((TextView) view).getText() + "]";
		String s = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}
}

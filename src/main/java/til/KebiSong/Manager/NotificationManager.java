/*
 * Two static helpers for leaving the current screen: one returns to the start activity, the other
 * asks for confirmation before closing. Both cast the Context to Activity, so callers must pass an
 * Activity.
 */
package til.KebiSong.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import til.KebiSong.KebiSongDelegate;
import til.KebiSong.MainMenuAct;
import til.KebiSong.R;

public class NotificationManager 
{
	// 시작 화면으로 이동
	public static void goToAppStart(Context context)
	{
		// The restart flag is set before the start activity is brought back.
		MainMenuAct.s_bReStart = true;
		Activity activity = (Activity)context;
		
		Intent intent = new Intent(context, KebiSongDelegate.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing KebiSongDelegate and removes the activities
		// above it instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		
		activity.finish();
	}
	
	// 종료 확인
	public static void showExitQuestion(final Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View noti = inflater.inflate(R.layout.notify_exit, null);
		
		// Only "예" finishes the activity; "아니오" has no listener, so it just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setView(noti)
		.setPositiveButton("예", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				((Activity)context).finish();
			}
		})
		.setNegativeButton("아니오", null);
		
		builder.show();	
	}
}

/*
 * Draws the main menu, with a background, twelve category buttons in a four-column grid, an exit
 * button and a bottom bar, and routes touches to them. Releasing a category button opens
 * SongListAct with that category number, and releasing the exit button asks whether to quit.
 */
package til.KebiSong;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import til.KebiSong.Layout.BottomLayout;
import til.KebiSong.Lib.MyButton;
import til.KebiSong.Lib.MyImage;
import til.KebiSong.Manager.NotificationManager;

public class MainMenuView extends View{

	private static final int BUTTON_NUM = 13;
	private static final int BTN_INTERVAL_X = 115;
	private static final int BTN_INTERVAL_Y = 153;
	private static final PointF BTN_START_POINT = new PointF(9, 266);

	private Context m_Context = null;

	private MyImage m_imgBackground	= null;
	private MyButton[] m_btnCategory	= null;
	private BottomLayout m_BottomLayout = null;


	public MainMenuView(Context context) {
		super(context);

		m_Context = context;

		initMemory();
		initResource();
		initLayout();
	}


	private void initMemory(){
		m_btnCategory = new MyButton[BUTTON_NUM];
	}

	private void initResource(){
		Resources res = m_Context.getResources();

		m_imgBackground = new MyImage(res, 0, 0, R.drawable.bgi_main);

		// Buttons 0 to 11 fill rows of four, with column i%4 and row i/4 stepping by 115 and 153
		// from (9, 266); for example, i=5 lands at (124, 419). They load btn_main1 through
		// btn_main12, and the last slot holds the exit button.
		for(int i=0; i<BUTTON_NUM-1; i++){
			float posX = BTN_START_POINT.x + ( (i%4) * (BTN_INTERVAL_X) );
			float posY = BTN_START_POINT.y + ( (i/4) * (BTN_INTERVAL_Y) );

			m_btnCategory[i] = new MyButton(m_Context, "btn_main"+(i+1), 1, posX, posY);
		}
		m_btnCategory[BUTTON_NUM-1] = new MyButton(m_Context, "btn_exit", 1, 10, 12);
	}

	private void initLayout(){
		m_BottomLayout = new BottomLayout(m_Context, BottomLayout.INFORMATION_TYPE);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		m_imgBackground.doDrawImage(canvas);

		for(int i=0; i<BUTTON_NUM; i++){
			m_btnCategory[i].drawButton(canvas);
		}
		m_BottomLayout.doDrawBottomLayout(canvas);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		final int action = event.getAction();
		// On a press, the first button that reports a hit plays the click sound and consumes the
		// event; the bottom layout is checked only when no button was hit.
		if(action == MotionEvent.ACTION_DOWN){
			for(int i=0; i<BUTTON_NUM; i++){
				if(m_btnCategory[i].doTouchDown(x,y)){

					KebiSongDelegate.getSoundManager().playButtonEffect(); //버튼 Effect
					invalidate();
					return true;
				}
			}
			if(m_BottomLayout.doTouchDown(x,y)){
				invalidate();
				return true;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// On release every button is checked in turn: the last slot opens the exit question
			// and the others open categories 1 to 12. The event is consumed even when nothing was
			// hit.
			for(int i=0; i<BUTTON_NUM; i++){
				if(i == BUTTON_NUM-1 && m_btnCategory[i].doTouchUp(x,y)){
					NotificationManager.showExitQuestion(m_Context);

				}else if(i < BUTTON_NUM-1 && m_btnCategory[i].doTouchUp(x,y)){
					goToSongList(i+1);
				}
			}
			m_BottomLayout.doTouchUp(x,y);

			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}


	private void goToSongList(int category){
		Intent intent = new Intent(m_Context, SongListAct.class);
		intent.putExtra("Category", category);
		m_Context.startActivity(intent);
	}


	/**
	 * Only the background and the thirteen buttons are released here; the bottom layout is not.
	 */
	public void releaseMemory(){
		m_imgBackground.doBitmapMemoryRelease();

		for(int i=0; i<m_btnCategory.length; i++){
			m_btnCategory[i].releaseMemory();
		}
	}


} // MainMenuView class

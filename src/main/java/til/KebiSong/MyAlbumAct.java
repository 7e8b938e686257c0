/*
 * Shows the songs of Global.alMyAlbum as a list and starts playback of one tapped song or of the
 * checked songs. Each row has a check button and a state icon. onCreate builds the adapter first,
 * because its construction allocates m_bAvailable. Only then does it derive each row's check
 * state, song state and availability from the static login and payment flags and from whether the
 * file is on the device. Check state 0 counts as selected, 1 as unselected and 2 as not checkable;
 * the adapter, the bottom bar of MyAlbumView and both play paths read these states. The sort
 * methods reorder m_List, and invalidateList carries the result to the adapter.
 */
package til.KebiSong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.certify.CertifyPage;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.util.ArrayList;
import java.util.List;

import til.KebiSong.Data.Global;
import til.KebiSong.Data.SongInforData;
import til.KebiSong.Lib.DisplayInfor;
import til.KebiSong.Lib.MyImage;
import til.KebiSong.Manager.NotificationManager;

public class MyAlbumAct extends ListActivity{
	//-----------------------------------------------
	//--Member Variable
	//-----------------------------------------------
		//Data
	private ArrayList<SongInforData> m_OriginList =Global.alMyAlbum; 
	/**
	 * A shallow clone: the row order is private to this screen, but the SongInforData objects are
	 * the ones held in Global.alMyAlbum, so state set here is visible through it.
	 */
	private ArrayList<SongInforData> m_List = (ArrayList<SongInforData>)m_OriginList.clone();
	/**
	 * Refilled by isAllCheckedButton with the rows in check state 0 and emptied by
	 * checkSelectedButton.
	 */
	private ArrayList<SongInforData> m_CheckedSong = new ArrayList<SongInforData>();
		//Layout
	private Activity m_Activity = null;
	/**
	 * One flag per row in m_List's current order; true lets a tap play the row without login or
	 * certification. MyAdapter.initMemory allocates it, so it stays null until the adapter exists.
	 */
	private boolean []m_bAvailable = null;
	private MyAlbumView m_View = null;
	private MyAdapter m_Adapter = null;
	/**
	 * Height computed in setListLayout, kept so getView can size each row's check button.
	 */
	private int m_nListViewHeight = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_Activity = this;
		setContentView(R.layout.myalbum_listview);
		m_View =(MyAlbumView)findViewById(R.id.MyAlbumLayout);
		// The title shows the album size, taken from the unsorted origin list.
		m_View.setLayoutTitle(m_OriginList.size());
		setListLayout();
		// The adapter must be built before setSongInforState, since its initMemory allocates
		// m_bAvailable; in the reverse order the loop would get a null array.
		m_Adapter = new MyAdapter(this, R.layout.row_song, m_List);
		setSongInforState();
		setListAdapter(m_Adapter);
		// Runs after the states are derived, so the bottom button image matches them.
		setBottomImage();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
		// Pairs with setExitTime in onPause: if MainMenuAct judges the time away as timed out, the
		// app goes back to its start screen.
		if(MainMenuAct.compareTimeOut()){
			NotificationManager.goToAppStart(this);
		}	
		//현위치 확보
		Global.nCurrentPage = 7;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MainMenuAct.setExitTime();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// States are derived again on every return, so rows follow the current login and payment
		// flags and file presence after login, certification or playback in other screens.
		setSongInforState();
		m_Adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bar images, then the six shared row images.
		m_View.releaseMemory();
		m_Adapter.releaseMemory();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater inflater = LayoutInflater.from(this);
		switch(id){
			// Id 0 is the notice goToMultiPlaySong shows when no row is in check state 0.
			case 0:
				View nothingSelectedMSG = inflater.inflate(R.layout.notify_nothingselected, null);
				return new AlertDialog.Builder(this)
				.setView(nothingSelectedMSG)
				.setPositiveButton("확인", null)
				.create();
		}
		return super.onCreateDialog(id);		
	}
		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Only rows with m_bAvailable false are gated. A guest goes to login, with logInOutHandler
		// registered first so the login result comes back to this screen.
		if(LogInOutSystem.isMember == false && m_bAvailable[position] == false){// 사용자 현재 비회원
			//일반 로그인
			LogInOutSystem.resultHandler = logInOutHandler;
			Intent in = new Intent(m_Activity, LogInOutSystem.class);
			startActivity(in);
			return;
		}
		// A member without confirmed payment goes to certification instead. A paying member fails
		// both tests, so any row they tap plays.
		if(LogInOutSystem.isMember == true && LogInOutSystem.isPaiedUser == false && m_bAvailable[position] == false){	// 사용자가 회원이지만 결제기록이 확인안될때.
			//인증
			Intent in = new Intent(m_Activity, CertifyPage.class);
			m_Activity.startActivity(in);
			return;
		}							
		//선택한 곡 바로 재생
		m_List.get(position).setSongState(1);
		m_Adapter.goToSinglePlaySong(position);
	}
		
	//Action
	//----------------------------------------------------------------------------
	private void setSongInforState(){
		setSongInforState(m_List, m_bAvailable);
	}
	
	/**
	 * Paying members get every row available: check 1 and the listen icon when the file is on the
	 * device, else check 2 and the download icon. Others get free songs on the same terms, while
	 * every paid song gets check 2, the paid icon and false. Example: for a guest, a free
	 * downloaded song gives 1/1/true and a paid one 2/2/false. The array must have at least
	 * m_List.size() entries.
	 */
	static void setSongInforState(ArrayList<SongInforData> m_List, boolean []m_bAvailable){
		for(int i=0;i<m_List.size();i++){
			@SuppressWarnings("unchecked")
			SongInforData sid = (SongInforData) m_List.get(i);
			//로그인 일경우 결제판정에 따라서 정보 셋팅
			if(LogInOutSystem.isMember == true && LogInOutSystem.isPaiedUser == true){
				if(LogInOutSystem.isPaiedUser){
					if(sid.isFileInDevice()){//재생가능
						sid.setCheckState(1);
						sid.setSongState(1);
						m_bAvailable[i] = true;																								
					}
					else if(!sid.isFileInDevice()){//다운 가능
						sid.setCheckState(2);
						sid.setSongState(0);
						m_bAvailable[i] = true;		
					}						
				}
			}
			//비회원 또는 미결제 사용자
			else{				
				//무료이면서 재생가능
				if(sid.isFree() && sid.isFileInDevice()){
					sid.setCheckState(1);
					sid.setSongState(1);
					m_bAvailable[i] = true;
				}
				//무료이지만 재생이 불가능한 경우
				else if(sid.isFree() && !sid.isFileInDevice()){
					sid.setCheckState(2);
					sid.setSongState(0);
					m_bAvailable[i] = true;
				}							
				//유료이면서 재생이 가능한 경우
				else if(!sid.isFree() && sid.isFileInDevice()){
					sid.setCheckState(2);
					sid.setSongState(2);
					m_bAvailable[i] = false;
				}
				//유료이면서 재생이 불가능한 경우
				else if(!sid.isFree() && !sid.isFileInDevice()){
					sid.setCheckState(2);
					sid.setSongState(2);
					m_bAvailable[i] = false;
				}
			}						
		}
	}
	
	private void setBottomImage(){
		// isAllCheckedButton gives 1 when every row is in state 0 or 2, else 0; 1 shows the
		// release image, 0 the select image.
		int nCheckResult = m_Adapter.isAllCheckedButton();
		if(nCheckResult == 0){
			m_View.changAllSelectButton();
		}
		else if(nCheckResult == 1){
			m_View.changAllReleaseButton();
		}
	}
	
	private void setListLayout(){
		float nTopHeight = m_View.getTopLayoutAbsHeight();
		float nBottomHeight = m_View.getBottomLayoutAbsHeight();
		int nListWidth = DisplayInfor.getUseableDisplayWidth();
		// The list takes the usable height left between the bars, e.g. 800 - (100 + 120) = 580 px.
		int nListHeight = (int) (DisplayInfor.getUseableDisplayHeight() - (nTopHeight + nBottomHeight));
		int nLeftMargin = DisplayInfor.getDisplayWidthGap();
		// The list starts right under the top bar and is inset by the display's width gap.
		int nTopMargin = (int) m_View.getTopLayoutAbsBottom(); 
		ListView lv = (ListView)findViewById(android.R.id.list);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)lv.getLayoutParams();
		lp.x = nLeftMargin;
		lp.y = nTopMargin;
		lp.height = nListHeight;
		lp.width = nListWidth;
		m_nListViewHeight = nListHeight;
	}
	
	/**
	 * Moves every available row that isn't in state 2 to state 1, which the selected count and
	 * getCheckedSongList don't include; other rows keep their state.
	 */
	public void setAllSelect(){
		for(int i=0;i<m_List.size();i++){
			if(m_bAvailable[i]== true){
				SongInforData sid = m_List.get(i);
				if(sid.getCheckState()!= 2)sid.setCheckState(1);	
			}
		}
		m_Adapter.notifyDataSetChanged();
	}
	
	/**
	 * Moves every available row that isn't in state 2 to state 0, the state counted as selected
	 * and returned by getCheckedSongList.
	 */
	public void setAllRelease(){
		for(int i=0;i<m_List.size();i++){
			if(m_bAvailable[i]== true){
				SongInforData sid = m_List.get(i);
				if(sid.getCheckState()!= 2)sid.setCheckState(0);	
			}
		}
		m_Adapter.notifyDataSetChanged();
	}
	
	/**
	 * A new list of the rows in check state 0, in display order.
	 */
	public ArrayList<SongInforData> getCheckedSong(){
		return m_Adapter.getCheckedSongList();
	}

	public int getListCount(){
		return m_List.size();
	}
	
	public int checkSelectedCount(){
		return m_Adapter.checkSelectedButton();
	}
	
	/**
	 * Plays the rows in check state 0, or shows dialog 0 when there are none.
	 */
	public void goToSelectPlaySong(){
		m_Adapter.goToMultiPlaySong();
	}
	
	public void invalidateList(){
		// getCount and getView read m_DataList rather than the adapter's own list, so this
		// assignment is what makes a replaced m_List show. Call it after sortingList. A sort
		// changes the row order, so availability follows the new order.
		m_Adapter.m_DataList = m_List;
		setAvailable(m_List, m_bAvailable);
		m_Adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets each row's availability for the list's current order by the rule of setSongInforState,
	 * leaving check and song states as they are: paying members get every row, others free songs.
	 */
	static void setAvailable(ArrayList<SongInforData> m_List, boolean []m_bAvailable){
		for(int i=0;i<m_List.size();i++){
			m_bAvailable[i] = (LogInOutSystem.isMember == true && LogInOutSystem.isPaiedUser == true)
					|| m_List.get(i).isFree();
		}
	}
	
	public void sortingList(){
		// Restores the album's original order with a new list object; check and song states stay
		// on the shared songs.
		m_List = (ArrayList<SongInforData>) m_OriginList.clone(); 
	}
	
	public void sortingTitle(){
		sortingTitle(m_List);
	}
	
	/**
	 * Sorts in place into three groups, each ordered by title, then concatenated. Example:
	 * "banana", "Apple", "가나", "1abc" become "가나", "Apple", "banana", "1abc".
	 */
	static void sortingTitle(ArrayList<SongInforData> m_List){
		//제목 분류별 임시 리스트
		ArrayList<String> temp_korTitleList = new ArrayList<String>();
		ArrayList<SongInforData> temp_korSongList = new ArrayList<SongInforData>();
		ArrayList<String> temp_engTitleList = new ArrayList<String>();
		ArrayList<SongInforData> temp_engSongList = new ArrayList<SongInforData>();
		ArrayList<String> temp_etcTitleList = new ArrayList<String>();
		ArrayList<SongInforData> temp_etcSongList = new ArrayList<SongInforData>();
		for(int i=0;i<m_List.size();i++){
			// Grouping uses the first UTF-16 char: 0xAC00 and above goes to the first group, ASCII
			// letters to the second, everything else to the third. An empty title makes charAt(0)
			// throw.
			int comp = m_List.get(i).getSongTitle().charAt(0);
			if(comp>=0xAC00){
				temp_korTitleList.add(m_List.get(i).getSongTitle());
				temp_korSongList.add(m_List.get(i));
			}
			else if(('A'<=comp)&&(comp<='Z')||(('a'<=comp)&&(comp<='z')))
			{
				temp_engTitleList.add(m_List.get(i).getSongTitle());
				temp_engSongList.add(m_List.get(i));
			}
			else{
				temp_etcTitleList.add(m_List.get(i).getSongTitle());
				temp_etcSongList.add(m_List.get(i));
			}
		}
		
		//정렬 삽입 정렬
		for(int i=0;i<temp_korTitleList.size();i++){
			String key = temp_korTitleList.get(i);
			SongInforData keySong = temp_korSongList.get(i);
			int j = i-1;
			while(j>=0 && temp_korTitleList.get(j).compareTo(key)>0){
				temp_korTitleList.set(j+1, temp_korTitleList.get(j));
				temp_korSongList.set(j+1, temp_korSongList.get(j));
				j--;
			}
			temp_korTitleList.set(j+1, key);
			temp_korSongList.set(j+1, keySong);
		}
		for(int i=0;i<temp_engTitleList.size();i++){
			// Compares lower-cased titles so "apple" and "Banana" sort as a then b. The
			// lower-cased key is written only into the temporary title list, so the songs keep
			// their own titles.
			String key = temp_engTitleList.get(i).toLowerCase();
			SongInforData keySong = temp_engSongList.get(i);
			int j = i-1;
			while(j>=0 && temp_engTitleList.get(j).toLowerCase().compareTo(key)>0){
				temp_engTitleList.set(j+1, temp_engTitleList.get(j));
				temp_engSongList.set(j+1, temp_engSongList.get(j));
				j--;
			}
			temp_engTitleList.set(j+1, key);
			temp_engSongList.set(j+1, keySong);
		}
		for(int i=0;i<temp_etcTitleList.size();i++){
			String key = temp_etcTitleList.get(i);
			SongInforData keySong = temp_etcSongList.get(i);
			int j = i-1;
			while(j>=0 && temp_etcTitleList.get(j).compareTo(key)>0){
				temp_etcTitleList.set(j+1, temp_etcTitleList.get(j));
				temp_etcSongList.set(j+1, temp_etcSongList.get(j));
				j--;
			}
			temp_etcTitleList.set(j+1, key);
			temp_etcSongList.set(j+1, keySong);
		}
		
		//한, 영, 기타 순의 리스트 순서로 저장		
		int k=0;
		for(int i=0;i<temp_korSongList.size();i++){
			m_List.set(k++, temp_korSongList.get(i));	
		}		
		for(int i=0;i<temp_engSongList.size();i++){
			m_List.set(k++, temp_engSongList.get(i));
		}
		for(int i=0;i<temp_etcSongList.size();i++){
			m_List.set(k++, temp_etcSongList.get(i));
		}	
	}
	public void sortingFavorite(){
		sortingFavorite(m_List);
	}
	
	/**
	 * In-place insertion sort by hit count, highest first; ties keep their order. Example: hits 3,
	 * 7, 5 become 7, 5, 3.
	 */
	static void sortingFavorite(ArrayList<SongInforData> m_List){
		for(int i=1;i<m_List.size();i++){
			int key = m_List.get(i).getSongHit();
			SongInforData keySong = m_List.get(i);
			int j = i-1;
			while(j>=0 && m_List.get(j).getSongHit()<key){
				m_List.set(j+1, m_List.get(j));
				j--;
			}
			m_List.set(j+1, keySong);
		}
	}
	/**
	 * Binds songs to row_song rows and holds the check-state logic. getView draws each row from
	 * its states and toggles the state from the row's button. The counting helpers feed
	 * MyAlbumView's bottom bar.
	 */
	class MyAdapter extends ArrayAdapter<SongInforData>{
		//-----------------------------------------------
		//--Member Variable
		//-----------------------------------------------
		private ArrayList<SongInforData> m_DataList = null;
		private Activity m_ListContext = null;
		private int m_LayoutRowID = -1;
		/**
		 * Images indexed by check state 0 to 2 and by song state 0 to 2, shared by every row.
		 */
		private MyImage[] m_imgCheck = null;
		private MyImage[] m_imgSong = null;
	
		//-----------------------------------------------
		//--Construct
		//-----------------------------------------------
		public MyAdapter(Context _context, int _LayoutResID, List<SongInforData> _list) {		
			super(_context, _LayoutResID, _list);
			m_ListContext = (Activity)_context;
			m_LayoutRowID = _LayoutResID;
			m_DataList =(ArrayList<SongInforData>) _list;
			initMemory();
		}
		
		//Memory
		//-----------------------------------------------------------------------------
		private void initMemory(){	
			// Sized to the list at construction, so any list later assigned to m_List must not be
			// longer.
			m_bAvailable = new boolean[m_DataList.size()];
			m_imgCheck = new MyImage[3];
			m_imgSong = new MyImage[3];
			Resources res = MyAlbumAct.this.getResources();
			m_imgCheck[0] = new MyImage(res, 0.0f, 0.0f, R.drawable.btn_row3check_up);
			m_imgCheck[1] = new MyImage(res, 0.0f, 0.0f, R.drawable.btn_row3check_down);
			m_imgCheck[2] = new MyImage(res, 0.0f, 0.0f, R.drawable.btn_row3check_no);
			m_imgSong[0] = new MyImage(res, 0.0f, 0.0f, R.drawable.btn_row3down);
			m_imgSong[1] = new MyImage(res, 0.0f, 0.0f, R.drawable.btn_row3listen);
			m_imgSong[2] = new MyImage(res, 0.0f, 0.0f, R.drawable.btn_row3paid);
		}
		
		//-----------------------------------------------------------------------------
		//--Method
		//-----------------------------------------------------------------------------
		public ArrayList<SongInforData> getCheckedSongList(){
			// An empty result is how goToMultiPlaySong detects that nothing is selected.
			ArrayList<SongInforData> list = new ArrayList<SongInforData>();
			for(int i=0;i<m_DataList.size();i++){
				if(m_DataList.get(i).getCheckState() == 0)
					list.add(m_DataList.get(i));
			}
			return list;
		}
		private String getCategoryGroup(String _strName){
			// An unrecognized or differently cased key gives an empty label.
			return _strName.equals("animal")	? "동물동요" : 
					_strName.equals("play") 		? "놀이동요":
					_strName.equals("life") 		? "생활동요":
					_strName.equals("learn") 	? "학습동요":
					_strName.equals("theme") 	? "테마동요":					
					_strName.equals("nature") ? "자연동요":
					_strName.equals("trad") 		? "전래동요":
					_strName.equals("eq") 		? "EQ동요":
					_strName.equals("eng") 		? "영어동요":
					_strName.equals("class") 			? "클래식":
					_strName.equals("sleep") 			? "자장가": "";
		}
		@Override
		public int getViewTypeCount(){
			return super.getViewTypeCount();
		}
		@Override
		public int getCount(){
			return m_DataList.size();		
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			View rowView = convertView;
			float fRatio = DisplayInfor.getUseableDisplayRatio();
			// A recycled row keeps its old content, so every view below is set again on each call.
			if (rowView == null){    
				LayoutInflater inflater = m_ListContext.getLayoutInflater();
				rowView = inflater.inflate(m_LayoutRowID, null);
			}   
			//layout
			ImageButton checkBtn = (ImageButton) rowView.findViewById(R.id.SongCheck_Buttton);
			checkBtn.setFocusable(false);  
			TextView tvCategory = (TextView) rowView.findViewById(R.id.Song_Category);
			TextView tvTitle = (TextView) rowView.findViewById(R.id.Song_Title);
			TextView tvWriter = (TextView) rowView.findViewById(R.id.Song_Writer);
			TextView tvComposer = (TextView) rowView.findViewById(R.id.Song_Composer);
			ImageView ivEvent = (ImageView) rowView.findViewById(R.id.SongEvent_Button);	
			
			//data
			SongInforData sid = m_DataList.get(position);
			// A check state outside 0 to 2 clears the image.
			checkBtn.setImageBitmap( (m_DataList.get(position).getCheckState()==0) ? 
					m_imgCheck[0].getBitmap() :
					(m_DataList.get(position).getCheckState()==1)? 
					m_imgCheck[1].getBitmap():
					(m_DataList.get(position).getCheckState()==2)? 
					m_imgCheck[2].getBitmap() : null);
			// Check button height is one 6.5th of the list height, e.g. 580 / 6.5 = 89.2,
			// truncated to 89 px.
			int nBtnWidth = (int) (m_nListViewHeight / 6.5f);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkBtn.getLayoutParams();
			lp.height = nBtnWidth;		
			tvTitle.setText(sid.getSongTitle());
			tvCategory.setText(getCategoryGroup(sid.getCategory()));
			tvWriter.setText(sid.getSongWriter());
			tvComposer.setText("/" +sid.getSongComposer());			
			ivEvent.setImageBitmap((m_DataList.get(position).getSongState()==0) ? 
					m_imgSong[0].getBitmap() :
					(m_DataList.get(position).getSongState()==1)? 
					m_imgSong[1].getBitmap():
					(m_DataList.get(position).getSongState()==2)? 
					m_imgSong[2].getBitmap() : null);
			// Sizes are pixels scaled by the display ratio, e.g. 31 * 1.5 = 46.5 px for the title.
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31 * fRatio);
			tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * fRatio);
			tvWriter.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * fRatio);
			tvComposer.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * fRatio);
			
			//event			
			//체크 버튼 클릭시 이벤트
			checkBtn.setOnClickListener(new View.OnClickListener(){			
				@Override
				public void onClick(View v) {
					//체크 상태 전환 (선택 불가 항목은 무시)
					if(m_DataList.get(position).getCheckState() == 0){
						m_DataList.get(position).setCheckState(1);
					}
					else if(m_DataList.get(position).getCheckState()== 1){
						m_DataList.get(position).setCheckState(0);
					}
					else if(m_DataList.get(position).getCheckState() == 2){
						return;
					}
					//전체 선택한 곡 카운트
					m_View.setCheckSongCount(checkSelectedButton());
					
					//전곡 체크 버튼 변경 처리
					int nCheckResult = isAllCheckedButton();
					if(nCheckResult == 1){
						m_View.changAllReleaseButton();
					}
					else if(nCheckResult == 0){
						m_View.changAllSelectButton();
					}
					m_Adapter.notifyDataSetChanged();
				}			
			});			
			return rowView;
		}
		//전체 선택 체크 초기화
		private int isAllCheckedButton(){
			// Rows in state 2 count as done, so states 0, 2, 0 give 1 and 0, 1, 2 give 0; an empty
			// list also gives 1.
			int nRestore = 0;
			int nAllCount = m_DataList.size();
			int nBlockCount = 0;
			int nCheckedCount = 0;
			m_CheckedSong.clear();
			//전체 리스트를 순환하면서 체크 버튼이 전부 체크 되어있나 확인.
			for(int i=0;i<nAllCount;i++){
				int nCondition = m_DataList.get(i).getCheckState();
				if(nCondition == 2)nBlockCount++;
				else if(nCondition == 1){}
				else if(nCondition == 0){
					nCheckedCount++;
					m_CheckedSong.add(m_DataList.get(i));
				}
			}			
			//멤버쉽 등에 따라서 버튼 선택 불가능한 곡도 포함해서 판정
			if(nAllCount == (nBlockCount+ nCheckedCount)){
				nRestore = 1;				
			}					
			return nRestore;
		}
		//선택 곡수 카운트
		private int checkSelectedButton(){
			// Counts rows in state 0, the number the bottom bar shows; it also empties
			// m_CheckedSong.
			int nResult = 0;
			int nAllCount = m_DataList.size();			
			m_CheckedSong.clear();
			//전체 리스트를 순환하면서 선택된 체크 버튼 수(재생가능한 곡) 카운트
			for(int i=0;i<nAllCount;i++){
				int nCondition = m_DataList.get(i).getCheckState();
				if(nCondition == 0){
					nResult++;				
				}
			}			
			return nResult;
		}		
		
		private void goToSinglePlaySong(int nPosition){
			Intent in = new Intent(m_Activity, PlaySongAct.class);
			ArrayList<SongInforData> playList = new ArrayList<SongInforData>();
			// The playlist holds just the tapped row, taken from the adapter's current list so a
			// sorted order picks the right song.
			playList.add(m_DataList.get(nPosition));
			// The title carries the whole album's size, not the playlist's: a tap in a 5-song
			// album still reads 5.
			if(m_OriginList.size()>1)in.putExtra("TitleName", "내앨범 "+ m_OriginList.size() + "곡");
			else in.putExtra("TitleName", "내앨범");
			in.putExtra("PlaySongs", playList);
			m_Activity.startActivity(in);	
			
			// After the player starts, the count and bottom button are reset and checkable rows
			// return to state 1, so no selection remains on return.
			m_View.setCheckSongCount(0);
			m_View.changAllSelectButton();
			setAllSelect();
			this.notifyDataSetChanged();
		}
		private void goToMultiPlaySong(){
			Intent in = new Intent(m_Activity, PlaySongAct.class);			
			
			// Rows in check state 0, in display order.
			ArrayList<SongInforData> playList = getCheckedSongList();
			if(playList.size()> 0){
				if(m_OriginList.size()>1)in.putExtra("TitleName", "내앨범 "+ m_OriginList.size() + "곡");
				else in.putExtra("TitleName", "내앨범");
				in.putExtra("PlaySongs", playList);
				m_Activity.startActivity(in);
				
				m_View.setCheckSongCount(0);
				m_View.changAllSelectButton();
				setAllSelect();
				this.notifyDataSetChanged();
			}
			else{
				// Shows the notice that onCreateDialog builds for id 0.
				m_Activity.showDialog(0);
			}
		}
		private void releaseMemory(){		
			// Clears the images on one freshly inflated row, then frees the bitmaps of all six
			// shared images.
			LayoutInflater inflater = m_ListContext.getLayoutInflater();
			View rowView = inflater.inflate(m_LayoutRowID, null);
			ImageButton checkBtn = (ImageButton) rowView.findViewById(R.id.SongCheck_Buttton);			
			ImageView ivEvent = (ImageView) rowView.findViewById(R.id.SongEvent_Button);
			
			checkBtn.setBackgroundDrawable(null);
			ivEvent.setImageBitmap(null);
			
			for(int i=0;i < m_imgCheck.length; i++)m_imgCheck[i].doBitmapMemoryRelease();
			for(int i=0;i < m_imgSong.length; i++)m_imgSong[i].doBitmapMemoryRelease();
		}
	}
	
	/**
	 * Receives login results once onListItemClick registers it as LogInOutSystem.resultHandler.
	 * Success opens LogInOutPopup with IsLogIn true. Each failure kind shows its own
	 * LogInOutSystem dialog, and other codes are ignored.
	 */
	Handler logInOutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what)
			{
			case LogInOutSystem.LOGIN_SUCCESS:
				Intent intent = new Intent(m_Activity, LogInOutPopup.class);
				intent.putExtra("IsLogIn", true);
				startActivity(intent);
				break;
			case LogInOutSystem.LOGIN_FAIL:
				LogInOutSystem.showFailMessageDialog();
				break;
			case LogInOutSystem.MAXUSER_WARNING:
				LogInOutSystem.showMaxUserMessageDialog();
				break;
			case LogInOutSystem.STOP_MEMBER:
				LogInOutSystem.showStopStateMessageDialog();
				break;
			case LogInOutSystem.WITHDREW_MEMBER:
				LogInOutSystem.showWithdrawMessageDialog();
				break;
			case LogInOutSystem.SERVER_CONNECT_ERROR:
				LogInOutSystem.showConnectErrorMessageDialog();
				break;
			}
		}
	};
}

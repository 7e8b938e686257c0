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
import android.os.Looper;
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
import til.KebiSong.Manager.DownLoadManager;
import til.KebiSong.Manager.NotificationManager;

/**
 * 분류별 동요 목록 화면. Intent의 "Category"로 목록을 고른다: 1 전체(Global의 11개 분류를 순서대로
 * 이어 붙임), 2~12 alAnimal ~ alSleep, 13 alFree. 그 밖의 값은 빈 목록이다.
 */
public class SongListAct extends ListActivity{
	//-----------------------------------------------
	//--Member Variable
	//-----------------------------------------------
		//Data
	private int m_nCategory = 0;
	private String m_strTitle = "";
	private ArrayList<SongInforData> m_OriginList = null;
	/**
	 * m_OriginList의 얕은 복사본. 정렬은 이 화면의 목록 순서만 바꾸고, 곡 객체와 그 상태는 Global의
	 * 목록과 공유한다.
	 */
	private ArrayList<SongInforData> m_List = null;
		//Layout
	private Activity m_Activity = null;
	/**
	 * MyAdapter.initMemory가 행 수만큼 만든다. 정렬 뒤에는 invalidateList가 새 순서에 맞춘다.
	 */
	private boolean []m_bAvailable = null;
	private SongListView m_View = null;
	private MyAdapter m_Adapter = null;
	/**
	 * setListLayout이 행을 그리기 전에 정하고, getView가 체크 버튼 높이를 여기서 구한다.
	 */
	private int m_nListViewHeight = 0;
	/**
	 * 메인 스레드의 Looper에 묶인 Handler. DownLoadManager의 스레드가 setDownloadCompleteFlag를
	 * 부르면 목록 갱신을 이리로 넘긴다.
	 */
	private Handler m_DownloadHandler = new Handler(Looper.getMainLooper());

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_Activity = this;
		//분류별 목록과 제목
		m_nCategory = getIntent().getIntExtra("Category", 0);
		setCategoryList(m_nCategory);
		m_List = (ArrayList<SongInforData>) m_OriginList.clone();
		setContentView(R.layout.songlist_listview);
		m_View =(SongListView)findViewById(R.id.SongListLayout);
		m_View.setLayoutTitle(m_strTitle);
		// getView가 m_nListViewHeight를 읽으므로 행을 만들기 전에 호출.
		setListLayout();
		// 어댑터 생성이 m_bAvailable을 만들므로 setSongInforState보다 먼저.
		m_Adapter = new MyAdapter(this, R.layout.row_song, m_List);
		setSongInforState();
		setListAdapter(m_Adapter);
		// 방금 정한 체크 상태를 읽으므로 setSongInforState 다음에.
		setBottomImage();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
		// onPause의 setExitTime과 짝: 제한 시간이 지나 돌아오면 앱 시작으로 보낸다.
		if(MainMenuAct.compareTimeOut()){
			NotificationManager.goToAppStart(this);
		}	
		//현위치 확보
		Global.nCurrentPage = 2;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MainMenuAct.setExitTime();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 로그인, 인증 화면에서 로그인과 결제 상태가 바뀔 수 있으므로 돌아올 때마다 다시 계산.
		refreshSongState();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_View.releaseMemory();
		m_Adapter.releaseMemory();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater inflater = LayoutInflater.from(this);
		switch(id){
			// 선택한 곡이 없을 때 goToMultiPlaySong이 띄운다.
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
		// 잠긴 곡: 비회원은 로그인으로, 결과는 logInOutHandler가 받는다.
		if(LogInOutSystem.isMember == false && m_bAvailable[position] == false){// 사용자 현재 비회원
			//일반 로그인
			LogInOutSystem.resultHandler = logInOutHandler;
			Intent in = new Intent(m_Activity, LogInOutSystem.class);
			startActivity(in);
			return;
		}
		// 결제가 확인되지 않은 회원은 인증으로.
		if(LogInOutSystem.isMember == true && LogInOutSystem.isPaiedUser == false && m_bAvailable[position] == false){	// 사용자가 회원이지만 결제기록이 확인안될때.
			//인증
			Intent in = new Intent(m_Activity, CertifyPage.class);
			m_Activity.startActivity(in);
			return;
		}
		SongInforData sid = m_List.get(position);
		//단말에 없는 곡은 저장 공간 확인 후 다운로드 (끝나면 setDownloadCompleteFlag)
		if(!sid.isFileInDevice()){
			if(KebiSongDelegate.getFileManager().checkSDMemory(this)){
				new DownLoadManager(this).readyDownLoad(sid.getFileName(), sid);
			}
			return;
		}
		//선택한 곡 바로 재생
		m_List.get(position).setSongState(1);
		m_Adapter.goToSinglePlaySong(position);
	}
		
	//Action
	//----------------------------------------------------------------------------
	/**
	 * 분류 번호로 원본 목록과 제목을 정한다. 1은 11개 분류를 Global의 순서대로 이어 붙인 새 목록이다.
	 */
	private void setCategoryList(int _nCategory){
		switch(_nCategory){
			case 1:
				m_OriginList = new ArrayList<SongInforData>();
				m_OriginList.addAll(Global.alAnimal);
				m_OriginList.addAll(Global.alPlay);
				m_OriginList.addAll(Global.alLife);
				m_OriginList.addAll(Global.alLearn);
				m_OriginList.addAll(Global.alTheme);
				m_OriginList.addAll(Global.alNature);
				m_OriginList.addAll(Global.alTrad);
				m_OriginList.addAll(Global.alEq);
				m_OriginList.addAll(Global.alEng);
				m_OriginList.addAll(Global.alClass);
				m_OriginList.addAll(Global.alSleep);
				m_strTitle = "전체동요";
				break;
			case 2:
				m_OriginList = Global.alAnimal;
				m_strTitle = "동물동요";
				break;
			case 3:
				m_OriginList = Global.alPlay;
				m_strTitle = "놀이동요";
				break;
			case 4:
				m_OriginList = Global.alLife;
				m_strTitle = "생활동요";
				break;
			case 5:
				m_OriginList = Global.alLearn;
				m_strTitle = "학습동요";
				break;
			case 6:
				m_OriginList = Global.alTheme;
				m_strTitle = "테마동요";
				break;
			case 7:
				m_OriginList = Global.alNature;
				m_strTitle = "자연동요";
				break;
			case 8:
				m_OriginList = Global.alTrad;
				m_strTitle = "전래동요";
				break;
			case 9:
				m_OriginList = Global.alEq;
				m_strTitle = "EQ동요";
				break;
			case 10:
				m_OriginList = Global.alEng;
				m_strTitle = "영어동요";
				break;
			case 11:
				m_OriginList = Global.alClass;
				m_strTitle = "클래식";
				break;
			case 12:
				m_OriginList = Global.alSleep;
				m_strTitle = "자장가";
				break;
			case 13:
				m_OriginList = Global.alFree;
				m_strTitle = "무료동요";
				break;
			default:
				m_OriginList = new ArrayList<SongInforData>();
				m_strTitle = "";
				break;
		}
	}
	
	private void setSongInforState(){
		MyAlbumAct.setSongInforState(m_List, m_bAvailable);
	}
	
	/**
	 * setSongInforState가 체크 상태를 1 또는 2로 되돌리므로 하단 선택 곡 수와 전체 선택 버튼도
	 * 맞춘 뒤 목록을 갱신한다.
	 */
	private void refreshSongState(){
		setSongInforState();
		m_View.setCheckSongCount(m_Adapter.checkSelectedButton());
		setBottomImage();
		m_Adapter.notifyDataSetChanged();
	}
	
	private void setBottomImage(){
		// 1: 모든 행이 선택 불가(2)이거나 상태 0, 0: 그 밖.
		int nCheckResult = m_Adapter.isAllCheckedButton();
		if(nCheckResult == 0){
			m_View.changAllSelectButton();
		}
		else if(nCheckResult == 1){
			m_View.changAllReleaseButton();
		}
	}
	
	private void setListLayout(){
		// SongListView가 그리는 상단, 하단 바 사이에 목록을 놓는다.
		float nTopHeight = m_View.getTopLayoutAbsHeight();
		float nBottomHeight = m_View.getBottomLayoutAbsHeight();
		int nListWidth = DisplayInfor.getUseableDisplayWidth();
		int nListHeight = (int) (DisplayInfor.getUseableDisplayHeight() - (nTopHeight + nBottomHeight));
		int nLeftMargin = DisplayInfor.getDisplayWidthGap();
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
	 * 선택 불가이거나 체크 상태 2인 행은 그대로 둔다.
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
	
	public void setAllRelease(){
		for(int i=0;i<m_List.size();i++){
			if(m_bAvailable[i]== true){
				SongInforData sid = m_List.get(i);
				if(sid.getCheckState()!= 2)sid.setCheckState(0);	
			}
		}
		m_Adapter.notifyDataSetChanged();
	}
	
	public ArrayList<SongInforData> getCheckedSong(){
		return m_Adapter.getCheckedSongList();
	}
	
	public int checkSelectedCount(){
		return m_Adapter.checkSelectedButton();
	}
	
	public void goToSelectPlaySong(){
		m_Adapter.goToMultiPlaySong();
	}
	
	public void invalidateList(){
		// getCount와 getView는 m_DataList를 읽으므로 이 대입이 바뀐 m_List를 보이게 한다.
		// 정렬로 행 순서가 바뀌었으니 가능 여부도 새 순서에 맞춘다 (setSongInforState와 같은 판정,
		// 체크 상태는 건드리지 않음).
		m_Adapter.m_DataList = m_List;
		MyAlbumAct.setAvailable(m_List, m_bAvailable);
		m_Adapter.notifyDataSetChanged();
	}
	
	public void sortingList(){
		// 원래 순서의 새 목록. invalidateList 전까지 어댑터는 이전 목록을 보여준다.
		m_List = (ArrayList<SongInforData>) m_OriginList.clone(); 
	}
	
	public void sortingTitle(){
		MyAlbumAct.sortingTitle(m_List);
	}
	
	public void sortingFavorite(){
		MyAlbumAct.sortingFavorite(m_List);
	}
	
	/**
	 * DownLoadManager가 자기 스레드에서 다운로드를 마치고 부른다. 곡 상태 재계산과 목록 갱신은
	 * 메인 스레드에서 한다. 화면이 이미 닫혔으면 아무것도 하지 않는다.
	 */
	public void setDownloadCompleteFlag(boolean _bComplete){
		if(_bComplete == false) return;
		m_DownloadHandler.post(new Runnable(){
			@Override
			public void run() {
				if(isDestroyed()) return;
				//받은 곡을 "듣기"로
				refreshSongState();
			}
		});
	}
	
	/**
	 * 분류 목록의 행 어댑터. 액티비티의 m_bAvailable을 만들고, onDestroy에서 놓는 행 이미지를 가진다.
	 */
	class MyAdapter extends ArrayAdapter<SongInforData>{
		//-----------------------------------------------
		//--Member Variable
		//-----------------------------------------------
		private ArrayList<SongInforData> m_DataList = null;
		private Activity m_ListContext = null;
		private int m_LayoutRowID = -1;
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
			m_bAvailable = new boolean[m_DataList.size()];
			// 체크 상태와 곡 상태(0~2)로 바로 찾는 배열.
			m_imgCheck = new MyImage[3];
			m_imgSong = new MyImage[3];
			Resources res = SongListAct.this.getResources();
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
			// 체크 상태 0인 행 (하단 곡 수, isAllCheckedButton과 같은 기준).
			ArrayList<SongInforData> list = new ArrayList<SongInforData>();
			for(int i=0;i<m_DataList.size();i++){
				if(m_DataList.get(i).getCheckState() == 0)
					list.add(m_DataList.get(i));
			}
			return list;
		}
		private String getCategoryGroup(String _strName){
			// 분류 키를 이름으로. 모르는 키는 빈 문자열.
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
		public int getCount(){
			return m_DataList.size();		
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			// 행은 재사용되므로 이미지, 글자, 리스너를 모두 현재 위치로 다시 정한다.
			View rowView = convertView;
			float fRatio = DisplayInfor.getUseableDisplayRatio();
			if (rowView == null){    
				LayoutInflater inflater = m_ListContext.getLayoutInflater();
				rowView = inflater.inflate(m_LayoutRowID, null);
			}   
			//layout
			ImageButton checkBtn = (ImageButton) rowView.findViewById(R.id.SongCheck_Buttton);
			// 행 안에 포커스 가능한 뷰가 있으면 onListItemClick이 오지 않는다.
			checkBtn.setFocusable(false);  
			TextView tvCategory = (TextView) rowView.findViewById(R.id.Song_Category);
			TextView tvTitle = (TextView) rowView.findViewById(R.id.Song_Title);
			TextView tvWriter = (TextView) rowView.findViewById(R.id.Song_Writer);
			TextView tvComposer = (TextView) rowView.findViewById(R.id.Song_Composer);
			ImageView ivEvent = (ImageView) rowView.findViewById(R.id.SongEvent_Button);	
			
			//data
			SongInforData sid = m_DataList.get(position);
			checkBtn.setImageBitmap( (m_DataList.get(position).getCheckState()==0) ? 
					m_imgCheck[0].getBitmap() :
					(m_DataList.get(position).getCheckState()==1)? 
					m_imgCheck[1].getBitmap():
					(m_DataList.get(position).getCheckState()==2)? 
					m_imgCheck[2].getBitmap() : null);
			// 행 버튼 높이는 목록 높이의 1/6.5.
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
			// 글자 크기는 화면 비율을 곱한 픽셀.
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31 * fRatio);
			tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * fRatio);
			tvWriter.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * fRatio);
			tvComposer.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * fRatio);
			
			//event			
			//체크 버튼 클릭시 이벤트
			checkBtn.setOnClickListener(new View.OnClickListener(){			
				// 0과 1 사이 전환. 상태 2인 행은 바로 돌아간다.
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
			// 모든 행이 선택 불가이거나 상태 0이면 1 (빈 목록 포함).
			int nRestore = 0;
			int nAllCount = m_DataList.size();
			int nBlockCount = 0;
			int nCheckedCount = 0;
			//전체 리스트를 순환하면서 체크 버튼이 전부 체크 되어있나 확인.
			for(int i=0;i<nAllCount;i++){
				int nCondition = m_DataList.get(i).getCheckState();
				if(nCondition == 2)nBlockCount++;
				else if(nCondition == 1){}
				else if(nCondition == 0)nCheckedCount++;
			}			
			//멤버쉽 등에 따라서 버튼 선택 불가능한 곡도 포함해서 판정
			if(nAllCount == (nBlockCount+ nCheckedCount)){
				nRestore = 1;				
			}					
			return nRestore;
		}
		//선택 곡수 카운트
		private int checkSelectedButton(){
			int nResult = 0;
			int nAllCount = m_DataList.size();			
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
			playList.add(m_DataList.get(nPosition));
			in.putExtra("TitleName", m_strTitle + " " + m_OriginList.size() + "곡");
			in.putExtra("PlaySongs", playList);
			m_Activity.startActivity(in);	
			
			// 재생 시작 후 하단 곡 수와 전체 선택 버튼을 되돌리고 setAllSelect.
			m_View.setCheckSongCount(0);
			m_View.changAllSelectButton();
			setAllSelect();
			this.notifyDataSetChanged();
		}
		private void goToMultiPlaySong(){
			Intent in = new Intent(m_Activity, PlaySongAct.class);			
			
			ArrayList<SongInforData> playList = getCheckedSongList();
			// 상태 0인 행이 없으면 재생 대신 대화상자 0.
			if(playList.size()> 0){
				in.putExtra("TitleName", m_strTitle + " " + m_OriginList.size() + "곡");
				in.putExtra("PlaySongs", playList);
				m_Activity.startActivity(in);
				
				m_View.setCheckSongCount(0);
				m_View.changAllSelectButton();
				setAllSelect();
				this.notifyDataSetChanged();
			}
			else{
				m_Activity.showDialog(0);
			}
		}
		/**
		 * onDestroy에서 부른다. 공유 행 이미지를 놓으므로 이후 getView가 돌면 안 된다.
		 */
		private void releaseMemory(){		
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
	 * 액티비티와 함께 메인 스레드에서 만들어진다. onListItemClick이 로그인 전에
	 * LogInOutSystem.resultHandler로 건다. 1은 로그인 팝업, 2, 9, 3, 4, 7은 LogInOutSystem의 해당
	 * 대화상자, 나머지는 무시.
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

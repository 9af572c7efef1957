package com.prinolor.scenes;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

// 신고를 작성하는 폼 입니다.
public class ReportForm extends ChangeListener implements IForm
{
	/**
	 * Set by the constructor, so it refers to the most recently constructed form.
	 */
	public static ReportForm instance = null;
	
	// 창 자체
	private Button mWindow = null;
	// X 버튼
	private Button mCloseButton = null;
	
	// 카테고리 Label ( 가운데 )
	private Label mCategoryLabel = null;
	// 좌측 버튼
	private Button mPrevButton = null;
	// 우측 버튼
	private Button mNextButton = null;
	
	// 카테고리를 설명해주는 Label
	private Label mInfoLabel = null;	
	
	// Target Name Panel !
	// 안에 Name Label 및 Edit Button 이 있습니다.
	private Button mTargetPanel = null;
	private Label mNameLabel = null;
	// Edit Button
	private Button mNameEditButton = null;

	// Content Panel !
	// Content Label 및 Edit Button 이 안에 있음.
	private Button mContentPanel = null;
	private Label mContentLabel = null;
	// Edit button
	private Button mContentEditButton = null;

	// 신고 버튼
	private Button mReportButton = null;
	
	// 현재 선택된 신고 카테고리
	private eReportType mCurReportType = eReportType.RT_BADUSER;
	
	public ReportForm()
	{
		instance = this;
	}
	
	/**
	 * Must run before show, hide or isVisible, which all use mWindow and the child widgets looked
	 * up here.
	 */
	@Override
	public void onCreate() 
	{
		// 창 자체
		mWindow = (Button) UILib.instance.getActor("nwReport", false);
		mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
		mCloseButton.addListener(this);
		
		
		// 카테고리 Label ( 가운데 )
		mCategoryLabel = (Label) UILib.instance.getActor(mWindow, "lblBg");
		// 좌측 버튼
		mPrevButton = (Button) UILib.instance.getActor(mWindow, "btnL");
		mPrevButton.addListener(this);
		// 우측 버튼
		mNextButton = (Button) UILib.instance.getActor(mWindow, "btnR");
		mNextButton.addListener(this);
		
		
		// 카테고리를 설명해주는 Label
		mInfoLabel = (Label) UILib.instance.getActor(mWindow, "lblInfo");
		mInfoLabel.setWrap(true);
		mInfoLabel.setAlignment(Align.left, Align.left);
		
		
		// Target Name Panel !!!
		mTargetPanel = (Button) UILib.instance.getActor(mWindow, "pnlTarget");
		mNameLabel = (Label) UILib.instance.getActor(mTargetPanel, "lblName");
		mNameEditButton = (Button) UILib.instance.getActor(mTargetPanel, "btnEdit");
		mNameEditButton.addListener(this);
		
		
		// Content Panel !!!
		mContentPanel = (Button) UILib.instance.getActor(mWindow, "pnlContent");
		mContentLabel = (Label) UILib.instance.getActor(mContentPanel, "lblContent");
		mContentLabel.setWrap(true);
		mContentLabel.setAlignment(Align.left, Align.left);
		mContentEditButton =  (Button) UILib.instance.getActor(mContentPanel, "btnEdit");
		mContentEditButton.addListener(this);
		
		// 신고 버튼
		mReportButton =  (Button) UILib.instance.getActor(mWindow, "btnReport");
		mReportButton.addListener(this);
	}

	@Override
	public void onDestroy() {
		

	}

	/**
	 * Darkens the screen before raising the window; hide undoes this with blackOut, so the two
	 * calls stay paired.
	 */
	@Override
	public void show() {
		
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);

	}

	@Override
	public void hide() 
	{
		mWindow.setVisible(false);
		GameScreen.instance.blackOut();
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
		

	}

	@Override
	public void update(float fDeltaTime) {
		

	}

	@Override
	public boolean isVisible() {
		
		return this.mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
		

	}

	@Override
	public void onModalCompleted(IForm dialogform) {
		

	}

	/**
	 * The ids match those passed to showInputDialog in changed: 0 fills the nickname, 1 the
	 * content, and any other id is ignored.
	 */
	@Override
	public void onInputDialog(int actorid, int which, String text) {
		// Nickname 을 얻어온 경우 !!!
		if( actorid == 0 ) {
			this.mNameLabel.setText(text);
		}
		else if( actorid == 1 ){
			// Contents 얻어온 경우
			this.mContentLabel.setText(text);
		}

	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
		

	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// X 버튼
		if( actor == this.mCloseButton ) {
			hide();
		}
		// 이전 버튼 클릭
		// 악성유저신고 < 운영진문의 < 건의사항 < 환불요청  이렇게 왼쪽으로 갈때
		else if( actor == this.mPrevButton ) {
			// Stops at the first category instead of wrapping; updateReportUI also disables the
			// button there.
			if( this.mCurReportType.ordinal() > 0 ) {
				this.mCurReportType = eReportType.values()[this.mCurReportType.ordinal() -1 ];
			}
			// Refreshing clears any nickname and content already typed, so switching category
			// discards them.
			updateReportUI();
		}
		// 다음 버튼 클릭
		// 악성유저신고 > 운영진문의 > 건의사항 > 환불요청 이렇게 오른쪽으로 갈때
		else if( actor == this.mNextButton ) {
			// The last selectable category is RT_MAX - 1, which is RT_CASH; RT_MAX itself is only
			// the count.
			if( this.mCurReportType.ordinal() < eReportType.RT_MAX.ordinal()-1) {
				this.mCurReportType = eReportType.values()[this.mCurReportType.ordinal() +1 ];
			}
			
			updateReportUI();
		}
		// Name Edit Button 클릭
		else if( actor == this.mNameEditButton ) {
			// 닉네임을 입력받습니다. (actorid 0)
			SogonSogonApp.instance.showInputDialog(this, 0, "Enter the nickname", this.mNameLabel.getText().toString(), 
					SimpleString.instance.getString("SS_RPTNICK"), 8);
		}
		// Content Edit Button 클릭
		else if( actor == this.mContentEditButton ) {

			// 컨텐츠를 입력받습니다. (actorid 1)
			SogonSogonApp.instance.showInputDialog(this, 1, "Explanation ", this.mContentLabel.getText().toString(), 
					SimpleString.instance.getString("SS_RPTCONT"), 100);
		}
		// 신고 버튼
		else if( actor == this.mReportButton ) {
			// 카테고리 (1부터 시작)
			int nCategory = this.mCurReportType.ordinal() +1;
			// The category sent is ordinal + 1, so RT_BADUSER sends 1 and RT_CASH sends 4.
			String sNickname =  this.mNameLabel.getText().toString();
			String sComment =  this.mContentLabel.getText().toString();
			
			// 악성유저신고는 닉네임이 필요하고, 내용은 20자 이상이어야 합니다.
			if( this.mCurReportType == eReportType.RT_BADUSER && sNickname.length() == 0 ) {
				// A nickname is required only for RT_BADUSER; other categories may send an empty
				// one.
				SogonSogonApp.instance.showToastString(SimpleString.instance.getString("SS_RPTERRNICK"));
			}
			else if( sComment.length() < 20 ) {
				// This length check applies to every category: 19 characters are rejected and 20
				// pass.
				SogonSogonApp.instance.showToastString(SimpleString.instance.getString("SS_RPTERRCONT"));
			}
			else {
				// Only the comment is encoded before sending; the nickname goes out as typed.
				sComment = StringUtil.encodeString(sComment, null);
				// 신고를 전송합니다.
				NetUtil.instance.sendReport(nCategory, sNickname, sComment);
			}
		}
	}

	// 신고 카테고리를 정의합니다.
	public static enum eReportType {
		RT_BADUSER,	// 악성유저신고 
		RT_QA,	// 운영진문의
		RT_SUGGEST,	// 건의사항
		RT_CASH, // 환불요청
		/**
		 * Count sentinel, not a real category. The label arrays in updateReportUI hold exactly
		 * RT_MAX entries, so a new type needs a new entry in each.
		 */
		RT_MAX,
	};
	
	// 신고 창을 초기 상태로 되돌립니다.
	public void updateUI() {
		// 초기화를 합니다. 악성유저신고 
		this.mCurReportType = eReportType.RT_BADUSER;
		// 닉네임을 초기화 합니다.
		this.mNameLabel.setText("");
		// 컨텐츠를 초기화 합니다.
		this.mContentLabel.setText("");
		// Also clears both labels again and hides the target panel unless the type is RT_BADUSER.
		updateReportUI();
	}

	// 미리 세팅된 심플스트링 값으로 초기화 합니다.
	public void updateReportUI() {
		// 카테고리 제목 및 각 타입마다 설명 문구
		String[] aCategory = { SimpleString.instance.getString("SS_RPTT1"), SimpleString.instance.getString("SS_RPTT2"), SimpleString.instance.getString("SS_RPTT3"), SimpleString.instance.getString("SS_RPTT4")};
		// Both arrays are indexed by ordinal, so their order must follow eReportType.
		String[] aInfoString = {
				SimpleString.instance.getString("SS_RPTE1"), 
				SimpleString.instance.getString("SS_RPTE2"), 
				SimpleString.instance.getString("SS_RPTE3"), 
				SimpleString.instance.getString("SS_RPTE4")
			};
		
		// 카테고리 타입을 변경합니다.
		this.mCategoryLabel.setText(aCategory[this.mCurReportType.ordinal()]);
		// 설명 문구
		this.mInfoLabel.setText(aInfoString[this.mCurReportType.ordinal()]);
		// Reapplied on every refresh, after setText, together with a 0.8 font scale.
		this.mInfoLabel.setAlignment(Align.left);
		this.mInfoLabel.setFontScale(0.8f);
		
		// 이전 버튼 조작
		if( this.mCurReportType.ordinal() == 0 ) {
			this.mPrevButton.setDisabled(true);
		}
		else {
			this.mPrevButton.setDisabled(false);
		}
		
		// 다음 버튼 조작
		if( this.mCurReportType.ordinal() == eReportType.RT_MAX.ordinal() -1 ) {
			this.mNextButton.setDisabled(true);
		}
		else {
			this.mNextButton.setDisabled(false);
		}
		
		// 닉네임을 초기화 합니다.
		this.mNameLabel.setText("");
		// 컨텐츠를 초기화 합니다.
		this.mContentLabel.setText("");
		
		// 악성유저신고일 때만 대상 닉네임 패널을 보입니다.
		this.mTargetPanel.setVisible(this.mCurReportType == eReportType.RT_BADUSER);
	}
}

/*
 * Runs the emoticon window: a row of quick slots, an edit button, a sticker toggle and a
 * horizontally scrolling picker panel built from the action table. onCreate looks up the widgets,
 * clones the picker template for every action-table row, and registers this object as a gesture
 * listener on the buttons and as a raw input processor. Tapping a filled slot sends its action to
 * the server. Tapping an empty slot or the edit button opens the picker through longPress, which
 * records the target slot. Tapping a picker entry stores that action in the slot, sends the new
 * set and closes the panel, while updateUI repaints slot icons and greys out picker entries from
 * player state.
 */
package com.prinolor.scenes.main;

import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.common.ARAConst;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.stickers.StickerForm;
import com.prinolor.tables.ActionTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.InputManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class EmoticonForm extends ActorGestureListener implements IForm, InputProcessor
{
	public static EmoticonForm instance = null;
	public EmoticonForm() { instance = this; }

	private Button mWindow = null;			// nwEmoticon
	
	/**
	 * A slot whose btnSlotN lookup fails stays null and gets no listener.
	 */
	private Button [] mSlots = new Button[ARAConst.emoCountMax];	// 기본 5개 슬롯 버튼들
	private Button mEditButton = null;			// 에디트 버튼
	private Button buttonOpenSticker = null;
	
	private Button mSelectPanel = null;		// 사용할 아이템 선택하는 panel
	private ScrollPane mScrollPane = null;
	private Table mTable = null;
	/**
	 * Holds one clone per entry of mActions, including hidden ones, so an index here is also an
	 * index into mActions, which tap relies on.
	 */
	private Array<Button> mSelectSlots = new Array<Button>();
	
	private ActionTable.ActionData[] mActions = null;
	/**
	 * Set only by longPress; tap's picker branch writes the chosen action into this slot.
	 */
	private int mSelectedSlotPos = -1;		// 선택한 슬롯 Position
	/**
	 * longPress sets it to the opened slot and a pick increments it, so repeated Edit-then-pick
	 * walks the slots in order; tap wraps it to 0 once it passes the last slot, e.g. after picking
	 * for the last slot.
	 */
	private int mEditButtonPos = 0;			// 선택한 슬롯의 다음 위치
	
	/**
	 * Returns 0 until onCreate has found the window.
	 */
	public float getX() { return (mWindow!=null) ? mWindow.getX() : 0; }

	/**
	 * 윈도우 생성
	 */
	@Override
	public void onCreate()
	{
		// Must run before the other methods, which dereference these widgets without null checks.
		this.mWindow = (Button) UILib.instance.getActor("nwEmoticon", true);
		
		// 기본 슬롯 찾기
		for (int i = 0; i < mSlots.length; i++) {
			mSlots[i] = (Button) UILib.instance.getActor(mWindow, "btnSlot" + (i+1));
			if (mSlots[i] == null) {
				System.out.println(String.format("btnSlot%d not found", (i+1)));
			} else {
				mSlots[i].addListener(this);
			}
		}
		
		// 에디트 버튼
		mEditButton = (Button) UILib.instance.getActor(mWindow, "btnEdit");
		mEditButton.addListener(this);
		buttonOpenSticker = (Button) UILib.instance.getActor(mWindow, "btnOpenSticker");
		buttonOpenSticker.addListener(this);
		
		// 아이템 선택 패널 컨트롤 생성
		mSelectPanel = (Button) UILib.instance.getActor(mWindow, "pnlSelectEmoticon", false);
		mScrollPane = (ScrollPane) UILib.instance.getActor(mSelectPanel, "ScrollPane");
		// Only vertical scrolling is disabled; cancelling touch focus keeps a drag across the list
		// from also tapping an entry.
		mScrollPane.setScrollingDisabled(false, true);
		mScrollPane.setCancelTouchFocus(true);
		mTable = (Table) UILib.instance.getActor(mSelectPanel, "Table");
		
		// btnSlot을 원본으로 복제해서 Table에 추가
		Button slot = (Button) UILib.instance.getActor(mSelectPanel, "btnSlot", false);
		// The template is detached so only its clones appear in the table.
		slot.remove();
		
		mActions = ActionTable.instance.getItems();
		for (int i = 0; i < mActions.length; i++) {
			ActionTable.ActionData actiondata = mActions[i];
			Button clone = (Button) UILib.instance.cloneActor(null, slot);
			mSelectSlots.add(clone);
			// Rows with code 0 or below still get a clone to keep indices aligned, but are neither
			// added to the table nor given a listener, so they can never be tapped.
			if (actiondata.code > 0) {
				clone.setVisible(true);
				String iconname = actiondata.icon.toUpperCase();
				clone.getStyle().up = UILib.instance.getDrawable(iconname);
				clone.addListener(this);
				mTable.add(clone).pad(2, 2, 2, 2).width(clone.getWidth()).height(clone.getHeight());
			}
		}
		
		// Inserted at position 0 so touchDown sees touches before other processors; touchDown
		// returns false, so the touch still reaches them.
		InputManager.instance.addProcessor(0, this);
	}

	@Override
	public void onDestroy() {	
	}
	
	/**
	 * 윈도우 보이기
	 */
	@Override
	public void show() {
		this.mWindow.setVisible(true);
	}

	/**
	 * 윈도우 닫기
	 */
	@Override
	public void hide() {
		// Closing this window also closes the sticker window.
		if (StickerForm.instance.isVisible()) {
			StickerForm.instance.hide();
		}
		this.mWindow.setVisible(false);
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb,
			float fDeltaTime) {
	}

	@Override
	public void update(float fDeltaTime) {
	}
	
	@Override
	public boolean isVisible() {
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y) {
	}
	
	/**
	 * Modal Dialog 닫기 이벤트 핸들러 
	 */
	@Override
	public void onModalCompleted(IForm dialogform) {
	}

	@Override
	public void tap(InputEvent event, float x, float y, int count, int button) {
		TargetForm.instance.clearHide();
		Actor actor = event.getTarget();
		if (actor instanceof Button) {
			// 에디트 선택
			if (actor == mEditButton) {
				// 에디트 선택
				if (mEditButtonPos < 0 || mEditButtonPos >= mSlots.length) {
					mEditButtonPos = 0;
				}
				longPress(mSlots[mEditButtonPos], 0, 0);
			} else if (actor == buttonOpenSticker) {
				if (StickerForm.instance.isVisible()) {
					StickerForm.instance.hide();
				} else {
					// A refresh is requested before showing the sticker form, and toFront keeps
					// this window above it.
					NetUtil.instance.sendSTCKREFRESH();
					StickerForm.instance.show();
					mWindow.toFront();
				}
			} else {
				// 슬롯에 이모티콘이 장착되어 있는지
				for (int i = 0; i < mSlots.length; i++) {
					if (actor == mSlots[i]) {	// 슬롯을 눌렀을때 그냥 실행
						eAction cact = PlayerObject.instance.getAction();
						eDirection cdir = PlayerObject.instance.getDirection();
						// An id of 0 or below means the slot is empty.
						int actid = PlayerObject.instance.getUseEmoticon(i);
						if (actid > 0) {
							// With any away status the tap is consumed without sending anything.
							if (PlayerObject.instance.awayStatus == CharacterObject.eAwayStatus.AS_NONE) {
								// 앉아 있을 때는 앉기 이모티콘이면 0을 보내고, 나머지는 보내지 않는다.
								ActionTable.ActionData actiondata = ActionTable.instance.getID(actid);
								// While sitting, the sit emoticon is sent as id 0 and any other
								// becomes -1 and is dropped; e.g. a sitting player tapping a slot
								// holding the sit action sends sendACT(0, dir).
								if (actiondata != null && cact == eAction.ACT_SIT) {
									if (actiondata.code == eAction.ACT_SIT.ordinal()) {
										actid = 0;
									} else {
										actid = -1;
									}
								}
								if (actid >= 0) {
									NetUtil.instance.sendACT(actid, cdir);
								}
							}
							return;
						}
						// 장착이 안된 곳을 눌렀을때, 마치 롱 프레스를 누른것 처럼 처리
						longPress(actor, 0, 0);
						return;
					}
				}
				// 선택한 아이템
				int npos = mSelectSlots.indexOf((Button) actor, false);
				if (npos >= 0) {
					mEditButtonPos++;
					ActionTable.ActionData actiondata = this.mActions[npos];
					// Writes into the slot chosen by the last longPress, then sendSETEMOF sends
					// the updated set.
					PlayerObject.instance.setUseEmoticon(mSelectedSlotPos, actiondata.id);
					NetUtil.instance.sendSETEMOF();
					showSelectUI(false);
				}
			}
		}
	}

	/***
	 * 이모티콘 선택 패널 보여주기
	 */
	@Override
	public boolean longPress(Actor actor, float x, float y) {
		// Returns true only for a quick-slot actor; anything else leaves state untouched, which
		// lets tap call it directly with zero coordinates.
		for (int i = 0; i < mSlots.length; i++) {
			if (actor == mSlots[i]) {
				// 이모티콘 사용 리스트를 보여준다.
				mEditButtonPos = i;
				mSelectedSlotPos = i;
				showSelectUI(true);
				return true;	// 처리 여부
			}
		}
		return false;
	}

	// 이모티콘 선택 패널 보이기/숨기기
	public void showSelectUI(boolean show)
	{				
		mSelectPanel.setVisible(show);
	}
	
	public void updateUI()
	{
		// 선택 슬롯의 사용 가능 여부 갱신
		for (int i = 0; i < mSelectSlots.size; i++) {
			Button slot = mSelectSlots.get(i);
			// 현재 엑션에서 사용가능한지 아닌지
			if (PlayerObject.instance.enableEmoticon(i)) {
				// 사용할 수 있도록 처리
				slot.setTouchable(Touchable.enabled);
				slot.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			} else {
				// 사용 안됨
				slot.setTouchable(Touchable.disabled);
				slot.setColor(0.5f, 0.5f, 0.5f, 1.0f);
			}
		}
		
		// 이모티콘 슬롯에 있는 그림 바꾸기
		for (int i = 0; i < mSlots.length; i++) {
			Button slot = mSlots[i];
			int value = PlayerObject.instance.getUseEmoticon(i);
			// An empty slot, or an id the table does not know, shows the BTADDIMOTCON placeholder.
			if (value > 0) {
				ActionTable.ActionData actiondata = ActionTable.instance.getID(value);
				if (actiondata != null) {
					String iconname = actiondata.icon.toUpperCase();
					Drawable drawable = UILib.instance.getDrawable(iconname);
					slot.getStyle().up = drawable;
				} else {
					slot.getStyle().up = UILib.instance.getDrawable("BTADDIMOTCON");
				}
			} else {
				// 기본 그림
				slot.getStyle().up = UILib.instance.getDrawable("BTADDIMOTCON");
			}
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// 선택 패널 바깥을 누르면 패널을 닫는다.
		if (mSelectPanel.isVisible()) {
			// Screen y is flipped against the window height before conversion into the panel's
			// local space; hit with touchable true returns null when the touch is outside the
			// panel, which closes it.
			Vector2 v = mSelectPanel.stageToLocalCoordinates(new Vector2(screenX, Gdx.graphics.getHeight() - screenY));
			if (mSelectPanel.hit(v.x, v.y, true) == null) {
				showSelectUI(false);
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void onInputDialog(int actorid, int which, String text) {		
	}

	@Override
	public void onConfirmDialog(int actorid, int which) {
	}
	
	/**
	 * 다른 윈도우에서 실행 요청할때 호출
	 * @param act
	 */
	public void runEmoticon(eAction act)
	{
		// The enum ordinal is used as the action code, the same mapping tap uses for the sit
		// check.
		ActionTable.ActionData actiondata = ActionTable.instance.getCode(act.ordinal());
		if (actiondata != null) {
			// 사용 가능한 이모티콘인지
			if (PlayerObject.instance.enableEmoticon(actiondata.id)) {
				// Unlike a slot tap, a sitting player sends nothing here and away status is not
				// checked.
				if (PlayerObject.instance.getAction() != eAction.ACT_SIT) {
					// 액션 전송
					NetUtil.instance.sendACT(actiondata.id, PlayerObject.instance.getDirection());
				}
			}
		}
	}
	
}

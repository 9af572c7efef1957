/*
 * Manages a vertical column of alarm buttons inside a scroll pane. onCreate looks up the alarm
 * buttons, registers this form as their listener and detaches them from the table, so the column
 * starts empty. Each show method adds its button to mActors (no duplicates) and rebuilds the
 * table, then plays a sound and blinks the button; hiding removes it and rebuilds. A click either
 * sends a network request or opens another form. Deal and family alarms first store their
 * nickname, key or family name, which the confirm dialog's OK answer (ids 1001 and 2001) then
 * sends. every1s counts calls and, on the fifteenth, may force the mission window open once for
 * new players.
 */
package com.prinolor.scenes.main;

import com.prinolor.SimpleString;
import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SoundManager;
import com.prinolor.scenes.CoupleReceiveForm;
import com.prinolor.scenes.MissionForm;
import com.prinolor.scenes.NoteListForm;
import com.prinolor.scenes.ShareMissionForm;
import com.prinolor.scenes.alarm.GuideForm;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

// AlarmForm

public class AlarmForm  extends ChangeListener implements IForm {
    /**
     * Assigned in the constructor, so it points at the latest instance.
     */
    public static  AlarmForm instance = null;
    public AlarmForm() {
        instance = this;
    }

    /**
     * Set only when the notice alarm is shown. It is passed to ShareMissionForm when the notice
     * button is clicked.
     */
    public String noticeKey = "";
    /**
     * The deal and family fields are cached when their alarms are shown. A later call overwrites
     * them, so the dialog always acts on the most recent request.
     */
    private String dealNickname = "";
    private String dealKey = "";
    private String mFamName = "";
    private String mFamNickname = "";

    private Button mWindow = null;
    private ScrollPane mScrollPane = null;
    private Table mTable = null;

    private Button  mMailButton = null;
    private Button  mNoteButton = null;
    private Button  mMissionButton = null;
    private Button  mShareMissionButton = null;
    private Button  mNoticeButton = null;
    private Button  mCoupleButton = null;
    private Button  mDealButton = null;
    private Button  mFamButton = null;
    private Button  buttonGuide = null;
    private Button  buttonDailyMission = null;

    /**
     * Alarms in the order they were added. The table is rebuilt from this list, so the newest
     * alarm sits at the bottom.
     */
    private Array<Actor>    mActors = new Array<Actor>();
    private GuideForm mGuideForm = null;

    @Override
    public void onCreate() {
        // Create UI
        mWindow = (Button) UILib.instance.getActor("nwAlarm", true);
        // childrenOnly keeps the window background from taking touches while its buttons still
        // receive them.
        mWindow.setTouchable(Touchable.childrenOnly);

        mScrollPane = (ScrollPane) UILib.instance.getActor(mWindow, "ScrollPane");
        mScrollPane.setTouchable(Touchable.childrenOnly);
        mScrollPane.setCancelTouchFocus(true);
        mScrollPane.setSmoothScrolling(false);

        mTable = (Table) UILib.instance.getActor(mWindow, "Table");
        mTable.setTouchable(Touchable.childrenOnly);

        mTable.align(Align.center | Align.top);

        mMailButton = (Button) UILib.instance.getActor(mTable, "btnMail", false);
        mMailButton.addListener(this);
        // Detached so the column starts empty. The field keeps the reference, and addTable puts
        // the button back when its alarm fires.
        mMailButton.remove();

        mNoteButton = (Button) UILib.instance.getActor(mTable, "btnNote", false);
        mNoteButton.addListener(this);
        mNoteButton.remove();

        mMissionButton = (Button) UILib.instance.getActor(mTable, "btnMission", false);
        mMissionButton.addListener(this);
        mMissionButton.remove();

        mShareMissionButton = (Button) UILib.instance.getActor(mTable, "btnShareMission", false);
        mShareMissionButton.addListener(this);
        mShareMissionButton.remove();

        mNoticeButton = (Button) UILib.instance.getActor(mTable, "btnNotice", false);
        mNoticeButton.addListener(this);
        mNoticeButton.remove();

        mCoupleButton = (Button) UILib.instance.getActor(mTable, "btnCouple", false);
        mCoupleButton.addListener(this);
        mCoupleButton.remove();

        mDealButton = (Button) UILib.instance.getActor(mTable, "btnDeal", false);
        mDealButton.addListener(this);
        mDealButton.remove();

        mFamButton = (Button) UILib.instance.getActor(mTable, "btnFamily", false);
        mFamButton.addListener(this);
        mFamButton.remove();

        buttonGuide = (Button) UILib.instance.getActor(mTable, "btnGuide", false);
        buttonGuide.addListener(this);
        buttonGuide.remove();

        buttonDailyMission = (Button) UILib.instance.getActor(mTable, "btnDaily", false);
        buttonDailyMission.addListener(this);
        buttonDailyMission.remove();

        // The guide form is created here, once. The guide button and showGuideAlarm both use it.
        mGuideForm = new GuideForm();
        mGuideForm.onCreate();

        mWindow.toBack();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void show() {
        // These null checks allow show, hide and isVisible before onCreate has run.
        if( mWindow != null )
            mWindow.setVisible(true);
    }

    @Override
    public void hide() {
        if( mWindow != null )
            mWindow.setVisible(false);
    }

    @Override
    public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {

    }

    @Override
    public void update(float fDeltaTime) {

    }

    @Override
    public boolean isVisible() {
        return (mWindow != null) ? mWindow.isVisible() : false;
    }

    @Override
    public void setPosition(float x, float y) {

    }

    @Override
    public void onModalCompleted(IForm dialogform) {

    }

    public void fireMissionButton() {
        // Fakes a click on the mission button. changed ignores the event argument, so null is
        // accepted.
        changed( null, mMissionButton);
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        if( actor == mMailButton ) {
            NetUtil.instance.sendGMS();
        }
        else
        if( actor == mFamButton ) {
            // The alarm is removed as soon as it is clicked, so cancelling the dialog does not
            // bring it back.
            hideFamAlarm();

            String astr = StringTable.instance.getText("FAMILY_INV000");
            StringBuilder sb = new StringBuilder();
            StringUtil.decodeString( astr, sb );
            // The decoded template receives the inviter's nickname first, then the family name.
            String msg = String.format( sb.toString(), mFamNickname, mFamName );

            ConfirmDialogForm.instance.showConfirmDialog( this, 2001, "Confirm", msg, "OK", "Cancel");
        }
        else
        if( actor == mNoteButton ) {
            showNoteAlarm(false);
            NoteListForm.instance.show();
        }
        else
        if( actor == mMissionButton ) {
            // The mission list is refreshed before the type is chosen and the window is shown.
            MissionForm.instance.updateUI();
            MissionForm.instance.setShowType( MissionForm.eMissionType.MISSION_NORMAL );
            MissionForm.instance.show();
        }
        else
        if( actor == buttonDailyMission ) {
            MissionForm.instance.updateUI();
            MissionForm.instance.setShowType( MissionForm.eMissionType.MISSION_TODAY );
            MissionForm.instance.show();
        }
        else
        if( actor == mShareMissionButton ) {
            NetUtil.instance.sendSMS();
        }
        else
        if( actor == mNoticeButton ) {
            showNoticeAlarm(false,"");
            ShareMissionForm.instance.setCurrentMission(noticeKey);
            ShareMissionForm.instance.show();
        }
        else
        if( actor == mCoupleButton ) {
            showCoupleAlarm(false);
            CoupleReceiveForm.instance.show();
        }
        else
        if( actor == mDealButton ) {
            hideDealAlarm();
            String ftm = String.format( SimpleString.instance.getString("FMT_DEAL"), dealNickname);
            ConfirmDialogForm.instance.showConfirmDialog( this, 1001, "Confirm", ftm, "OK", "cancel");
        }
        else
        if( actor == buttonGuide ) {
            mGuideForm.show();
        }
    }

    @Override
    public void onInputDialog(int actorid, int which, String text) {

    }

    @Override
    public void onConfirmDialog(int actorid, int which) {
        // A which value of -2 is treated as cancel, and nothing is sent.
        if( which == -2 )
            return;

        // 1001 comes from the deal dialog and 2001 from the family dialog, both opened in changed.
        if( actorid == 1001 ) {
            NetUtil.instance.sendDealReqOk(dealKey);
        }
        else
        if( actorid == 2001 ) {
            NetUtil.instance.sendFamReqOk(mFamName);
        }
    }

    // add blinking
    void showActorBlinking(Actor actor) {
        if( actor != null ) {
            // The sound plays on every show call, even when the alarm is already listed.
            SoundManager.instance.playSound( "sounds/alarm.wav", UserPref.instance.soundVolume);

            // Blinks twice: visible, then transparent, then visible, each step held 0.5 s, ending
            // fully opaque after 2 s in total.
            actor.addAction(
                    Actions.sequence(
                            Actions.show(),
                            Actions.alpha(1.0f),
                            Actions.delay(0.5f),
                            Actions.alpha(0.0f),
                            Actions.delay(0.5f),
                            Actions.alpha(1.0f),
                            Actions.delay(0.5f),
                            Actions.alpha(0.0f),
                            Actions.delay(0.5f),
                            Actions.alpha(1.0f)
                            ));
        }
    }

    void addTable( Actor actor ) {
        // Duplicates are skipped, so repeated show calls keep one row per alarm.
        if( actor != null && mActors.indexOf(actor, false) == -1) {
            mActors.add(actor);

            rebuildTable();
        }
    }

    /**
     * Removing an actor that is not listed does nothing and does not rebuild the table.
     */
    void removeTable( Actor actor ) {
        if( actor != null) {
            int npos = mActors.indexOf(actor, false);
            if( npos >= 0 ) {
                mActors.removeIndex(npos);
                rebuildTable();
            }
        }
    }

    void rebuildTable() {
        // Clears and re-adds every listed actor at its own size, one per row, centred.
        mTable.clear();

        for (Actor actor : mActors) {
            mTable.add(actor).size( actor.getWidth(), actor.getHeight()).center();
            mTable.row();
        }
    }

    public void showMailAlarm(boolean show, int count) {
        if( mMailButton != null ) {
            if( show ) {
                // Even when the mail alarm is already listed, the count is still updated and the
                // button blinks again.
                addTable( mMailButton );

                // Relies on the mail button having a NumberImage child named "NumMail".
                NumberImage ni = (NumberImage)mMailButton.findActor("NumMail");
                ni.setValue( String.valueOf(count));
                showActorBlinking(mMailButton);
            }
            else
                removeTable( mMailButton);
        }
    }

    public void showNoteAlarm(boolean show) {
        if( mNoteButton != null ) {
            if( show ) {
                addTable(mNoteButton);
                showActorBlinking(mNoteButton);
            }
            else
                removeTable(mNoteButton);
        }
    }

    public void showCoupleAlarm(boolean show) {
        if( mCoupleButton != null ) {
            if( show ) {
                addTable(mCoupleButton);
                showActorBlinking(mCoupleButton);
            }
            else
                removeTable(mCoupleButton);
        }
    }

    public void showShareMissionAlarm(boolean show, int count) {
        if( mShareMissionButton != null ) {
            if( show ) {
                addTable(mShareMissionButton);
                showActorBlinking(mShareMissionButton);
            }
            else
                removeTable(mShareMissionButton);
        }
    }

    public void showMissionAlarm(boolean show, int count) {
        if( mMissionButton != null ) {
            if( show ) {
                addTable(mMissionButton);
                showActorBlinking(mMissionButton);
            }
            else
                removeTable(mMissionButton);
        }
    }

    public void showMissionTodayAlarm(boolean show, int count) {
        if( buttonDailyMission != null ) {
            if( show ) {
                addTable(buttonDailyMission);
                showActorBlinking(buttonDailyMission);
            }
            else
                removeTable(buttonDailyMission);
        }
    }

    public void showNoticeAlarm(boolean show, String sKey) {
        if( mNoticeButton != null ) {
            if( show ) {
                addTable(mNoticeButton);
                // The key is stored only when showing; hiding keeps the last key.
                noticeKey = sKey;
                showActorBlinking(mNoticeButton);
            }
            else
                removeTable(mNoticeButton);
        }
    }

    /**
     * The stored deal nickname and key are kept after hiding.
     */
    public void hideDealAlarm() {
        if( mDealButton != null ) {
            removeTable(mDealButton);
        }
    }

    public void hideFamAlarm() {
        if( mFamButton != null ) {
            removeTable(mFamButton);
        }
    }

    public void hideGuideAlarm() {
        if( buttonGuide != null ) {
            removeTable(buttonGuide);
        }
    }

    public void showDealAlarm(boolean show, String sNick, String sKey) {
        if( mDealButton != null ) {
            if( show ) {
                addTable( mDealButton );
                dealNickname = sNick;
                dealKey = sKey;
                showActorBlinking(mDealButton);
            }
            else
                removeTable(mDealButton);
        }
    }

    public void showFamAlarm(boolean show, String sNick, String sFam) {
        if( mFamButton != null ) {
            if( show ) {
                addTable( mFamButton );
                mFamNickname = sNick;
                mFamName = sFam;
                showActorBlinking(mFamButton);
            }
            else
                removeTable(mFamButton);
        }
    }

    /**
     * This method only shows the alarm; hideGuideAlarm removes it. The guide form is set to the
     * help-menu image at the same time.
     */
    public void showGuideAlarm() {
        if( buttonGuide != null ) {
            addTable( buttonGuide );
            showActorBlinking(buttonGuide);
            mGuideForm.setImage(GuideForm.eGuideImage.HELP_MENU);
        }
    }

    /**
     * runcount counts every1s calls. missionForcePopup is cleared once the check below has run,
     * and nothing in this class sets it back to true.
     */
    int runcount = 0;
    boolean missionForcePopup = true;

    public void every1s() {
        runcount++;

        if( missionForcePopup && runcount >= 15) {
            // Players above level 5 never get the forced popup, and the check is switched off.
            if( PlayerObject.instance.level > 5 ) {
                missionForcePopup = false;
                return;
            }

            // 15초 후 초반 미션(1~3)이면 미션 창을 강제로 띄운다
            int curNo = MissionForm.instance.getMissionNo();
            // Only current missions 1 to 3 trigger the popup. For example, at level 3 on mission
            // 2, the fifteenth call opens the mission window and shows the guide alarm.
            if( curNo == 0 || curNo > 3 )
                missionForcePopup = false;
            else {
                // 시작하게 한다.
                changed( null, mMissionButton);
                missionForcePopup = false;

                showGuideAlarm();
            }
        }
    }
}

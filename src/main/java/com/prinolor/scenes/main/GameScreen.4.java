package com.prinolor.scenes.main;

import com.prinolor.avatar.CharacterObject;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.NPCObject;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.SceneObject;
import com.prinolor.avatar.SpriteObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.common.RenderObject;
import com.prinolor.common.eAction;
import com.prinolor.common.eDirection;
import com.prinolor.map.ARAMapLayer;
import com.prinolor.map.ARAMapObject;
import com.prinolor.map.CellPos;
import com.prinolor.map.eLayerKind;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.PlayerInfoForm;
import com.prinolor.scenes.common.GDXScreen;
import com.prinolor.scenes.items.InventoryForm2;
import com.prinolor.scenes.shop.MyShopForm;
import com.prinolor.scenes.shop.ShopForm;
import com.prinolor.tables.ActionTable;
import com.prinolor.tables.BubbleIconTable;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntMap;

public class GameScreen implements GDXScreen, InputProcessor
{
    private ARAMapObject mMap = null;
    private PlayerObject mPlayer = null;
    private IntMap<RenderObject> mObjectMap = new IntMap<RenderObject>();
    private Array<RenderObject> mObjects = new Array<RenderObject>();

    private MenuForm mMenuForm = null;
    private PlayerInfoForm mPlayerInfoForm = null;
    private InventoryForm2 mInventoryForm2 = null;
    private ShopForm mShopForm = null;
    private ChatForm mChatForm = null;
    private NoteForm mNoteForm = null;
    private EmoticonForm mEmoticonForm = null;
    private AlarmForm mAlarmForm = null;
    private TargetForm mTargetForm = null;
    private BasicInfoForm mBasicInfoForm = null;
    private MyShopForm mMyShopForm = null;

    private Button mHeadNameButton = null;
    private Button mHeadBubbleButton = null;
    private Image mLevelUpImage = null;
    private Button mTouchBalloonButton = null;
    private Button mRewardEffectButton = null;
    private Image mHeartEffectImage = null;
    private StringBuilder mSB = null;
    /**
     * Maps uid to the value 10 while a character fades out. A uid already queued is not faded or
     * queued again.
     */
    ArrayMap<Integer, Integer> hideQueue = new ArrayMap<Integer, Integer>();

    void showNPC(int uid, String name, int color, float x, float y, eDirection dir, int action, String[] bodyitems, String[] wearitems,
                 int nEmblem, String sTitle, String sFamilyCode, String sFamily, int nFamilyColor, int nBadge)
    {
        // An action id missing from ActionTable leaves the NPC standing.
        eAction act = eAction.ACT_STAND;
        ActionTable.ActionData actiondata = ActionTable.instance.getID(action);
        if (actiondata != null)
            act = eAction.values()[actiondata.code];

        NPCObject npc = getNPCObject(uid);
        if (npc==null) {
            npc = NPCObject.pool.obtain();
            // NPCs are attached with no layer, unlike scene objects, which use the field layer.
            npc.setMapObject(mMap, null);
            npc.createUI(mHeadNameButton, mHeadBubbleButton, mLevelUpImage, mTouchBalloonButton, null, null, null);
            mObjectMap.put(uid, npc);
            mObjects.add(npc);
        }
        else if (! (npc instanceof NPCObject) )
            return;

        npc.setTitle(sTitle, sFamilyCode, sFamily, nFamilyColor, nBadge);
        npc.setProperty(uid, name, color);

        int i;
        String[] params;
        // Items are "slot:code:color". Entries with fewer than three tokens, or with code 0000,
        // are skipped.
        for(i=0; i<bodyitems.length; i++) {
            params = ParseUtil.getTokens(bodyitems[i], ":");
            if (params.length>=3)
            {
                if (params[1].compareTo("0000") != 0)
                    npc.setBodyItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]), true);
            }
        }
        for(i=0; i<wearitems.length; i++) {
            params = ParseUtil.getTokens(wearitems[i], ":");
            if (params.length>=3)
                if (params[1].compareTo("0000") != 0)
                    npc.setEquipItem(ParseUtil.toInt(params[0]), params[1], ParseUtil.toInt(params[2]), "0", 0, "0", 0, 0, 0, true);
        }

        npc.setWorldPos(x, y);
        npc.initAction(act, dir);
        npc.setRewardUI(mRewardEffectButton);
        npc.showAwayBoard(false, "");
    }

    /**
     * The local player is never hidden. Characters fade out and are queued instead of being
     * removed at once. Anything else is removed immediately, and an unknown uid gives a null
     * object, which removeObject ignores. Always returns true.
     */
    boolean hideObject(int uid)
    {
        RenderObject obj = mObjectMap.get(uid);
        if (obj instanceof PlayerObject)
            return true;
        else if (obj instanceof CharacterObject) {
            if (! hideQueue.containsKey(uid)) {
                CharacterObject co = (CharacterObject)obj;
                co.setFadeout();
                hideQueue.put(uid, 10);
            }
        } else
            removeObject(uid, obj);
        return true;
    }

    /**
     * Objects live in both mObjectMap and mObjects, so both are cleared together. A null obj
     * leaves the map untouched even if uid is present.
     */
    public void removeObject(int uid, RenderObject obj)
    {
        if (obj!=null)
        {
            mObjectMap.remove(uid);
            mObjects.removeValue(obj, false);

            // The player object outlives map changes and is only unlinked, never disposed.
            if (obj instanceof PlayerObject) {
                // the player object is not disposed
            } else if (obj instanceof UserObject) {
                UserObject userobj = (UserObject)obj;
                // Clears the target form before disposing, so it does not keep showing a removed
                // user.
                if (userobj.objectName.compareTo(TargetForm.instance.targetName)==0)
                    TargetForm.instance.clearHide();
                userobj.dispose();
            } else if (obj instanceof SceneObject) {
                SceneObject sceneobj = (SceneObject)obj;
                // Releases the cell registration taken in showObject before the object is
                // disposed.
                sceneobj.unregistCell();
                sceneobj.dispose();
            } else
                obj.dispose();
        }
    }

    void showObject(String sName, String sClass, int nUID, String sCode,
                    int nColor, float nX, float nY, eDirection nDir, int nAct, String sStep, int nStepCount,
                    int nHPMax, int nHPCur, int nMPMax, int nMPCur, String sOption)
    {
        ARAMapLayer layer = mMap.getLayer(eLayerKind.LAYER_FIELD);

        // An existing object is reused, but its UI, properties, cell and registration are applied
        // again on every call.
        SceneObject obj = getSceneObject(nUID);
        if (obj==null) {
	        obj = new SceneObject();
            obj.setMapObject(mMap, layer);
            mObjectMap.put(nUID, obj);
            mObjects.add(obj);
	    }

        obj.createUI(mTouchBalloonButton, mRewardEffectButton);
        obj.setProperty(sClass, nUID, sName, nColor, sCode, sStep, nDir,
                        nStepCount, nHPMax, nHPCur, nMPMax, nMPCur, sOption);
	    CellPos cp = mMap.getCellPosByWorld(layer, new Vector2(nX, nY), null);
        obj.setCellPos(cp, true);
        obj.registCell();
        // Objects with code X000 get a door event.
        if (obj.objectCode.compareTo("X000")==0)
            obj.setEventParam("door", 0, 0, -1, 0);
    }

    public void changeEmblem(int uid, int emblem)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
        {
            user.emblemID = emblem;
            user.setNameLabel();
        }
    }

    public void changeObjectStep(int uid, String stepcode)
    {
        SceneObject sceneobj = getSceneObject(uid);
        if (sceneobj!=null)
            sceneobj.setObjectStep(stepcode, eDirection.DIR_DOWN);
    }

    public void changeObjectHP(int uid, String sStat, int hpmax, int hpcur, int mpmax, int mpcur)
    {
        SceneObject sceneobj = getSceneObject(uid);
        if (sceneobj!=null)
            sceneobj.changeStat(sStat, hpmax, hpcur, mpmax, mpcur);
    }

    public void changeObjectOption(int uid, String sOption)
    {
        SceneObject sceneobj = getSceneObject(uid);
        if (sceneobj!=null)
            sceneobj.setOptionCode(sOption);
    }

    public void changeUserFamily(int uid, String familyCode, String familyName, int nFamilyColor)
    {
        UserObject user = getUserObject(uid);
        if (user != null) {
            // Keeps the current title and badge and replaces only the family fields.
            user.setTitle(user.getTitle(), familyCode, familyName, nFamilyColor, user.getBadge());
            user.setNameLabel();
        }
    }

    public void showTouchBalloon(boolean show, int uid, String skind)
    {
        RenderObject obj = mObjectMap.get(uid);
        // Only sprite objects can show a touch balloon; other kinds are ignored.
        if (obj!=null && obj instanceof SpriteObject)
            ((SpriteObject)obj).showTouchBalloon(show, BubbleIconTable.instance.getIcon(skind),
                    BubbleIconTable.instance.getShowSound(skind), BubbleIconTable.instance.getTouchSound(skind));
    }

    public void showHeartEffect(UserObject user)
    {
        if (user!=null)
        {
            Vector2 vS = new Vector2(mPlayer.screenPos);
            Vector2 vT = new Vector2(user.screenPos);

            // Both ends are shifted by half the image width to centre it and raised by 80 pixels.
            // For example, with an image 40 wide, a player at (300, 500) starts at (280, 420).
            // This needs mPlayer to be set.
            vS.x -= mHeartEffectImage.getWidth()/2;
            vT.x -= mHeartEffectImage.getWidth()/2;
            vS.y -= 80;
            vT.y -= 80;

            Vector2 v1 = vT.cpy().sub(vS);
            float dist = v1.len();
            v1.nor();
            Vector2 v2 = new Vector2(-v1.y, v1.x);
            // The control point is built from the start point, scaled by the unit direction, then
            // by the perpendicular and by the distance times 0.001.
            Vector2 vC = new Vector2(vS.x*v1.x*0.5f, vS.y*v1.y*0.5f);
            Vector2 vCT = new Vector2(vC.x*v2.x*dist*0.001f, vC.y*v2.y*dist*0.001f);
            Bezier<Vector2> paths = new Bezier<Vector2>(vS, vCT, vT);

            mHeartEffectImage.clearActions();
            mHeartEffectImage.setVisible(true);
            mHeartEffectImage.setPosition(vS.x, Gdx.graphics.getHeight()-vS.y);

            // The path is sampled at t = i/10, giving 11 points from 0 to 1. If step changes, the
            // divisor and the explicit vectors[0..10] list below must change with it.
            int step=10;
            Vector2[] vectors = new Vector2[step+1];
            for(int i=0; i<=step; i++) {
                vectors[i] = new Vector2();
                paths.valueAt(vectors[i], (float)i/10f);
            }

            // Total run is 2 s of delay, then 11 one-second moves (the first to the start point
            // itself), then 2 s, then hide, so about 15 s. Each y is flipped with the screen
            // height to turn screen coordinates into stage coordinates.
            mHeartEffectImage.addAction(Actions.sequence(
                    Actions.show(),
                    Actions.delay(2),
                    Actions.moveTo(vectors[0].x, Gdx.graphics.getHeight()-vectors[0].y, 1),
                    Actions.moveTo(vectors[1].x, Gdx.graphics.getHeight()-vectors[1].y, 1),
                    Actions.moveTo(vectors[2].x, Gdx.graphics.getHeight()-vectors[2].y, 1),
                    Actions.moveTo(vectors[3].x, Gdx.graphics.getHeight()-vectors[3].y, 1),
                    Actions.moveTo(vectors[4].x, Gdx.graphics.getHeight()-vectors[4].y, 1),
                    Actions.moveTo(vectors[5].x, Gdx.graphics.getHeight()-vectors[5].y, 1),
                    Actions.moveTo(vectors[6].x, Gdx.graphics.getHeight()-vectors[6].y, 1),
                    Actions.moveTo(vectors[7].x, Gdx.graphics.getHeight()-vectors[7].y, 1),
                    Actions.moveTo(vectors[8].x, Gdx.graphics.getHeight()-vectors[8].y, 1),
                    Actions.moveTo(vectors[9].x, Gdx.graphics.getHeight()-vectors[9].y, 1),
                    Actions.moveTo(vectors[10].x, Gdx.graphics.getHeight() - vectors[10].y, 1),
                    Actions.delay(2),
                    Actions.hide()));
        }
    }

    public void levelUpUser(int uid, int level)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
        {
            user.level = level;
            user.showLevelUp();
        }
    }

    public void showAwayBoard(int uid, boolean show, String awayText)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
        {
            user.showAwayBoard(show, awayText);
            // Only the local player's board changes the chat UI, and the menu is closed while an
            // away status is set.
            if (user instanceof PlayerObject) {
                mChatForm.updateUI(true);
                if (PlayerObject.instance.awayStatus!= CharacterObject.eAwayStatus.AS_NONE)
                    mMenuForm.openMenu(false);
            }
        }
    }

    public void showShopBoard(int uid, boolean show, String shopText)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
        {
            user.showShopBoard(show, shopText);
            if (user instanceof PlayerObject) {
                mMyShopForm.updateLockStatus(show);
                mMyShopForm.updateMenuUI();
                mChatForm.updateUI(true);
                if (PlayerObject.instance.awayStatus!= CharacterObject.eAwayStatus.AS_NONE)
                    mMenuForm.openMenu(false);
            }
        }
    }

    public void showRewardEffect(int uid, HaveItem item, int exp, int money, int effect)
    {
        UserObject user = getUserObject(uid);
        if (user!=null)
            user.showRewardEffect(item, exp, money, effect);
        else {
            NPCObject npc = getNPCObject(uid);
            if (npc!=null)
                npc.showRewardEffect(item, exp, money, effect);
        }
    }

    void checkUpdatePlayerObject(UserObject user)
    {
        if (user instanceof PlayerObject) {
            if (mInventoryForm2.isVisible())
                mInventoryForm2.updateEquipUI();
            // The shop form may be null; the inventory and player info forms must exist.
            if (mShopForm!=null && mShopForm.isVisible())
                mShopForm.updateAvatarUI();
            if (mPlayerInfoForm.isVisible())
                mPlayerInfoForm.updateAvatarUI();
        }
    }

    void wearOnUser(int nUID, int nSlot, String code, int color, String opt1, int nopt1, String opt2, int nopt2, int topt,
                    int times)
    {
        UserObject user = getUserObject(nUID);
        if (user!=null) {
            user.setEquipItem(nSlot, code, color, opt1, nopt1, opt2, nopt2, topt, times);
            checkUpdatePlayerObject(user);
        } else {
            NPCObject npc = getNPCObject(nUID);
            if (npc!=null)
                npc.setEquipItem(nSlot, code, color, opt1, nopt1, opt2, nopt2, topt, times, true);
        }
    }

    void wearOffUser(int nUID, int nSlot)
    {
        UserObject user = getUserObject(nUID);
        if (user!=null) {
            user.clearEquipItem(nSlot);
            checkUpdatePlayerObject(user);
        }
    }

    void changebodyUser(int nUID, String[] items)
    {
        // A null or empty list leaves the current body untouched. Otherwise all body items are
        // cleared first, then rebuilt from the list.
        if (items != null && items.length >= 1) {
            UserObject user = getUserObject(nUID);
            if (user != null) {
                user.clearBodys();
                for(String s : items) {
                    String[] tokens = StringUtil.getTokens(s, ":");
                    if (tokens.length >= 3) {
                        int nItemSlot = ParseUtil.toInt(tokens[0]);
                        String sItemCode = tokens[1];
                        int nItemColor = ParseUtil.toInt(tokens[2]);
                        user.setBodyItem(nItemSlot, sItemCode, nItemColor);
                    }
                }
                checkUpdatePlayerObject(user);
            }
        }
    }

    /**
     * Moves for the local player are not applied here. A uid that is neither a user nor an NPC,
     * and is not the player, triggers a character refresh request.
     */
    void moveUser(int uid, eDirection dir, float wx, float wy)
    {
        UserObject user = getUserObject(uid);
        if (user!=null && !(user instanceof PlayerObject))
            user.pushAction(eAction.ACT_MOVE, dir, wx, wy);
        else
        {
            NPCObject npc = getNPCObject(uid);
            if (npc!=null)
                npc.pushAction(eAction.ACT_MOVE, dir, wx, wy);
            else if (PlayerObject.instance.objectID != uid) {
                NetUtil.instance.sendREFCHAR(uid);
            }
        }
    }

    void resetUser(int uid, eDirection dir, float wx, float wy)
    {
        UserObject user = getUserObject(uid);
        if (user!=null) {
	        user.clearAction();
            user.setAction(dir);
            user.setWorldPos(wx, wy);
        }
    }

    void transformUser(int uid, String transCode, int transColor)
    {
        UserObject user = getUserObject(uid);
        if (user!=null) {
            // The inventory is closed before the local player changes form.
            if (user==PlayerObject.instance && mInventoryForm2.isVisible())
                        mInventoryForm2.hide();
            user.setTransformBody(transCode, transColor, true);
        }
    }

    void actUserSticker(int uid, String code, int empCode)
    {
        // An unknown uid asks the server for that character's data instead of acting.
        CharacterObject obj = getCharacterObject(uid);
        if (obj==null) {
            NetUtil.instance.sendREFCHAR(uid);
            return;
        }

        // Only empCode 2 and 3 map to a sticker action; any other value shows the sticker with
        // NONE.
        CharacterObject.eStickerAction esAction = CharacterObject.eStickerAction.NONE;
        switch(empCode)
        {
            case 2: esAction = CharacterObject.eStickerAction.EMP_2; break;
            case 3: esAction = CharacterObject.eStickerAction.EMP_3; break;
        }

        obj.showSticker(code, esAction);
    }

    void actUser(int uid, int act, eDirection dir)
    {
        CharacterObject obj = getCharacterObject(uid);
        if (obj==null) {
            NetUtil.instance.sendREFCHAR(uid);
            return;
        }

        // For user animations, act 0 means stand. Standing from a sitting state goes through
        // ACT_STANDUP, and sitting from a standing state goes through ACT_SITDOWN. ACT_MAX is the
        // "no action" sentinel.
        if (obj.getAniCode().compareToIgnoreCase("USER") == 0) {
            eAction curaction = obj.getAction();
            eAction nextaction = eAction.ACT_MAX;
            if (act == 0) {
                nextaction = eAction.ACT_STAND;
                if (curaction == eAction.ACT_SIT || curaction == eAction.ACT_SITDOWN)
                    nextaction = eAction.ACT_STANDUP;
            } else {
                ActionTable.ActionData actiondata = ActionTable.instance.getID(act);
                if (actiondata != null) {
                    // actiondata.code must be a valid eAction ordinal, or values() throws.
                    nextaction = eAction.values()[actiondata.code];
                    if (nextaction == eAction.ACT_SIT && (curaction == eAction.ACT_STAND || curaction == eAction.ACT_STANDUP))
                        nextaction = eAction.ACT_SITDOWN;
                }
            }

            // The local player never starts a swim action from here. Entering ACT_SITDOWN
            // refreshes the chat UI only when the player is not already sitting down.
            if (obj instanceof PlayerObject) {
                switch (nextaction) {
                    case ACT_SITDOWN:
                        if (obj.getAction()!=eAction.ACT_SITDOWN)
                            mChatForm.updateUI(true);
                        break;
                    case ACT_SIT:
                        mChatForm.updateUI(false);
                        break;

                    case ACT_SWIM:
                        nextaction = eAction.ACT_MAX;
                        break;
                }
            }

            if (nextaction != eAction.ACT_MAX) {
                obj.pushAction(nextaction, dir, 0, 0);
            }
        } else if (obj.getAniCode().compareToIgnoreCase("NPC") == 0) {
            // Animation act codes for NPCs start at 101 and map onto eAction ordinals counted from
            // ACT_HIT, so 101 gives ACT_HIT and 103 gives the second action after it. Indices
            // outside 0 to ACT_MAX-1 are dropped.
            int npos = eAction.ACT_HIT.ordinal() + (act - 101);
            if (npos >= 0 && npos<eAction.ACT_MAX.ordinal()) {
                eAction nextaction = eAction.values()[npos];
                obj.pushAction(nextaction, dir, 0, 0);
            }
        }
    }

    public void sayColor(int color, String str)
    {
        mChatForm.addText("", str, color);
    }

    public void sayUser(int uid, String uname, int type, String text, boolean showNow, int objcolor)
    {
        // Names are clickable in chat only for other users, not for NPCs or the local player.
        boolean isNameActivate = false;
        if (getNPCObject(uid) == null && mPlayer.objectID != uid)
            isNameActivate = true;

        int color = objcolor;
        // When shown now, the speaking object's own colour replaces objcolor and a bubble is
        // shown.
        if (showNow) {
            CharacterObject obj = getCharacterObject(uid);
            if (obj != null) {
                color = obj.objectColor;
                obj.Say(text);
            }
        }

        // mSB is shared and reset on every call; it must be created before the first message.
        mSB.setLength(0);
        switch(type)
        {
            case 0: //normal chat
                // Normal chat with no colour falls back to light grey (220/255 on each channel).
                if (color == 0) { //default colour when the object has none
                    color = Color.rgb888(0.8627451f, 0.8627451f, 0.8627451f);
                }
                mSB.append(uname).append(":").append(text);
                break;
            case 2:
            case 3: //Shout
                if (type==2)
                    color = Color.rgb888(1.0f, 0.84705883f, 0.44705883f);
                else
                    color = Color.rgb888(Color.ORANGE);

                mSB.append("[").append(uname).append("] ").append(text);
                if (showNow)
                    StringShoutForm.instance.showText(mSB.toString(), color);
                break;
            case 10:
            case 12:
                if (type==10)
                    color = Color.rgb888(Color.GREEN);
                else
                    color = Color.rgb888(0.8f, 0.8f, 0.8f);
                mSB.append(text);
                if (showNow)
                    StringToastForm.instance.showText(mSB.toString(), color);
                break;
            case 11: //Warning
                color = Color.rgb888(Color.RED);
                mSB.append(text);
                if (showNow)
                    StringToastForm.instance.showText(mSB.toString(), color);
                break;
            default:
                // uid 0 marks a system shout; the bracketed name is added only when uname is not
                // empty.
                if (uid==0) { //System Message Shout
                    color = Color.rgb888(Color.CYAN);
                    if (uname.length() > 0)
                        mSB.append("[").append(uname).append("] ");
                    mSB.append(text);
                }
                break;
        }

        mChatForm.addText(uname, mSB.toString(), color, isNameActivate);
    }

    public void sendSay(String text)
    {
        String s = text;
        // Messages are cut to the first 80 characters, so a 100-character text sends characters 0
        // to 79.
        if (text.length()>80) {
            s = text.substring(0, 80);
        }

        NetUtil.instance.sendSayPacket(0, s);
    }

    public void showMainUI(boolean show)
    {
        if (show) {
            mAlarmForm.show();
            mBasicInfoForm.show();

            // Chat and note forms are shown one at a time, and chat wins when both are enabled.
            if (mChatForm.enable)
                mChatForm.show();
            else if (mNoteForm.enable)
                mNoteForm.show();
            mMenuForm.show();
            mEmoticonForm.show();
        } else {
            mAlarmForm.hide();
            mBasicInfoForm.hide();

            if (mChatForm.enable)
                mChatForm.hide();
            else if (mNoteForm.enable)
                mNoteForm.hide();
            mMenuForm.hide();
            mEmoticonForm.hide();
            // The target form is hidden with the main UI but not shown again with it.
            mTargetForm.hide();
        }
    }

    public void updatePropertyUI()
    {
        mBasicInfoForm.updatePropertyUI();
        mPlayerInfoForm.updatePropertyUI();
    }
}

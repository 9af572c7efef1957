package com.prinolor.scenes.main;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.CoreItem;
import com.prinolor.avatar.EquipItem;
import com.prinolor.avatar.HaveItem;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.avatar.SceneObject;
import com.prinolor.avatar.UserObject;
import com.prinolor.biscuit.BadgeForm;
import com.prinolor.biscuit.BoatScoreWindow;
import com.prinolor.biscuit.ConfirmReceive;
import com.prinolor.biscuit.ExShopForm;
import com.prinolor.biscuit.ExpandForm;
import com.prinolor.biscuit.OffNoteForm;
import com.prinolor.biscuit.PopupForm;
import com.prinolor.biscuit.RenameForm;
import com.prinolor.biscuit.TaxiForm;
import com.prinolor.common.ARAConst;
import com.prinolor.common.Output;
import com.prinolor.common.RenderObject;
import com.prinolor.common.UserShapeData;
import com.prinolor.common.eDirection;
import com.prinolor.common.eGender;
import com.prinolor.gmscenes.GMToolForm;
import com.prinolor.gmscenes.GMToolItemView;
import com.prinolor.gmscenes.GMToolListView;
import com.prinolor.map.ARAMapObject;
import com.prinolor.map.eLayerKind;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.UserManager;
import com.prinolor.scenes.AttendForm;
import com.prinolor.scenes.CoupleCancelForm;
import com.prinolor.scenes.CoupleInfoForm;
import com.prinolor.scenes.CoupleOrderForm;
import com.prinolor.scenes.CoupleReceiveForm;
import com.prinolor.scenes.FriendsForm;
import com.prinolor.scenes.HomeInfoForm;
import com.prinolor.scenes.IgnoreListForm;
import com.prinolor.scenes.MailForm;
import com.prinolor.scenes.MissionCompleteForm;
import com.prinolor.scenes.MissionForm;
import com.prinolor.scenes.NPCMenuForm;
import com.prinolor.scenes.NoteForm;
import com.prinolor.scenes.NoteListForm;
import com.prinolor.scenes.PhotoForm;
import com.prinolor.scenes.PlayerInfoForm;
import com.prinolor.scenes.ReportForm;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.ShareMissionForm;
import com.prinolor.scenes.ShareMissionMiniForm;
import com.prinolor.scenes.ShareMissionResultForm;
import com.prinolor.scenes.StorageForm;
import com.prinolor.scenes.cash.CashShopForm;
import com.prinolor.scenes.cash.MoreStarForm;
import com.prinolor.scenes.common.GDXScreen;
import com.prinolor.scenes.family.FamilyBoardForm;
import com.prinolor.scenes.family.FamilyInputForm;
import com.prinolor.scenes.family.FamilyLogForm;
import com.prinolor.scenes.family.FamilyRankForm;
import com.prinolor.scenes.items.InventoryForm2;
import com.prinolor.scenes.shop.MyShopForm;
import com.prinolor.scenes.shop.ShopForm;
import com.prinolor.scenes.stickers.StickerForm;
import com.prinolor.scenes.stickers.StickerShopForm;
import com.prinolor.scenes.trade.DealForm;
import com.prinolor.scenes.trade.MarketForm;
import com.prinolor.scenes.trade.MarketListView;
import com.prinolor.scenes.trade.MarketSettingView;
import com.prinolor.tables.ItemTable;
import com.prinolor.util.HTUtil;
import com.prinolor.util.MOUtil;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntMap;

/**
 * Main game screen. Holds the map, the player, the visible objects and the game forms, and
 * dispatches server messages in processMessage.
 */
public class GameScreen implements GDXScreen, InputProcessor{
    /**
     * Static flags marking forms whose display was deferred. showAttendForm is set by DAILY when
     * it arrives during a fade.
     */
    static class DelayedFormTag{
        public static boolean showAttendForm=false;
        public static boolean showGetItem=false;
    }
    /**
     * Times processMessage: start() at entry, add() at the normal exit.
     */
    public SystemLoad systemLoad=new SystemLoad();
    public boolean gmMode=false;

    public boolean playGame = false;

    private long drawmapmaxTime=0;
    private long drawcharmaxTime=0;

    private ARAMapObject mMap = null;
    private PlayerObject mPlayer = null;
    /**
     * Render objects keyed by object UID.
     */
    private IntMap<RenderObject> mObjectMap = new IntMap<RenderObject>();

    private InventoryForm2 mInventoryForm2 = null;
    private ShopForm mShopForm = null;
    private NoteForm mNoteForm = null;
    private NoteListForm mNoteListForm = null;
    private FriendsForm mFriendsForm = null;
    private EmoticonForm mEmoticonForm = null;
    private AlarmForm mAlarmForm = null;
    private MailForm mMailForm = null;
    private TargetForm mTargetForm = null;
    private BasicInfoForm mBasicInfoForm = null;
    private MissionForm mMissionForm = null;

    private MissionCompleteForm mMissionCompleteForm = null;
    private NPCMenuForm mNPCMenuForm = null;
    private StorageForm mStorageForm = null;
    private MyShopForm mMyShopForm = null;
    private CoupleInfoForm mCoupleInfoForm = null;
    private CoupleOrderForm mCoupleOrderForm = null;
    private CoupleReceiveForm mCoupleReceiveForm = null;
    private CoupleCancelForm mCoupleCancelForm = null;
    private IgnoreListForm mIgnoreListForm = null;
    private ReportForm mReportForm = null;
    private HomeInfoForm mHomeInfoForm = null;
    private ExpandForm mExpandForm = null;
    private CashShopForm mCashShopForm = null;
    private DealForm mDealForm = null;
    private PopupForm mPopupForm = null;
    private FamilyInputForm mFamilyInputForm=null;
    private FamilyBoardForm mFamilyBoardForm=null;
    private OffNoteForm mOffNoteForm=null;
    private ConfirmReceive mConfirmReceive=null;
    private FamilyLogForm mFamilyLogForm=null;
    private TaxiForm mTaxiForm=null;
    private MoreStarForm mMoreStarForm=null;
    private StickerShopForm formStickerShop=null;
    private StickerForm formSticker=null;

    /**
     * Pending map parameters, filled by MID or DMID before onChangeMap runs.
     */
    private boolean mLoadMapIsDynamic = false;
    private String mLoadMapID = "";
    private int mLoadMapWidth = 0;
    private int mLoadMapHeight = 0;
    private String mLoadMapWallCode = "";
    private String mLoadMapMatCode = "";
    private String mLoadMapThemeCode = "";
    private String mLoadMapReserved2 = "";
    private String mLoadMapOwner = "";
    private boolean mLoadMapEnableEdit = false;
    private String mLoadMapComment = "";
    private UserManager mUserManager = null;

    /**
     * Keyed by object UID. A CIN for a UID removes its entry.
     */
    ArrayMap<Integer, Integer> hideQueue=new ArrayMap<Integer, Integer>();

    /**
     * Handles one server message of the form "<5-char marker starting with
     * '*'>;COMMAND;arg;arg...", split on ';'. Malformed messages are logged and dropped, and still
     * return true. Only the map-change commands (MID, DMID) return false. Early returns skip
     * systemLoad.add(), so their time is never added to load.
     */
    boolean processMessage(String message) {
        systemLoad.start();

        String[] param = ParseUtil.getTokens(message, ";");
        // Fewer than two tokens means there is no command; the message is dropped.
        if (param.length < 2) {
            Output.print("processMessage param.length<2");
            return true;
        }
        // The marker token must be exactly 5 characters and start with '*'.
        if (param[0].length() != 5) {
            Output.print("processMessage param.length!=5");
            return true;
        }
        if (!param[0].startsWith("*")) {
            Output.print("processMessage param.startmarker error");
            return true;
        }

        // Branches below mix case-insensitive and exact command matching. A lowercase command only
        // reaches the case-insensitive branches; otherwise it falls through to processMessageV2.
        if (param[1].compareToIgnoreCase("HB") == 0) {
            // heartbeat: nothing to handle
        } else if (param[1].compareToIgnoreCase("MID") == 0) {
            // MID marks the map static and sets only the ID. The other mLoadMap* fields keep their
            // values from the last DMID.
            mLoadMapIsDynamic = false;
            mLoadMapID = param[2];
            onChangeMap();
            // Map change is the only path returning false.
            return false;
        } else if (param[1].compareToIgnoreCase("PIN") == 0) {
            String sNickName = param[2];
            String sTypeCode = param[3];
            int nUID = ParseUtil.toInt(param[4]);
            eGender nGender = ARAConst.getGender(ParseUtil.toInt(param[5]));
            int nColor = ParseUtil.toInt(param[6]);

            // Positions arrive as hundredths. For example, 1250 gives 12.5.
            float nX = (float) ParseUtil.toInt(param[7]) / 100;
            float nY = (float) ParseUtil.toInt(param[8]) / 100;
            eDirection nDir = ARAConst.getDirection(ParseUtil.toInt(param[9]));
            int nAction = ParseUtil.toInt(param[10]);
            int nLevel = ParseUtil.toInt(param[11]);
            // The guide alarm is shown again on every PIN while the level is 10 or lower.
            if (nLevel <= 10) AlarmForm.instance.showGuideAlarm();
            int nExp = ParseUtil.toInt(param[12]);
            int nMoney1 = ParseUtil.toInt(param[13]);
            int nMoney2 = ParseUtil.toInt(param[14]);

            int nHeartStatus = ParseUtil.toInt(param[15]);
            int[] nHearts = new int[4];

            for (int i = 0; i < nHearts.length; ++i)
                nHearts[i] = ParseUtil.toInt(param[16 + i]);

            String sComment = StringUtil.decodeString(param[20], null);
            int nBodyCount = ParseUtil.toInt(param[21]);
            // The count only gates whether param[22] is read. The actual item count comes from
            // splitting the list on ','. Zero gives an empty array, not null.
            String[] sBodyItems = new String[] {};
            if (nBodyCount > 0)
                sBodyItems = StringUtil.getTokens(param[22], ",");
            int nWearCount = ParseUtil.toInt(param[23]);
            String[] sWearItems = new String[] {};
            if (nWearCount > 0)
                sWearItems = StringUtil.getTokens(param[24], ",");

            String sTransCode = "";
            int nTransColor = 0;
            if (param.length > 25) {
                sTransCode = param[25];
                nTransColor = ParseUtil.toInt(param[26]);
            }
            int nEmblem = 0;
            int nFamilyColor = 0;
            String sTitle = "";
            String sFamily="";
            String sFamilyCode="";
            // Optional trailing groups: emblem at index 31 needs 32 tokens; title, family code,
            // family name and family color at 32-35 need 36; badge at 36 needs 37; rainbow at 37
            // needs 38. Indices 27-30 are not read for the own player.
            if (param.length >= 32) {
                nEmblem = ParseUtil.toInt(param[31]);
            }
            if(param.length>=36){
                sFamilyCode=param[33];
                sTitle = StringUtil.decodeString(param[32], null);
                sFamily = StringUtil.decodeString(param[34], null);
                nFamilyColor = ParseUtil.toInt(param[35]);
            }
            int nBadge=0;
            if(param.length>=37) nBadge=ParseUtil.toInt(param[36]);
            int nRainbow=0;
            if(param.length>=38) nRainbow=ParseUtil.toInt(param[37]);

            showPlayer(nUID, sNickName, nEmblem, sTypeCode, nGender, nLevel, nExp, nColor, nX, nY, nDir, nAction, nMoney1, nMoney2
                    , nHeartStatus, nHearts, sComment, sBodyItems, sWearItems, sTransCode, nTransColor, sTitle, sFamilyCode, sFamily, nFamilyColor, nBadge, nRainbow);

            // Only PIN sends V2STCK after showing the player. PIN5 parses the same layout but
            // sends nothing and skips the guide alarm.
            NetUtil.instance.sendMSG1("V2STCK");


        } else if (param[1].compareToIgnoreCase("CIN") == 0) {
            // CIN needs at least 37 tokens. Shorter ones are printed and echoed back through
            // sendERROR. Because of this guard, the later length checks up to 37 always pass, and
            // only the rainbow field at index 37 stays optional.
            if (param.length < 37) {
                System.out.println("cin_paramcount_error_37 : " + message);
                NetUtil.instance.sendERROR(message);
                return true;
            }

            UserManager.UserShowData a = new UserManager.UserShowData();

            a.sNickName = param[2];
            a.sTypeCode = param[3];
            a.nUID = ParseUtil.toInt(param[4]);
            a.nGender = ARAConst.getGender(ParseUtil.toInt(param[5]));
            a.nColor = ParseUtil.toInt(param[6]);

            a.nX = (float) ParseUtil.toInt(param[7]) / 100;
            a.nY = (float) ParseUtil.toInt(param[8]) / 100;
            a.nDir = ARAConst.getDirection(ParseUtil.toInt(param[9]));
            a.nAction = ParseUtil.toInt(param[10]);
            a.nLevel = ParseUtil.toInt(param[11]);

            a.nHearts = new int[4];
            for (int i = 0; i < a.nHearts.length; ++i)
                a.nHearts[i] = ParseUtil.toInt(param[16 + i]);

            a.nBodyCount = ParseUtil.toInt(param[21]);
            a.sBodyItems = new String[] {};
            if (a.nBodyCount > 0)
                a.sBodyItems = StringUtil.getTokens(param[22], ",");

            a.nWearCount = ParseUtil.toInt(param[23]);
            a.sWearItems = new String[] {};
            if (a.nWearCount > 0)
                a.sWearItems = StringUtil.getTokens(param[24], ",");

            a.sTransCode = "";
            a.nTransColor = 0;
            if (param.length >= 27) {
                a.sTransCode = param[25];
                a.nTransColor = ParseUtil.toInt(param[26]);
            }

            //미니아바타 리소스 로딩
            a.extractResource();

            // Appearance override for other users only ("U"). VERYLOW never overrides. MID always
            // replaces the look with "B000". HIGH replaces it unless the nickname is in the family
            // board or the friends list. Any other quality leaves the server values.
            if(a.sTypeCode.compareTo("U")==0){
                boolean bTransTemp=false;
                switch(UserPref.instance.quality){
                    case VERYLOW:
                        break;
                    case MID:
                        bTransTemp=true;
                        break;
                    case HIGH:
                        //마스터,친구가 아니라면 표정을 바꾼다
                        if(!mFamilyBoardForm.hasNick(a.sNickName)){
                            if(!mFriendsForm.hasNick(a.sNickName)) bTransTemp=true;
                        }
                        break;
                }
                if(bTransTemp){
                    // Color.rgb888(1,1,1) packs full red, green and blue into 0xFFFFFF (white).
                    a.sTransCode="B000";
                    a.nTransColor=Color.rgb888(1,1,1);
                }
            }
            
            a.nAwayShow = ParseUtil.toInt(param[27]);
            a.sAwayText = StringUtil.decodeString(param[28],null);

            a.nShopShow = 0;
            a.sShopText = "";
            if (param.length >= 31) {
                a.nShopShow = ParseUtil.toInt(param[29]);
                a.sShopText = StringUtil.decodeString(param[30], null);
            }

            a.nEmblem = 0;
            a.nFamilyColor = 0;
            a.sTitle = "";
            a.sFamily="";
            a.sFamilyCode="";
            if (param.length >= 32) {
                a.nEmblem = ParseUtil.toInt(param[31]);
            }
            if(param.length>=36){
                a.sFamilyCode=param[33];
                a.sTitle = StringUtil.decodeString(param[32], null);
                a.sFamily = StringUtil.decodeString(param[34], null);
                a.nFamilyColor = ParseUtil.toInt(param[35]);
            }

            a.nBadge=0;
            if(param.length>=37) a.nBadge=ParseUtil.toInt(param[36]);
            if(param.length>=38) a.nRainbow=ParseUtil.toInt(param[37]);

            // An empty type code drops the object after parsing, leaving hideQueue untouched. 'N'
            // and 'M' both go to showNPC with identical arguments, 'U' goes to showUser, and any
            // other first character is ignored.
            if (a.sTypeCode.length() < 1) return true;
            // A CIN for a UID cancels any hide still queued for that UID.
            if(hideQueue.containsKey(a.nUID)){
                hideQueue.removeKey(a.nUID);
            }
            if (a.sTypeCode.charAt(0) == 'N') { //NPC면,
                showNPC(a.nUID, a.sNickName, a.nColor, a.nX, a.nY, a.nDir, a.nAction
                        , a.sBodyItems, a.sWearItems, a.nEmblem, a.sTitle, a.sFamilyCode, a.sFamily, a.nFamilyColor, a.nBadge);
            } else if (a.sTypeCode.charAt(0) == 'M') {
                showNPC(a.nUID, a.sNickName, a.nColor, a.nX, a.nY, a.nDir, a.nAction
                        , a.sBodyItems, a.sWearItems, a.nEmblem, a.sTitle, a.sFamilyCode, a.sFamily, a.nFamilyColor, a.nBadge);
            } else if (a.sTypeCode.charAt(0) == 'U') {
                // At VERYLOW other users are never shown, not even queued. At HIGH a user with an
                // empty transform code gets the "B000" placeholder and is queued in mUserManager.
                // Strangers already got "B000" above, so only friends and family members with no
                // server transform reach this queue.
                if(UserPref.instance.quality!=UserPref.eGRAPHICQUALITY.VERYLOW){
                    //퀄리티 high인데 표정값이 없다면 나중에 대기표를 받는다
                    if(UserPref.instance.quality==UserPref.eGRAPHICQUALITY.HIGH){
                        if(a.sTransCode.isEmpty()){
                            a.sTransCode="B000";
                            mUserManager.addUserQueue(a);
                        }
                    }

                    showUser(a);
                }
            }
        } else if (param[1].compareToIgnoreCase("PIN5") == 0) {
            // Same field layout as PIN. The differences are no guide alarm and no V2STCK request.
            String sNickName = param[2];
            String sTypeCode = param[3];
            int nUID = ParseUtil.toInt(param[4]);
            eGender nGender = ARAConst.getGender(ParseUtil.toInt(param[5]));
            int nColor = ParseUtil.toInt(param[6]);

            float nX = (float) ParseUtil.toInt(param[7]) / 100;
            float nY = (float) ParseUtil.toInt(param[8]) / 100;
            eDirection nDir = ARAConst.getDirection(ParseUtil.toInt(param[9]));
            int nAction = ParseUtil.toInt(param[10]);
            int nLevel = ParseUtil.toInt(param[11]);
            int nExp = ParseUtil.toInt(param[12]);
            int nMoney1 = ParseUtil.toInt(param[13]);
            int nMoney2 = ParseUtil.toInt(param[14]);

            int nHeartStatus = ParseUtil.toInt(param[15]);
            int[] nHearts = new int[4];

            for (int i = 0; i < nHearts.length; ++i)
                nHearts[i] = ParseUtil.toInt(param[16 + i]);

            String sComment = StringUtil.decodeString(param[20], null);
            int nBodyCount = ParseUtil.toInt(param[21]);
            String[] sBodyItems = new String[] {};
            if (nBodyCount > 0)
                sBodyItems = StringUtil.getTokens(param[22], ",");
            int nWearCount = ParseUtil.toInt(param[23]);
            String[] sWearItems = new String[] {};
            if (nWearCount > 0)
                sWearItems = StringUtil.getTokens(param[24], ",");

            String sTransCode = "";
            int nTransColor = 0;
            if (param.length > 25) {
                sTransCode = param[25];
                nTransColor = ParseUtil.toInt(param[26]);
            }
            int nEmblem = 0;
            int nFamilyColor = 0;
            String sTitle = "";
            String sFamily="";
            String sFamilyCode="";
            if (param.length >= 32) {
                nEmblem = ParseUtil.toInt(param[31]);
            }
            if(param.length>=36){
                sFamilyCode=param[33];
                sTitle = StringUtil.decodeString(param[32], null);
                sFamily = StringUtil.decodeString(param[34], null);
                nFamilyColor = ParseUtil.toInt(param[35]);
            }
            int nBadge=0;
            if(param.length>=37) nBadge=ParseUtil.toInt(param[36]);
            int nRainbow=0;
            if(param.length>=38) nRainbow=ParseUtil.toInt(param[37]);

            showPlayer(nUID, sNickName, nEmblem, sTypeCode, nGender, nLevel, nExp, nColor, nX, nY, nDir, nAction, nMoney1, nMoney2
                    , nHeartStatus, nHearts, sComment, sBodyItems, sWearItems, sTransCode, nTransColor, sTitle, sFamilyCode, sFamily, nFamilyColor, nBadge,nRainbow);

        } else if (param[1].compareToIgnoreCase("UPIN") == 0) {
            // Updates only the own player; coordinates are hundredths.
            float nX = (float) ParseUtil.toInt(param[2]) / 100;
            float nY = (float) ParseUtil.toInt(param[3]) / 100;
            eDirection nDir = ARAConst.getDirection(ParseUtil.toInt(param[4]));
            int nAction = ParseUtil.toInt(param[5]);

            updatePlayer(nX, nY, nDir, nAction);
        } else if (param[1].compareToIgnoreCase("COUT") == 0) {
            int nUID = ParseUtil.toInt(param[2]);

            // A failed hide is only logged.
            if (false == hideObject(nUID)) {
                System.out.println(String.format("hideuser (uid=%d) failed", nUID));
            }
        } else if (param[1].compareTo("SAY") == 0 && param.length >= 5) {
            // SAY passes true and color 0 to sayUser. SAYH passes false with its color from
            // param[6].
            int nUID = ParseUtil.toInt(param[2]);
            String sNick = param[3];
            int nType = ParseUtil.toInt(param[4]);
            String sText = StringUtil.decodeString(param[5], null);

            sayUser(nUID, sNick, nType, sText, true, 0);
        } else if (param[1].compareTo("SAYC") == 0 && param.length >= 4) {
            int nColor = ParseUtil.toInt(param[2]);
            String sText = StringUtil.decodeString(param[3], null);

            sayColor(nColor, sText);
        } else if (param[1].compareTo("SAYH") == 0 && param.length >= 7) {
            int nUID = ParseUtil.toInt(param[2]);
            String sNick = param[3];
            int nType = ParseUtil.toInt(param[4]);
            String sText = StringUtil.decodeString(param[5], null);
            int nColor = ParseUtil.toInt(param[6]);

            sayUser(nUID, sNick, nType, sText, false, nColor);
        } else if (param[1].compareTo("PITS") == 0) {
            // PITS replaces the whole inventory, so all slots are cleared before the list is
            // applied. Each entry is "slot:id:code:color:count", optionally followed by option
            // fields. Entries with fewer than 5 fields are skipped.
            mPlayer.clearHaveItems();

            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = StringUtil.getTokens(param[3], ",");
                for (String itemstr : items) {
                    String[] tokens = StringUtil.getTokens(itemstr, ":");
                    if (tokens.length < 5) continue;

                    int nItemSlot = ParseUtil.toInt(tokens[0]);
                    int nItemID = ParseUtil.toInt(tokens[1]);
                    String sItemCode = tokens[2];
                    int nItemColor = ParseUtil.toInt(tokens[3]);
                    int nItemCount = ParseUtil.toInt(tokens[4]);

                    String sItemOpt1="";
                    int nItemNopt1=0;
                    String sItemOpt2="";
                    int nItemNopt2=0;
                    int nItemTime=0;
                    int nTimeOpt=0;
                    // 11+ fields: opt1, nopt1, opt2, nopt2, timeopt, time. 9-10 fields: opt1,
                    // nopt1, timeopt, time, with no second option, so the time fields sit two
                    // positions earlier. 5-8 fields: all options default to ""/0.
                    if(tokens.length>=11){
                        sItemOpt1=tokens[5];
                        nItemNopt1=ParseUtil.toInt(tokens[6]);
                        sItemOpt2=tokens[7];
                        nItemNopt2=ParseUtil.toInt(tokens[8]);
                        nTimeOpt=ParseUtil.toInt(tokens[9]);
                        nItemTime=ParseUtil.toInt(tokens[10]);
                    }else if(tokens.length>=9){
                        sItemOpt1=tokens[5];
                        nItemNopt1=ParseUtil.toInt(tokens[6]);
                        nTimeOpt=ParseUtil.toInt(tokens[7]);
                        nItemTime=ParseUtil.toInt(tokens[8]);
                    }
                    mPlayer.setHaveItem(nItemSlot, nItemID, sItemCode, nItemColor, nItemCount,sItemOpt1, nItemNopt1, sItemOpt2,nItemNopt2, nTimeOpt,nItemTime);
                }
            }

            if(mInventoryForm2.isVisible())
                mInventoryForm2.updateInvenUI();
        } else if (param[1].compareTo("PIT") == 0) {
            String[] tokens = StringUtil.getTokens(param[2], ":");

            int nItemSlot = ParseUtil.toInt(tokens[0]);
            int nItemID = ParseUtil.toInt(tokens[1]);
            String sItemCode = tokens[2];
            int nItemColor = ParseUtil.toInt(tokens[3]);
            int nItemCount = ParseUtil.toInt(tokens[4]);
            
            String sItemOpt1="";
            int nItemNopt1=0;
            String sItemOpt2="";
            int nItemNopt2=0;
            int nItemTime=0;
            int nTimeOpt=0;
            if(tokens.length>=11){
                sItemOpt1=tokens[5];
                nItemNopt1=ParseUtil.toInt(tokens[6]);
                sItemOpt2=tokens[7];
                nItemNopt2=ParseUtil.toInt(tokens[8]);
                nTimeOpt=ParseUtil.toInt(tokens[9]);
                nItemTime=ParseUtil.toInt(tokens[10]);
            }else if(tokens.length>=9){
                sItemOpt1=tokens[5];
                nItemNopt1=ParseUtil.toInt(tokens[6]);
                nTimeOpt=ParseUtil.toInt(tokens[7]);
                nItemTime=ParseUtil.toInt(tokens[8]);
            }
            

            // An empty item code or "0000" clears the slot instead of setting it.
            if (sItemCode.isEmpty() || sItemCode.equals("0000"))
                mPlayer.clearHaveItem(nItemSlot);
            else
                mPlayer.setHaveItem(nItemSlot, nItemID, sItemCode, nItemColor, nItemCount,sItemOpt1, nItemNopt1, sItemOpt2,nItemNopt2, nTimeOpt,nItemTime);

            if(mInventoryForm2.isVisible())
                mInventoryForm2.updateInvenUI();
        } else if (param[1].compareTo("WON") == 0 && param.length >= 5) {
            int nUID = ParseUtil.toInt(param[2]);
            int nSlot = ParseUtil.toInt(param[3]);

            String[] tokens = StringUtil.getTokens(param[4], ":");
            if (tokens.length < 2) return true;
            String nCode = tokens[0];
            int nColor = ParseUtil.toInt(tokens[1]);
            
            // Token count selects the layout. 2-5 tokens: "code:color", options default to "0"/0.
            // 6-7 tokens: code, color, opt1, nopt, timeopt, time. 8+ tokens: code, color, opt1,
            // nopt1, opt2, nopt2, timeopt, time. Fewer than 2 tokens are dropped above.
            if(tokens.length<6) wearOnUser(nUID, nSlot, nCode, nColor, "0", 0, "0", 0, 0,0);
            else if(tokens.length<8) {
                int nopt=ParseUtil.toInt(tokens[3]);
                int topt=ParseUtil.toInt(tokens[4]);
                int times=ParseUtil.toInt(tokens[5]);
                wearOnUser(nUID, nSlot, nCode, nColor, tokens[2], nopt, "0", 0, topt,times);

            }else if(tokens.length>=8){
                int nopt1=ParseUtil.toInt(tokens[3]);
                int nopt2=ParseUtil.toInt(tokens[5]);
                int topt=ParseUtil.toInt(tokens[6]);
                int times=ParseUtil.toInt(tokens[7]);
                
                wearOnUser(nUID, nSlot, nCode, nColor, tokens[2], nopt1,tokens[4], nopt2, topt,times);
            }

        } else if (param[1].compareTo("WOFF") == 0 && param.length >= 4) {
            int nUID = ParseUtil.toInt(param[2]);
            int nSlot = ParseUtil.toInt(param[3]);

            wearOffUser(nUID, nSlot);
        } else if (param[1].compareTo("WONR") == 0) {
            // Items are a comma list in param[4]; param[3] is not read. Each item is
            // "slot:code:color", optionally followed by opt1, nopt1, opt2, nopt2, timeopt, time.
            int nUID = ParseUtil.toInt(param[2]);
            String[] tokens = StringUtil.getTokens(param[4], ",");

            for(int i=0; i<tokens.length;i++){
                String[] subtoken=StringUtil.getTokens(tokens[i],":");
                if(subtoken.length<3) continue;

                int nSlot=ParseUtil.toInt(subtoken[0]);
                String nCode=subtoken[1];
                int nColor=ParseUtil.toInt(subtoken[2]);

                // Unlike WON there is no partial layout: any item with 3-8 fields is worn with all
                // options defaulted. Items with fewer than 3 fields are skipped.
                if(subtoken.length<9) wearOnUser(nUID, nSlot, nCode, nColor, "0", 0,"0", 0, 0,0);
                else {
                    int nopt1=ParseUtil.toInt(subtoken[4]);
                    int nopt2=ParseUtil.toInt(subtoken[6]);
                    int topt=ParseUtil.toInt(subtoken[7]);
                    int times=ParseUtil.toInt(subtoken[8]);

                    wearOnUser(nUID, nSlot, nCode, nColor, subtoken[3], nopt1,subtoken[5],nopt2, topt,times);
                }
            }

        } else if (param[1].compareTo("ACT") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nAct = ParseUtil.toInt(param[3]);
            // Direction is used as a raw enum ordinal, not through ARAConst.getDirection, so it
            // must be in 0..eDirection.values().length-1.
            eDirection nDir = eDirection.values()[ParseUtil.toInt(param[4])];

            actUser(nUID, nAct, nDir);
        } else if (param[1].compareTo("MOV") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            eDirection[] dirs = eDirection.values();
            eDirection nDir = dirs[ParseUtil.toInt(param[3])];
            int sx = ParseUtil.toInt(param[4]);
            int sy = ParseUtil.toInt(param[5]);
            // Server coordinates are hundredths of a cell. For example, 250 becomes 2.5f.
            moveUser(nUID, nDir, (float) sx / 100.f, (float) sy / 100.f);
        } else if (param[1].compareTo("NMOV") == 0) {

        } else if (param[1].compareTo("SHINFO") == 0) {
            int nShopNo = ParseUtil.toInt(param[2]);
            String sShopDesc = param[3];

            boolean isMyShop = false;
            boolean isCashShop = false;
            boolean isEyeShop = false;

            // The shop kind is one case-insensitive marker in param[4]: MYSHOP, NOGIFT (cash shop)
            // or EYESHOP. Any other value sets none. validCode is optional and defaults to 0.
            if (param[4].compareToIgnoreCase("MYSHOP") == 0) isMyShop = true;
            if (param[4].compareToIgnoreCase("NOGIFT") == 0) isCashShop = true;
            if (param[4].compareToIgnoreCase("EYESHOP") == 0) isEyeShop = true;

            int validCode=0;
            if(param.length>5) validCode=ParseUtil.toInt(param[5]);

            mShopForm.setShopInfo(nShopNo, sShopDesc, isMyShop, true, isCashShop, isEyeShop,validCode);
        } else if (param[1].compareTo("SHITEM") == 0) {
            int nShopNo = ParseUtil.toInt(param[2]);
            int nItemCount = ParseUtil.toInt(param[3]);
            String[] items = null;
            if (nItemCount > 0) items = StringUtil.getTokens(param[4], ",");

            // SHITEM passes true with the sell list; SLITEM passes false with the buy list. A zero
            // count passes a null list.
            mShopForm.setShopInfo(nShopNo, true);
            mShopForm.setShopSellItems(items);
            mShopForm.show();
            mShopForm.updateUI();
        } else if (param[1].compareTo("SLITEM") == 0) {
            int nShopNo = ParseUtil.toInt(param[2]);
            int nItemCount = ParseUtil.toInt(param[3]);
            String[] items = null;
            if (nItemCount > 0) items = StringUtil.getTokens(param[4], ",");

            mShopForm.setShopInfo(nShopNo, false);
            mShopForm.setShopBuyItems(items);
            mShopForm.show();
            mShopForm.updateUI();
        } else if (param[1].compareTo("SHBUY") == 0) {
            // SHBUY reads its result from param[5] and text from param[6], and never refreshes the
            // cart.
            int nResult = ParseUtil.toInt(param[5]);
            String sResult = param[6];

            SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if (param[1].compareTo("SHBUYALL") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            String sResult = param[3];

            // The cart is refreshed only on result 1, but the result text is shown either way.
            if(nResult==1) mShopForm.updateCartUI(true);
            SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if(param[1].compareTo("SHGIFT")==0 && param.length>=8){
        	// SHGIFT reads its result from param[6] and text from param[7].
        	int nResult = ParseUtil.toInt(param[6]);
            String sResult = param[7];
            if(nResult==1) mShopForm.updateCartUI(true);
            SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if(param[1].compareTo("SHGIFTALL")==0 && param.length>=4){
        	int nResult = ParseUtil.toInt(param[2]);
            String sResult = param[3];
            
            if(nResult==1) mShopForm.updateCartUI(true);
            SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if (param[1].compareTo("MONEY") == 0 && param.length >= 4) {
            int nMoney1 = ParseUtil.toInt(param[2]);
            int nMoney2 = ParseUtil.toInt(param[3]);

            PlayerObject.instance.setMoney(nMoney1, nMoney2);

            updatePropertyUI();
        } else if (param[1].compareTo("HEART") == 0 && param.length >= 7) {
            // Up to seven heart values from param[2..8]. The guard only ensures 7 tokens, so
            // missing values stay 0. With exactly 7 tokens only hearts[0..4] are filled, and
            // hearts[6], the star count, becomes 0.
            int[] hearts = new int[7];
            for (int i = 0; i < hearts.length; ++i)
                if (i + 2 < param.length) hearts[i] = ParseUtil.toInt(param[i + 2]);
            PlayerObject.instance.setHeart(hearts);
            setStar(hearts[6]);

            updatePropertyUI();
        } else if (param[1].compareTo("STAR") == 0 && param.length >= 3) {
            setStar(ParseUtil.toInt(param[2]));
        } else if (param[1].compareTo("CBODY") == 0 && param.length >= 5) {
            int nUID = ParseUtil.toInt(param[2]);
            int nCount = ParseUtil.toInt(param[3]);

            String[] items = null;
            // A zero count passes null to changebodyUser, not an empty array.
            if (nCount > 0) items = StringUtil.getTokens(param[4], ",");

            changebodyUser(nUID, items);
        } else if (param[1].compareTo("FADD") == 0 && param.length >= 5) {
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];

            SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if (param[1].compareTo("FDEL") == 0 && param.length >= 5) {
            String sNickName = param[2];
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];

            // A successful friend delete is silent and updates the list; only failures show text.
            if (nResult == 1) mFriendsForm.removeFriendData(sNickName);
            else SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if (param[1].compareTo("HSEND") == 0) {
            int nResult = ParseUtil.toInt(param[3]);

            // A successful heart send is silent unless the target form is open; failures always
            // show.
            if(mTargetForm.isVisible() || nResult!=1){
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
            }
        } else if (param[1].compareTo("HSENDALL") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            int nCountAll = ParseUtil.toInt(param[3]);
            int nCountSuccess = ParseUtil.toInt(param[4]);
            String sResult = param[5];

            // Result 5 appends the counts. 3 successes out of 5 gives " (3/5)". Result 1 is
            // silent.
            if(nResult == 5) sResult+=" ("+nCountSuccess+"/"+nCountAll+")";

            if(nResult != 1){
                SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
            }
        } else if (param[1].compareTo("FLIST") == 0) {
            int nCount = ParseUtil.toInt(param[2]);

            // The list is applied only when the count is positive and there are exactly 4 tokens.
            // FLIST passes true and FLISTEX false.
            if (nCount > 0 && param.length == 4) {
                String[] items = StringUtil.getTokens(param[3], ",");
                mFriendsForm.setFriendDataList(items, true);
            }
        } else if (param[1].compareTo("FLISTEX") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0 && param.length == 4) {
                String[] items = StringUtil.getTokens(param[3], ",");
                mFriendsForm.setFriendDataList(items, false);
            }
        } else if (param[1].compareTo("FLISTEND") == 0) {
            // The end of the friend list triggers a "F" refresh request only at MID quality.
            if(UserPref.instance.quality == UserPref.eGRAPHICQUALITY.MID)
                NetUtil.instance.sendREFRESH("F");
        } else if (param[1].compareTo("FITEM") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0 && param.length == 4) {
                String[] items = ParseUtil.getTokens(param[3], ",");
                mFriendsForm.setFriendDataList(items, false);
                if(mTargetForm.isVisible()) mTargetForm.clearHide();
            }
        } else if (param[1].compareTo("FSETF") == 0) {
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];

            SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if (param[1].compareTo("EMO") == 0) {
            String sEmoticon = param[2];
            int nCount = ParseUtil.toInt(param[3]);
            String[] sItems = null;
            // Emoticon items are split on ':' rather than ','. The message is ignored while there
            // is no player object.
            if (nCount > 0) sItems = ParseUtil.getTokens(param[4], ":");

            if (mPlayer != null) {
                mPlayer.setEmoticons(sEmoticon, sItems);

                mEmoticonForm.updateUI();
            }
        } else if (param[1].compareTo("MAIL") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                // A zero mail count does not hide an existing mail alarm.
                mAlarmForm.showMailAlarm(true, nCount);
            }
        } else if (param[1].compareTo("GMS") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                mMailForm.setMailItems(items, true);
                mMailForm.updateUI();
                mMailForm.show();
            }
        } else if (param[1].compareTo("GMSEX") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                mMailForm.setMailItems(items, false);
                mMailForm.updateUI();
                mMailForm.show();
            }
        } else if (param[1].compareTo("GM") == 0) {
            String sKey = param[2];
            int nResult = ParseUtil.toInt(param[3]);

            if (nResult == 1) {
                mMailForm.removeMail(sKey);
                // When the last mail is removed, the mail list is requested again.
                if (mMailForm.getMailCount() == 0)
                    NetUtil.instance.sendGMS();
            } else
                SogonSogonApp.instance.showSystemText(param[1], nResult, "");
        } else if (param[1].compareTo("HCHG") == 0) {
            int nValue = ParseUtil.toInt(param[2]);
            // Only 1 sets heartStatus; any other value clears it.
            mPlayer.heartStatus = nValue == 1;

            updatePropertyUI();
        } else if (param[1].compareTo("SETPF") == 0) {
            String sComment = StringUtil.decodeString(param[2], null);
            mPlayer.comment = sComment;

            updatePropertyUI();
        } else if (param[1].compareTo("LEV") == 0) {
            int nLevel = ParseUtil.toInt(param[2]);
            int nExpRate = ParseUtil.toInt(param[3]);
            int nCurExp = ParseUtil.toInt(param[4]);
            int nNextExp = ParseUtil.toInt(param[5]);

            mPlayer.level = nLevel;

            mPlayer.curExp = nCurExp;
            mPlayer.nextExp = nNextExp;
            mPlayer.expRate = nExpRate;

            updatePropertyUI();
        } else if (param[1].compareTo("LEVUP") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nLevel = ParseUtil.toInt(param[3]);

            levelUpUser(nUID, nLevel);
        } else if (param[1].compareTo("TRMSG") == 0 || param[1].compareTo("TOAST")==0) {
            // The text is taken from param[4]; params 2-3 are not read.
            String sText =  StringUtil.decodeString(param[4], null);

            SogonSogonApp.instance.showToastString(sText);
        } else if (param[1].compareTo("OC") == 0) {
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];
            if (nResult != 1) SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if (param[1].compareTo("DEL") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            if (nResult != 1) SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("SK") == 0 || param[1].compareTo("SKNEW") == 0) {
            String sNickName = param[2];
            int nSex = ParseUtil.toInt(param[3]);
            String sKey = param[4];
            int nBodyCount = ParseUtil.toInt(param[5]);
            String[] bodyitems = new String[] {};
            if (nBodyCount > 0)
                bodyitems = ParseUtil.getTokens(param[6], ",");
            int nWearCount = ParseUtil.toInt(param[7]);
            String[] wearitems = new String[] {};
            if (nWearCount > 0)
                wearitems = ParseUtil.getTokens(param[8], ",");

            String crdate = "";
            String gemail = "";

            if(param.length>=10) crdate = param[9];

            if(param.length>=11) gemail = param[10];

            // SKNEW with an existing nickname is a rename. The old name's shape entry is removed,
            // then the player object and the selected nickname switch to the new name, before the
            // shape lookup below uses it.
            if (param[1].compareTo("SKNEW") == 0 && PlayerObject.instance.objectName.isEmpty() == false) {
                //이전 닉네임

                int npos = UserPref.instance.indexOf(PlayerObject.instance.objectName);
                if (npos >= 0) {
                    UserPref.instance.userShapes.removeIndex(npos);
                }

                PlayerObject.instance.objectName = sNickName;

                UserPref.instance.setSelectedNickname(sNickName);
            }


            // Uses the shape stored under the nickname, otherwise a blank slot. If neither exists,
            // nothing is stored or saved.
            UserShapeData u = UserPref.instance.getUserShape(sNickName);
            if (u == null) u = UserPref.instance.getBlankSlot();

            if (u != null) {
                u.Name = sNickName;
                u.Key = sKey;
                u.CreateDate = crdate;
                u.encryptGoogle=gemail;

                // 1 means male; every other value is stored as female.
                if (nSex == 1)
                    u.Gender = eGender.GENDER_MALE.ordinal();
                else
                    u.Gender = eGender.GENDER_FEMALE.ordinal();

                // Body items are added first, then wear items, to the same EquipItems list before
                // the shape is saved.
                for (String item : bodyitems) {
                    EquipItem equipitem = new EquipItem();
                    equipitem.set(item);
                    u.EquipItems.add(equipitem);
                }
                for (String item : wearitems) {
                    EquipItem equipitem = new EquipItem();
                    equipitem.set(item);
                    u.EquipItems.add(equipitem);
                }

                UserPref.instance.saveBiscuit();
            }

            if (RenameForm.live != null && RenameForm.live.isVisible())
                RenameForm.live.hide();

        } else if (param[1].compareTo("MIS") == 0 || param[1].compareTo("TMIS") == 0) {
            int nMissionNo = ParseUtil.toInt(param[2]);
            int nMissionClass = ParseUtil.toInt(param[3]);
            String sRewardItem = param[4];
            int nRewardExp = ParseUtil.toInt(param[5]);
            int nRewardMoney = ParseUtil.toInt(param[6]);

            String sObjectiveItem = param[7];
            String sBriefText = StringUtil.decodeString(param[8],null);
            String sBriefParam1 = param[9];
            String sBriefParam2 = param[10];

            // TMIS marks today's mission; MIS is a normal one. Each raises its own alarm with
            // count 1.
            MissionForm.eMissionType mType = MissionForm.eMissionType.MISSION_NORMAL;
            if (param[1].compareTo("TMIS") == 0)
                mType = MissionForm.eMissionType.MISSION_TODAY;

            mMissionForm.setMissionData(mType, nMissionNo, nMissionClass, sRewardItem, nRewardExp, nRewardMoney
                    , sObjectiveItem, sBriefText, sBriefParam1, sBriefParam2);

            switch (mType) {
                case MISSION_NORMAL:
                    mAlarmForm.showMissionAlarm(true, 1);
                    break;
                case MISSION_TODAY:
                    mAlarmForm.showMissionTodayAlarm(true, 1);
                    break;
            }
        } else if (param[1].compareTo("MISF") == 0 || param[1].compareTo("MISFT") == 0) {
            int nMissionNo = ParseUtil.toInt(param[2]);
            int nMissionClass = ParseUtil.toInt(param[3]);
            String sRewardItem = param[4];
            int nRewardExp = ParseUtil.toInt(param[5]);
            int nRewardMoney = ParseUtil.toInt(param[6]);

            String sBriefText = StringUtil.decodeString(param[7],null);

            // The matching mission alarm is cleared before the completion form is shown.
            if (param[1].compareTo("MISFT") == 0)
                mAlarmForm.showMissionTodayAlarm(false, 0);
            else
                mAlarmForm.showMissionAlarm(false, 0);

            mMissionCompleteForm.setMissionData(nMissionNo, nMissionClass, sRewardItem, nRewardExp, nRewardMoney, sBriefText);
            mMissionCompleteForm.updateUI();
            mMissionCompleteForm.show();
        } else if (param[1].compareTo("BB") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String sKind = param[3];

            showTouchBalloon(true, nUID, sKind);
        } else if (param[1].compareTo("BBD") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nResult = ParseUtil.toInt(param[3]);
            String sResult = param[4];

            if (nResult == 1)
                showTouchBalloon(false, nUID, "");
            else
                SogonSogonApp.instance.showSystemText(param[1], nResult, sResult);
        } else if (param[1].compareToIgnoreCase("DMID") == 0) {
            // DMID needs 12 tokens and is silently dropped otherwise.
            if (param.length < 12) return true;

            // All dynamic-map fields are stored before onChangeMap runs. Edit is enabled only when
            // the value is 1.
            mLoadMapIsDynamic = true;
            mLoadMapID = param[2];

            mLoadMapWidth = ParseUtil.toInt(param[3]);
            mLoadMapHeight = ParseUtil.toInt(param[4]);
            mLoadMapWallCode = param[5];
            mLoadMapMatCode = param[6];
            mLoadMapThemeCode = param[7];
            mLoadMapReserved2 = param[8];
            mLoadMapOwner = param[9];
            mLoadMapEnableEdit = ParseUtil.toInt(param[10]) == 1;
            mLoadMapComment = StringUtil.decodeString(param[11],null);

            onChangeMap();

            return false;
        } else if (param[1].compareToIgnoreCase("DIN") == 0) {
            // DIN needs 13 tokens. HP, MP and option at 13-17 need 18 tokens and default to 0/"".
            if (param.length < 13) return true;

            String sName = param[2];
            String sClass = param[3];
            int nUID = ParseUtil.toInt(param[4]);
            String sCode = param[5];
            int nColor = ParseUtil.toInt(param[6]);

            float nX = (float) ParseUtil.toInt(param[7]) / 100;
            float nY = (float) ParseUtil.toInt(param[8]) / 100;
            eDirection nDir = ARAConst.getDirection(ParseUtil.toInt(param[9]));
            int nAct = ParseUtil.toInt(param[10]);
            String sStep = param[11];
            int nStepCount = ParseUtil.toInt(param[12]);

            int nHPMax = 0;
            int nHPCur = 0;
            int nMPMax = 0;
            int nMPCur = 0;
            String sOption = "";

            if (param.length >= 18) {
                nHPMax = ParseUtil.toInt(param[13]);
                nHPCur = ParseUtil.toInt(param[14]);
                nMPMax = ParseUtil.toInt(param[15]);
                nMPCur = ParseUtil.toInt(param[16]);
                sOption = param[17];
            }

            showObject(sName, sClass, nUID, sCode, nColor, nX, nY, nDir, nAct, sStep, nStepCount, nHPMax, nHPCur, nMPMax, nMPCur, sOption);
        } else if (param[1].compareToIgnoreCase("MOBHP") == 0 && param.length >= 8) {
            int nUID = ParseUtil.toInt(param[2]);
            String sStat = param[3];
            int nHPMax = ParseUtil.toInt(param[4]);
            int nHPCur = ParseUtil.toInt(param[5]);
            int nMPMax = ParseUtil.toInt(param[6]);
            int nMPCur = ParseUtil.toInt(param[7]);

            changeObjectHP(nUID, sStat, nHPMax, nHPCur, nMPMax, nMPCur);
        } else if (param[1].compareToIgnoreCase("MOBOPT") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String sOption = param[3];

            changeObjectOption(nUID, sOption);
        } else if (param[1].compareToIgnoreCase("RWD") == 0) {
            HaveItem item = new HaveItem();
            item.setItem(param[2]);
            int nExp = ParseUtil.toInt(param[3]);
            int nMoney = ParseUtil.toInt(param[4]);
            int nEffect=0;
            if(param.length>=6) nEffect = ParseUtil.toInt(param[5]);

            mPlayer.showRewardEffect(item, nExp, nMoney,nEffect);
        } else if (param[1].compareToIgnoreCase("RWDA") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            HaveItem item = new HaveItem();
            item.setItem(param[3]);
            int nExp = ParseUtil.toInt(param[4]);
            int nMoney = ParseUtil.toInt(param[5]);
            int nEffect=0;
            if(param.length>=7) nEffect = ParseUtil.toInt(param[6]);

            showRewardEffect(nUID, item, nExp, nMoney, nEffect);
        } else if (param[1].compareToIgnoreCase("DMCHGT") == 0) {
            String sTileCode = param[2];

            changeMatTile(sTileCode);
        } else if (param[1].compareToIgnoreCase("DMCHGW") == 0) {
            String sTileCode = param[2];

            changeWallTile(sTileCode);
        } else if (param[1].compareToIgnoreCase("DCSTEP") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String sStepCode = param[3];

            changeObjectStep(nUID, sStepCode);
        } else if (param[1].compareTo("SMINFO") == 0 && param.length >= 20) {
            String sMissionKey = param[2];
            String sNPCName = param[3];
            String sTitle = param[4];
            String sObjectiveItem = param[5];
            String sEveryRewardItem = param[6];
            String sBestRewardItem = param[7];
            String sFirstRewardItem = param[8];
            String sFirst = param[9];
            String sStatus = param[10];
            int nHeartType = ParseUtil.toInt(param[11]);
            int nRemainTime = ParseUtil.toInt(param[12]);
            int nHeartMax = ParseUtil.toInt(param[13]);
            int nHeartCur = ParseUtil.toInt(param[14]);
            int nFirstCount = ParseUtil.toInt(param[15]);
            int nMyCount = ParseUtil.toInt(param[16]);
            int nRankCount = ParseUtil.toInt(param[17]);

            String[] rankItems = null;
            if (nRankCount > 0)
                rankItems = ParseUtil.getTokens(param[18], ",");

            // Description position depends on length. With exactly 20 tokens it is param[19]; with
            // 21 or more it is param[20], and param[19] is then ignored.
            String sDesc = "";
            if (param.length < 21) sDesc = StringUtil.decodeString(param[19],null);
            else sDesc = StringUtil.decodeString(param[20],null);

            // The scene is prepared before its form instance is used. Every SceneManager-backed
            // branch below follows this order.
            SceneManager.live.prepare(SceneManager.eScene.SHAREMISSION);
            ShareMissionForm.instance.setData(sMissionKey,sTitle,sDesc,sNPCName,sStatus,nRemainTime,nHeartType,nHeartMax,nHeartCur
                    ,sObjectiveItem,sEveryRewardItem,sBestRewardItem,sFirstRewardItem,nMyCount,sFirst,nFirstCount,rankItems);
            ShareMissionForm.instance.show();
        } else if (param[1].compareTo("SMINFOC") == 0) {
            String sMissionKey = param[2];
            String sStatus = param[3];

            SceneManager.live.prepare(SceneManager.eScene.SHAREMISSION);
            ShareMissionForm.instance.setStatus(sMissionKey, sStatus);
        } else if (param[1].compareTo("SMINFON") == 0 || param[1].compareTo("SMINFOP") == 0) {
            String sMissionKey = param[2];
            int nRemainTime = ParseUtil.toInt(param[3]);
            int nHeartMax = ParseUtil.toInt(param[4]);
            int nHeartCur = ParseUtil.toInt(param[5]);
            int nFirstCount = ParseUtil.toInt(param[6]);
            int nMyCount = ParseUtil.toInt(param[7]);
            int nRankCount = ParseUtil.toInt(param[8]);

            String[] rankItems = null;
            if (nRankCount > 0)
                rankItems = ParseUtil.getTokens(param[9], ",");

            String sFirst = param[10];
            // The heart kind defaults to 1 when index 11 is absent.
            int nHeartKind=1;
            if(param.length>=12) nHeartKind=ParseUtil.toInt(param[11]);

            SceneManager.live.prepare(SceneManager.eScene.SHAREMISSION);
            if (param[1].compareTo("SMINFON") == 0)
                ShareMissionForm.instance.setRank(sMissionKey, nRemainTime,nHeartKind, nHeartMax, nHeartCur, nMyCount, nFirstCount, rankItems, sFirst);
            else{
                // SMINFOP opens the mini form only while the full form is hidden and the mission
                // key is found in the full form's data. Its rank fields are parsed but not used.
                if(!ShareMissionForm.instance.isVisible()){
                    SceneManager.live.prepare(SceneManager.eScene.SHAREMISSIONMINI);
                    ShareMissionMiniForm.instance.selectedMissionData = ShareMissionForm.instance.getMissionData(sMissionKey);
                    if (ShareMissionMiniForm.instance.selectedMissionData != null){
                        ShareMissionMiniForm.instance.updateUI();
                        ShareMissionMiniForm.instance.show();
                    }
                }
            }
        } else if (param[1].compareTo("SMAIL") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            // The alarm is shown for a positive count and hidden for zero.
            mAlarmForm.showShareMissionAlarm(nCount > 0, nCount);
        } else if (param[1].compareTo("SMS") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                SceneManager.live.prepare(SceneManager.eScene.SHAREMISSIONRESULT);
                ShareMissionResultForm.instance.setData(items, true);
                ShareMissionResultForm.instance.updateUI();
                ShareMissionResultForm.instance.show();
            }
        } else if (param[1].compareTo("SMSEX") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            if (nCount > 0) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                SceneManager.live.prepare(SceneManager.eScene.SHAREMISSIONRESULT);
                ShareMissionResultForm.instance.setData(items, false);
                ShareMissionResultForm.instance.updateUI();
                ShareMissionResultForm.instance.show();
            }
        } else if (param[1].compareTo("SMITEMC") == 0) {
            String sKey = param[2];
            String sResult = param[3];

            SceneManager.live.prepare(SceneManager.eScene.SHAREMISSIONRESULT);
            ShareMissionResultForm.instance.setData(sKey, sResult);
            ShareMissionResultForm.instance.updateUI();

            // The alarm is cleared once no result entries remain.
            if (ShareMissionResultForm.instance.getDataCount() == 0)
                mAlarmForm.showShareMissionAlarm(false, 0);
        } else if (param[1].compareTo("STIME") == 0) {
            String sTime = param[2];
            // The hour is taken from characters 9 and 10 of the time string, so the string must be
            // at least 11 characters long. If those characters are "13", the hour is 13.
            GameScreen2.instance.currentHour = ParseUtil.toInt(sTime.substring(9, 11));

            eLayerKind nSky = GameScreen2.instance.getCurrentSky();
            eLayerKind cSky = mMap.getCurrentSkyLayer();

            // The sky layer is changed only when the layer for the current hour differs from the
            // one shown.
            if (cSky != nSky)
                mMap.changeSkyLayer(nSky);

        } else if (param[1].compareTo("TRANS") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            String sTransCode = param[3];
            int nTransColor = ParseUtil.toInt(param[4]);

            transformUser(nUID, sTransCode, nTransColor);
        } else if (param[1].compareTo("SETEM") == 0) {
            String sEmail = param[2];
            int nResult = ParseUtil.toInt(param[3]);
            if (nResult == 1) {
                PlayerObject.instance.email = sEmail;
                PlayerInfoForm.instance.updatePropertyUI();
            } else
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("INFOS") == 0) {
            // Fields used are 3, 5, 7, 8 and 9. Index 11 (max equip count) needs 12 tokens, index
            // 12 (star) needs 13, and indices 13-14 (option counts) need 15. Other indices are
            // ignored.
            int nMaxHaveItem = ParseUtil.toInt(param[3]);
            int nMaxFriend = ParseUtil.toInt(param[5]);
            int nMaxSpade = ParseUtil.toInt(param[7]);
            int nCurHeartAvail = ParseUtil.toInt(param[8]);
            int nMaxHeartAvail = ParseUtil.toInt(param[9]);
            int nMaxItemCount=0;
            if(param.length>=12) {
                nMaxItemCount=ParseUtil.toInt(param[11]);
                mInventoryForm2.maxEquipCount=nMaxItemCount;
            }

            // Star defaults to 0 and setStar is always called. An INFOS without index 12 therefore
            // resets the star count to 0.
            int nCurStar=0;
            if(param.length>=13) nCurStar=ParseUtil.toInt(param[12]);

            mFriendsForm.maxFriendCount = nMaxFriend;
            mInventoryForm2.maxItemCount = nMaxHaveItem;

            // Heart slot 4 holds the current available hearts; slot 6 holds the star count, set
            // through setStar.
            PlayerObject.instance.setHeart(4, nCurHeartAvail);

            mBasicInfoForm.maxAvailHeart = nMaxHeartAvail;
            mBasicInfoForm.maxSpade = nMaxSpade;

            if(param.length>=15){
                int nCurOption=ParseUtil.toInt(param[13]);
                int nMaxOption=ParseUtil.toInt(param[14]);
                mInventoryForm2.curOption=nCurOption;
                mInventoryForm2.maxOption=nMaxOption;
            }
            setStar(nCurStar);

            mBasicInfoForm.updatePropertyUI();
        } else if (param[1].compareTo("SMALM") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("CAWAY") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nShow = ParseUtil.toInt(param[3]);
            String sAwayText = StringUtil.decodeString(param[4], null);

            showAwayBoard(nUID, nShow == 1, sAwayText);
        } else if (param[1].compareTo("DAILY") == 0) {
            String sNPCCode = param[2];
            int nCurrent = ParseUtil.toInt(param[3]);
            int nDayCount = ParseUtil.toInt(param[4]);

            String[] items = null;

            if (nDayCount > 0)
                items = ParseUtil.getTokens(param[5], ",");

            SceneManager.live.prepare(SceneManager.eScene.ATTEND);
            AttendForm.live.setData(sNPCCode, nCurrent, nDayCount, items);
            AttendForm.live.updateUI();

            // While a fade is running, the attend form is not shown. DelayedFormTag.showAttendForm
            // records that it was deferred; its data is already set above.
            if(!isFading()){
                AttendForm.live.show();
            } else {
                DelayedFormTag.showAttendForm=true;
            }
        } else if (param[1].compareTo("GETDAILY") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");

            // The attend form is closed whatever the result.
            SceneManager.live.prepare(SceneManager.eScene.ATTEND);
            AttendForm.live.hide();
        } else if (param[1].compareTo("SHB") == 0) {
            String sCode = param[2];
            // The code is echoed back unchanged.
            NetUtil.instance.sendHeartBeat(sCode);
        } else if (param[1].compareTo("NPCS") == 0) {
            String npcName = param[2];
            int npcUID = ParseUtil.toInt(param[3]);
            Array<String> menuItems = new Array<String>();
            // Menu entries are every token from index 4 on; empty tokens are skipped. The NPC menu
            // form is used when it knows the NPC, otherwise the generic popup.
            for (int i = 4; i < param.length; ++i) {
                if (param[i].length() > 0)
                    menuItems.add(param[i]);
            }

            if (mNPCMenuForm.haveNpc(npcName)) {
                mNPCMenuForm.updateUI(npcName, npcUID, menuItems.toArray(String.class));
                mNPCMenuForm.show();
            } else {
                mPopupForm.setData(npcName, npcUID, menuItems.toArray(String.class));
                mPopupForm.show();
            }
        } else if (param[1].compareTo("NPCS2") == 0) {
            // Same as NPCS, except each menu entry is trimmed.
            String npcName = param[2];
            int npcUID = ParseUtil.toInt(param[3]);
            Array<String> menuItems = new Array<String>();
            for (int i = 4; i < param.length; ++i) {
                if (param[i].length() > 0)
                    menuItems.add(param[i].trim());
            }

            if (mNPCMenuForm.haveNpc(npcName)) {
                mNPCMenuForm.updateUI(npcName, npcUID, menuItems.toArray(String.class));
                mNPCMenuForm.show();
            } else {
                mPopupForm.setData(npcName, npcUID, menuItems.toArray(String.class));
                mPopupForm.show();
            }
        } else if (param[1].compareTo("SLALL") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            String sResult = param[3];

            if(nResult==1) mShopForm.updateCartUI(true);
            SogonSogonApp.instance.showSystemText(param[1], nResult,sResult);
        } else if (param[1].compareTo("STR") == 0) {
            int nFee = ParseUtil.toInt(param[2]);
            int nInvenCountMax = ParseUtil.toInt(param[3]);
            int nInvenCount = ParseUtil.toInt(param[4]);
            int nStorageCountMax = ParseUtil.toInt(param[5]);
            int nStorageCount = ParseUtil.toInt(param[6]);

            String[] invenItems = null;
            if (nInvenCount > 0)
                invenItems = ParseUtil.getTokens(param[7], ",");
            String[] storageItems = null;
            if (nStorageCount > 0)
                storageItems = ParseUtil.getTokens(param[8], ",");

            // Plain STR always uses storage index 999 and kind 0; STREX supplies both explicitly.
            mStorageForm.setItems(999, 0, nFee, nInvenCountMax, nInvenCount, nStorageCountMax, nStorageCount, invenItems, storageItems);
            mStorageForm.updateUI();
            mStorageForm.show();
        } else if (param[1].compareTo("STRPUT") == 0 || param[1].compareTo("STRGET") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("STRITEMI") == 0) {
            mStorageForm.updateInvenItem(param[2]);
        } else if (param[1].compareTo("STRITEMS") == 0) {
            mStorageForm.updateStorageItem(param[2]);
        } else if (param[1].compareTo("CMYSHOP") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nShow = ParseUtil.toInt(param[3]);
            String title = StringUtil.decodeString(param[4], null);

            showShopBoard(nUID, nShow == 1, title);
        } else if (param[1].compareTo("MYSHOPL") == 0) {
            int nStandMaxCount = ParseUtil.toInt(param[2]);
            int nItemCount = ParseUtil.toInt(param[3]);
            String[] items = ParseUtil.getTokens(param[4], ",");
            int nStandCount = ParseUtil.toInt(param[5]);
            String[] stands = ParseUtil.getTokens(param[6], ",");

            mMyShopForm.setItems(nStandMaxCount, nItemCount, items, nStandCount, stands);
            mMyShopForm.updateUI();
            mMyShopForm.show();
        } else if (param[1].compareTo("MYSHOPI") == 0) {
            mMyShopForm.setInvenItem(param[2]);
        } else if (param[1].compareTo("MYSHOPS") == 0) {
            String[] columns = ParseUtil.getTokens(param[2], ":");
            mMyShopForm.setShopItem(columns);
        } else if (param[1].compareTo("MYSHOPU") == 0) {
            int slot = ParseUtil.toInt(param[2]);
            mMyShopForm.removeShopItem(slot);
        } else if (param[1].compareTo("CP") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            String[] items = null;
            if (nCount > 0) items = ParseUtil.getTokens(param[3], ",");

            mCoupleOrderForm.updateUI(nCount, items);
            mCoupleOrderForm.show();
        } else if (param[1].compareTo("CPREQ") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            if (nResult == 1) {
                mCoupleOrderForm.hide();
            } else
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("CPQ") == 0) {
            int nKey = ParseUtil.toInt(param[2]);
            String sNickname = param[3];
            int nHeartCount = ParseUtil.toInt(param[4]);

            mCoupleReceiveForm.updateUI(nKey, sNickname, nHeartCount);
            mAlarmForm.showCoupleAlarm(true);
        } else if (param[1].compareTo("CPR") == 0) {

        } else if (param[1].compareTo("CPEND") == 0) {
            int nKey = ParseUtil.toInt(param[2]);
            String sNickname = param[3];

            mCoupleCancelForm.updateUI(nKey, sNickname);
            mCoupleCancelForm.show();
        } else if (param[1].compareTo("CPOPEN") == 0) {
            int nStatus = ParseUtil.toInt(param[2]);
            String sNickname = param[3];
            int nLevel = ParseUtil.toInt(param[5]);
            int nEmblem = ParseUtil.toInt(param[6]);
            int nDays = ParseUtil.toInt(param[7]);

            String[] items = ParseUtil.getTokens(param[10], ",");

            mCoupleInfoForm.updateUI(nStatus, sNickname, nLevel, nEmblem, nDays, items);
            mCoupleInfoForm.show();
        } else if (param[1].compareTo("CEM") == 0) {
            int nUID = ParseUtil.toInt(param[2]);
            int nEmblem = ParseUtil.toInt(param[3]);

            changeEmblem(nUID, nEmblem);
        } else if (param[1].compareTo("CPCLEAR") == 0) {
            changeEmblem(PlayerObject.instance.objectID, 0);
        } else if (param[1].compareTo("MSG") == 0) {
            String sName = param[2];
            String sText = StringUtil.decodeString(param[3], null);

            String sSay = sName + ":" + sText;
            mNoteListForm.addNote(sName, sSay);

            // Every note goes into the note list. It is also appended in white to the open note
            // form when that form targets the sender; otherwise the note alarm is raised.
            if (mNoteForm.targetName.compareTo(sName) == 0)
                mNoteForm.addText(sSay, Color.rgb888(Color.WHITE));
            else
                mAlarmForm.showNoteAlarm(true);
        } else if (param[1].compareTo("SETGM") == 0) {
            int nMode = ParseUtil.toInt(param[2]);
            // Any positive value enables GM mode.
            gmMode = nMode > 0;
        } else if (param[1].compareTo("MUSIL") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            String[] items = null;
            if (nCount > 0) items = ParseUtil.getTokens(param[3], ",");

            mIgnoreListForm.updateUI(items);
            mIgnoreListForm.show();
        } else if (param[1].compareTo("MUSIA") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            String sNickname = param[3];

            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
            if (nResult == 1)
                mIgnoreListForm.addItem(sNickname);
        } else if (param[1].compareTo("MUSID") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            if (nResult == 1)
                NetUtil.instance.sendIgnoreList();
            else
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("CAM") == 0) {
            int nCamNo = ParseUtil.toInt(param[2]);

            // Camera numbers of 0 or less are ignored.
            if (nCamNo > 0) {
                SceneManager.live.prepare(SceneManager.eScene.PHOTO);
                PhotoForm.live.updateUI(nCamNo);
                PhotoForm.live.show();
            }
        } else if (param[1].compareTo("GM_REPLIST") == 0
                || param[1].compareTo("GM_REPLISTEX") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            String[] items = null;
            if (nCount > 0)
                items = ParseUtil.getTokens(param[3], ",");

            // GM data is prepared before the GM tool scene. GM_REPLIST passes true, GM_REPLISTEX
            // false.
            SogonSogonApp.instance.prepareGM();
            SceneManager.live.prepare(SceneManager.eScene.GMTOOL);
            GMToolListView.live.setItems(items, param[1].compareTo("GM_REPLIST") == 0);
            GMToolListView.live.updateUI();

            if (!GMToolForm.live.isVisible()) {
                GMToolForm.live.updateUI();
                GMToolForm.live.show();
            }
        } else if (param[1].compareTo("GM_REPITEMS") == 0) {
            String sKey = param[2];

            GMToolItemView.live.startKey(sKey);
        } else if (param[1].compareTo("GM_REPITEML") == 0) {
            String sKey = param[2];
            String sLine = "";
            if (param.length >= 4)
                sLine = StringUtil.decodeString(param[3], null);
            GMToolItemView.live.addChatText(sKey, sLine);
        } else if (param[1].compareTo("GM_REPITEME") == 0) {
            String sKey = param[2];
            GMToolItemView.live.stopKey(sKey);
        } else if (param[1].compareTo("GAME") == 0){
            int nOn = ParseUtil.toInt(param[2]);
            playGame = nOn == 1;
        } else if (param[1].compareTo("REP") == 0) {
            int nResult = ParseUtil.toInt(param[2]);

            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
            if (nResult == 1)
                mReportForm.hide();
        } else if (param[1].compareTo("MK") == 0) {
            int nCount = ParseUtil.toInt(param[2]);

            SceneManager.live.prepare(SceneManager.eScene.MKT);

            // Categories are always cleared, even when the message has none. The list view is
            // shown, the setting view hidden, and the market form opened if needed.
            MarketListView.instance.clearCategory();
            if (nCount > 0 && param[3].isEmpty() == false) {
                String[] items = ParseUtil.getTokens(param[3], ",");

                if(items.length>0){
                    MarketListView.instance.setCategoryItems(items);
                    MarketListView.instance.updateCategoryUI();
                }
            }

            MarketListView.instance.show();
            MarketSettingView.instance.hide();

            if (!MarketForm.live.isVisible())
                MarketForm.live.show();
        } else if (param[1].compareTo("MKBUY") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MKLIST") == 0) {
            int nCount = ParseUtil.toInt(param[2]);
            String[] items = null;
            if (nCount > 0)
                items = ParseUtil.getTokens(param[3], ",");

            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketListView.instance.setListItems(items);
            MarketListView.instance.updateListUI();
        } else if (param[1].compareTo("MYMK") == 0) {
            int nStandCountMax = ParseUtil.toInt(param[2]);
            int nItemCount = ParseUtil.toInt(param[3]);
            String[] items = null;
            if (nItemCount > 0)
                items = ParseUtil.getTokens(param[4], ",");

            int nStandCount = ParseUtil.toInt(param[5]);
            String[] stands = null;
            if (nStandCount > 0)
                stands = ParseUtil.getTokens(param[6], ",");

            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketSettingView.instance.setItems(nStandCountMax, items, stands);
            MarketSettingView.instance.updateUI();

            MarketForm.live.changeView();
        } else if (param[1].compareTo("MYMKR") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MYMKU") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MYMKCP") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            if (nResult != 1)
                SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MYMKSHOW") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            SogonSogonApp.instance.showSystemText(param[1], nResult,"");
        } else if (param[1].compareTo("MYMKI") == 0) {
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketSettingView.instance.setInvenItem(param[2]);
        } else if (param[1].compareTo("MYMKS") == 0) {
            String[] columns = ParseUtil.getTokens(param[2], ":");
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketSettingView.instance.setMarketItem(columns);
        } else if (param[1].compareTo("MYMKSDEL") == 0) {
            int id = ParseUtil.toInt(param[2]);
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketSettingView.instance.removeMarketItem(id);
        } else if (param[1].compareTo("MKI") == 0) {
            String sCode = param[2];
            int nCount = ParseUtil.toInt(param[3]);

            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketListView.instance.setCategoryItem(sCode, nCount);
        } else if (param[1].compareTo("MKITEM") == 0) {
            String[] columns = ParseUtil.getTokens(param[2], ":");
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketListView.instance.setListItem(columns);
        } else if (param[1].compareTo("MKITEMDEL") == 0) {
            int id = ParseUtil.toInt(param[2]);
            SceneManager.live.prepare(SceneManager.eScene.MKT);
            MarketListView.instance.removeListItem(id);
        } else if (param[1].compareTo("MOEDIT") == 0) { //mo 편집 시작
            int nSlot = ParseUtil.toInt(param[2]);
            CoreItem item = new CoreItem();
            item.set(param[3]);

            ItemTable.eItemClass e = ItemTable.instance.getItemClass(item.code);
            // Only MO and HT item classes start an edit, and they receive the raw item string from
            // param[3]. Other classes only close the inventory below.
            if (e == ItemTable.eItemClass.ITEMCLASS_MO) {
                MOUtil.instance.beginEdit(nSlot, param[3], mPlayer.cellPos);
            } else if (e == ItemTable.eItemClass.ITEMCLASS_HT) {
                HTUtil.instance.beginEdit(nSlot, param[3], mPlayer.cellPos);
            }

            //인벤창을 닫아주자
            if(mInventoryForm2.isVisible()) mInventoryForm2.hide();

        } else if (param[1].compareTo("DMCHGTL") == 0) {
            int nCX = ParseUtil.toInt(param[2]);
            int nCY = ParseUtil.toInt(param[3]);
            int nTileCode = ParseUtil.toInt(param[4]);

            // Tile codes become "R" plus at least three zero-padded digits. 7 gives "R007"; 1234
            // gives "R1234".
            String tileKey = String.format("R%03d", nTileCode);
            mMap.setTile(eLayerKind.LAYER_FIELD, 0, tileKey, nCX, nCY, true);
        } else if (param[1].compareTo("DMCHGTLS") == 0) {
            // Y is sent before X. Tiles fill one row to the right starting at nStartX.
            int nStartY = ParseUtil.toInt(param[2]);
            int nStartX = ParseUtil.toInt(param[3]);
            String[] items = ParseUtil.getTokens(param[4], ":");
            if (items != null) {
                int i = 0;
                for (String item : items) {
                    String tileKey = String.format("R%03d", ParseUtil.toInt(item));
                    // Only the last tile of the row passes true as the final argument; every
                    // earlier one passes false.
                    mMap.setTile(eLayerKind.LAYER_FIELD, 0, tileKey, nStartX + i, nStartY, i == items.length - 1);
                    i++;
                }
            }
        } else if (param[1].compareToIgnoreCase("MYR") == 0 || param[1].compareToIgnoreCase("FAMR") == 0 ) {
            // Width and height are at indices 2-3, object counts at 4-5, theme at 6, money sizes
            // at 10-11, open flag at 12 and comment at 13. Indices 7-9 are not read. Star sizes
            // need 16 tokens and default to 0.
            int nWidth = ParseUtil.toInt(param[2]);
            int nHeight = ParseUtil.toInt(param[3]);

            int nObjectCountMax = ParseUtil.toInt(param[4]);
            int nObjectCountCur = ParseUtil.toInt(param[5]);

            String sThemeCode = param[6];
            int nMoneyWidth = ParseUtil.toInt(param[10]);
            int nMoneyHeight = ParseUtil.toInt(param[11]);
            //true : open, false : close
            boolean bOpen = false;
            // Only 1 means open.
            if (ParseUtil.toInt(param[12]) == 1) bOpen = true;

            String sComment = StringUtil.decodeString(param[13], null);
            int nStarWidth = 0;
            int nStarHeight = 0;
            if (param.length >= 16) {
                nStarWidth = ParseUtil.toInt(param[14]);
                nStarHeight = ParseUtil.toInt(param[15]);
            }

            // An open expand form is closed before the home info form is shown.
            if (mExpandForm.isVisible())
                mExpandForm.hide();

            if(param[1].compareToIgnoreCase("FAMR") == 0) mHomeInfoForm.setFamily(true);
            else mHomeInfoForm.setFamily(false);

            mHomeInfoForm.updateUI(nWidth, nHeight, nObjectCountMax, nObjectCountCur, sThemeCode
                    , nMoneyWidth, nMoneyHeight, nStarWidth, nStarHeight, bOpen, sComment);
            mHomeInfoForm.show();
        } else if (param[1].compareToIgnoreCase("DMCHGTM") == 0) {
            // A theme change reloads the theme with true, reinstalls server objects on it, and
            // closes the inventory.
            String sThemeCode = StringUtil.decodeString(param[2], null);
            mMap.themeCode = sThemeCode;
            mMap.loadTheme("map/", true);
            mMap.reinstallServerObjects();
            if(mInventoryForm2.isVisible()) mInventoryForm2.hide();
        } else if (param[1].compareToIgnoreCase("DMPF") == 0) {
            String sComment = StringUtil.decodeString(param[2], null);
            mHomeInfoForm.changeHomeComment(sComment);

        } else if (param[1].compareToIgnoreCase("DMOPEN") == 0) {
            boolean bOpen = ParseUtil.toInt(param[2]) == 1;
            mHomeInfoForm.changeHomeOpen(bOpen);
        } else if (param[1].compareToIgnoreCase("DMSIZEX") == 0) {
            int nWidth = ParseUtil.toInt(param[2]);
            int nMoneyWidth = ParseUtil.toInt(param[3]);
            int nStarWidth=0;
            if(param.length>=5) nStarWidth=ParseUtil.toInt(param[4]);

            mHomeInfoForm.changeHomeWidth(nWidth, nMoneyWidth, nStarWidth);
        } else if (param[1].compareToIgnoreCase("DMSIZEY") == 0) {
            int nHeight = ParseUtil.toInt(param[2]);
            int nMoneyHeight = ParseUtil.toInt(param[3]);
            int nStarHeight = 0;
            if(param.length>=5) nStarHeight = ParseUtil.toInt(param[4]);

            mHomeInfoForm.changeHomeHeight(nHeight, nMoneyHeight,nStarHeight);
        } else if (param[1].compareToIgnoreCase("DMCHGXY") == 0) {
            int nWidth = ParseUtil.toInt(param[2]);
            int nHeight = ParseUtil.toInt(param[3]);

            // Order matters here. The map is re-initialised at the new size before the theme is
            // reloaded and server objects are reinstalled. Only then is the view scrolled back to
            // the player and the player repositioned at the same world coordinates.
            mMap.init(nWidth, nHeight, false);
            mMap.loadTheme("map/", false);
            mMap.reinstallServerObjects();
            mMap.scrollTo(mPlayer.worldPos, false);
            mPlayer.setWorldPos(mPlayer.worldPos.x, mPlayer.worldPos.y);
        } else if (param[1].compareToIgnoreCase("EXPAND") == 0) {
            int nStar = ParseUtil.toInt(param[2]);
            int nInvenSize = ParseUtil.toInt(param[3]);
            int nExpandGold = ParseUtil.toInt(param[4]);
            int nExpandCash = ParseUtil.toInt(param[5]);

            mExpandForm.updateInfo(nStar, nInvenSize, nExpandGold, nExpandCash, ExpandForm.eExpMode.EXPMODE_INVEN);
            mExpandForm.show();
        }  else if (param[1].compareToIgnoreCase("EXPANDSTR") == 0) {
            int nStar = ParseUtil.toInt(param[2]);
            int nInvenSize = ParseUtil.toInt(param[3]);
            int nExpandGold = ParseUtil.toInt(param[4]);
            int nExpandCash = ParseUtil.toInt(param[5]);

            mExpandForm.updateInfo(nStar, nInvenSize, nExpandGold, nExpandCash, ExpandForm.eExpMode.EXPMODE_STR);
            mExpandForm.show();

        }  else if (param[1].compareToIgnoreCase("EXPANDSTREX") == 0) {
        	int nIndex = ParseUtil.toInt(param[2]);
            int nStar = ParseUtil.toInt(param[3]);
            int nInvenSize = ParseUtil.toInt(param[4]);
            int nExpandGold = ParseUtil.toInt(param[5]);
            int nExpandCash = ParseUtil.toInt(param[6]);
            
            mExpandForm.updateInfoEx(nIndex, nStar, nInvenSize, nExpandGold, nExpandCash, ExpandForm.eExpMode.EXPMODE_STREX);
            mExpandForm.show();
            
        } else if (param[1].compareToIgnoreCase("EXPANDFAM") == 0) {
            int nStar = ParseUtil.toInt(param[2]);
            int nInvenSize = ParseUtil.toInt(param[3]);
            int nExpandGold = ParseUtil.toInt(param[4]);
            int nExpandCash = ParseUtil.toInt(param[5]);

            mExpandForm.updateInfo(nStar, nInvenSize, nExpandGold, nExpandCash, ExpandForm.eExpMode.EXPMODE_FAM);
            mExpandForm.show();
        } else if (param[1].compareToIgnoreCase("RECHARGE") == 0) {
            //보너스아이템
            int nEnabled=ParseUtil.toInt(param[2]);

            // The cash shop is reset before the bonus flag and prices are applied, so prices
            // absent from this message do not survive. Only 1 enables the bonus.
            mCashShopForm.reset();
            mCashShopForm.setBonus(nEnabled==1);

            String[] items = ParseUtil.getTokens(param[3], ",");
            for(int i=0;i<items.length;++i){
                String[] cashtem=ParseUtil.getTokens(items[i], ":");
                // Each price entry must be exactly "code:price"; any other shape is skipped.
                if(cashtem.length==2){
                    mCashShopForm.setPrice(cashtem[0],ParseUtil.toInt(cashtem[1]));
                }
            }

            // Prices are always stored, but the cash shop is opened only while MenuForm is
            // visible.
            if(MenuForm.instance.isVisible()) mCashShopForm.show();
        } else if (param[1].compareToIgnoreCase("CASHITEM") == 0) {

        } else if (param[1].compareToIgnoreCase("BILL4") == 0) {
            if (param.length < 5) return true;
            int preCode=ParseUtil.toInt(param[4]);
            SogonSogonApp.instance.buyStarReal(param[2], param[3], preCode);
        } else if (param[1].compareToIgnoreCase("MAXINV") == 0) {
            if (param.length < 3) return true;
            mInventoryForm2.maxItemCount=ParseUtil.toInt(param[2]);
            mInventoryForm2.updateCountUI();
        } else if (param[1].compareToIgnoreCase("MAXSTR") == 0) {
            if (param.length < 3) return true;
            mStorageForm.mStorageCountMax=ParseUtil.toInt(param[2]);
            mStorageForm.updateStorageUI();
        } else if (param[1].compareToIgnoreCase("MAXSTREX") == 0) {
            if (param.length < 4) return true;
            // MAXSTREX takes the maximum from param[3]; param[2] is not read.
            mStorageForm.mStorageCountMax=ParseUtil.toInt(param[3]);
            mStorageForm.updateStorageUI();
        } else if (param[1].compareToIgnoreCase("CRDATE") == 0) {
            if (param.length < 3) return true;
            PlayerObject.instance.mCreateDate=param[2];

            // The creation date needs 3 tokens. The id and password need 5, and the player info UI
            // is refreshed only in that case.
            if(param.length<5) return true;
            PlayerObject.instance.mSogonid=param[3];
            PlayerObject.instance.mPassword=param[4];

            PlayerInfoForm.instance.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALREQ") == 0) {
            mAlarmForm.showDealAlarm(true, param[2], param[3]);
        } else if (param[1].compareToIgnoreCase("DEALREQC") == 0) {
            mAlarmForm.showDealAlarm(false, param[2], "");
        } else if (param[1].compareToIgnoreCase("DEALOPEN") == 0) {
            mAlarmForm.showDealAlarm(false, param[2], "");
            mDealForm.sets(param);
            mDealForm.updateUI();
            mDealForm.show();
        } else if (param[1].compareToIgnoreCase("DEALEND") == 0) {
            mDealForm.reset();
            mDealForm.hide();
        } else if (param[1].compareToIgnoreCase("DEALADDG") == 0) { //딜에서 다른 사람이 골드올릴 때
            mDealForm.mMoney = ParseUtil.toInt(param[2]);
            mDealForm.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALADDGM") == 0) { //딜에서 내가 골드올릴 때
            mDealForm.mMoneyMy = ParseUtil.toInt(param[2]);
            mDealForm.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALADDI") == 0) {
            // Deal item slots are offset by party: 10+n for the other side, 20+n for the player's
            // own side. Item 2 goes to slot 12 or 22.
            mDealForm.setItem(10 + ParseUtil.toInt(param[2]), param[3]);
            mDealForm.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALADDIM") == 0) {
            mDealForm.setItem(20 + ParseUtil.toInt(param[2]), param[3]);
            mDealForm.updateUI();
        } else if (param[1].compareToIgnoreCase("DEALCLOSE") == 0) {
            mDealForm.setClose();
        } else if (param[1].compareToIgnoreCase("DEALFINAL") == 0) {
            mDealForm.setFinalConfirm();
        } else if (param[1].compareToIgnoreCase("FAM") == 0) {
            int uid = ParseUtil.toInt(param[2]);
            String famCode = param[3];
            int famColor = ParseUtil.toInt(param[4]);
            String famName = param[5];
            changeUserFamily(uid, famCode, famName, famColor);
        } else if (param[1].compareToIgnoreCase("FAMINPUT") == 0) {
            mFamilyInputForm.show();
        } else if (param[1].compareToIgnoreCase("FAMCHK") == 0) {
            mFamilyInputForm.setFamCheck(param[2],ParseUtil.toInt(param[3]));
        } else if (param[1].compareToIgnoreCase("FAMREQ") == 0) {
            mAlarmForm.showFamAlarm(true, param[2], param[3]);
        } else if (param[1].compareToIgnoreCase("FAMQUIT") == 0) {
            int nresult = ParseUtil.toInt(param[2]);
            if(nresult==1) {
                if(mFamilyBoardForm.isVisible()) mFamilyBoardForm.hide();
            }
        } else if (param[1].compareToIgnoreCase("FAMBOARD") == 0 || param[1].compareToIgnoreCase("FAMBOARDI") == 0) {
            String famname = param[2];
            String masterName=param[3];
            // Only 1 sets the flag. Indices 5, 7, 8, 17 and 18 are not read. The member string at
            // 19 needs more than 19 tokens and defaults to "".
            boolean z = ParseUtil.toInt(param[4]) == 1;
            int color = ParseUtil.toInt(param[6]);
            String famIcon = param[9];
            String rdate=param[10];
            int fmax =ParseUtil.toInt(param[11]);
            int fcur =ParseUtil.toInt(param[12]);
            int fmoney =ParseUtil.toInt(param[13]);
            int fattend = ParseUtil.toInt(param[14]);
            int expMoney = ParseUtil.toInt(param[15]);
            int expStar = ParseUtil.toInt(param[16]);
            String fammemberstr="";
            if(param.length>19) fammemberstr=param[19];
            mFamilyBoardForm.setValue(famname,masterName,z,color,famIcon,rdate,fmax,fcur,fmoney,fattend,expMoney,expStar,fammemberstr);

            if(!mFamilyBoardForm.isVisible()) mFamilyBoardForm.show();

            // FAMBOARD also resets the family log; FAMBOARDI keeps it.
            if (param[1].compareToIgnoreCase("FAMBOARD") == 0) {
                mFamilyLogForm.reset();
            }

        } else if(param[1].compareToIgnoreCase("FAMDET") == 0 && param.length>=8){
            String name = param[2];
            int level = ParseUtil.toInt(param[3]);
            int ostat = ParseUtil.toInt(param[4]);
            int hstat = ParseUtil.toInt(param[5]);
            int grade = ParseUtil.toInt(param[6]);
            String pf = param[7];
            int point = ParseUtil.toInt(param[8]);

            mFamilyBoardForm.setDetail(name, level, ostat, hstat, grade, pf, point);
        } else if (param[1].compareToIgnoreCase("FAMMAK") == 0) {
            int nResult = ParseUtil.toInt(param[2]);
            // Only success is reported and closes the input form; any other result is silent.
            if (nResult == 1) {
                SogonSogonApp.instance.showSystemText(param[1], nResult, "");
                mFamilyInputForm.hide();
            }
        } else if (param[1].compareToIgnoreCase("FAMRANK") == 0) {
            SceneManager.live.prepare(SceneManager.eScene.FAMRANK);
            int fcount = ParseUtil.toInt(param[2]); //멤버총인원수
            FamilyRankForm.instance.setValue(fcount, param[3]);
            FamilyRankForm.instance.show();
        } else if (param[1].compareToIgnoreCase("FAMMEMSTAT") == 0) {
            if(mFamilyBoardForm.isVisible()){
                mFamilyBoardForm.setStat(param[2], ParseUtil.toInt(param[3]));
            }
        } else if (param[1].compareToIgnoreCase("EXSHINFO") == 0) {
            //문파상점정보
            SceneManager.live.prepare(SceneManager.eScene.EXSHOP);
            String famName=param[2];
            int famMoney=ParseUtil.toInt(param[3]);
            int shopNo=ParseUtil.toInt(param[6]);
            ExShopForm.instance.setInfo(shopNo, famName, famMoney);
            ExShopForm.instance.show();
        } else if (param[1].compareToIgnoreCase("BADGEC") == 0) {//배지변경
            int nUid = ParseUtil.toInt(param[2]);
            int nCur = ParseUtil.toInt(param[3]);
            UserObject userobj = getUserObject(nUid);
            if(userobj!=null) {
                userobj.setBadge(nCur);
                userobj.setNameLabel();

                if(BadgeForm.live!=null  && BadgeForm.live.isVisible() && userobj.objectID == nUid) {
                    BadgeForm.live.setEquip(nCur);
                }
            }
        } else if (param[1].compareToIgnoreCase("NAMECC") == 0) {//닉네임색변경
            int nUid = ParseUtil.toInt(param[2]);
            int newColor = ParseUtil.toInt(param[3]);
            UserObject userobj = getUserObject(nUid);
            if(userobj!=null) {
                userobj.objectColor=newColor;
                userobj.setNameLabel();
            }
        } else if (param[1].compareToIgnoreCase("BOATS") == 0) {
            int nScore = ParseUtil.toInt(param[2]); //점수
            int nCombo = ParseUtil.toInt(param[3]); //콤보
            // Only the first character of the grade is used, so the token must not be empty.
            char cGrade = param[4].charAt(0);       //등급
            SceneManager.live.prepare(SceneManager.eScene.BOATSCOREWIN);
            BoatScoreWindow.live.setValue(nScore, nCombo, cGrade);
            // Score values are always updated, but reset and show happen only when the window is
            // not already open.
            if(!BoatScoreWindow.live.isVisible()) {
                BoatScoreWindow.live.reset();
                BoatScoreWindow.live.show();
            }
        } else if(param[1].compareTo("STREX") == 0) {
        	int nIndex = ParseUtil.toInt(param[2]);
        	int nKind=0;
            int nFee;
            // The fee argument is either "fee" or "kind:fee". For example, "2:500" gives kind 2
            // and fee 500, and "500" gives kind 0 and fee 500. A colon at position 0 is not
            // treated as a separator.
            if(param[3].indexOf(":")>0){
                String[] subParam=ParseUtil.getTokens(param[3],":");
                nKind=ParseUtil.toInt(subParam[0]);
                nFee=ParseUtil.toInt(subParam[1]);
            }else{
                nFee=ParseUtil.toInt(param[3]);
            }
        	
            int nInvenCountMax = ParseUtil.toInt(param[4]);
            int nInvenCount = ParseUtil.toInt(param[5]);
            int nStorageCountMax = ParseUtil.toInt(param[6]);
            int nStorageCount = ParseUtil.toInt(param[7]);

            String[] invenItems = null;
            if (nInvenCount > 0)
                invenItems = ParseUtil.getTokens(param[8], ",");
            String[] storageItems = null;
            if (nStorageCount > 0)
                storageItems = ParseUtil.getTokens(param[9], ",");

            mStorageForm.setItems(nIndex, nKind, nFee, nInvenCountMax, nInvenCount, nStorageCountMax, nStorageCount, invenItems, storageItems);
            mStorageForm.updateUI();
            mStorageForm.show();
        } else if (param[1].compareTo("OFFNOTE") == 0) {
                mOffNoteForm.show();
        } else if (param[1].compareTo("OFFNOTEOK") == 0) {
                mOffNoteForm.reset();
                mOffNoteForm.hide();
        } else if (param[1].compareTo("FAMMEMSTR") == 0) {
                mOffNoteForm.setFamilyMemberString(param[2]);
        } else if (param[1].compareTo("CPNAME") == 0) {
                mCoupleInfoForm.setCoupleName(param[2]);

        } else if (param[1].compareTo("CONFIRM") == 0) {
            String code=param[2];
            int uid=ParseUtil.toInt(param[3]);
            int param2=ParseUtil.toInt(param[4]);

            mConfirmReceive.showConfirm(code,uid,param2,param[5]);
        } else if (param[1].compareTo("CONFIRMP") == 0) {
            String code=param[2];
            int cost_kind=ParseUtil.toInt(param[3]);
            int cost=ParseUtil.toInt(param[4]);

            mConfirmReceive.showConfirmPrice(code,cost_kind,cost,param[5]);
        } else if (param[1].compareTo("FAMLOG") == 0) {
            mFamilyLogForm.addLog(param[2]);
        } else if (param[1].compareTo("TAXI") == 0) {
                mTaxiForm.addValues(param[2]);
                mTaxiForm.show();
        } else if (param[1].compareTo("MORESTAR") == 0) {
                mMoreStarForm.reset();
                String[] args=ParseUtil.getTokens(param[2],",");
                for(int i=0;i<args.length;++i){
                    mMoreStarForm.setDataEnum(args[i]);
                }
                mMoreStarForm.show();
        } else if (param[1].compareTo("ADINS") == 0) {
                if(mMoreStarForm.isVisible()){
                    int result=ParseUtil.toInt(param[3]);
                    mMoreStarForm.updateAds(param[2], result);
                }
        } else if (param[1].compareTo("SHAKE") == 0) {
                int uid=ParseUtil.toInt(param[2]);
                shakeBubble(uid);
        } else if (param[1].compareTo("STCK") == 0) {
                int nparam2=ParseUtil.toInt(param[2]);
                int nparam3=ParseUtil.toInt(param[3]);
                formSticker.setStickers(param[4]);
                formSticker.setData(nparam2, nparam3);
        } else if (param[1].compareTo("STCKREF") == 0) {
                int nparam2=ParseUtil.toInt(param[2]);
                int nparam3=ParseUtil.toInt(param[3]);
                formSticker.setData(nparam2, nparam3);
        } else if (param[1].compareTo("ACTSTCK") == 0) {
                // Sticker actions are applied only while the sticker form is active; otherwise
                // they are dropped.
                if(formSticker.isActive) {
                    int objectid = ParseUtil.toInt(param[2]);
                    int esCode = ParseUtil.toInt(param[4]);
                    actUserSticker(objectid, param[3], esCode);
                }
        } else if (param[1].compareTo("STCKSHOP") == 0) {
                int nparam2=ParseUtil.toInt(param[2]);
                int nparam3=ParseUtil.toInt(param[3]);
                formStickerShop.setInfo(nparam2, nparam3);
        } else if (param[1].compareTo("STCKSHOPI") == 0) {
                formStickerShop.setItems(param[2]);
                if(!formStickerShop.isVisible()) formStickerShop.show();
        } else if (param[1].compareTo("STCKADD") == 0) {
                if(formStickerShop.isVisible()) formStickerShop.hide();
        } else {
                // Anything unmatched above goes to processMessageV2, including known commands
                // whose length guard failed (for example SAY with fewer than 5 tokens). Commands
                // with empty branches (HB, NMOV, CPR, CASHITEM) are consumed and never reach here.
                GameScreen2.instance.processMessageV2(param);
        }
        // Logs the command when this message alone took 200 ms or more.
        if(systemLoad.add()>=200) System.out.println("very_slow_command:"+param[1]);
        return true;
    }
    
    /**
     * Only SceneObject instances can shake; unknown UIDs and other render objects are ignored.
     */
    private void shakeBubble(int uid){
        RenderObject all=mObjectMap.get(uid);
        if(all!=null && all instanceof SceneObject){
            SceneObject n=(SceneObject)all;
            n.shakeBubble();
        }
    }
    /**
     * The star count lives in heart slot 6 and is pushed to the basic info, cash shop and expand
     * forms.
     */
    public void setStar(int nStar){
        PlayerObject.instance.setHeart(6,nStar);
        mBasicInfoForm.setStar(nStar);
        updatePropertyUI();
        mCashShopForm.setStar(nStar);
        mExpandForm.setStar(nStar);
    }
    
    /**
     * Hides each listed form that is visible, then every scene-managed form.
     */
    public void closeAllForms___(){
        if (mInventoryForm2.isVisible()) {
            mInventoryForm2.hide();
        }
        if(mStorageForm.isVisible()){
            mStorageForm.hide();
        }
        if(mShopForm.isVisible()){
            mShopForm.hide();
        }
        if(mMyShopForm.isVisible()){
            mMyShopForm.hide();
        }
        if(mNPCMenuForm.isVisible()){
            mNPCMenuForm.hide();
        }
        if (mDealForm.isVisible()) {
            mDealForm.hide();
        }
        if(MarketForm.live!=null && MarketForm.live.isVisible()){
            MarketForm.live.hide();
        }
        SceneManager.live.hideAll();
    }

    /**
     * True if any of the six listed forms is visible or SceneManager reports an open scene.
     */
    public boolean isOpenedWindow(){ //창들이 열려있냐.
        return  !((!mInventoryForm2.isVisible()) && (!mStorageForm.isVisible()) && (!mShopForm.isVisible()) && (!mNPCMenuForm.isVisible()) && (!mMyShopForm.isVisible()) && (!mDealForm.isVisible())) || SceneManager.live.isOpened();
    }
    
    public void changeSkyLayer(eLayerKind eLayerKind) {
        mMap.changeSkyLayer(eLayerKind);
    }

    public void setTimeDrawMap(long l){
        this.drawmapmaxTime=l;
    }
    public void setTimeDrawChar(long l){
        this.drawcharmaxTime=l;
    }

    /**
     * Accumulates message handling time in milliseconds. start() marks a point; add() adds the
     * time since the last mark to load and moves the mark.
     */
    public class SystemLoad{
        public long load=0;
        private long check=0;
        public void start(){
            check=System.currentTimeMillis();
        }
        /**
         * Returns only this segment's duration, so consecutive add() calls measure consecutive
         * segments.
         */
        public long add(){
            long cur=System.currentTimeMillis();
            long delta=cur-check;
            load+=delta;
            check=cur;

            return delta;
        }
        /**
         * Removes a tenth of load, at least 1, so small loads still decay. It never goes below 0:
         * 25 becomes 23, 5 becomes 4.
         */
        public void decrease(){
            long dec=load/10;
            if(dec<1) dec=1;
            if(load>=1) load-=dec;
        }

    }


}

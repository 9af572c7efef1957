/*
 * Routes server commands to the game's UI forms, and also picks a sky layer from the hour and
 * looks up emblem images. processMessageV2 takes a message already split into fields: params[1]
 * names the command and later elements carry its values, parsed with ParseUtil.toInt where
 * numeric. Most branches call SceneManager.live.prepare for a scene, fill that scene's form
 * singleton and show it. Other branches only update a form that already exists or is visible, and
 * drop the message otherwise. The constructor publishes the object through the static instance
 * field, and getCurrentSky reads the mutable currentHour.
 */
package com.prinolor.scenes.main;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.AuctionAddForm;
import com.prinolor.biscuit.AuctionAddUserForm;
import com.prinolor.biscuit.AuctionForm;
import com.prinolor.biscuit.BadgeForm;
import com.prinolor.biscuit.DaysForm;
import com.prinolor.biscuit.DefenseScoreWindow;
import com.prinolor.biscuit.ExShopForm;
import com.prinolor.biscuit.GetItemForm;
import com.prinolor.biscuit.RenameForm;
import com.prinolor.biscuit.StarChangeForm;
import com.prinolor.biscuit.StarChangeWearForm;
import com.prinolor.common.ARAConst;
import com.prinolor.common.eGender;
import com.prinolor.map.eLayerKind;
import com.prinolor.net.NetUtil;
import com.prinolor.queue.SoundManager;
import com.prinolor.scenes.GiftboxForm;
import com.prinolor.scenes.GoldBarForm;
import com.prinolor.scenes.QuizForm;
import com.prinolor.scenes.SceneManager;
import com.prinolor.scenes.collection.CollectionForm;
import com.prinolor.scenes.collection.MergeCollectionForm;
import com.prinolor.scenes.family.FamilyLogForm;
import com.prinolor.scenes.items.ItemAlchemyForm;
import com.prinolor.scenes.items.ItemChangeForm;
import com.prinolor.scenes.items.ItemExtractForm;
import com.prinolor.scenes.items.ItemMakeForm;
import com.prinolor.scenes.items.ItemMergeForm;
import com.prinolor.scenes.trade.MooForm;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class GameScreen2 {

	/**
	 * Null until the first GameScreen2 is constructed; each construction overwrites it, so the
	 * most recently created object wins.
	 */
	static public GameScreen2 instance = null;

	/**
	 * Starts at 12, which getCurrentSky maps to LAYER_SKY1; any int is accepted, not only 0 to 23.
	 */
	public int	currentHour = 12;
	
	public GameScreen2() {
		instance = this;
	}
	
	/**
	 * Hours 8 to 17 give LAYER_SKY1 and 18 to 19 give LAYER_SKY2; everything else, including 0 to
	 * 7, 20 to 23 and out-of-range values, gives LAYER_SKY3. For example, 19 gives SKY2 and 20
	 * gives SKY3.
	 */
	public eLayerKind getCurrentSky() {
		// This initial value is overwritten on every branch below, so it never reaches the return
		// unchanged.
		eLayerKind eSky =  eLayerKind.LAYER_SKY1;
		if (currentHour >= 8 && currentHour < 18)
			eSky =eLayerKind.LAYER_SKY1;
		else if(currentHour >= 18 && currentHour < 20)
			eSky =eLayerKind.LAYER_SKY2;
		else
			eSky =eLayerKind.LAYER_SKY3;
		return eSky;
	}
	
	/**
	 * An ID of 0 means no emblem and yields null, so callers must handle null; any other ID is
	 * looked up by the key "mb" plus the number, so 7 looks up "mb7".
	 */
	static public Drawable getEmblemDrawable(int emblemID) {
		if (emblemID == 0) return null;
		return UILib.instance.getDrawable("mb"+emblemID);
	}
	
	//-----------------------------------------------------------
	//
	// 메시지처리
	//
	//-----------------------------------------------------------
	public void processMessageV2(String [] params) {
	//============================
	// Quiz
	//============================
	if (params[1].compareTo("QZ")==0) {
		// Commands are matched top to bottom and the first match wins; compareTo branches match
		// only the exact case, while compareToIgnoreCase branches accept any case. An unknown
		// command does nothing. Branches with no length check assume the array is long enough, and
		// a shorter array throws ArrayIndexOutOfBoundsException. prepare runs before QuizForm.live
		// is touched because the form is used straight after it.
		SceneManager.live.prepare(SceneManager.eScene.QUIZ);
		QuizForm.live.setBasic(params[2],params[3]);
		QuizForm.live.show();

	} else if (params[1].compareTo("QZSAY")==0) {
		// QZSAY and QZU change an open quiz only; when the quiz form is missing or hidden the
		// message is discarded.
		if (QuizForm.live != null && 
			QuizForm.live.isVisible() == true)
		{
			QuizForm.live.setSay(params[2]);
		}
	} else if (params[1].compareTo("QZU")==0) {
		if (QuizForm.live != null && 
			QuizForm.live.isVisible() == true)
		{
			// Only a leading '1' counts as true; an empty params[2] would throw
			// StringIndexOutOfBoundsException.
			boolean	isAnswer = params[2].charAt(0)=='1';
			int 	timer = ParseUtil.toInt(params[3]); 
			int 	runNo = ParseUtil.toInt(params[4]); 
			int 	rightAnswer = ParseUtil.toInt(params[5]); 
			String	name = params[6]; 
			int 	hasLight = ParseUtil.toInt(params[7]); 
			String	rewards = params[8];
			int		timerUser = 0;
			// The tenth field is optional, so a nine-element message leaves timerUser at 0.
			if (params.length >= 10) timerUser = ParseUtil.toInt(params[9]); 
			QuizForm.live.setUpdate(isAnswer, timer, runNo, rightAnswer, name, hasLight, rewards,timerUser);
		}
	//============================
	// BROAD
	//============================
	} else if (params[1].compareTo("BROAD")==0) {
		// params[5] is never read by this branch.
		int wtcolor = ParseUtil.toInt(params[2]);	// 글자색
		int wtsec = ParseUtil.toInt(params[3]); 	// 글쓰기 딜레이 초단위
		int wtGold = ParseUtil.toInt(params[4]); 	// 다음 글쓰기 비용
		// 윈도우 닫힌상태면 이 값들을 무시
		if (BroadWriteForm.live != null)
		{
			// The price and cooldown only reach an existing write form, but the broadcast below is
			// still shown and logged either way.
			BroadWriteForm.live.updatePrice(wtGold);
			BroadWriteForm.live.setCooltime(wtsec);
		}
		//
		String	say = StringUtil.decodeString(params[7], null) ;
		StringBuilder	strBuilder = new StringBuilder();
		strBuilder.setLength(0);
		// Builds the line as sender, arrow string, a space, then the decoded text.
		strBuilder.append(params[6]);
		strBuilder.append(SimpleString.instance.getString("SS_ARROW"));
		strBuilder.append(" ");
		strBuilder.append(say);
		
		// With a 10-second write delay the message shows for 6 seconds; with 3 seconds the result
		// of -1 is clamped to 1.
		int showsec = wtsec - 4; // 글쓰기 딜레이보다 4초적게
		if (showsec < 1) showsec = 1; 
		// Unlike the write form, BroadForm.live and ChatForm.instance are used without a null
		// check and must already exist.
		BroadForm.live.addMessage(params[6] , strBuilder.toString(), wtcolor, showsec);

		// The same composed line is also appended to chat, with the same colour.
		ChatForm.instance.addText(params[6] , strBuilder.toString(), wtcolor, false); 
	} else if (params[1].compareTo("BRADJ")==0) {
		int wtGold = ParseUtil.toInt(params[2]); 
		if (BroadWriteForm.live != null)
			BroadWriteForm.live.updatePrice(wtGold);
	
	} else if (params[1].compareTo("GOLDBAR")==0) {
		SceneManager.live.prepare(SceneManager.eScene.GOLDBAR);
		GoldBarForm.live.reset();
		GoldBarForm.live.show();
	
	} else if (params[1].compareTo("GOLDBARI")==0) {
		String codeName = params[2];
		int buyprice = ParseUtil.toInt(params[3]);
		// params[4] is passed through unparsed, between the parsed price and count.
		int avcount = ParseUtil.toInt(params[5]);
		if(GoldBarForm.live != null)
			GoldBarForm.live.addData(codeName, buyprice, params[4], avcount);
		
	} else if (params[1].compareTo("ICHGI")==0) {
		SceneManager.live.prepare(SceneManager.eScene.ITEMCHANGE);
		// The middle flag is true only when params[3] is exactly "1".
		ItemChangeForm.live.setData(ParseUtil.toInt(params[2]),params[3].compareTo("1")==0,params[4]);
		ItemChangeForm.live.show();
	} else if (params[1].compareTo("MAKE")==0) {
		SceneManager.live.prepare(SceneManager.eScene.ITEMMAKE);
		ItemMakeForm.live.setData(params[2], ParseUtil.toInt(params[3]),ParseUtil.toInt(params[4]),params[5]);
		ItemMakeForm.live.show();
	} else if (params[1].compareTo("MKRECIPE")==0) {
		SceneManager.live.prepare(SceneManager.eScene.ITEMMAKE);
		ItemMakeForm.live.setRecipe(params[2], params[3], params[4]);
		ItemMakeForm.live.show();
		
	} else if (params[1].compareTo("GIFTBOX")==0) {
		SceneManager.live.prepare(SceneManager.eScene.GIFTBOX);
		// Success is a leading '1' in params[2]; params[5] is handed to the form as-is.
		boolean succ = params[2].charAt(0)=='1';
		int myTicket = ParseUtil.toInt(params[3]);
		int listcount = ParseUtil.toInt(params[4]);
		GiftboxForm.live.setData(succ, myTicket, listcount, params[5]);
		GiftboxForm.live.show();
		
	} else if (params[1].compareTo("CHSEX")==0) {
		// The server's numeric code is converted through ARAConst.getGender and written directly
		// onto the local player.
		eGender nGender =	ARAConst.getGender(ParseUtil.toInt(params[2]));
		PlayerObject.instance.gender=nGender;
	} else if (params[1].compareTo("TRRBROAD")==0) {
		// 시세 결과 
		if (MooForm.instance!=null) {
			MooForm.instance.changePrice(params[2]);
		}
		
	} else if (params[1].compareTo("TRHIS")==0) {
		// 시세히스토리 
	       if (MooForm.instance!=null) {
	           // TRHIS reads only params[3]; params[2] is skipped.
	           MooForm.instance.setHistory(params[3]);
	       }
	    
	} else if (params[1].compareTo("SECHO")==0) {
		// 중복체크 에코 서버 어뷰징 체크
		if (params.length <= 4) { 
			// A message of up to four elements is echoed with two fields; five or more also echo
			// params[4]. So length 4 uses V2 and length 5 uses V3.
			NetUtil.instance.sendSecureEchoV2(params[2],params[3]);
		}
		else {	
			NetUtil.instance.sendSecureEchoV3(params[2],params[3],params[4]);
		}
		
	} else if (params[1].compareTo("STAT")==0) {
		// Stats are added before show, so the window opens already containing them.
		FamilyLogForm.instance.addStats(params[2]);
		FamilyLogForm.instance.show();
       
	} else if (params[1].compareTo("GIFTBOXLOG")==0) {
       	// The log window is made visible first and then reset, so it ends up open and empty
       	// whether or not it was open before.
       	if (!FamilyLogForm.instance.isVisible())
            FamilyLogForm.instance.show(); 
      	FamilyLogForm.instance.reset();
       	
       
	} else if (params[1].compareTo("DEFCR")==0) {
		// DEFCR with fewer than six elements is ignored without any message.
		if (params.length >= 6) {
			int nBulletA	= ParseUtil.toInt(params[2]);
			int nPriceA		= ParseUtil.toInt(params[3]); 
			int nBulletB	= ParseUtil.toInt(params[4]); 
			int nPriceB		= ParseUtil.toInt(params[5]); 
			SceneManager.live.prepare(SceneManager.eScene.DEFSCOREWIN);
			DefenseScoreWindow.instance.setChangeRate(nBulletA, nPriceA, nBulletB, nPriceB);
		}
	} else if (params[1].compareTo("DEFENSE")==0) {
		if (params.length >= 11) {
			char cGrade		= params[2].charAt(0); 
			int nTime		= ParseUtil.toInt(params[3]);
			int nScore		= ParseUtil.toInt(params[4]);
			int nBulletA	= ParseUtil.toInt(params[5]); 
			int nBulletB	= ParseUtil.toInt(params[6]); 
			int nLife		= ParseUtil.toInt(params[7]); 
			int nPoint		= ParseUtil.toInt(params[8]); 
			int nHoly		= ParseUtil.toInt(params[9]);
			int nTimer		= ParseUtil.toInt(params[10]);
			SceneManager.live.prepare(SceneManager.eScene.DEFSCOREWIN);
			// Clearing happens only when the window was hidden, so repeated DEFENSE messages
			// update the open window in place instead of wiping it.
			if (DefenseScoreWindow.instance.isVisible() == false) {
				DefenseScoreWindow.instance.clear();
				DefenseScoreWindow.instance.show();
			}
			DefenseScoreWindow.instance.setValue(cGrade,nTime,
					nScore, nBulletA, nBulletB, nLife,
					nPoint, nHoly,
					nTimer);
		}
	} else if (params[1].compareTo("DEFNOBA")==0) {
		// DEFNOBA blinks with code 1 and DEFNOBB with code 2; both are ignored while the window is
		// hidden.
		if(DefenseScoreWindow.instance != null && 
		   DefenseScoreWindow.instance.isVisible())
			DefenseScoreWindow.instance.setBlink(1);
		
	} else if (params[1].compareTo("DEFNOBB")==0) {
		if(DefenseScoreWindow.instance != null && 
		   DefenseScoreWindow.instance.isVisible())
			DefenseScoreWindow.instance.setBlink(2);
		
	// 단순 사운드 요청에 의한 명령
	} else if (params[1].compareTo("SND")==0) {
		// Plays the named sound code at the user's saved volume.
		SoundManager.instance.playSoundCode(params[2], UserPref.instance.soundVolume);
		
	// 디펜스 게임 등급
	} else if (params[1].compareTo("DEFGRADE")==0) {
		if (DefenseScoreWindow.instance != null && 
			DefenseScoreWindow.instance.isVisible() &&
			params[2].isEmpty() == false) {
			// The isEmpty check above keeps charAt(0) from throwing on an empty grade.
			DefenseScoreWindow.instance.setGrade(params[2].charAt(0));
		}
	} else if (params[1].compareTo("TRSHOP")==0) {
		if (params.length >= 7) {
			SceneManager.live.prepare(SceneManager.eScene.MOO);
			// boutOK is true only when params[2] parses to 1; the dollar value stays a string.
			boolean	boutOK	= ParseUtil.toInt(params[2]) == 1; 
			String	dollar	= params[3];
			int 	coin	= ParseUtil.toInt(params[4]);
			int 	pay		= ParseUtil.toInt(params[5]);
			int 	fcoin	= ParseUtil.toInt(params[6]);
			MooForm.instance.setValues(boutOK, dollar, coin, pay, fcoin);
			MooForm.instance.show();
		}
	} else if (params[1].compareToIgnoreCase("BADGE")==0) {
		// BADGE needs five elements; params[4] goes to the form unparsed.
		if (params.length >= 5) {
			int nPoint 	= ParseUtil.toInt(params[2]);
			int nCur 	= ParseUtil.toInt(params[3]);
			SceneManager.live.prepare(SceneManager.eScene.BADGE);
			BadgeForm.live.setValues(nPoint, nCur, params[4]);
			BadgeForm.live.show();
		}
	} else if (params[1].compareToIgnoreCase("MERGE")==0 ||
			params[1].compareToIgnoreCase("ALCHEMY")==0){
		// MERGE and ALCHEMY open the same alchemy scene, and both need seven elements.
		if (params.length >= 7) {
			SceneManager.live.prepare(SceneManager.eScene.ALCHEMY);
			ItemAlchemyForm.live.setValue(
					ParseUtil.toInt(params[2]), ParseUtil.toInt(params[3]), 
					ParseUtil.toInt(params[4]), ParseUtil.toInt(params[5]), 
					params[6]);
			ItemAlchemyForm.live.show();
		}
	} else if (params[1].compareToIgnoreCase("RECIPE")==0) {
		if (params.length >= 5) 
			if (ItemAlchemyForm.live != null)
				ItemAlchemyForm.live.setRecipe(params[2], params[3], params[4]);
	} else if (params[1].compareToIgnoreCase("ALCHEMYF")==0) {
		if (params.length >= 3) {
			// ALCHEMYF closes the form only when params[2] is exactly "1".
			if (params[2].compareTo("1")==0) 
				if (ItemAlchemyForm.live != null)
					ItemAlchemyForm.live.hide();
		}
	} else if (params[1].compareToIgnoreCase("EXSHITEM")==0) {
		// 익스쇼핑 items
		SceneManager.live.prepare(SceneManager.eScene.EXSHOP);
		// EXSHITEM reads only params[4] and fills the shop without calling show.
		ExShopForm.instance.setItems(params[4]);
	} else if (params[1].compareToIgnoreCase("EXTRACTL")==0) {
		// 코스튬 추출 
		if (params.length >= 3) {
			SceneManager.live.prepare(SceneManager.eScene.EXTRACT);
			ItemExtractForm.instance.setItems(params[2]);
			ItemExtractForm.instance.show();
		}
	} else if (params[1].compareToIgnoreCase("GETITEM")==0) {
		// 아이템 선물받을 때 
		if (params.length >= 5) {
			SceneManager.live.prepare(SceneManager.eScene.GETITEM);
			// Items are set right away, but while GameScreen is fading in, show is replaced by
			// setting the delayed-show flag.
			GetItemForm.live.setItems(params[2],params[3],params[4]);
			// 페이드 인 끝마치고 보여줘야한다.
			if (GameScreen.instance.runFadeIn)
				GameScreen.DelayedFormTag.showGetItem = true;
			else
				GetItemForm.live.show();
		}

	} else if (params[1].compareToIgnoreCase("GETITEMM")==0) {
		// 아이템 선물받을 때 Multiple
		if (params.length >= 4) {
			SceneManager.live.prepare(SceneManager.eScene.GETITEM);
			GetItemForm.live.setItemMulti(params[2],params[3]);
			// 페이드 인 끝마치고 보여줘야한다.
			if (GameScreen.instance.runFadeIn)
				GameScreen.DelayedFormTag.showGetItem = true;
			else
				GetItemForm.live.show();
		}
	} else if (params[1].compareToIgnoreCase("RENAME")==0) {
		// 이름변경 
		SceneManager.live.prepare(SceneManager.eScene.RENAME);
		RenameForm.live.show();
	} else if (params[1].compareToIgnoreCase("RENCHK")==0) {
		// 리네임 닉넴 체크결과  
		SceneManager.live.prepare(SceneManager.eScene.RENAME);
		// The nickname check result updates the rename form without showing it.
		RenameForm.live.setNickCheck(params[2],ParseUtil.toInt(params[3]));
	} else if (params[1].compareToIgnoreCase("RENEW")==0) {
		// 일수충전 
		SceneManager.live.prepare(SceneManager.eScene.DAYSRENEW);
		DaysForm.live.setItems(params[2]);
		DaysForm.live.show();
	} else if (params[1].compareToIgnoreCase("AUCTADDGM")==0) {
		// 경매 등록 
		// costType,Amount, time
		int nCostType 	= ParseUtil.toInt(params[2]);
		// params[2] to params[5] are the cost type, amount, time and a raw string for the form.
		int nCount 		= ParseUtil.toInt(params[3]);
		int nTime 		= ParseUtil.toInt(params[4]);
		SceneManager.live.prepare(SceneManager.eScene.AUCTADDGM);
		AuctionAddForm.instance.setValue(nCostType,nCount,nTime,params[5]);
		AuctionAddForm.instance.show();
	} else if (params[1].compareToIgnoreCase("AUCTADDUSER")==0) {
		// 경매 등록 
		int nTime = ParseUtil.toInt(params[4]);
		// AUCTADDUSER reads only params[4] and params[5]; params[2] and params[3] are skipped.
		SceneManager.live.prepare(SceneManager.eScene.AUCTADDUSER);
		AuctionAddUserForm.instance.setValue(nTime,params[5]);
		AuctionAddUserForm.instance.show();
	} else if (params[1].compareToIgnoreCase("AUCT")==0) {
		// 경매
		SceneManager.live.prepare(SceneManager.eScene.AUCT);
		// params[4] is skipped. The form is shown only when hidden, so a stream of AUCT updates
		// does not re-show it each time.
		AuctionForm.live.setValueAuct(
				params[2], params[3], 
				ParseUtil.toInt(params[5]),
				ParseUtil.toInt(params[6]),
				params[7], 
				ParseUtil.toInt(params[8]));
		if (AuctionForm.live.isVisible() == false)
			AuctionForm.live.show();
	} else if (params[1].compareToIgnoreCase("AUCTNEXT")==0) {
		// 경매 물품이 없어서 다음 경매 체크결과 
		SceneManager.live.prepare(SceneManager.eScene.AUCT);
		AuctionForm.live.setValueAuctNext(params[2]);
		if (AuctionForm.live.isVisible() == false)
			AuctionForm.live.show();
	} else if (params[1].compareToIgnoreCase("AUCTW")==0) {
		// 경매 낙찰결과  
		if (params.length >= 10) {
			SceneManager.live.prepare(SceneManager.eScene.AUCT);
			// AUCTW needs ten elements and adds params[9] to the same layout as AUCT.
			AuctionForm.live.setValueAuctWin(
					params[2], params[3], 
					ParseUtil.toInt(params[5]),
					ParseUtil.toInt(params[6]),
					params[7], 
					ParseUtil.toInt(params[8]),params[9]);
			if (AuctionForm.live.isVisible() == false)
				AuctionForm.live.show();
		}
	} else if (params[1].compareToIgnoreCase("AUCTV")==0) {
		// 경매 물품이 없음 
		SceneManager.live.prepare(SceneManager.eScene.AUCT);
		AuctionForm.live.setVoid();
		if (AuctionForm.live.isVisible() == false)
			AuctionForm.live.show();
		
	} else if (params[1].compareToIgnoreCase("AUCTR")==0) {
		// 경매 최고가 
		SceneManager.live.prepare(SceneManager.eScene.AUCT);
		AuctionForm.live.setValueBest(
				params[2], 
				ParseUtil.toInt(params[3]),
				ParseUtil.toInt(params[4]));
		if (AuctionForm.live.isVisible() == false)
			AuctionForm.live.show();
		
	} else if (params[1].compareToIgnoreCase("AUCTDRAW")==0) {
		// 경매 draw
		if (ParseUtil.toInt(params[2])== 1) {
			// This branch does not call prepare and assumes AuctionForm.live already exists; any
			// value other than 1 does nothing.
			StringToastForm.instance.showToast(StringTable.instance.getText("AUCTION_DRAW001"));	
			if (AuctionForm.live.isVisible() == true)
				AuctionForm.live.hide();
		}
		
	// 도감 
	} else if (params[1].compareTo("COLS")==0) {
		// A count of zero or less passes null as the item list; otherwise params[3] is split on
		// commas, so a count of 2 with "a,b" gives two entries.
		int nCount = ParseUtil.toInt(params[2]);
		String [] items = null;
		if (nCount > 0) {
			items = ParseUtil.getTokens(params[3],",");
		}
		SceneManager.live.prepare(SceneManager.eScene.COLLECTION);
		CollectionForm.live.setEnableCollections(items);
		CollectionForm.live.updateUI();
		CollectionForm.live.show();
	} else if (params[1].compareTo("GETCOLR")==0) {
		int nResult = ParseUtil.toInt(params[2]);
		String sResult = params[3];
		// A result of 1 refreshes the collection UI; any other code, together with the command
		// name and params[3], goes to the app's system text display.
		if (nResult == 1) {
			SceneManager.live.prepare(SceneManager.eScene.COLLECTION);
			CollectionForm.live.updateUI();
		} else {
	        SogonSogonApp.instance.showSystemText(params[1],nResult,sResult);
		}
	} else if (params[1].compareTo("MG")==0) {
		SceneManager.live.prepare(SceneManager.eScene.MG);
		ItemMergeForm.live.setData(params[2]);
		ItemMergeForm.live.show();
		
	} else if (params[1].compareTo("MGCOL")==0) {
		SceneManager.live.prepare(SceneManager.eScene.MGCOL);
		MergeCollectionForm.live.setData(params[2]);
		MergeCollectionForm.live.show();
		
	} else if (params[1].compareTo("REMSTAR")==0) {
		// REMSTAR and REMSTARWEAR open their forms; the matching E-suffixed commands below prepare
		// the same scenes and only hide a visible form.
		SceneManager.live.prepare(SceneManager.eScene.STARCHANGE);
		StarChangeForm.instance.setData(params[2]);
		StarChangeForm.instance.show();
	} else if (params[1].compareTo("REMSTARWEAR")==0) {
		SceneManager.live.prepare(SceneManager.eScene.STARCHANGEWEAR);
		StarChangeWearForm.instance.setData(params[2]);
		StarChangeWearForm.instance.show();
	} else if (params[1].compareTo("REMSTARE")==0) {		
		SceneManager.live.prepare(SceneManager.eScene.STARCHANGE);
		if (StarChangeForm.instance.isVisible())
			StarChangeForm.instance.hide();
	} else if (params[1].compareTo("REMSTARWEARE")==0) {		
		SceneManager.live.prepare(SceneManager.eScene.STARCHANGEWEAR);
		if (StarChangeWearForm.instance.isVisible())
			StarChangeWearForm.instance.hide();
	}
		
	}

}

/*
 * Keeps one lazily built form per scene ID in a map, so callers ask for a scene through prepare()
 * and later act on every form built so far. prepare() builds a form only on its first request, and
 * later calls find the stored one. hideAll(), isOpened() and destroy() then walk every stored form
 * in the map's order. The static live field gives other code a shared handle to the one manager.
 * destroy() drops the map itself, so after it none of the other methods can run on this object.
 */
package com.prinolor.scenes;

import com.prinolor.biscuit.AuctionAddForm;
import com.prinolor.biscuit.AuctionAddUserForm;
import com.prinolor.biscuit.AuctionForm;
import com.prinolor.biscuit.BadgeForm;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BoatScoreWindow;
import com.prinolor.biscuit.DaysForm;
import com.prinolor.biscuit.DefenseScoreWindow;
import com.prinolor.biscuit.ExShopForm;
import com.prinolor.biscuit.GetItemForm;
import com.prinolor.biscuit.RenameForm;
import com.prinolor.biscuit.StarChangeForm;
import com.prinolor.biscuit.StarChangeWearForm;
import com.prinolor.gmscenes.GMToolForm;
import com.prinolor.scenes.collection.CollectionForm;
import com.prinolor.scenes.collection.CollectionListForm;
import com.prinolor.scenes.collection.MergeCollectionForm;
import com.prinolor.scenes.family.FamilyRankForm;
import com.prinolor.scenes.items.ItemAlchemyForm;
import com.prinolor.scenes.items.ItemChangeForm;
import com.prinolor.scenes.items.ItemDetailView;
import com.prinolor.scenes.items.ItemExtractForm;
import com.prinolor.scenes.items.ItemMakeForm;
import com.prinolor.scenes.items.ItemMergeForm;
import com.prinolor.scenes.main.BroadWriteForm;
import com.prinolor.scenes.trade.MarketForm;
import com.prinolor.scenes.trade.MooForm;
import com.badlogic.gdx.utils.ArrayMap;

// 여러 개의 Scene 을 관리합니다.
public class SceneManager 
{
	/**
	 * Set by the constructor and cleared by dispose() but not by destroy(), so after destroy()
	 * this still points at a manager whose map is gone.
	 */
	public static SceneManager live = null;
	// 생성된 Scene 의 Form 을 저장하기 위한 Map 입니다.
	private ArrayMap<eScene, BiscuitForm> mapForm = null;
	
	// 어떤 Scene 인가?  고유번호
	public static enum eScene {
		MOO,
		STARCHANGE,
		STARCHANGEWEAR,
		FAMRANK,
		EXSHOP,
		EXTRACT,
		AUCT,
		AUCTADDUSER,
		DEFSCOREWIN,
		AUCTADDGM,
		DAYSRENEW,
		RENAME,
		PHOTO,
		PHOTOSHARE,
		COLLECTIONLIST,
		COLLECTION,
		BOATSCOREWIN,
		BADGE,
		ALCHEMY,
		GMTOOL,
		ITEMDETAILVIEW,
		BROADTEXT,
		GOLDBAR,
		ITEMCHANGE,
		ITEMMAKE,
		GETITEM,
		GIFTBOX,
		ATTEND,
		QUIZ,		// 퀴즈풀이창
		MG,
		MGCOL,
		SHAREMISSION,
		SHAREMISSIONRESULT,
		SHAREMISSIONMINI,
		MKT,
	 };
	
	public SceneManager() 
	{
		live = this;
		mapForm = new ArrayMap<eScene, BiscuitForm>();
	}
	
	// 생성된 모든 Form 을 소멸하고 Map 을 비웁니다.
	public void destroy() {
		// Calls onDestroy() on every stored form before the map is emptied.
		for( int i = 0; i < mapForm.size; i++ ){
			BiscuitForm bform = mapForm.getValueAt(i);
			// 레이어를 소멸합니다.
			bform.onDestroy();
		}
		
		mapForm.clear();
		// Once the map is null, any later call to prepare, hideAll, isOpened or dispose on this
		// manager throws a NullPointerException, so create a new SceneManager instead.
		mapForm = null;

	}
	
	// 해당 Scene 의 Form 이 없으면 생성해 둡니다.
	public void prepare(eScene scene) {
		
		// 특정 Scene 의 고유번호로 Form 객체를 가져옵니다.
		BiscuitForm mForm = mapForm.get(scene);
		
		// 일단 생성이 되어 있지 않은 상태인 경우
		if( mForm == null ) {
			
			// 해당 Scene 을 생성합니다.
			switch(scene) {
				case MOO : {
					mForm = new MooForm();
					MooForm.instance.onCreate();
				} break;
				case STARCHANGE : {
					// 별 변환 창
					mForm = new StarChangeForm();
					StarChangeForm.instance.onCreate();
				} break;
				case STARCHANGEWEAR : {
					// 별 변환 with 착용
					mForm = new StarChangeWearForm();
					StarChangeWearForm.instance.onCreate();
				} break;
				case FAMRANK : {
					mForm = new FamilyRankForm();
					FamilyRankForm.instance.onCreate();
				} break;
				case EXSHOP : {
					mForm = new ExShopForm();
					ExShopForm.instance.onCreate();
				} break;
				case EXTRACT : {
					mForm = new ItemExtractForm();
					ItemExtractForm.instance.onCreate();
				} break;
				case AUCT : {
					mForm = new AuctionForm();
					AuctionForm.live.onCreate();
				} break;
				case AUCTADDUSER:{
					mForm = new AuctionAddUserForm();
					AuctionAddUserForm.instance.onCreate();
				} break;
				case DEFSCOREWIN : {
					mForm = new DefenseScoreWindow();
					DefenseScoreWindow.instance.onCreate();
				} break;
				case AUCTADDGM : {
					mForm = new AuctionAddForm();
					AuctionAddForm.instance.onCreate();
				} break;
				case DAYSRENEW : {
					mForm = new DaysForm();
					DaysForm.live.onCreate();
				} break;
				case RENAME : {
					mForm = new RenameForm();
					RenameForm.live.onCreate();
				} break;
				case PHOTO : {
					mForm = new PhotoForm();
					PhotoForm.live.onCreate();
				} break;
				case PHOTOSHARE : {
					mForm = new PhotoShareForm();
					PhotoShareForm.live.onCreate();
				} break;
				case COLLECTIONLIST : {
					mForm = new CollectionListForm();
					CollectionListForm.live.onCreate();
				} break;
				case COLLECTION : {
					mForm = new CollectionForm();
					CollectionForm.live.onCreate();
				} break;
				case BOATSCOREWIN : {
					mForm = new BoatScoreWindow();
					BoatScoreWindow.live.onCreate();
				} break;
				case BADGE : {
					mForm = new BadgeForm();
					BadgeForm.live.onCreate();
				} break;
				case ALCHEMY : {
					mForm = new ItemAlchemyForm();
					ItemAlchemyForm.live.onCreate();
				} break;
				case GMTOOL : {
					mForm = new GMToolForm();
					GMToolForm.live.onCreate();
				} break;
				case ITEMDETAILVIEW : {
					mForm = new ItemDetailView();
					ItemDetailView.live.onCreate();
				} break;
				case BROADTEXT : {
					mForm = new BroadWriteForm();
					BroadWriteForm.live.onCreate();
				} break;
				case GOLDBAR : {
					mForm = new GoldBarForm();
					GoldBarForm.live.onCreate();
				} break;
				case ITEMCHANGE : {
					mForm = new ItemChangeForm();
					ItemChangeForm.live.onCreate();
				} break;
				case ITEMMAKE : {
					mForm = new ItemMakeForm();
					ItemMakeForm.live.onCreate();
				} break;
				case GETITEM : {
					mForm = new GetItemForm();
					GetItemForm.live.onCreate();
				} break;
				case GIFTBOX : {
					mForm = new GiftboxForm();
					GiftboxForm.live.onCreate();
				} break;
				case ATTEND : {
					mForm = new AttendForm();
					AttendForm.live.onCreate();
				} break;
				case QUIZ : {
					mForm = new QuizForm();
					QuizForm.live.onCreate();
				} break;
				case MG : {
					mForm = new ItemMergeForm();
					ItemMergeForm.live.onCreate();
				} break;
				case MGCOL : {
					mForm = new MergeCollectionForm();
					MergeCollectionForm.live.onCreate();
				} break;
				case SHAREMISSION : {
					mForm = new ShareMissionForm();
					ShareMissionForm.instance.onCreate();
				} break;
				case SHAREMISSIONRESULT : {
					mForm = new ShareMissionResultForm();
					ShareMissionResultForm.instance.onCreate();
				} break;
				case SHAREMISSIONMINI : {
					mForm = new ShareMissionMiniForm();
					ShareMissionMiniForm.instance.onCreate();
				} break;
				case MKT : {
					mForm = new MarketForm();
					MarketForm.live.onCreate();
				}
				// Every current constant has a case, so this branch is not reached. A new constant
				// without a case would leave mForm null, and that null would then be stored in the
				// map.
				default : break;
			}
			// 생성된 후에 Map 에 Form 을 저장합니다.
			mapForm.put(scene, mForm);
		}
	}

	// 모든 Scene 을 다 숨깁니다.
	public void hideAll() {
		
		// Hides every stored form, whether or not it is visible, and creates none.
		for( int i = 0; i < mapForm.size; i++ ){
			BiscuitForm bform = mapForm.getValueAt(i);
			// 레이어를 숨깁니다.
			bform.hide();
		}
	}

	/**
	 * Unlike destroy(), this does not call onDestroy() on the forms and keeps the map object, so
	 * the manager can still be used. It also clears the static live field.
	 */
	public void dispose() {
		
		mapForm.clear();
		live = null;
	}
	
	// 열려있는 Scene 이 있는 경우 true / 없는 경우 false 를 반환합니다.
	public boolean isOpened() {
		
		// Returns on the first visible form, so with an empty map, or with no visible form, the
		// result is false.
		for( int i = 0; i < mapForm.size; i++ ){
			BiscuitForm bform = mapForm.getValueAt(i);
			// 열려있는 Scene 이 있습니다.
			if( bform.isVisible() ) {
				return true;
			}
		}
		return false;
	}
}

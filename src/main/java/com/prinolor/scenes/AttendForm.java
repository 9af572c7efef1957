/*
 * Shows a daily attendance board of twelve reward slots beside an NPC portrait and a caption.
 * setData parses colon-separated item entries into AttendData and records the current day.
 * updateUI then fills the NPC name, the caption and the slots, and it remembers today's stamp so
 * that the next show plays an animation on it. Clicking a slot writes that day's reward into the
 * caption, and the Get button calls NetUtil.sendGetDaily. The expected order is onCreate, then
 * setData and updateUI, then show.
 */
package com.prinolor.scenes;

import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitForm;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.NPCTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class AttendForm extends BiscuitForm
{
	public static AttendForm live = null;
	
	public AttendForm()
	{
		live = this;
	}
	
	private Button mWindow = null;
	private Button mGetButton = null;
	private Label mNPCNameLabel = null;
	private Image mNPCImage = null;
	private ScrollPane mScrollPane = null;
	private Label mCaptionLabel = null;
	/**
	 * Stamp image of the slot whose day equals mCurrentDay. setupSlot sets it, and show animates
	 * it and then clears it, so the animation plays once per updateUI.
	 */
	private Image mCurrentImage = null;
	
	private String mNPCCode = "";
	private int mCurrentDay = 0;
	
	/**
	 * Holds the twelve slot clones in creation order, so a slot's index here is also its index
	 * into mAttends.
	 */
	ButtonGroup<Button>	buttonGroup = new ButtonGroup<Button>();
	private Array<AttendData> mAttends = new Array<AttendData>();	
	
	public void onCreate()
	{
		mWindow = (Button) UILib.instance.getActor("nwAttend",false);

		mGetButton = (Button) UILib.instance.getActor(mWindow,"btnGet");
		mGetButton.addListener(this);
			
		mNPCNameLabel = (Label) UILib.instance.getActor(mWindow,"lblNpcName");
		mNPCImage = (Image) UILib.instance.getActor(mWindow,"ImageCr");
		
		mScrollPane = (ScrollPane) UILib.instance.getActor(mWindow,"ScrollPane");
		mCaptionLabel = (Label) UILib.instance.getActor(mScrollPane,"lblCaption");
		mCaptionLabel.setWrap(true);
	
		Button panelAttend = (Button) UILib.instance.getActor(mWindow,"pnlAttend");
		
		Button panelList = (Button) UILib.instance.getActor(panelAttend,"pnlList");
	    Table tableList = (Table) UILib.instance.getActor(panelList,"Table");
	    tableList.align(Align.topLeft);
	    
	    // The template slot is detached from the table and serves only as the source for the
	    // clones, so it is never shown itself.
	    Button slot = (Button) UILib.instance.getActor(tableList,"pnlSlot00");
	    slot.remove();
	    
	    for(int i=0;i<12;i++)
	    {
	    	Button clone = (Button) UILib.instance.cloneActor(null,slot);       	  	
	    	clone.addListener(this);    	  		    	
	    	buttonGroup.add(clone);
	    	
	    	tableList.add(clone).width(clone.getWidth()).height(clone.getHeight()).space(5f);	    	
	    	// Starting a new row after the sixth clone lays the twelve slots out as two rows of
	    	// six.
	    	if (i == 5)
	    		tableList.row();
	    }	    
	    
	}

	public void onDestroy() 
	{		
	}

	public void show()
	{	
		GameScreen.instance.blackIn();
		
		mWindow.toFront();
		mWindow.setVisible(true);
		
		if (mCurrentImage != null)	// 스탬프 찍기 애니메이션
		{
			mCurrentImage.setOrigin(mCurrentImage.getWidth()/2,mCurrentImage.getHeight()/2);
			mCurrentImage.setScale(1.4f);
			// The stamp starts at scale 1.4, then over one second it spins to 720 degrees and
			// shrinks to normal size around its centre.
			mCurrentImage.addAction(Actions.parallel(
					Actions.rotateTo(720,1f,Interpolation.pow5),
					Actions.scaleTo(1.f,1.f,1,Interpolation.pow5)));
			mCurrentImage = null;
		}
	}

	public void hide() 
	{
		mGetButton.setDisabled(false);
		mWindow.setVisible(false);
		
		GameScreen.instance.blackOut();
	}

	public void render(OrthographicCamera camera,SpriteBatch sb,float fDeltaTime)
	{
	}

	public void update(float fDeltaTime) 
	{
	}

	public boolean isVisible()
	{
		return mWindow.isVisible();
	}
	
	public void setPosition(float x,float y)
	{
	}
	
	// UI로 부터 전달받는 이벤트 통지
	public void onModalCompleted(IForm dialogform)
	{
	}
	public void onInputDialog(int actorid,int which,String text)
	{
	}
	public void onConfirmDialog(int actorid,int which)
	{
	}		
	
	@Override
	public void changed(ChangeListener.ChangeEvent event, Actor actor) 
	{
		if (actor == mGetButton)
		{
			// A disabled LibGDX Button fires no change events, so no further request is sent until
			// hide re-enables the button.
			mGetButton.setDisabled(true);
			NetUtil.instance.sendGetDaily();
		}
		else
		if (actor instanceof Button)	// 슬롯
		{
			// Only the slot clones reach this branch. An index of -1 (nothing checked) or an index
			// past the parsed entries leaves the caption unchanged.
			int npos = buttonGroup.getCheckedIndex();
			if (npos >= 0 && npos < mAttends.size)
			{						
				AttendData ad = mAttends.get(npos);
								
				String text = " 항상 선물을 주는건 아니라구";

				if (ad.itemcount > 0)
				{
					String itemname = "";
					ItemTable.ItemData itemdata = ItemTable.instance.get(ad.itemid);
					if (itemdata != null)
						itemname = itemdata.name;
					
					// Example: day 3 with itemcount 2 uses the second format, which gives the item
					// name and the count 2. An itemid missing from ItemTable leaves the name
					// blank.
					if (ad.itemcount == 1)
						text = String.format(" %d일째 선물은 [%s](이)란다.",ad.day,itemname);
					else
						text = String.format(" %d일째 선물로는 [%s] %d개를 주도록 할게",ad.day,itemname,ad.itemcount);
				}
				
				mCaptionLabel.setText(text);
				mCaptionLabel.layout();								
			}
		}		
	}
	
	void setupSlot(Button slot,AttendData ad)
	{
		if (slot == null || ad == null)
			return;
		
		// Entries that failed to parse keep day 0, so their slots are hidden.
		if (ad.day == 0)
		{
			slot.setVisible(false);
		}
		else	// 일정 데이터가 있을때만 표시
		{
			// 아이템 아이콘 표시
			Button buttonItem = (Button) UILib.instance.getActor(slot,"pnlItem");
			ItemTable.ItemData itemdata = ItemTable.instance.get(ad.itemid);
			if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD)
			{				
				BiscuitImage.iconBigSetImage(buttonItem,itemdata, ad.itemcolor,ad.itemcount,true,false,0);
			}
			else
				BiscuitImage.iconSetImage(buttonItem,itemdata, ad.itemcolor,ad.itemcount,true,false,0);
			
			// number 표시
			NumberImage niDay = (NumberImage) slot.findActor("niDay");
			niDay.setValue(String.valueOf(ad.day));
			
			// 스탬프 이미지
			Image imgStamp = (Image) slot.findActor("imgCheck");
			imgStamp.setVisible(false);
			
			// With mCurrentDay 4, days 1 to 3 show a still stamp and day 4 shows a stamp that show
			// will animate. Later days show no stamp.
			if (mCurrentDay > ad.day)
				imgStamp.setVisible(true);
			else
			if (mCurrentDay == ad.day)
			{
				imgStamp.setVisible(true);
				mCurrentImage = imgStamp;
			}					
			
			slot.setVisible(true);				
		}	
	}
	
	public class AttendData
	{
		public int day = 0;
		public boolean stamp = false;
		public String itemid = "";
		public int itemcolor = 0;
		public int itemcount = 0;
		
		public void set(int day,boolean stamp,String itemid,int color,int count)
		{
			this.day = day;
			this.stamp = stamp;
			this.itemid = itemid;
			this.itemcolor = color;
			this.itemcount = count;
		}
		
		public void set(String[] columns)
		{
			// With fewer than five columns every field keeps its previous value, which for a new
			// entry means day 0 and a hidden slot.
			if (columns == null || columns.length < 5)
				return;
			
			this.day = ParseUtil.toInt(columns[0]);
			// Columns are read in the order day, stamp, item id, colour, count. The stamp flag is
			// true only when its column parses to 1.
			this.stamp = (ParseUtil.toInt(columns[1]) == 1) ? true : false;
			this.itemid = columns[2];
			this.itemcolor = ParseUtil.toInt(columns[3]);
			this.itemcount = ParseUtil.toInt(columns[4]);
		}
	}
	
	public void setData(String sNPCCode,int nCurrent,int nDayCount,String[] items)
	{
		mNPCCode = sNPCCode;
		mCurrentDay = nCurrent;
		
		// The NPC code and day are stored even when items is null, and in that case the previous
		// mAttends entries stay in place.
		if (items == null)
			return;
		
		mAttends.clear();
		
		for(String text:items)
		{
			AttendData ad = new AttendData();
			String[] columns = ParseUtil.getTokens(text,":");
			ad.set(columns);
			mAttends.add(ad);
		}
	}
	
	public void updateUI()
	{
		NPCTable.NPCData npcdata = NPCTable.instance.get(mNPCCode);
		// An unknown NPC code returns before any label or slot is touched, so the previous
		// contents stay on screen.
		if (npcdata == null)
			return;
		
		mNPCNameLabel.setText(mNPCCode);
		BiscuitImage.instance.npcSetImage(mNPCImage,mNPCCode);

		// The NPC's text is a format string that takes the player's name and then the current day.
		mCaptionLabel.setText(String.format(npcdata.text,PlayerObject.instance.objectName,mCurrentDay));
		GlyphLayout bounds = mCaptionLabel.getGlyphLayout();		
		// Sets the wrapped caption's height to the height of its laid-out text.
		mCaptionLabel.setHeight(bounds.height);
		
		Array<Button> arrButton = buttonGroup.getButtons();
		for(int i=0;i<mAttends.size;i++)
		{
			AttendData ad = mAttends.get(i);
			// Entries beyond the twelve slots are ignored. Slots past the end of mAttends are
			// hidden below.
			if (i >= arrButton.size)
				continue;
			Button slot = arrButton.get(i);			
			setupSlot(slot,ad);
		}		
		for(int i=mAttends.size;i<arrButton.size;i++)
			arrButton.get(i).setVisible(false);
	}

}

/*
 * Keeps the trading window's local copy of market state and pushes each change into a detail view
 * and a simple view. The state is a per-secno price summary with buy and sell price levels, the
 * player's orders, and an update log. Callers pass it in as numbers or colon-separated strings.
 * onCreate must run first, because it fills the four SecData slots and builds the views that every
 * setter later refreshes. The close and tab buttons route through changed(). Closing sends a
 * trade-close notice over the network before fading the screen.
 */
package com.prinolor.scenes;

import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

public class TradeForm extends ChangeListener implements IForm {

	class LogData
	{
		public int id;
		public String dateUpdate;		  
		public int type;

		public int secno;
		public int deltaPrice;
		public int deltaCount;

		public LogData()
		{
			id = 0;
			dateUpdate = "";
			type = 0;
			secno = 0;
			deltaPrice = 0;
			deltaCount = 0;
		}

		public void set(String[] items)
		{
			// Fields change only when exactly six tokens arrive; otherwise the entry keeps its
			// earlier values. The incoming secno is one-based, so "3" is stored as 2 to index
			// mSecItems.
			if(items.length == 6)
			{
				id = ParseUtil.toInt(items[0]);
				dateUpdate = items[1];
				type = ParseUtil.toInt(items[2]);
				secno = ParseUtil.toInt(items[3])-1;
				deltaPrice = ParseUtil.toInt(items[4]);
				deltaCount = ParseUtil.toInt(items[5]);
			}
		}
	}

	class OrderData
	{
		public boolean completed;
		public int id;
		public String date;
		public int type;

		public int secno;
		public int price;
		public int completeCount;
		public int totalCount;

		public OrderData()
		{
			completed = false;
			id = 0;
			date = "";
			type = 0;
			secno = 0;
			price = 0;
			completeCount = 0;
			totalCount = 0;
		}

		public void set(boolean _completed, String[] items)
		{
			// Seven tokens are needed, and the same one-based to zero-based secno shift applies.
			// The completed flag comes from the caller, not from the tokens.
			if(items.length == 7)
			{
				completed = _completed;
				id = ParseUtil.toInt(items[0]);
				date = items[1];
				type = ParseUtil.toInt(items[2]);
				secno = ParseUtil.toInt(items[3])-1;
				price = ParseUtil.toInt(items[4]);
				completeCount = ParseUtil.toInt(items[5]);
				totalCount = ParseUtil.toInt(items[6]);
			}
		}
	}

	class TradeData
	{
		public int price;
		public int count;

		public TradeData()
		{
			price = 0;
			count = 0;
		}

		public void set(String[] items)
		{
			// Any input that is not two tokens leaves price and count at 0. The list setters then
			// drop such an entry through their price > 0 check.
			if(items.length == 2)
			{
				price = ParseUtil.toInt(items[0]);
				count = ParseUtil.toInt(items[1]);
			}	
		}
	}

	class SecData
	{
		public int curPrice; 
		public int maxPrice;
		public int minPrice;
		public int volume;

		public int BuyPrice;
		public int BuyCount;
		public int SellPrice;
		public int SellCount;

		public Array<TradeData> buyItems;
		public Array<TradeData> sellItems;

		public SecData()
		{
			curPrice = 0;
			maxPrice = 0;
			minPrice = 0;
			volume = 0;

			BuyPrice = 0;
			BuyCount = 0;
			SellPrice = 0;
			SellCount = 0;

			buyItems = new Array<TradeData>();
			sellItems = new Array<TradeData>();
		}
	}
	//-----------------------------------------------------------------------------------
	public static TradeForm instance = null;

	private Button mWindow = null;
	private Button mCloseButton = null;  
	private Button mDetailTabButton = null;
	private Button mSimpleTabButton = null;

	private TradeDetailView mDetailView = null;
	private TradeSimpleView mSimpleView = null;

	private int mTradeRate = 0;
	/**
	 * Indexed by zero-based secno, so the valid range is 0 to 3. The slots stay null until
	 * onCreate fills them.
	 */
	private SecData[] mSecItems = new SecData[4];
	private Array<OrderData> mOrderItems = new Array<OrderData>();
	private Array<LogData> mLogItems = new Array<LogData>();
	//-----------------------------------------------------------------------------------
	public TradeForm()
	{
		// Each new form replaces the static instance, so the last one constructed is the one
		// reachable globally.
		instance = this;
	}

	public Array<OrderData> getOrderItems()
	{
		return mOrderItems;
	}

	public Array<LogData> getLogItems()
	{
		return mLogItems;
	}

	public int getTradeRate()
	{
		return mTradeRate;
	}

	@Override
	public void onCreate()
	{
		for(int i=0; i<mSecItems.length; ++i)
			mSecItems[i] = new SecData();

		mWindow = (Button) UILib.instance.getActor("nwTrade", false);

		// The views are created before the buttons are looked up. Every setter below calls
		// mDetailView, so none of them may run before this point.
		mDetailView = new TradeDetailView(this); // 2개의 View를 초기화한다.
		mDetailView.onCreate(mWindow);
		mSimpleView = new TradeSimpleView(this);
		mSimpleView.onCreate(mWindow);

		mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose"); // 기본버튼들을 리스너에 부착한다.
		mCloseButton.addListener(this);
		mDetailTabButton = (Button) UILib.instance.getActor(mWindow, "btnDetail");
		mDetailTabButton.addListener(this);
		mSimpleTabButton = (Button) UILib.instance.getActor(mWindow, "btnSimple");
		mSimpleTabButton.addListener(this);

		// Grouping the two tabs keeps only one of them checked at a time.
		ButtonGroup buttongroup = new ButtonGroup();
		buttongroup.add(mSimpleTabButton);
		buttongroup.add(mDetailTabButton);
	}

	@Override
	public void onDestroy()
	{
		mDetailView.onDestroy();
	}

	@Override
	public void show()
	{
		GameScreen.instance.blackIn();
		mWindow.toFront();
		mWindow.setVisible(true);
	}

	@Override
	public void hide()
	{
		// The server is told the window closed before the fade-out and the hide.
		NetUtil.instance.sendTradeClose();
		GameScreen.instance.blackOut();
		mWindow.setVisible(false);
	}
	//------------------------------------------------------------------------------------
	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
	}

	@Override
	public void update(float fDeltaTime)
	{
		// Only the simple view gets per-frame updates, and only while the window is shown.
		if(isVisible())
			mSimpleView.update(fDeltaTime);
	}

	@Override
	public boolean isVisible()
	{
		return mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y)
	{
	}

	@Override
	public void onInputDialog(int actorid, int which, String text)
	{
	}

	@Override
	public void onConfirmDialog(int actorid, int which)
	{
	}

	@Override
	public void onModalCompleted(IForm dialogform) // 입력창, 확인창 처리완료
	{
		if(dialogform instanceof NumberInputForm)
		{
			// The number-input result goes to whichever view is showing. The detail view is
			// checked first.
			if(mDetailView.isVisible())
			{
        mDetailView.onModalCompleted(dialogform);
			}
			else if(mSimpleView.isVisible())
			{
        mSimpleView.onModalCompleted(dialogform);
			}
		}
	}

	@Override
	public void changed(ChangeEvent event, Actor actor)
	{
		if(actor == mCloseButton)
		{
			hide();
		}
		else if(actor == mDetailTabButton)
		{
			// The other view is hidden before this one is shown and refreshed, so the two never
			// display together.
			mSimpleView.hide();
			mDetailView.show();
			mDetailView.updateUI();
		}
		else if(actor == mSimpleTabButton)
		{
			mDetailView.hide();
			mSimpleView.show();     
			mSimpleView.updateUI();     
		}
	}

	//------------------------------------------------------------------------------------

	public SecData getSecData(int secno)
	{
		// Out-of-range secno values such as -1 or 4 give null, and every caller treats that as
		// "ignore the request".
		if(secno < 0 || secno >= mSecItems.length)
			return null;

		return mSecItems[secno];
	}

	TradeData getTradeSellItem(int secno, int price)
	{
		SecData sd = getSecData(secno);
		if(sd != null)
		{
			// This is a linear search that returns the first level whose price matches. The list
			// setters keep prices unique, so there is at most one match.
			for(TradeData td : sd.sellItems)
			{
				if(td.price == price)
					return td;
			}
		}

		return null;
	}

	TradeData getTradeBuyItem(int secno, int price)
	{
		SecData sd = getSecData(secno);
		if(sd != null)
		{
			for(TradeData td : sd.buyItems)
			{
				if(td.price == price)
					return td;
			}
		}

		return null;
	}

	public void setTradeInfo(int nRate)
	{
		mTradeRate = nRate;
	}

	public void setTradeSecInfo(int secno, int cur, int max, int min, int volume)
	{
		SecData secdata = getSecData(secno);
		if(secdata != null)
		{
			secdata.curPrice = cur;
			secdata.maxPrice = max;
			secdata.minPrice = min;
			secdata.volume = volume;
		}
	}

	public void setTradeSellItems(int secno, String[] items)
	{
		SecData sd = getSecData(secno);
		if(sd != null)
		{
			// The whole level list is replaced. A null array leaves it empty, and the view is
			// refreshed either way.
			sd.sellItems.clear();
			if(items != null)
			{
				for(String s : items)
				{
					String[] columns = ParseUtil.getTokens(s, ":");

					TradeData td = new TradeData();
					td.set(columns);
					// Entries with a non-positive price or count are skipped. A repeated price
					// keeps the first entry: for "500:3" then "500:7", only count 3 stays.
					if(td.price > 0 && td.count > 0 && getTradeSellItem(secno, td.price) == null)
					{
						sd.sellItems.add(td);
					}
				}
			}
			mDetailView.updateTradeListUI();
		}
	}

	public void setTradeSellItem(int secno, int price, int count)
	{
		SecData sd = getSecData(secno);
		if(sd != null)
		{
			// Only an existing price level is updated. An unknown price is ignored with no
			// refresh, and a count of 0 or less removes the level.
			TradeData td = getTradeSellItem(secno, price);
			if(td != null)
			{
				td.count = count;
				if(td.count <= 0)
					sd.sellItems.removeValue(td, false);

				mDetailView.updateTradeListUI();
			}
		}
	}

	public void setTradeBuyItems(int secno, String[] items)
	{
		SecData sd = getSecData(secno);
		if(sd != null)
		{
			sd.buyItems.clear();
			if(items != null)
			{
				for(String s : items)
				{
					String[] columns = ParseUtil.getTokens(s, ":");

					TradeData td = new TradeData();
					td.set(columns);
					// The buy side follows the same filtering rules as the sell list. Here the
					// duplicate check searches buyItems.
					if(td.price > 0 && td.count > 0 && getTradeBuyItem(secno, td.price) == null)
					{
						sd.buyItems.add(td);
					}
				}
			}
			mDetailView.updateTradeListUI();
		}
	}

	public void setTradeBuyItem(int secno, int price, int count)
	{
		SecData sd = getSecData(secno);
		if(sd != null)
		{
			// This mirrors setTradeSellItem for the buy side. The level is removed once its count
			// drops to 0 or below.
			TradeData td = getTradeBuyItem(secno, price);
			if(td != null)
			{
				td.count = count;
				if(td.count <= 0)
					sd.buyItems.removeValue(td, false);

				mDetailView.updateTradeListUI();
			}
		}
	}

	//------------------------------------------------------------------------------------

	public void setOrderItems(String[] items)
	{
		mOrderItems.clear();
		for(String s : items)
		{
			String[] columns = ParseUtil.getTokens(s, ":");

			// Only seven-column entries are kept, and each one loaded here is marked not
			// completed.
			if(columns.length == 7)
			{
				OrderData od = new OrderData();
				od.set(false, columns);

				mOrderItems.add(od);
			}
		}
		mDetailView.updateOrderListUI();
	}

	public void setOrderItem(int nType, String[] columns)
	{
		// The first column is the order id that matches an existing entry.
		int orderno = ParseUtil.toInt(columns[0]);

		OrderData orderdata = null;
		for(OrderData od : mOrderItems)
		{
			if(od.id == orderno)
			{
				orderdata = od;
				break;
			}
		}

		if(orderdata == null)
		{
			// A type of 1 adds an open order and 2 adds a completed one; any other type is ignored
			// for an unknown id. If columns is not seven long, the new entry is still added with
			// its default fields.
			switch(nType)
			{
			case 1:
			case 2:
				orderdata = new OrderData();
				orderdata.set(nType==1?false:true, columns);
				mOrderItems.add(orderdata);
				break;
			default:
				break;
			}
		}
		else
		{
			switch(nType)
			{
			case 1:
			case 2:
				orderdata.set(nType==1?false:true, columns);
				break;
			default:
				// For a known id, any type other than 1 or 2 deletes the order. For example, type
				// 3 for order 12 removes order 12.
				mOrderItems.removeValue(orderdata, false);
				break;
			}
		}

		mDetailView.updateOrderListUI();
	}

	public OrderData getOrderItem(int npos)
	{
		// npos is a position in the order list, not an order id. Out-of-range values give null.
		if(npos < 0 || npos >= mOrderItems.size)
			return null;

		return mOrderItems.get(npos);
	}

	public void setLogItem(int nType, int nOrderNo, String sDateUpdate, int nOrderType, int nSecNo, int nDeltaPrice, int nDeltaCount)
	{
		// The fields are stored exactly as passed, so nSecNo gets no one-based shift here. The log
		// keeps growing until clearLogItems runs.
		LogData ld = new LogData();
		ld.id = nOrderNo;
		ld.dateUpdate = sDateUpdate;
		ld.type = nOrderType;
		ld.secno = nSecNo;
		ld.deltaPrice = nDeltaPrice;
		ld.deltaCount = nDeltaCount;

		mLogItems.add(ld);

		mDetailView.updateOrderLogUI();
	}

	public boolean clearLogItems()
	{
		boolean bResult = false;
		// The return value is true only if there were entries to remove, so an already empty log
		// gives false.
		if(mLogItems.size > 0)
		{
			mLogItems.clear();
			bResult = true;
		}

		return bResult;
	}

	public void updateUI() // 보이는 창을 갱신한다.
	{
		// Each view is checked on its own, so only the views currently shown are refreshed.
		if(mDetailView.isVisible())
			mDetailView.updateUI();

		if(mSimpleView.isVisible())
			mSimpleView.updateUI();
	}
}

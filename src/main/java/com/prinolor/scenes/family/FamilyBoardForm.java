/*
 * Runs the family board window: it pulls its widgets once from a UI layout, fills the header and
 * member list from server data, and turns button clicks into network requests. setValue parses the
 * member records into mMembers, sorts them and rebuilds one cloned slot button per member into
 * mMemberSlots, so both arrays share the same indexes. Clicking a slot records nSelectedPos and
 * sends a detail request, and setDetail then fills the detail panel and stores mDetailNickname,
 * which the detail buttons act on. Risky actions open a confirmation dialog first, and its answer
 * returns through onInputDialog or onConfirmDialog with actor ids 1001 to 1005.
 */
package com.prinolor.scenes.family;

import com.prinolor.SimpleString;
import com.prinolor.SogonSogonApp;
import com.prinolor.avatar.PlayerObject;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.biscuit.ExpandForm;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.NoteListForm;
import com.prinolor.scenes.common.ConfirmDialogForm;
import com.prinolor.scenes.common.IForm;
import com.prinolor.scenes.main.BasicInfoForm;
import com.prinolor.scenes.main.GameScreen;
import com.prinolor.scenes.main.StringToastForm;
import com.prinolor.tables.ItemTableEx;
import com.prinolor.tables.StringTable;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.RandomUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class FamilyBoardForm extends ChangeListener implements IForm
{
	/**
	 * Set by the constructor, so it refers to the most recently constructed form.
	 */
	public static FamilyBoardForm instance = null;

	private Button mWindow = null;
	private Button mCloseButton = null;
	private Button buttonSendHeartAll = null;
	private Button buttonRoom = null;
	private Button buttonOut = null;
	private Button buttonGet = null;
	private Button buttonAdd = null;
	private Button buttonLog = null;
	NumberImage niFamilyGold = null;
	Label labelFamilyName = null;
	Image imageFamily = null;
	NumberImage niPersons = null;
	NumberImage niAttend = null;

	Button panelNoSelect = null;
	Button panelDetail = null;
	Label labelDetailName = null;
	NumberImage niLevel = null;
	Label labelProfile = null;

	Button buttonDetailRoom = null;
	Button buttonDetailSendHeart = null;
	Button buttonDetailKick = null;
	Button buttonDetailNote = null;
	Button buttonDetailMaster = null;

	Table mFamilyTable = null;
	Button mMemberSlot = null;

	String famName = "";
	String creatorName = "";
	boolean isMaster = false;

	/**
	 * Kept index-aligned with mMemberSlots: slot i displays member i, and setStat and the slot
	 * click handler depend on that.
	 */
	private Array<FamData> mMembers = new Array<>();
	private Array<Button> mMemberSlots = new Array<>();

	/**
	 * Number the player must type back to confirm leaving; regenerated on each press of the leave
	 * button.
	 */
	private int mDeleteConfirmNumber = 0;

	/**
	 * Family fund as last sent by setValue; used both for the withdrawal amount and for the kick
	 * cost check.
	 */
	private int moneyFamily = 0;
	private int expMoney = 0;
	private int expStar = 0;
	private int famMax = 0;

	public FamilyBoardForm()
	{
		instance = this;
	}

	/**
	 * Joins member names with a trailing comma after each, e.g. members a and b give "a,b,"; an
	 * empty list gives an empty string.
	 */
	public String getNameString()
	{
		StringBuilder sb = new StringBuilder();
		for ( FamData each : mMembers )
		{
			sb.append(each.name);
			sb.append(",");
		}
		return sb.toString();
	}

	public class FamData
	{
		public String name = "";     // 사용자 닉네임. 
		public String rdate = ""; // 가입날짜.
		public int point = 0;  // 패밀리에서 관여하는 총 포인트.
		public int grade = 0;  // 가입 신정위치. 100 이상이면 마스터,
		public int ostat = 0; // 온라인 오프라인 상태.
		public int days = 0;  // 마지막 접속 날짜. (N일전)

		/**
		 * Reads a colon-separated record in the order name, date, point, grade, ostat, days, e.g.
		 * "kim:x:30:100:1:0" gives point 30, a master grade and online status. With fewer than six
		 * tokens every field keeps its default, and extra tokens are ignored.
		 */
		public void set( String memstr )
		{
			String[] cols = ParseUtil.getTokens( memstr, ":" );
			if ( cols.length >= 6 )
			{
				name = cols[0];
				rdate = cols[1];
				point = ParseUtil.toInt(cols[2]);
				grade = ParseUtil.toInt(cols[3]);
				ostat = ParseUtil.toInt(cols[4]);
				days = ParseUtil.toInt(cols[5]);
			}
		}
	}

	@Override
	public void onCreate()
	{
		// When the window is not found, every widget field below stays null.
		mWindow = (Button) UILib.instance.getActor("nwFamily", false);

		if (mWindow != null) {
			mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
			mCloseButton.addListener(this);

			Button panelFamily = (Button) UILib.instance.getActor(mWindow, "pnlFamily");

			buttonRoom = (Button) UILib.instance.getActor(panelFamily, "btnFamilyRoom");
			buttonRoom.addListener(this);
			buttonSendHeartAll = (Button) UILib.instance.getActor(panelFamily, "btnSendHtAll");
			buttonSendHeartAll.addListener(this);
			buttonOut = (Button) UILib.instance.getActor(panelFamily, "btnFamilyOut");
			buttonOut.addListener(this);
			buttonLog = (Button) UILib.instance.getActor(panelFamily, "btnFamilyLog");
			buttonLog.addListener(this);

			Button panelFamilyName = (Button) UILib.instance.getActor(panelFamily, "pnlFamilyName");
			labelFamilyName = (Label) UILib.instance.getActor(panelFamilyName, "lblFamilyName");
			imageFamily = (Image) UILib.instance.getActor(panelFamilyName, "imgFamilyMB");

			Button panelFamilyGold = (Button) UILib.instance.getActor(panelFamily, "pnlFamilyGold");
			niFamilyGold = (NumberImage) UILib.instance.getActor(panelFamilyGold, "niFamilyGold");
			buttonGet = (Button) UILib.instance.getActor(panelFamilyGold, "btnGet");
			buttonGet.addListener(this);

			Button panelPersons = (Button) UILib.instance.getActor(panelFamily, "pnlPersons");
			niPersons = (NumberImage) UILib.instance.getActor(panelPersons, "niPersons");
			niAttend = (NumberImage) UILib.instance.getActor(panelPersons, "niAttend");
			buttonAdd = (Button) UILib.instance.getActor(panelPersons, "btnAdd");
			buttonAdd.addListener(this);

			Button panelInfoView = (Button) UILib.instance.getActor(mWindow, "pnlInfoView");
			panelNoSelect = (Button) UILib.instance.getActor(panelInfoView, "pnlNoSelect");
			panelDetail = (Button) UILib.instance.getActor(panelInfoView, "pnlDetail");

			labelDetailName = (Label) UILib.instance.getActor(panelDetail, "lblName");
			Button panelLevel = (Button) UILib.instance.getActor(panelDetail, "pnlLevel");
			niLevel = (NumberImage) UILib.instance.getActor(panelLevel, "niLevel");
			Button panelProfile = (Button) UILib.instance.getActor(panelDetail, "pnlProfile");
			labelProfile = (Label) UILib.instance.getActor(panelProfile, "lblProfile");
			// Lets long profile text break across lines instead of running past the panel.
			labelProfile.setWrap(true);

			buttonDetailRoom = (Button) UILib.instance.getActor(panelInfoView, "btnRoom");
			buttonDetailRoom.addListener(this);
			buttonDetailSendHeart = (Button) UILib.instance.getActor(panelInfoView, "btnSendHeart");
			buttonDetailSendHeart.addListener(this);
			buttonDetailKick = (Button) UILib.instance.getActor(panelInfoView, "btnKick");
			buttonDetailKick.addListener(this);
			buttonDetailNote = (Button) UILib.instance.getActor(panelInfoView, "btnNote");
			buttonDetailNote.addListener(this);
			buttonDetailMaster = (Button) UILib.instance.getActor(panelInfoView, "btnMaster");
			buttonDetailMaster.addListener(this);

			Button panelFamilyList = (Button) UILib.instance.getActor(panelFamily, "pnlFamilyList");

			ScrollPane mFamilyScrollPane = (ScrollPane) UILib.instance.getActor(panelFamilyList, "ScrollPane");
			// Cancels touch focus on the slots once the list starts scrolling, so a drag does not
			// also count as a slot click.
			mFamilyScrollPane.setCancelTouchFocus(true);
			mFamilyTable = (Table) UILib.instance.getActor(mFamilyScrollPane, "Table");
			mFamilyTable.align(Align.top | Align.left);

			// The template slot is taken out of the table so it is not shown; updateFamList clones
			// it once per member.
			mMemberSlot = (Button) UILib.instance.getActor(mFamilyTable, "btnSlot", false);
			mMemberSlot.remove();
		}
	}

	/**
	 * Clears only the header; kick and master are hidden here so that setValue can show them again
	 * for masters only. The member list is left alone.
	 */
	private void reset() {
		famName = "";
		isMaster = false;
		labelFamilyName.setText("");
		niFamilyGold.setValue("0");

		niPersons.setValue("0,0");

		// Same "value," shape that setValue writes with "%d,".
		niAttend.setValue("0,");

		buttonDetailKick.setVisible(false);
		buttonDetailMaster.setVisible(false);
	}

	/**
	 * Empties the list and the detail panel together; setting nSelectedPos to -1 makes the detail
	 * actions ignore the selection until a slot is clicked again.
	 */
	private void resetMems() {
		panelNoSelect.setVisible(true);
		panelDetail.setVisible(false);
		labelDetailName.setText("");
		labelProfile.setText("");
		niLevel.setValue("1");

		mFamilyTable.clear();
		mMemberSlots.clear();
		mMembers.clear();
		nSelectedPos = -1;
	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public void show()
	{
		if ( mWindow != null )
		{
			// The screen is dimmed before the window is raised; hide undoes both steps in reverse
			// order.
			GameScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}
	}

	@Override
	public void hide()
	{
		if ( mWindow != null )
		{
			mWindow.setVisible(false);
			GameScreen.instance.blackOut();
		}
	}

	@Override
	public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
	{
	}

	@Override
	public void update(float fDeltaTime)
	{
	}

	@Override
	public boolean isVisible()
	{
		return mWindow == null ? false : mWindow.isVisible();
	}

	@Override
	public void setPosition(float x, float y)
	{
	}

	@Override
	public void onModalCompleted(IForm dialogform)
	{
	}

	@Override
	public void onInputDialog(int actorid, int which, String text)
	{
		// -2 means the dialog was cancelled
		if ( which != -2 )
		{
			// Leave-family answer: the request goes out only when the typed number equals
			// mDeleteConfirmNumber, and any other input does nothing.
			if ( actorid == 1001 )
			{
				int inputno = ParseUtil.toInt(text);
				if ( inputno == mDeleteConfirmNumber )
				{
					NetUtil.instance.sendFamQuit(famName);
				}
			}
		}
	}

	@Override
	public void onConfirmDialog( int actorid, int which )
	{
		// Codes: 1002 kick, 1003 fund withdrawal, 1004 grant master (flag 1), 1005 revoke master
		// (flag 0). The targets come from mDetailNickname, the name from the last setDetail.
		if ( which != -2 )
		{
			if ( actorid == 1002 )
			{
				NetUtil.instance.sendFamKick(mDetailNickname);
			}
			else if ( actorid == 1003 )
			{
				NetUtil.instance.sendFAMFUND();
			}
			else if ( actorid == 1004 )
			{
				NetUtil.instance.sendFAMMAS( mDetailNickname, 1 );
			}
			else if ( actorid == 1005 )
			{
				NetUtil.instance.sendFAMMAS( mDetailNickname, 0 );
			}
		}
	}

	@Override
	public void changed( ChangeEvent event, Actor actor )
	{
		// Dispatch is by widget identity. The generic Button branch at the end handles member
		// slots and only does something when the button is found in mMemberSlots.
		if ( actor == mCloseButton )
		{
			hide();
		}
		else if ( actor == buttonAdd )
		{
			// Hands the expand dialog the player's stars, the current member cap and the costs
			// that setValue stored.
			ExpandForm.instance.updateInfo(BasicInfoForm.instance.getStar(), famMax, expMoney, expStar, ExpandForm.eExpMode.EXPMODE_FAM);
			ExpandForm.instance.show();
		}
		else if ( actor == buttonGet )
		{
			// 2% of the family fund can be withdrawn
			int nFund = moneyFamily*2 / 100;
			// Integer division: a fund of 49 gives 98 / 100 = 0 and the toast, while a fund of 50
			// gives 1.
			if ( nFund < 1 )
			{
				StringToastForm.instance.showToast(StringTable.instance.getText("FAM_GETFUNDNO000"));
			}
			else
			{
				String fmt= StringTable.instance.getText("FAM_GETFUND000");
				String msg = String.format(fmt, nFund);
				ConfirmDialogForm.instance.showConfirmDialog( this, 1003, "Confirmation", msg, "ok", "cancel");
			}
		}
		else if ( actor == buttonOut )
		{
			StringBuilder textNotice = new StringBuilder();

			// The creator gets the disband text and everyone else gets the quit text; both are
			// formatted with the confirmation number.
			if ( creatorName.compareTo( PlayerObject.instance.objectName ) == 0 )
			{
				StringUtil.decodeString(StringTable.instance.getText("FAMILY_DROP000"), textNotice);
			}
			else
			{
				StringUtil.decodeString(StringTable.instance.getText("FAMILY_QUIT000"), textNotice);
			}

			// A new number for each attempt, offset by 1000.
			mDeleteConfirmNumber = RandomUtil.nextInt(9000) + 1000;
			String message = String.format( textNotice.toString(), mDeleteConfirmNumber);

			SogonSogonApp.instance.showInputDialog( this, 1001, "Confirmation", "", message, 8);
		}
		else if ( actor == buttonSendHeartAll )
		{
			NetUtil.instance.sendFamilySendHeart();
		}
		else if ( actor == buttonDetailRoom )
		{
			hide();
			NetUtil.instance.sendRIN(mDetailNickname);
		}
		else if ( actor == buttonRoom )
		{
			hide();
			NetUtil.instance.sendFAMRIN();
		}
		else if ( actor == buttonLog )
		{
			hide();
			FamilyLogForm.instance.show();
		}
		else if ( actor == buttonDetailSendHeart )
		{
			NetUtil.instance.sendSendHeart(mDetailNickname);
			// Disabled at once so the same selection cannot send again; setDetail sets it again
			// from hstat.
			buttonDetailSendHeart.setDisabled(true);
		}
		else if ( actor == buttonDetailKick )
		{
			// Skipped while a confirmation is already open. Kicking needs a fund of at least the
			// member's point, e.g. a fund of 40 against a point of 50 shows the cost toast with 50
			// instead of asking.
			if ( !ConfirmDialogForm.instance.isVisible() )
			{
				if (nSelectedPos >= 0) {
					FamData fd = mMembers.get(nSelectedPos);
					if (fd != null) {
						// 1. 펀드가 되어야 한다.
						if (moneyFamily < fd.point) {
							StringToastForm.instance.showToast(String.format(SimpleString.instance.getString("FMT_FAMPAY"), fd.point));
						} else {
							ConfirmDialogForm.instance.showConfirmDialog(this, 1002, "Confirmation", String.format(SimpleString.instance.getString("FMT_FAMCONFKICK"), mDetailNickname, fd.point), "OK", "cancel");
						}
					}
				}
			}
		}
		else if ( actor == buttonDetailNote )
		{
			hide();
			NoteListForm.instance.arrangeNoteChat(mDetailNickname);
		}
		else if ( actor == buttonDetailMaster )
		{
			// By now the click has already flipped the checked state, so the new state plus the
			// member's grade picks the action: newly checked on a non-master means grant (1004),
			// and unchecked on a master means revoke (1005).
			if (nSelectedPos >= 0) {
				FamData fd = mMembers.get(nSelectedPos);
				if (fd != null) {
					Button btn = (Button) actor;
					int cmdCode = 1004;
					String msg = "ERROR";
					if (btn.isChecked() && fd.grade < 100) {
						msg = String.format(SimpleString.instance.getString("FMT_FAMMASON"), fd.name);
					} else if (btn.isChecked() == false && fd.grade >= 100) {
						cmdCode = 1005; // mMembers 상태가 100 이상이면 이미 마스터 켜져 있는 것이다.
						msg = String.format(SimpleString.instance.getString("FMT_FAMMASOFF"), fd.name);
					}

					// The flip is undone with change events off so that changed is not entered
					// again. setDetail sets the real state once the server answers.
					btn.setProgrammaticChangeEvents(false);
					btn.toggle();   //  여기서 해주는 이유는, 사용자확인에 대한 answer 가 있다.
					btn.setProgrammaticChangeEvents(true);

					ConfirmDialogForm.instance.showConfirmDialog(this, cmdCode, "Confirmation", msg, "OK", "cancel");
				}
			}
		}
		else if ( actor instanceof Button )
		{
			// Identity lookup (false) because every slot is a separate clone; the index found is
			// also the member's index in mMembers.
			int npos = mMemberSlots.indexOf( (Button)actor, false );
			if ( npos >= 0 )
			{
				FamData fd = mMembers.get(npos);
				NetUtil.instance.sendFamMemDetail(fd.name);
				nSelectedPos = npos;
			}
		}
	}

	/**
	 * created must be true only for a fresh clone so the listener is added once; setStat passes
	 * false when it redraws an existing slot.
	 */
	void setupSlot( Button slot, FamData fd, boolean created )
	{
		if ( slot != null )
		{
			slot.setVisible(true);
			if ( created )
				slot.addListener(this);

			Image imgMaster = (Image) slot.findActor("imgMaster");
			Image imgOnline = (Image)slot.findActor("imgOnline");
			Image imgOffline = (Image)slot.findActor("imgOffline");
			Image imgToday = (Image) slot.findActor("imgToday");
			Image imgAway = (Image) slot.findActor("imgAway");

			Button pnlAgo = (Button)slot.findActor("pnlAgo");
			NumberImage niAgo = (NumberImage) slot.findActor("niAgo");

			NumberImage niPoint = (NumberImage) slot.findActor("niPoint");

			// Every status marker is cleared first. An ostat other than 0, 1 or 2 leaves them all
			// hidden and the background unchanged.
			imgOnline.setVisible(false);
			imgOffline.setVisible(false);
			imgToday.setVisible(false);
			imgAway.setVisible(false);
			pnlAgo.setVisible(false);

			if ( fd.grade >= 100 )	{
				imgMaster.setVisible(true);
			}	else {
				imgMaster.setVisible(false);
			}

			switch( fd.ostat )
			{
				case 0:
					slot.getStyle().up = UILib.instance.getDrawable("BGOFFLINE");
					imgOffline.setVisible(true);
					// Offline for 0 days shows the today icon; e.g. days 3 shows the "ago" panel
					// with 3.
					if ( fd.days == 0 )	{
						imgToday.setVisible(true);
					}	else {
						pnlAgo.setVisible(true);
						niAgo.setValue(String.valueOf(fd.days));
					}
					break;
				case 1:
					slot.getStyle().up = UILib.instance.getDrawable("BGONLINE");
					imgOnline.setVisible(true);
					break;
				case 2:
					slot.getStyle().up = UILib.instance.getDrawable("BGZZZ");
					imgAway.setVisible(true);
					break;
			}

			Button pnlSelect = (Button) slot.findActor("imgSelect");
			// The selection highlight follows the slot's own checked state.
			if (slot.isChecked()) {
				pnlSelect.setVisible(true);
			} else {
				pnlSelect.setVisible(false);
			}


			Label lblName = (Label) slot.findActor( "lblName" );
			lblName.setText(fd.name);

			niPoint.setValue(String.valueOf(fd.point));
		}
	}

	/**
	 * Throws away every slot and rebuilds them from mMembers in its current order, which keeps the
	 * two arrays aligned after a sort or a grade change.
	 */
	void updateFamList()
	{
		mMemberSlots.clear();
		mFamilyTable.clear();

		for ( FamData fd : mMembers )
		{
			Button slot = (Button) UILib.instance.cloneActor(null, mMemberSlot);
			setupSlot(slot, fd,true);

			mMemberSlots.add(slot);

			// Each cell takes the clone's own size, so the table keeps the template's layout.
			mFamilyTable.add( slot ).width(slot.getWidth()).height(slot.getHeight());
			mFamilyTable.row();
		}
	}

	/**
	 * Always refreshes the header. The member list is rebuilt only when memstr is non-empty, so an
	 * empty memstr keeps the previous list and selection.
	 */
	public void setValue(String l_famname, String l_creatorName, boolean l_isMaster, int color, String famIcon, String rdate, int fmax, int fcur, int fmoney, int fattend, int l_expMoney, int l_expStar, String memstr)
	{
		reset();

		famName = l_famname;
		creatorName = l_creatorName;
		isMaster = l_isMaster;
		expMoney = l_expMoney;
		expStar = l_expStar;
		famMax = fmax;

		imageFamily.setVisible(false);
		// The icon shows only when the lookup finds an item with an image reference and that
		// drawable exists.
		if ( !famIcon.isEmpty() )
		{
			ItemTableEx.ItemDataEx itemdataex = ItemTableEx.instance.get(famIcon);
			if ( itemdataex != null && !itemdataex.imageRef.isEmpty() )
			{
				Drawable drawable = UILib.instance.getDrawable(itemdataex.imageRef);
				if ( drawable != null )	{
					imageFamily.setDrawable(drawable);
					imageFamily.setVisible(true);
				}
			}
		}

		// Writes the packed RGB value into the label style's font color object itself.
		Color.rgb888ToColor(labelFamilyName.getStyle().fontColor, color);
		labelFamilyName.setText(l_famname);

		// Shown as "current,max", e.g. 12 of 20 gives "12,20".
		niPersons.setValue(String.format("%d,%d",fcur,fmax));

		moneyFamily = fmoney;
		niFamilyGold.setValue(String.valueOf(fmoney));

		niAttend.setValue(String.format("%d,", fattend));

		if  ( l_isMaster )
		{
			BiscuitImage.setGray(buttonAdd, true);
		}
		else
		{
			BiscuitImage.setGray(buttonAdd, false);
		}

		if ( !memstr.isEmpty() )
		{
			resetMems();

			// Undoes the hiding done in reset for masters; for other players kick and master stay
			// hidden.
			if ( isMaster ) {
				buttonDetailKick.setVisible(true);
				buttonDetailKick.setDisabled(false);
				buttonDetailMaster.setVisible(true);
				buttonDetailMaster.setDisabled(false);
			}

			// Members are comma-separated, each one a colon record. A malformed record still adds
			// a member with default fields.
			String[] columns = ParseUtil.getTokens(memstr, ",");
			for (int i = 0; i < columns.length; i++) {
				FamData fd =  new FamData();
				fd.set(columns[i]);
				mMembers.add(fd);
			}

			if ( mMembers.size > 0 )
			{
				// highest point first, then by name
				mMembers.sort(new Comparator<FamData>()
				{
				  @Override
				  public int compare(FamData fd1, FamData fd2)
				  {
					  // E.g. points 50 and 30 put the 50 first; two members with 30 are then
					  // ordered by String.compareTo on their names.
					  return fd1.point < fd2.point ? 1:fd1.point > fd2.point ? -1: fd1.name.compareTo(fd2.name);
				  }
				});

				updateFamList();
			}
		}
	}

	/**
	 * -1 means no member is selected.
	 */
	int nSelectedPos = -1;
	String mDetailNickname = "";
	/**
	 * Returns the first member whose name matches exactly, or null.
	 */
	private FamData getMember( String memberName ) {
		for( FamData each : mMembers ) {
			if ( each.name.compareTo( memberName ) == 0 ) {
				return each;
			}
		}
		return null;
	}
	/**
	 * Fills the detail panel for one member. For the player's own row, note, kick and master are
	 * simply left ungrayed. For others, master visibility depends on level and on the viewer being
	 * master, note is grayed when ostat is 1 or more, and a master viewer also gets the master
	 * toggle set from grade.
	 */
	public void setDetail(String name, int level, int ostat, int hstat, int grade, String pf, int point) {
		mDetailNickname = name;

		labelDetailName.setText(name);
		niLevel.setValue(String.valueOf(level));

		// hstat 1 is the only value that enables the heart button.
		if ( hstat == 1 )
			buttonDetailSendHeart.setDisabled(false);
		else buttonDetailSendHeart.setDisabled(true);

		if ( PlayerObject.instance.objectName.compareTo( name) == 0 ) {
			BiscuitImage.setGray(buttonDetailNote, false);
			BiscuitImage.setGray(buttonDetailKick, false);
			BiscuitImage.setGray(buttonDetailMaster, false);
		}
		else {
			if ( level < 1 ) {
				buttonDetailMaster.setVisible(false);
				BiscuitImage.setGray(buttonDetailRoom, false);
			}
			else {
				buttonDetailMaster.setVisible( isMaster );
			}

			if ( ostat >= 1 )
				BiscuitImage.setGray(buttonDetailNote, true);
			else BiscuitImage.setGray(buttonDetailNote, false);

			if ( isMaster ) {
				BiscuitImage.setGray(buttonDetailMaster, true);
				BiscuitImage.setGray(buttonDetailKick, true);

				// Events are off so that setting the checked state does not reach changed and open
				// a confirmation.
				buttonDetailMaster.setProgrammaticChangeEvents(false);
				if ( grade >= 100 ) {
					buttonDetailMaster.setChecked(true);
				}
				else {
					buttonDetailMaster.setChecked(false);
				}
				buttonDetailMaster.setProgrammaticChangeEvents(true);
			}
		}

		StringBuilder sb = new StringBuilder();
		StringUtil.decodeString(pf, sb);

		labelProfile.setText( sb.toString()  );

		panelNoSelect.setVisible(false);
		if ( !panelDetail.isVisible() )
			panelDetail.setVisible(true);

		// A grade change rebuilds the whole list so the slot's master icon follows, e.g. grade 0
		// becoming 100 turns the icon on.
		FamData fd = getMember( name );
		if ( fd != null )
			if ( fd.grade != grade ) {
				fd.grade = grade;
				updateFamList();
			}
	}

	/**
	 * Updates one member's online state and redraws only that member's slot, found through the
	 * shared index; an unknown name changes nothing.
	 */
	public void setStat(String name, int ostat )
	{
		int pos = -1;
		FamData fd = null;
		for( int index = 0 ; index < mMembers.size ; index++ ) {
			fd = mMembers.get(index);
			if ( fd.name.compareTo(name) == 0 ){
				fd.ostat = ostat;
				pos = index;
				break;
			}
		}

		if ( pos >= 0 )
		{
			Button slot = mMemberSlots.get(pos);
			if ( slot != null)	{
				setupSlot( slot, fd, false );
			}
		}
	}

	/**
	 * Exact, case-sensitive match on member names.
	 */
	public boolean hasNick(String sNickName)
	{
		for ( int index = 0 ; index < mMembers.size ; index++ ) {
			FamData fd = mMembers.get(index);
			if ( fd.name.compareTo(sNickName) == 0 ) {
				return true;
			}
		}
		return false;
	}
}

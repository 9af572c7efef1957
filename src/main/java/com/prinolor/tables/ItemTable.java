/*
 * Builds an in-memory table of item rows from comma-separated lines and answers per-item questions
 * about icons, dyeing, preview, class and draw order. Each line passed to processLine is split,
 * parsed by ItemData.set and stored in Records under its upper-cased id, so get works with any
 * letter case. Static helpers read only the first letter of a four-character item code to decide
 * equip slot and equip or unequip rules, and getEquipCode turns a slot index back into that
 * letter. The constructor publishes itself through the static instance field, so code reaching for
 * instance gets the most recently built table.
 */
package com.prinolor.tables;

import com.prinolor.common.Output;
import com.prinolor.csv.CsvZip;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.StringUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

public class ItemTable extends CsvZip {
	
	/**
	 * One parsed item row; its fields keep their defaults until set receives a row with at least
	 * 16 columns.
	 */
	public class ItemData {
		public String id = "";
		public String name = "";
		public String attach ="";
		public String realname = "";
		public eItemClass classkind = eItemClass.ITEMCLASS_MAX;
		public boolean enabledyeing = false;
		public String icon = "";	//aplly icon for "WEAR", show icon for "USE"
		public String showicon = "";	//show icon
		/**
		 * Four draw-order values read from columns 7 to 10, indexed by the direction passed to
		 * getZOrder.
		 */
		public int orders[] = new int[4];
	    public int color;
	    public boolean enablePreview;	// 미리보기 가능여부.
	    public boolean hideInventory;	// 인벤토리에 보관 불가.
	    public boolean cashItem;	// cash item
	    public boolean timeItem;	// time item
	    public int renewCost;		// CASH 시간연장 아이템 가격
	    public String categoryDetail = "";   // 상점 카테고리정보.
	    public boolean lockDelete;  // 삭제 불가능,
	    
	    public ItemData () {
	        enablePreview = false;
	        hideInventory = false;
	        cashItem = false;
	        timeItem = false;
	        lockDelete = false;
	    }
		/**
		 * Expected layout: 0 id, 1 name, 2 attach, 3 class word, 4 dye flag, 5 icon, 6 show icon,
		 * 7-10 orders, 11 hex color, 12 preview, 13 hide, 14 cash, 15 real name, then optional 16
		 * time, 17 category detail and 18 a code. Id, attach, icons and real name are upper-cased
		 * so lookups match whatever case the source used.
		 */
		public void set(String column[]) {
			if (column.length >= 16) {
				id = column[0].toUpperCase();
				name = column[1];
				attach = column[2].toUpperCase();
				classkind = eGetItemClass(column[3]);
				enabledyeing = ( column[4].compareTo("1") == 0 );
				icon = column[5].toUpperCase();
				// An empty icon column falls back to the item's own id.
				if (icon.length() == 0) {
					icon = id;
				}
				showicon = column[6].toUpperCase();
				for (int i = 0; i < orders.length; i++) {
					orders[i] = ParseUtil.toInt(column[7 + i]);
				}
				color = ParseUtil.hexToInt(column[11]);
				if ( ParseUtil.toInt(column[12]) == 1 ) 
				    enablePreview = true;
				else    enablePreview = false;
				if ( ParseUtil.toInt(column[13]) == 1 ) 
				    hideInventory = true;
				else    hideInventory = false;
				if ( ParseUtil.toInt(column[14]) == 1 ) 
                    cashItem = true;
				else    cashItem = false;
				realname = column[15].toUpperCase();
                // Columns 16 to 18 are optional, so shorter rows still load, with timeItem false
                // and the other two fields left at their defaults.
                if ( column.length >= 17 ) {
	                if ( ParseUtil.toInt(column[16]) == 1 ) 
	                    timeItem = true;
	                else    timeItem = false;
	            } else  timeItem = false;
				if ( column.length >= 18 ) {
	                categoryDetail = column[17];
				}
			    if(column.length >= 19) {
			        // Only the last decimal digit of the code matters: 21 gives 1 and sets
			        // lockDelete, 12 gives 2 and leaves it false, and a negative code such as -1
			        // gives -1 and also leaves it false.
			        int code = ParseUtil.toInt(column[18]);
			        if(code % 10 == 1)
			            lockDelete = true;
			    }
			}
		}
		public void setRenewCost(int itemAmt) {
		    renewCost = itemAmt;
		}
    }
	
	public enum eItemClass {
		ITEMCLASS_CLOTH,
		ITEMCLASS_USE,
		ITEMCLASS_USEYESNO,
		ITEMCLASS_CLOTHPAINT,
		ITEMCLASS_HAIRPAINT,
		ITEMCLASS_MO,
		ITEMCLASS_MOPUB,
		ITEMCLASS_HT,
		ITEMCLASS_MAT,
		ITEMCLASS_MAX,
		ITEMCLASS_HAIRCOUPON,
		ITEMCLASS_LENS,
		ITEMCLASS_KEY,
		ITEMCLASS_FLY,
		ITEMCLASS_NOFLY,
		ITEMCLASS_FIXER,
		ITEMCLASS_FACE,
		ITEMCLASS_NAMEPEN,
	};
	
	/**
	 * Maps the class word from column 3, ignoring case, e.g. "wear" to ITEMCLASS_CLOTH; any
	 * unrecognized word yields ITEMCLASS_MAX, the same value ItemData starts with and getItemClass
	 * returns for unknown codes.
	 */
	public static eItemClass eGetItemClass(String s) {
		if ( s.compareToIgnoreCase("WEAR") == 0 ) 
			return eItemClass.ITEMCLASS_CLOTH;
		else if (s.compareToIgnoreCase("AMP") == 0)
			return eItemClass.ITEMCLASS_CLOTHPAINT;
		else if (s.compareToIgnoreCase("HAMP") == 0)
			return eItemClass.ITEMCLASS_HAIRPAINT;
		else if (s.compareToIgnoreCase("USE") == 0)
			return eItemClass.ITEMCLASS_USE;
		else if (s.compareToIgnoreCase("USEYESNO") == 0)
			return eItemClass.ITEMCLASS_USEYESNO;
		else if (s.compareToIgnoreCase("MO") == 0)
			return eItemClass.ITEMCLASS_MO;
        else if (s.compareToIgnoreCase("MOPUB") == 0)
            return eItemClass.ITEMCLASS_MOPUB;
		else if (s.compareToIgnoreCase("HT") == 0)
			return eItemClass.ITEMCLASS_HT;
		else if (s.compareToIgnoreCase("MAT") == 0)
			return eItemClass.ITEMCLASS_MAT;
		else if (s.compareToIgnoreCase("HAIR") == 0)
			return eItemClass.ITEMCLASS_HAIRCOUPON;
		else if (s.compareToIgnoreCase("LENS") == 0)
			return eItemClass.ITEMCLASS_LENS;
		else if (s.compareToIgnoreCase("KEY") == 0)
			return eItemClass.ITEMCLASS_KEY;
		else if (s.compareToIgnoreCase("FLY") == 0)
			return eItemClass.ITEMCLASS_FLY;
		else if (s.compareToIgnoreCase("NOFLY") == 0)
			return eItemClass.ITEMCLASS_NOFLY;
		else if (s.compareToIgnoreCase("FIXER") == 0)
			return eItemClass.ITEMCLASS_FIXER;
		else if (s.compareToIgnoreCase("FACE") == 0)
			return eItemClass.ITEMCLASS_FACE;
		else if (s.compareToIgnoreCase("NAMEPEN") == 0)
			return eItemClass.ITEMCLASS_NAMEPEN;
		else 
			return eItemClass.ITEMCLASS_MAX;
	}
	
	public static ItemTable instance = null;
	
	/**
	 * Keyed by upper-cased item id; ArrayMap keeps insertion order, which getItems and check
	 * follow.
	 */
	public ArrayMap<String, ItemData> Records = new ArrayMap<String, ItemData>();
	
	public ItemTable() {
		instance = this;
	}
	
	public ItemData[] getItems() {
		return getItems('\0');
	}

	/**
	 * Passing '\0' returns every record; any other character keeps only items whose id starts with
	 * exactly that character, skipping items with an empty id.
	 */
	public ItemData[] getItems(char first) {
		Array<ItemData> arr = new Array<ItemData>();
        for( ItemData item : Records.values() ) {
            if(first != '\0' && (item.id.length() <= 0 || item.id.charAt(0) != first) )
                continue;
            arr.add(item);
        }
		return arr.toArray(ItemData.class);
	}

	/**
	 * Upper-cases the key to match how processLine and put store ids; returns null when absent.
	 */
	public ItemData get(String id) {
		return Records.get(id.toUpperCase());
	}
	
	/**
	 * Adds only when the upper-cased id is not yet present and returns whether it did; unlike
	 * processLine, it never replaces an existing record.
	 */
	public boolean put(ItemData record) {
		if (record == null) 
			return false;
		
		boolean ret = false;
		String upperKey = record.id.toUpperCase();
		if (!Records.containsKey(upperKey)) {
			Records.put(upperKey, record);
			ret = true;
		}
		return ret;
	}
	
	public String getIcon(String itemcode) {
		ItemData item = get(itemcode);
		return (item != null ? item.icon : "");
	}

	public String getShowIcon(String itemcode) {
		ItemData item = get(itemcode);
		return (item != null ? item.showicon : "");
	}

	public boolean getEnableDyeing(String itemcode) {
		ItemData item = get(itemcode);
		return (item != null ? item.enabledyeing : false);
	}
	
	/**
	 * Avatar and scene preview split the same preview flag by class: ITEMCLASS_MO items go to the
	 * scene, all other classes to the avatar.
	 */
	public boolean enableAvatarPreview(String itemcode) {
	    ItemData item = get(itemcode);
	    return (item != null ? item.enablePreview && item.classkind != eItemClass.ITEMCLASS_MO : false);
	}
	
	public boolean enableScenePreview(String itemcode) {
        ItemData item = get(itemcode);
        return (item != null ? item.enablePreview && item.classkind == eItemClass.ITEMCLASS_MO : false);
    }

	public eItemClass getItemClass(String itemcode) {
		ItemData item = get(itemcode);
		return (item != null ? item.classkind : eItemClass.ITEMCLASS_MAX);
	}
	
	/**
	 * direction must be 0 to 3, the bounds of orders, or the array access throws; unknown items
	 * give 0.
	 */
	public int getZOrder(String itemcode, int direction)  {
		ItemData item = get(itemcode);
		return (item != null ? item.orders[direction] : 0);
	}
	
	/**
	 * True only for four-character codes whose first letter, in either case, is one of the 14 slot
	 * letters that getEquipSlot maps; e.g. "e001" is true, "E01" is false.
	 */
	public static boolean enableEquip(String itemcode) {
		boolean ret = false;
		if (itemcode.length() == 4) {
			switch (itemcode.toUpperCase().charAt(0)) {
			case 'E':
			case 'D':
			case 'A':
			case 'N':
			case 'S':
			case 'V':
			case 'W':
			case 'C':
			case 'U':
			case 'P':
			case 'Y':
			case 'H':
			case 'B':
			case 'F':
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Defaults to true, including for codes that are not four characters; only the inner-wear and
	 * body letters U, P, Y, H, B and F block unequipping.
	 */
	public static boolean enableUnequip(String itemcode) {
		boolean ret = true;
		if (itemcode.length() == 4) {
			switch (itemcode.toUpperCase().charAt(0)) {
			case 'U':	//	내부
			case 'P':	//	내의
			case 'Y':   //  얼굴
			case 'H':
			case 'B':
			case 'F':
				ret = false;
				break;
			}
		}
		return ret;
	}	

	/**
	 * Unlike enableEquip, this compares the first letter without upper-casing, so only codes
	 * starting with upper-case P or U count.
	 */
	public static boolean isInnerWear(String itemcode) {	//	내부 i.e. U000
		boolean ret = false;
		if (itemcode.length() == 4) {
			switch (itemcode.charAt(0)) {
			case 'P':	// 내의
			case 'U':	// 내부
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Same case-sensitive four-character check, for the body letters B, F, H and Y.
	 */
	public static boolean isBody(String itemcode) {		//	알몸 i.e. B000
		boolean ret = false;
		if (itemcode.length() == 4) {
			switch (itemcode.charAt(0)) {
			case 'B':
			case 'F':
			case 'H':
			case 'Y':
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Inverse of getEquipSlot: slot 8 gives "U", and any index outside 0 to 13 gives the empty
	 * string.
	 */
	public static String getEquipCode(int idx) {
		String ret = "";
		switch (idx) {
		case 0:
			ret = "E";
			break;
		case 1:
			ret = "D";
			break;
		case 2:
			ret = "A";
			break;
		case 3:
			ret = "N";
			break;
		case 4:
			ret = "S";
			break;
		case 5:
			ret = "V";
			break;
		case 6:
			ret = "W";
			break;
		case 7:
			ret = "C";
			break;
		case 8:
			ret = "U";
			break;
		case 9:
			ret = "P";
			break;
		case 10:
			ret = "Y";
			break;
		case 11:
			ret = "H";
			break;
		case 12:
			ret = "B";
			break;
		case 13:
			ret = "F";
			break;
		default:
			break;
		}
		return ret;
	}	

	/**
	 * Maps the first letter, in either case, to a slot index 0 to 13 in the same order as
	 * getEquipCode; e.g. "p123" gives 9. Returns -1 for other lengths or letters.
	 */
	public static int getEquipSlot(String itemcode) {
		int ret = -1;
		if (itemcode.length() == 4) {
			switch (itemcode.toUpperCase().charAt(0)) {
			case 'E':
				ret = 0;
				break;
			case 'D':
				ret = 1;
				break;
			case 'A':
				ret = 2;
				break;
			case 'N':
				ret = 3;
				break;
			case 'S':
				ret = 4;
				break;
			case 'V':
				ret = 5;
				break;
			case 'W':
				ret = 6;
				break;
			case 'C':
				ret = 7;
				break;
			case 'U':	//	내부
				ret = 8;
				break;
			case 'P':	//	내의
				ret = 9;
				break;
			case 'Y':	// 	얼굴
				ret = 10;
				break;
			case 'H':	//	두상
				ret = 11;
				break;
			case 'B':
				ret = 12;
				break;
			case 'F':
				ret = 13;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Empty ids short-circuit to -1; other ids follow the string overload.
	 */
	public static int getEquipSlot(ItemData item) {
		return ( item.id.length() > 0 ? getEquipSlot(item.id) : -1 );
	}
	
	/**
	 * Makes a placeholder cloth item whose name is its id and registers it through put; returns
	 * null when that id already exists, leaving the stored record untouched.
	 */
	public ItemData createItemData(String itemid) {
		ItemData data = new ItemData();
		data.id = itemid;
		data.classkind = eItemClass.ITEMCLASS_CLOTH;
		data.name = itemid;
		if (!put(data))
			data = null;
		return data;
	}
	
	/**
	 * Collects texture names for cloth, hair coupon and fly items, preferring realname over id and
	 * adding attach when present, then logs each texture that has no file. Problems are reported
	 * only through Output; the result is true regardless.
	 */
	public boolean check() {
		Array<String> strlist = new Array<String>();
		for (int i = 0; i < Records.size; i++) {
			final ItemData item = Records.getValueAt(i);
            if (item.classkind == eItemClass.ITEMCLASS_CLOTH || 
                    item.classkind == eItemClass.ITEMCLASS_HAIRCOUPON || 
                    item.classkind == eItemClass.ITEMCLASS_FLY)
            {
                if (!item.realname.isEmpty())
                    strlist.add(item.realname);
                else
                    strlist.add(item.id);
                if (!item.attach.isEmpty())
                    strlist.add(item.attach);
            }
		}
		
		for (final String res : strlist) 
		{
		    // Names are lower-cased and suffixed with 0, so real name "AB12" is checked as
		    // character/textures/ab120.png.
		    String texpath = "character/textures/" + res.toLowerCase() + "0.png";
		    FileHandle fhandle = ResourceUtil.createFileHandle(texpath);
		    if (!fhandle.exists()) 
		        Output.print("debugcheck.FileNotFound : " + texpath);
		}
		return true;
	}
	
	/**
	 * Every line becomes a record, even one set ignored for having fewer than 16 columns, which
	 * lands under the empty id; a later line with the same id replaces the earlier one, unlike
	 * put.
	 */
	@Override
	public boolean processLine(String aLine) {
		String sarr[] = StringUtil.getTokens(aLine, ",");
		
		if (sarr[0].equals("N056")) {
		    System.out.println("N056 " + aLine);
		}
		ItemData data = new ItemData();
		data.set(sarr);
		Records.put(data.id, data);
		return true;
	}
    
}

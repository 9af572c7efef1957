/*
 * Keeps the player's settings and saved character slots, and stores them as a UTF-8 XML document.
 * The root element userpref holds the settings as attributes, and each slot is a child user0,
 * user1 and so on, with value elements and numbered equip entries. loadBiscuit reads from libGDX
 * local storage and loadBiscuitAndroid reads from a plain file path. Both overwrite the fields and
 * rebuild userShapes, dropping slots whose names are empty or already taken. saveBiscuit writes
 * the same layout back, and setGoogle and setTerm save as soon as they change state.
 */
package com.prinolor;

import android.util.Log;

import com.prinolor.avatar.EquipItem;
import com.prinolor.common.Output;
import com.prinolor.common.UserShapeData;
import com.prinolor.tables.ItemTable;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class UserPref
{
	public static final String serverDefault = "SOGON";

	public enum eGRAPHICQUALITY
	{
		VERYLOW,
		LOW,
		MID,
		HIGH,
		UHIGH
	}	
	
	public static UserPref instance = null;
	
	public float bgmVolume = 1f;
	public float soundVolume = 1f;
	public Array<UserShapeData> userShapes = new Array<UserShapeData>();
	private String selectedNickname = "";
	public int uuid = 0;
	/**
	 * Set equal to uuid after a load only when the stored uuid is nonzero; otherwise it keeps its
	 * old value.
	 */
	public int wantuuid = 0;
	public boolean landscape = true;
	public int terms = 0;
	public int savedObbVersion = 0;
	private String mMainFileName = "userdata/userpref.xml";
	private String mBackupFileName = "userdata/userpref_backup.xml";
	/**
	 * writeUserShape sets this when a slot fails to write; saveBiscuit resets it before writing
	 * slots and checks it afterwards.
	 */
	private boolean mShapeWriteFailed = false;
	
	public float fontsizeChat = 1f;
	public eGRAPHICQUALITY quality = eGRAPHICQUALITY.HIGH;
	public boolean sticker = true;
	public boolean uiLarge = true;
	
	
	public UserPref()
	{
		instance = this;
	}
	
	/**
	 * Returns the value attribute of the named child; only a missing child falls back to
	 * defaultvalue.
	 */
	String getChildElementValue(XmlReader.Element element, String name, String defaultvalue)
	{
		XmlReader.Element child = element.getChildByName(name);
		if (child != null)
			return child.get("value");
		return defaultvalue;
	}
	
	public void clear()
	{
		selectedNickname = "";
		userShapes.clear();
	}
	
	/**
	 * Exact, case-sensitive name match, used while loading to skip duplicate slots.
	 */
	boolean haveNickname(String nickname)
	{
		for (UserShapeData usd : userShapes)
		{
			if (usd.Name.equals(nickname))
				return true;
		}
		
		return false;
	}
	
	public boolean loadBiscuit(String filename)
	{
		FileHandle file = Gdx.files.local(filename);

		// A missing or empty file returns false and leaves every field untouched.
		if (!file.exists())
		{
			return false;
		}
		if (file.length() == 0)
		{
			return false;
		}
		
		Reader reader = file.reader("UTF-8");
		
		XmlReader xmlReader = new XmlReader();
		XmlReader.Element root = null;
		try 
		{
			// Fields are assigned only after parsing and the root-name check succeed, so a
			// malformed file or a wrong root returns false without partial changes.
			root = xmlReader.parse(reader);
			if (root == null)
			{
				return false;
			}
		}
		catch (SerializationException e) 
		{
			e.printStackTrace();
			return false;
		}
		if (root.getName() == null)
		{
			return false;
		}
		else
		if (root.getName().compareTo("userpref") != 0)
		{
			return false;
		}
		
		selectedNickname = root.getAttribute("selected", "");
		bgmVolume = ParseUtil.toFloat(root.getAttribute("bgm", "1.0f"));
		soundVolume = ParseUtil.toFloat(root.getAttribute("sound", "1.0f"));
		fontsizeChat = ParseUtil.toFloat(root.getAttribute("fontsize", "1.0f"));
		savedObbVersion = ParseUtil.toInt(root.getAttribute("obbversion", "1"));
		// Flags are stored as 1 or 0: a missing flag reads as true, and any number other than 1
		// reads as false.
		landscape = ParseUtil.toInt(root.getAttribute("landscape", "1")) == 1;
		sticker  = ParseUtil.toInt(root.getAttribute("sticker", "1")) == 1;
		uiLarge  = ParseUtil.toInt(root.getAttribute("uilarge", "1")) == 1;
		// The text is the enum name that saveBiscuit writes; a missing or unknown name falls back
		// to HIGH.
		String sQ = root.getAttribute("graphicquality", "HIGH");
		if (sQ.compareTo("LOW") == 0)
		{
			quality = eGRAPHICQUALITY.LOW;
		}
		else
		if (sQ.compareTo("MID") == 0)
		{
			quality = eGRAPHICQUALITY.MID;
		}
		else
		if (sQ.compareTo("UHIGH") == 0)
		{
			quality = eGRAPHICQUALITY.UHIGH;
		}
		else
		if (sQ.compareTo("VERYLOW") == 0)
		{
			quality = eGRAPHICQUALITY.VERYLOW;
		}
		else
		{
			quality = eGRAPHICQUALITY.HIGH;
		}
		
		
		uuid = ParseUtil.toInt(root.getAttribute("uuid", "0"));
		terms = ParseUtil.toInt(root.getAttribute("terms", "0"));
		
		
		// The slot list is rebuilt from scratch, in document order.
		userShapes.clear();

		UserShapeData ud;
		
		for (int i = 0; i < root.getChildCount(); i++)
		{
			XmlReader.Element child = root.getChild(i);
			// Any child whose name starts with "user" counts as a slot, whatever its number, so
			// user0, user5, user2 load in that file order.
			if (child.getName().startsWith("user"))
			{
				ud = readUserShape(child);
				if (ud != null && !ud.Name.isEmpty())
				{
					if (haveNickname(ud.Name) == false)
					{
						userShapes.add(ud);
						// If no selected name was stored, the first accepted slot becomes
						// selected. A stored name that matches no slot is kept, so
						// getIndexSelected returns -1.
						if (selectedNickname.length() == 0 && ud.Name.length() > 0)
							selectedNickname = ud.Name;
					}
				}
				
			}
			
		}
		
		if (uuid != 0)
			wantuuid = uuid;
		
		return true;
	}

	/**
	 * Same parsing as loadBiscuit, but it reads a file by path through FileReader with the
	 * platform default charset and does not test for an empty file. A missing file is logged and
	 * returns false. A file that exists but cannot be opened throws FileNotFoundException to the
	 * caller.
	 */
	public boolean loadBiscuitAndroid(String filename) throws FileNotFoundException
	{	
		File file = new File(filename);

		if (!file.exists())
		{
			Log.d("404", String.format("File Not Found : %s/%s", file.getPath(), file.getName()));
			return false;
		}
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		
		XmlReader xmlReader = new XmlReader();
		XmlReader.Element root = null;
		try 
		{
			root = xmlReader.parse(reader);
			if (root == null)
			{
				return false;
			}
		}
		catch (SerializationException e) 
		{
			e.printStackTrace();
			return false;
		}
		if (root.getName() == null)
		{
			return false;
		}
		else
		if (root.getName().compareTo("userpref") != 0)
		{
			return false;
		}
		

		selectedNickname = root.getAttribute("selected", "");
		bgmVolume = ParseUtil.toFloat(root.getAttribute("bgm", "1.0f"));
		soundVolume = ParseUtil.toFloat(root.getAttribute("sound", "1.0f"));
		fontsizeChat = ParseUtil.toFloat(root.getAttribute("fontsize", "1.0f"));
		savedObbVersion = ParseUtil.toInt(root.getAttribute("obbversion", "1"));
		landscape = ParseUtil.toInt(root.getAttribute("landscape", "1")) == 1;
		sticker  = ParseUtil.toInt(root.getAttribute("sticker", "1")) == 1;
		uiLarge  = ParseUtil.toInt(root.getAttribute("uilarge", "1")) == 1;
		String sQ = root.getAttribute("graphicquality", "HIGH");
		if (sQ.compareTo("LOW") == 0)
		{
			quality = eGRAPHICQUALITY.LOW;
		}
		else
		if (sQ.compareTo("MID") == 0)
		{
			quality = eGRAPHICQUALITY.MID;
		}
		else
		if (sQ.compareTo("UHIGH") == 0)
		{
			quality = eGRAPHICQUALITY.UHIGH;
		}
		else
		if (sQ.compareTo("VERYLOW") == 0)
		{
			quality = eGRAPHICQUALITY.VERYLOW;
		}
		else
		{
			quality = eGRAPHICQUALITY.HIGH;
		}
		
		
		uuid = ParseUtil.toInt(root.getAttribute("uuid", "0"));
		terms = ParseUtil.toInt(root.getAttribute("terms", "0"));
		
		
		userShapes.clear();

		UserShapeData ud;
		
		for (int i = 0; i < root.getChildCount(); i++)
		{
			XmlReader.Element child = root.getChild(i);
			if (child.getName().startsWith("user"))
			{
				ud = readUserShape(child);
				if (ud != null && !ud.Name.isEmpty())
				{
					if (haveNickname(ud.Name) == false)
					{
						userShapes.add(ud);
						if (selectedNickname.length() == 0 && ud.Name.length() > 0)
							selectedNickname = ud.Name;
					}
				}
				
			}
			
		}
		
		if (uuid != 0)
			wantuuid = uuid;
		
		return true;
	}	
	
	
	/**
	 * Builds one slot from a user element. Gender and level go through Integer.parseInt, so
	 * non-numeric text throws NumberFormatException, which neither loader catches.
	 */
	UserShapeData readUserShape(XmlReader.Element element)
	{
		UserShapeData shape = new UserShapeData();

		shape.Name = getChildElementValue(element, "name", "");
		shape.Key = getChildElementValue(element, "key", "");
		shape.CreateDate = getChildElementValue(element, "createdate", "");
		
		shape.Gender = Integer.parseInt(getChildElementValue(element, "gender", "0"));

		shape.Level = Integer.parseInt(getChildElementValue(element, "level", "1"));

		shape.encryptGoogle = getChildElementValue(element, "encgoogle", "");
		
		// A missing server value and an empty one both become serverDefault.
		shape.Server = getChildElementValue(element, "server", serverDefault);
		if (shape.Server.isEmpty())
			shape.Server = serverDefault;
		

		EquipItem equipitem;
		ItemTable.ItemData itemdata;
		
		int ncount = 0;
		// Reads equip0, equip1 and so on, and stops at the first missing number, so with equip0,
		// equip1 and equip3 only two items load.
		while (true)
		{
			XmlReader.Element child = element.getChildByName("equip" + ncount);
			if (child == null)
				break;
			ncount++;
			equipitem = new EquipItem();
			// The file stores no slot number, so every loaded item starts with slot -1.
			equipitem.slot = -1;
			equipitem.code = child.getAttribute("code", "");
			equipitem.color = child.getIntAttribute("color", 0);
			
			// face items stored with color 0 take the color from the item table
			if (!equipitem.code.isEmpty() && equipitem.code.charAt(0) == 'F')
			{
				if (equipitem.color == 0)
				{
					// Relies on ItemTable.instance being loaded before preferences are read.
					itemdata = ItemTable.instance.get(equipitem.code);
					equipitem.color = itemdata.color;
					System.out.println(String.format("ColorFIX_Face 0 -> %d", equipitem.color));
				}
			}
			
			shape.EquipItems.add(equipitem);
		}
		
		return shape;
	}
	
	/**
	 * Writes to libGDX local storage and overwrites the file. An empty filename returns false
	 * before anything is opened.
	 */
	public boolean saveBiscuit(String filename)
	{
		Output.print("UserPref saving : " + filename);
		
		if (filename.length() < 1)
		{
			return false;
		}
		
		Writer writer = Gdx.files.local(filename).writer(false, "UTF-8");
		
		XmlWriter xml = new XmlWriter(writer);
		
		try 
		{
			// Attribute names and 1/0 flags match what the loaders read; quality is written
			// through the enum's text form.
			xml.element("userpref")
				.attribute("selected", selectedNickname)
				.attribute("bgm", bgmVolume)
				.attribute("sound", soundVolume)
				.attribute("uuid", uuid)
				.attribute("terms", terms)
				.attribute("fontsize", fontsizeChat)
				.attribute("obbversion", savedObbVersion)
				.attribute("landscape", landscape ? 1 : 0)
				.attribute("sticker", sticker ? 1 : 0)
				.attribute("uilarge", uiLarge ? 1 : 0)
				.attribute("graphicquality", quality);
			mShapeWriteFailed = false;
			// Slots are named by list index, so the saved names are always user0 to userN-1 with
			// no gaps. Slots with empty names are written too, and the loaders drop them later.
			for (int i = 0; i < userShapes.size; i++)
			{
				xml.element("user" + i);
				writeUserShape(xml, userShapes.get(i));
				xml.pop();
			}
			// Turns the flag into an IOException so one failed slot makes the whole save return
			// false.
			if (mShapeWriteFailed)
				throw new IOException("user shape write failed");
		
			xml.pop();
		
			// On success, closing the XmlWriter finishes the document and closes the underlying
			// writer.
			xml.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			StreamUtils.closeQuietly(writer);
			return false;
		}
		
		return true;
	}

	public boolean saveBiscuit()
	{
		return saveBiscuit(mMainFileName);
	}
	
	public boolean saveBiscuitBackup()
	{
		return saveBiscuit(mBackupFileName);
	}
	
	
	/**
	 * Writes the child elements that readUserShape expects, each with a value attribute, then
	 * numbered equip elements in list order. An IOException is not rethrown; it sets
	 * mShapeWriteFailed for saveBiscuit to check.
	 */
	void writeUserShape(XmlWriter xml, UserShapeData u)
	{
		try 
		{
			xml.element("name").attribute("value", u.Name).pop();
			xml.element("key").attribute("value", u.Key).pop();
			xml.element("gender").attribute("value", u.Gender).pop();
			xml.element("level").attribute("value", u.Level).pop();
			xml.element("createdate").attribute("value", u.CreateDate).pop();
			xml.element("encgoogle").attribute("value", u.encryptGoogle).pop();
			xml.element("server").attribute("value", u.Server).pop();
		
			EquipItem 	equipitem;
			for (int i = 0; i < u.EquipItems.size; i++)
			{
				xml.element("equip" + i);
				equipitem = u.EquipItems.get(i);
				xml.attribute("code", equipitem.code);
				xml.attribute("color", equipitem.color);
				xml.pop();
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			mShapeWriteFailed = true;
		}
	}
	
	
	/**
	 * Returns the index of the slot named selectedNickname, or -1 when nothing is selected or no
	 * slot matches.
	 */
	public int getIndexSelected()
	{
		if (selectedNickname.isEmpty())
			return -1;
		
		for (int i = 0; i < userShapes.size; i++)
		{
			UserShapeData ud = userShapes.get(i);
			if (ud.Name.compareTo(selectedNickname) == 0)
				return i;
		}
		
		return -1;
	}
	
	public void setSelectedNickname(String newname)
	{
		selectedNickname = newname;
	}

	
	public UserShapeData getSelectedUserShape()
	{
		return getUserShape(selectedNickname);
	}
	
	
	/**
	 * Returns the first slot with exactly this name, or null.
	 */
	public UserShapeData getUserShape(String name)
	{
		for (UserShapeData ud : userShapes)
		{
			if (ud.Name.compareTo(name) == 0)
				return ud;
		}
		
		return null;
	}
	
	public UserShapeData getUserShape(int npos)
	{
		if (npos < 0 || npos >= userShapes.size)
			return null;
		return userShapes.get(npos);
	}
	
	public int indexOf(UserShapeData ud)
	{
		// Passing false makes the libGDX Array compare with equals rather than ==.
		return userShapes.indexOf(ud, false);
	}
	
	public int indexOf(String nickname)
	{
		UserShapeData ud = getUserShape(nickname);
		if (ud != null)
		{
			return indexOf(ud);
		}
		
		return -1;
	}
	
	public UserShapeData getBlankSlot()
	{
		// Appends a new slot and returns it for the caller to fill; getUserCount does not count it
		// while its name is empty.
		UserShapeData ud = new UserShapeData();
		userShapes.add(ud);
		return ud;
	}
	
	/**
	 * Counts only named slots, unlike userShapes.size.
	 */
	public int getUserCount()
	{
		int count = 0;
		for (UserShapeData ud : userShapes)
		{
			if (ud.Name.length() > 0)
				count++;
		}
		
		return count;
	}
	

	/**
	 * Gives encryptGoogle to each slot named sNickname and clears it on every other slot, then
	 * saves to the main file. If no slot matches, every slot ends up cleared.
	 */
	public void setGoogle(String sNickname, String encryptGoogle)
	{
		for (UserShapeData ud : userShapes)
		{
			if (ud.Name.compareTo(sNickname) == 0)
			{
				ud.encryptGoogle = encryptGoogle;
				continue;
			}
			else
			{
				ud.encryptGoogle = "";
			}
		}
		
		saveBiscuit();
	}
	
	public void setTerm(int gTermVersion)
	{
		// Stores the accepted terms version and saves it to the main file at once.
		terms = gTermVersion;
		saveBiscuit();
	}

	
	
}

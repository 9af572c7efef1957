/*
 * Mutable record of a user's server, name, key, gender, level, creation date and equipped items.
 */
package com.prinolor.common;

import com.prinolor.avatar.EquipItem;
import com.badlogic.gdx.utils.Array;

public class UserShapeData {
	public String Server = "";																				// 서버이름
	public String Name = "";
	public String Key = "";
	public int Gender = 0;			// 남성..
	public int Level = 1;
	public String CreateDate = "";
	public String encryptGoogle = "";
	
	public Array<EquipItem> EquipItems = new Array<EquipItem>();
	
	/**
	 * Resets Server to "SOGON", not the empty initial value, so a cleared object differs from a
	 * fresh one.
	 */
	public void clear() {
		Name = "";
		Key = "";
		Gender = 0;
		Level = 1;
		CreateDate = "";
		encryptGoogle = "";
		Server = "SOGON";
		
		EquipItems.clear();
	}
	
	/**
	 * Needs more than two characters: "abcd" gives "ab", while "ab" gives "".
	 */
	public String getGoogle() {
		return (encryptGoogle.length() > 2 ? encryptGoogle.substring(0, 2) : "");
	}

	/**
	 * Emits "code:color;" per item, such as "A:1;B:2;"; no items give "".
	 */
	public String makeString() {
		StringBuilder sb = new StringBuilder();
		for (EquipItem ei : EquipItems) {
			sb.append(ei.code);
			sb.append(":");
			sb.append(ei.color);
			sb.append(";");
		}
		return sb.toString();
	}
}

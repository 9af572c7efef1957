/*
 * Shop item record filled from colon-separated strings. setSellItem reads a full listing of at
 * least 16 fields, with optional duration, description and extra option fields. setBuyItem reads a
 * six-field purchase entry and resets the other fields. isSimple tells whether the item has no
 * extra options and no duration. Both setters leave every field unchanged when the field count
 * check fails.
 */
package com.prinolor.avatar;

import com.prinolor.common.ARAConst;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.StringUtil;

public class ShopItem {
	public int slot = 0;
	public int key = 0;
	public String code = "";
	public int color = 0;
	public int count = 0;
	public String name = "";
	public int level = 0;
	public int money = 0;
	public int[] hearts = new int[ARAConst.heartCountMax];
	public int option = 0;
	public String desc = "";
	public int timeDays = 0;
	public String opt1 = "";
	public int nopt1 = 0;
	public String opt2 = "";
	public int nopt2 = 0;
	
	public boolean isSimple() {
		// True only when both option strings are empty, both option numbers are 0 or less, and
		// timeDays is 0 or less.
		return (!opt1.isEmpty() || !opt2.isEmpty() || nopt1 > 0 || nopt2 > 0 || timeDays > 0) == false ? true : false; 
	}
	
	public void setSellItem(String sellitem) {
		String[] packet = StringUtil.getTokens(sellitem, ":");
		if (packet.length < 16) {
			return;
		}
		
		slot = ParseUtil.toInt(packet[0]);
		key = ParseUtil.toInt(packet[1]);
		code = packet[2];
		color = ParseUtil.toInt(packet[3]);
		count = ParseUtil.toInt(packet[4]);
		name = packet[5];
		level = ParseUtil.toInt(packet[6]);
		money = ParseUtil.toInt(packet[7]);
		
		for(int i = 0; i < hearts.length; i++) {
			// Hearts start at field 8. Field 15 holds the option letter, so this relies on
			// hearts.length being at most 7.
			hearts[i] = ParseUtil.toInt(packet[8+i]);
		}
		
		option = 0;
		// The first letter gives the code: N=1, H=2, S=3, L=4, O=5. Any other letter leaves 0.
		if (packet[15].isEmpty()) {
			option = 0;
		} else if (packet[15].charAt(0) == 'N') {
			option = 1;
		} else if (packet[15].charAt(0) == 'H') {
			option = 2;
		} else if (packet[15].charAt(0) == 'S') {
			option = 3;
		} else if (packet[15].charAt(0) == 'L') {
			option = 4;
		} else if (packet[15].charAt(0) == 'O') {
			option = 5;
		}

		// Field 16 is not read. Field 17 holds the duration in days.
		if (packet.length >= 18) {
			timeDays = ParseUtil.toInt(packet[17]);
			if ((packet.length > 18) && (packet[18].isEmpty() == false)) {
				// Decoded only when the first character is not '0'. Otherwise desc keeps its
				// previous value.
				if (packet[18].charAt(0) != '0') {
					desc = StringUtil.decodeString(packet[18], null);
				}
			}
		}
		
		// Field 19 is not read. The extra options need 24 or more fields.
		if (packet.length >= 24) {
			opt1 = packet[20];
			nopt1 = ParseUtil.toInt(packet[21]);
			opt2 = packet[22];
			nopt2 = ParseUtil.toInt(packet[23]);
		}
	}

	public void setBuyItem(String buyitem) {
		String[] packet = StringUtil.getTokens(buyitem, ":");
		if (packet.length != 6) {
			return;
		}
		
		// Field 0 is ignored, and the slot comes from field 1.
		slot = ParseUtil.toInt(packet[1]);	// slot
		key = 0;							// key
		code = packet[2];					// code
		color = ParseUtil.toInt(packet[3]);	// color
		count = ParseUtil.toInt(packet[4]);	// count
		money = ParseUtil.toInt(packet[5]);	// price

		name = "";		// name
		
		level = 1;		// level

		for(int i = 0; i < hearts.length; i++) {
			hearts[i] = 0;
		}

		option = 0;
	}
}

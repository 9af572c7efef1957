/*
 * Converts configuration text into numbers, colors, libGDX Scaling values and alignment constants,
 * returning a fixed default instead of throwing when the text does not parse. The nested enums
 * pair each alignment name with its libGDX Align bit value. UI code can offer those names as
 * choices through getItems and the get...StringArray methods, check stored text with checkValid,
 * and translate between a list index and an Align value with getIndex and getAlign. eBoolean gives
 * the same index-based view of false and true.
 */
package com.prinolor.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

public class ParseUtil {

	/**
	 * Returns 0 for null, malformed or out-of-range text, e.g. "12a" or "3000000000".
	 */
	public static int toInt(String text) {
		int value = 0;
		try {
			value = Integer.parseInt(text);
		} catch (NumberFormatException e) {}
		return value;
	}
	/**
	 * Same fallback as toInt, so "200", which is above Byte.MAX_VALUE, yields 0.
	 */
	public static byte toByte(String text) {
		byte value = 0;
		try {
			value = Byte.parseByte(text);
		} catch (NumberFormatException e) {}
		return value;
	}
	/**
	 * True only for "true" in any letter case; every other string, including null, gives false.
	 */
	public static boolean toBoolean(String text) {
		boolean value = false;
		try {
			value = Boolean.parseBoolean(text);
		} catch (NumberFormatException e) {}
		return value;
	}	
	/**
	 * Unparseable text gives 0f, as in toInt.
	 */
	public static float toFloat(String text) {
		float value = 0;
		try {
			value = Float.parseFloat(text);
		} catch (NumberFormatException e) {}
		return value;
	}
	/**
	 * Packs the RGB channels into 0xRRGGBB and drops alpha.
	 */
	public static int toSColor(Color c) {
		return Color.rgb888(c);
	}
	/**
	 * Clears the top byte, so 0x80FF0000 becomes 0xFF0000.
	 */
	public static int toSColor(int c) {
		return 0xffffff & c;
	}
	
	/**
	 * The match ignores case; an unknown name falls back to Scaling.none.
	 */
	// libGDX 1.11 made Scaling a class with named instances; these are its former enum names.
	private static final String[] SCALING_NAMES = {"fit", "fill", "fillX", "fillY", "stretch", "stretchX", "stretchY", "none"};
	/**
	 * Parallel to SCALING_NAMES: each index must hold a name and its matching value, and both
	 * arrays must keep the same length.
	 */
	private static final Scaling[] SCALINGS = {Scaling.fit, Scaling.fill, Scaling.fillX, Scaling.fillY, Scaling.stretch, Scaling.stretchX, Scaling.stretchY, Scaling.none};

	/**
	 * Linear scan over the names; e.g. "FILLX" returns Scaling.fillX.
	 */
	public static Scaling toScaling(String text) {
		for(int i = 0; i < SCALINGS.length; i++) {
			if(SCALING_NAMES[i].compareToIgnoreCase(text) == 0) {
				return SCALINGS[i];
			}
		}
		return Scaling.none;
	}

	/**
	 * Splits the value into millions, thousands and units and pads the lower groups to three
	 * digits: 1234567 gives "1,234,567", 5007 gives "5,007", and values below 1000 are printed
	 * unchanged.
	 */
	public static String commaString(int value)
	{
		int mega = value / 1000000;
		int kilo = (value / 1000) % 1000;
		int ilja = value % 1000;
		if(mega > 0) {
			return String.format("%d,%03d,%03d", mega, kilo, ilja);
		}
		if(kilo > 0) {
			return String.format("%d,%03d", kilo, ilja);
		}
		return String.valueOf(value);
	}
	
	/**
	 * Reads characters from the last one leftwards and weights the i-th from the right by 16^i, so
	 * "1F" gives 15 + 1*16 = 31. Characters outside 0-9 and A-F add nothing but still take a digit
	 * position.
	 */
	public static int hexToInt(String text) {
		String utext = text.toUpperCase();
		int color = 0;
		for(int i=0; i<utext.length(); i++) {
			int n = 0;
			switch(utext.charAt(utext.length()-1 - i)){
			case '0':	n = 0;		break;
			case '1':	n = 1;		break;
			case '2':	n = 2;		break;
			case '3':	n = 3;		break;
			case '4':	n = 4;		break;
			case '5':	n = 5;		break;
			case '6':	n = 6;		break;
			case '7':	n = 7;		break;
			case '8':	n = 8;		break;
			case '9':	n = 9;		break;
			case 'A':	n = 10;		break;
			case 'B':	n = 11;		break;
			case 'C':	n = 12;		break;
			case 'D':	n = 13;		break;
			case 'E':	n = 14;		break;
			case 'F':	n = 15;		break;
			}
			// The product is computed as a long and the sum is narrowed to int, so an eight-digit
			// value wraps into the int range; "FFFFFFFF" gives -1.
			color = (int) (color + (long) Math.pow(16, i) * n);
		}
		return color;
	}
	
	/**
	 * Splits text on sep in two passes: the first counts matches to size the array, and the second
	 * copies the pieces between them. Empty pieces are kept, so "a,,b" with "," gives {"a", "",
	 * "b"}, and text without sep yields a one-element array holding the whole text.
	 */
	public static String[] getTokens(String text, String sep)
	{
		String[] params;
		int nstart = 0;
		int npos, nparam;
		for(nparam = 1; ; nparam++) {
			npos = text.indexOf(sep, nstart);
			if(npos >= 0) {
				nstart = npos + 1;
			}
			else {
				break;
			}
		}
		// One more slot than separators found, for the piece after the last separator.
		params = new String[nparam];
		nstart = 0;
		for(nparam = 0; ; nparam++) {
			npos = text.indexOf(sep, nstart);
			if(npos >= 0) {
				params[nparam] = text.substring(nstart, npos);
				nstart = npos + 1;
			}
			else {
				params[nparam] = text.substring(nstart);
				break;
			}
		}
		return params;
	}
	
	/**
	 * Names come out in SCALING_NAMES order, which matches SCALINGS index for index.
	 */
	public static String[] getScalingStringArray() {
		Array<String> strings = new Array<String>();
		for (String e : SCALING_NAMES) {
			strings.add(e);
		}
		return strings.toArray(String.class);
	}

	public static String[] getHAlignStringArray() {
		Array<String> strings = new Array<String>();
		for (HAlign e : HAlign.values()) {
			strings.add(e.toString());
		}
		return strings.toArray(String.class);
	}

	public static String[] getVAlignStringArray() {
		Array<String> strings = new Array<String>();
		for (VAlign e : VAlign.values()) {
			strings.add(e.toString());
		}
		return strings.toArray(String.class);
	}

	public static String[] getTextHAlignStringArray() {
		Array<String> strings = new Array<String>();
		for (TextHAlign e : TextHAlign.values()) {
			strings.add(e.toString());
		}
		return strings.toArray(String.class);
	}

	public static String[] getTextVAlignStringArray() {
		Array<String> strings = new Array<String>();
		for (TextVAlign e : TextVAlign.values()) {
			strings.add(e.toString());
		}
		return strings.toArray(String.class);
	}

	/**
	 * Horizontal placement for layout; none maps to 0, so no Align bit is set.
	 */
	public enum HAlign {
		none(0), left(Align.left), center(Align.center), right(Align.right);
		
		public int value = 0;
		HAlign(int _value) { value = _value; }
		/**
		 * Returns the caller's text unchanged, in its original case, when it names a constant, and
		 * "none" otherwise.
		 */
		public static String checkValid(String text) {
			for(HAlign e : values()) {
				if(e.toString().compareToIgnoreCase(text) == 0) {
					return text;
				}
			}
			text = none.toString();
			return text;
		}
		public static String[] getItems() {
			String[] items = new String[values().length];
			for(int i=0; i<values().length; i++) items[i] = values()[i].toString();
			return items;
		}
	}

	public enum VAlign {
		none(0), top(Align.top), center(Align.center), bottom(Align.bottom);
		
		public int value = 0;
		VAlign(int _value) { value = _value; }
		public static String checkValid(String text) {
			for(VAlign e : values()) {
				if(e.toString().compareToIgnoreCase(text) == 0) {
					return text;
				}
			}
			text = none.toString();
			return text;
		}
		public static String[] getItems() {
			String[] items = new String[values().length];
			for(int i=0; i<values().length; i++) items[i] = values()[i].toString();
			return items;
		}
	}

	public enum TextHAlign {
		left(Align.left), center(Align.center), right(Align.right);
		
		public int value = 0;
		TextHAlign(int _value) { value = _value; }
		/**
		 * Text alignment has no none entry, so unknown text falls back to "center".
		 */
		public static String checkValid(String text) {
			for(TextHAlign e : values()) {
				if(e.toString().compareToIgnoreCase(text) == 0) {
					return text;
				}
			}
			text = center.toString();
			return text;
		}
		public static String[] getItems() {
			String[] items = new String[values().length];
			for(int i=0; i<values().length; i++) items[i] = values()[i].toString();
			return items;
		}
		/**
		 * Maps an Align bit to the constant's position in declaration order, so
		 * getIndex(Align.right) is 2. Any other value, including combined bits, gives 0.
		 */
		public static int getIndex(int align) {
			int i = 0;
			switch(align) {
			case Align.left:
				i = 0;
				break;
			case Align.center:
				i = 1;
				break;
			case Align.right:
				i = 2;
				break;
			}
			return i;
		}
		/**
		 * Inverse of getIndex: getAlign(2) returns Align.right, and an index outside 0..2 returns
		 * 0.
		 */
		public static int getAlign(int index) {
			if(index >= 0 && index < values().length) {
				return values()[index].value;
			}
			return 0;
		}
	}

	/**
	 * Vertical counterpart of TextHAlign, with index order top, center, bottom and the same
	 * fallbacks.
	 */
	public enum TextVAlign {
		top(Align.top), center(Align.center), bottom(Align.bottom);
		
		public int value = 0;
		TextVAlign(int _value) { value = _value; }
		public static String checkValid(String text) {
			for(TextVAlign e : values()) {
				if(e.toString().compareToIgnoreCase(text) == 0) {
					return text;
				}
			}
			text = center.toString();
			return text;
		}
		public static String[] getItems() {
			String[] items = new String[values().length];
			for(int i=0; i<values().length; i++) items[i] = values()[i].toString();
			return items;
		}
		public static int getIndex(int align) {
			int i = 0;
			switch(align) {
			case Align.top:
				i = 0;
				break;
			case Align.center:
				i = 1;
				break;
			case Align.bottom:
				i = 2;
				break;
			}
			return i;
		}
		public static int getAlign(int index) {
			if(index >= 0 && index < values().length) {
				return values()[index].value;
			}
			return 0;
		}
	}

	/**
	 * Item order must agree with getIndex: index 0 is false and index 1 is true. getValue treats
	 * any index other than 1 as false.
	 */
	public static class eBoolean {
		public static String[] getItems() {
			return new String[] { "false", "true" };
		}
		public static int getIndex(boolean value) {
			return value ? 1 : 0;
		}
		public static boolean getValue(int index) {
			return index == 1;
		}
	}
}

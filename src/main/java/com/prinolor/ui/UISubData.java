/*
 * Holds a string-to-string property map. Int values are stored as decimal text and parsed back on
 * read. The copy constructor copies every entry of another instance and accepts null.
 */
package com.prinolor.ui;

import com.badlogic.gdx.utils.ObjectMap;

public class UISubData {
	public ObjectMap<String, String>	properties = new ObjectMap<String, String>();
	
	public UISubData() {
		
	}

	public UISubData(UISubData c) {
		if ( c != null ) {
			properties.putAll(c.properties);
		}
	}
	
	public void setProperty(String key, String value) {
		if ( properties.containsKey(key) )
			properties.remove(key);
		properties.put(key,  value );
	}

	public void setProperty(String key, int value) {
		if ( properties.containsKey(key) )
			properties.remove(key);
		properties.put(key, String.valueOf(value));
	}
	
	public String getStringProperty(String key) {
		return getStringProperty(key, "");
	}

	public String getStringProperty(String key, String defaultvalue) {
		return properties.containsKey(key) ? properties.get(key) : defaultvalue;
	}

	public int getValueProperty(String key) {
		return getValueProperty(key, 0);
	}

	/**
	 * A missing key returns the default, but a stored value that is not an integer makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getValueProperty(String key, int defaultvalue) {
		return properties.containsKey(key) ? Integer.parseInt(properties.get(key)) : defaultvalue;
	}
}

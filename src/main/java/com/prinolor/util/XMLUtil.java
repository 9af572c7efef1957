/*
 * Reads an XML attribute, yielding an empty string when the element is null or lacks it.
 */
package com.prinolor.util;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;

public class XMLUtil
{
	static public String getProperty(XmlReader.Element element, String attrname)
	{
		String value = "";
		if (element != null)
		{
			try
			{
				// A missing attribute makes get throw GdxRuntimeException, and the catch keeps the
				// empty default.
				value = element.get(attrname);
			}
			catch (GdxRuntimeException e)
			{
			}
		}
		return value;		
	}
}

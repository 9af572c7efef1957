package com.prinolor.android;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image from the image server into a cache file. The server's base URL is the
 * setting "sogon.images" (a system property); without it nothing is fetched.
 */
public class HttpGetImage
{
	/**
	 * Fetches base URL + name into saveTo and returns it as a Texture, or null on any failure.
	 */
	public static Texture getHttpImage(String name, FileHandle saveTo)
	{
		String base = System.getProperty("sogon.images");
		if (base == null || base.isEmpty())
			return null;
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(base + name).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			try (InputStream in = connection.getInputStream())
			{
				saveTo.write(in, false);
			}
			return new Texture(saveTo);
		}
		catch (Exception e)
		{
			// a half-written file would stop the next try
			saveTo.delete();
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
}

/*
 * Copies one entry of the expansion zip, found through ZipResourceUtil, into a local file in
 * 8192-byte chunks and reports whether every read succeeded.
 */
package com.prinolor.android;

import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BiscuitZipFile
{
	public static boolean extract(String zipFilePath, FileHandle newFile)
	{
		// 압축풀기 과정		
		InputStream zipInputStream = ZipResourceUtil._getInputStream(zipFilePath);		
		BufferedInputStream bufferedInputStream = new BufferedInputStream(zipInputStream);
		boolean result = true;
		
		byte[] buffer = new byte[8192];
		while (true) 
		{
			try 
			{
				int bytesRead = bufferedInputStream.read(buffer);			
				if(bytesRead == -1) break;
				// With append set to true, writeBytes adds to any existing content of newFile
				// instead of replacing it.
				newFile.writeBytes(buffer, 0, bytesRead, true);
			} 
			catch (IOException e) 
			{				
				e.printStackTrace();
				// A read failure stops the copy and makes the result false; a failure on close is
				// only printed.
				result = false;
				break;
			}
		}
		
		try
		{
			bufferedInputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}

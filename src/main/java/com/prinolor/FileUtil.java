/*
 * Maps a file path to a libGDX FileHandle based on the platform. On Android, getFileHandle uses
 * the internal store and getFileHandleLocal uses local storage. On other platforms both wrap the
 * plain path. The string helpers split a slash-separated path into folder, base name and file
 * name.
 */
package com.prinolor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class FileUtil 
{
	public static boolean isAndroid()
	{
		// Reads Gdx.app, so call this only after the libGDX application has started.
		return Gdx.app.getType() == Application.ApplicationType.Android;
	}
	
	public static FileHandle getFileHandleInternal(String filepath)
	{
		return Gdx.files.internal(filepath);
	}
	
	public static FileHandle getFileHandleAndroidLocal(String filepath)
	{
		return Gdx.files.local(filepath);
	}

	public static FileHandle getFileHandlePc(String filepath)
	{
		return new FileHandle(filepath);
	}
	
	public static FileHandle getFileHandle(String filepath)
	{
		if (isAndroid())
		{
			return FileUtil.getFileHandleInternal(filepath);
		}
		else
		{
			return FileUtil.getFileHandlePc(filepath);
		}
	}
	
	public static FileHandle getFileHandleLocal(String filepath)
	{
		if (isAndroid())
		{
			return FileUtil.getFileHandleAndroidLocal(filepath);
		}
		else
		{
			return FileUtil.getFileHandlePc(filepath);
		}
	}
	
	public static String getPath(String filename)
	{
		// Keeps the trailing slash, so "a/b/c.txt" gives "a/b/"; a path with no slash gives "".
		int pos = filename.lastIndexOf("/");
		if (pos >= 0)
		{
			return filename.substring(0, pos + 1);
		}

		return "";
	}

	public static String getShortName(String filename)
	{
		int pos = filename.lastIndexOf("/");
		int npos = filename.lastIndexOf(".");
		// A dot at or before the last slash belongs to a folder name, so no extension is cut:
		// "dir.v/file" gives "file", while "a/b.png" gives "b".
		if (npos <= pos)
		{
			npos = filename.length();
		}
		return filename.substring(pos + 1, npos);
	}

	public static String getFileName(String fullpath)
	{
		int pos = fullpath.lastIndexOf("/");
		// With no slash, pos is -1 and the whole string is returned.
		return fullpath.substring(pos+1);
	}
	
}

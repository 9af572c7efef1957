/*
 * Builds the file handles the rest of the code uses, choosing internal assets or plain paths
 * through two static settings, and can write out every character a bitmap font has a glyph for.
 */
package com.prinolor.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResourceUtil
{
	public static boolean useInternal = true; 	// true 면 internal 파일 핸들을 사용한다.
	public static String appWorkingFolder = "";	// useInternal 이 false 일 때 파일 경로 앞에 붙는 폴더.

	/**
	 * Applies the appWorkingFolder prefix whenever internal handles are off.
	 */
	public static FileHandle createFileHandle(String filepath)
	{
		return createFileHandle(filepath, true);
	}
	public static FileHandle createFileHandle(String filepath, boolean useAppWorkingFolder)
	{
		FileHandle h;
		// When useInternal is true, both the prefix and the flag are ignored. Otherwise the prefix
		// is joined by plain concatenation, so it needs its own trailing separator: "work/" +
		// "fonts/x.ttf" gives "work/fonts/x.ttf".
		if (useInternal)
		{
			h = Gdx.files.internal(filepath);
		}
		else
		{
			if (useAppWorkingFolder)
			{
				h = new FileHandle(appWorkingFolder + filepath);
			}
			else
			{
				h = new FileHandle(filepath);
			}
		}
		return h;
	}
	
	// --------------------------------------------------------------------------------------------
	// 폰트에 Glyph 가 있는 글자들을 선별하여 파일로 기록한다.
	// --------------------------------------------------------------------------------------------
	public static void createKoreanCodeFile(BitmapFont font)
	{
		// Scans every char value from 0 to 65535 and appends, in the platform default charset, the
		// bytes of each character that has a glyph. The target ui/fontcodes.txt is deleted first
		// and rewritten, and its path resolves against the process working directory rather than
		// through createFileHandle.
		BitmapFont.BitmapFontData fontdata = font.getData();
		FileHandle fh = new FileHandle("ui/fontcodes.txt");
		fh.delete();
		try
		{
			DataOutputStream out = new DataOutputStream(fh.write(false));
			BitmapFont.Glyph glyph;
			String text;
			byte[] texts;
			
			for (int ch = 0; ch < 65536; ch++)
			{
				glyph = fontdata.getGlyph((char)ch);
				if (glyph != null)
				{
					text = String.valueOf((char)ch);
					texts = text.getBytes();
					out.write(texts);
				}
			}//~for(ch)
						
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}//~class ResourceUtil

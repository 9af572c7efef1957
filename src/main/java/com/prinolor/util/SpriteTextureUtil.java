package com.prinolor.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.io.File;

/**
 * Tile Texture Builder
 */
public class SpriteTextureUtil {

	/**
	 * 파일명으로 부터 스프라이트와 스프라이트 그룹을 추가한다.
	 * @param spritetex			스프라이트텍스쳐
	 * @param files				대상 파일 리스트
	 * @param GridWidth			스프라이트 너비
	 * @param GridHeight		스프라이트 높이
	 * @param doTrim			사용되지 않는다.
	 */
	public static void buildSprites(SpriteTexture spritetex, File[] files, int GridWidth, int GridHeight, boolean doTrim) {
		buildSprites(spritetex, files, 1, GridWidth, GridHeight, doTrim);
	}
	/**
	 * 파일명으로 부터 스프라이트와 스프라이트 그룹을 추가한다.
	 * @param spritetex			스프라이트텍스쳐
	 * @param files				대상 파일 리스트
	 * @param framecount		애니메이션 프레임 개수. 1보다 크면 프레임별로 별도의 이름으로 추가한다.
	 * @param GridWidth			스프라이트 너비
	 * @param GridHeight		스프라이트 높이
	 * @param doTrim			사용되지 않는다.
	 */
	public static void buildSprites(SpriteTexture spritetex, File[] files, int framecount, int GridWidth, int GridHeight, boolean doTrim) {
		for (File f : files) {
			Texture tex = new Texture(new FileHandle(f));
			if (tex != null) {
				// framecount must be at least 1. Any leftover columns are dropped: a width of 100
				// with 3 frames gives 33-pixel frames, and the last column is unused.
				int framewidth = tex.getWidth() / framecount;
				int frameheight = tex.getHeight();
				
				// 프레임별로 스프라이트 그룹 생성
				for (int frame=0; frame<framecount; frame++) {
					String key = PathUtil.getShortName(f);
					if (framecount > 1) {
						key = key + "-" + frame;	// 0부터 일련번호를 붙인다.
					}
					// 스프라이트 그룹과 스프라이트 추가 시작
					int wcount=1, hcount=1;
					int regionx = framewidth*frame;
					int regiony = 0;
					int regionwidth = framewidth;
					int regionheight = frameheight;
					int spritewidth = GridWidth;
					int spriteheight = GridHeight;
					// 자동 분할
					if (spritewidth==0 || spritewidth>=regionwidth) {
						spritewidth = regionwidth;
					}
					if (spriteheight==0 || spriteheight>=regionheight) {
						spriteheight = regionheight;
					}
					// 최대값
					if (spritewidth>1024 || spriteheight>1024) {
						spritewidth = 128;
						spriteheight = 128;
					}
					// count 계산
					if (spritewidth>0) {
						// This rounds up, and the remainder is handed to the last column or row.
						wcount = regionwidth / spritewidth;
						if (regionwidth > wcount*spritewidth) {
							wcount++;
						}
					}
					if (spriteheight>0) {
						hcount = regionheight / spriteheight;
						if (regionheight > hcount*spriteheight) {
							hcount++;
						}
					}
					// 그룹
					SpriteGroupInfo groupinfo = null;
					// A group is made only for more than one cell. Its sprite names add "-" +
					// column + "X" + row.
					if (wcount>1 || hcount>1) {
						groupinfo = spritetex.addGroup(key, wcount, hcount, regionwidth, regionheight);
					}
					// 스프라이트
					for (int i=0; i<hcount; i++) {
						for (int j=0; j<wcount; j++) {
							int tx = regionx + (j*spritewidth);
							int ty = regiony + (i*spriteheight);
							int tw = spritewidth;
							int th = spriteheight;
							// 나머지 사이즈는 남은 값을 지정해 준다.
							if (j==wcount-1) tw = regionwidth - j*spritewidth;
							if (i==hcount-1) th = regionheight - i*spriteheight;
							int px = 0;
							int py = 0;
							String spritekey = key;
							if (groupinfo!=null) {
								spritekey += "-" + j + "X" + i;
							}
							SpriteInfo info = spritetex.addSprite(spritekey, tex, tx,ty,tw,th, px, py, 0, 0);	// Offset do not used.
							if (info!=null && groupinfo!=null) {
								groupinfo.spriteArray.add(info.id);
							}
						}
					}
				}
			}
			tex.dispose();
		}
	}
}

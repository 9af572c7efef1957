/*
 * Builds, loads, saves and edits scene2d interfaces described in XML, and keeps each control it
 * creates in a map from the actor to a UISubData property set. The static part makes one shared
 * font and a table of generated textures and drawables, indexed by eDefaultSprite, which the
 * create methods use for their styles; initStatic must run before any create method that reads
 * defaultDrawables, and disposeStatic frees them. Loading reads a "ui" root, its fonts and its
 * sprite sheet, then builds each "control" element in four steps: create the actor, register it,
 * store its XML settings as properties, and call refreshActor to turn those properties into name,
 * size, position and style drawables looked up by key in mSprites. Saving walks the stage tree and
 * writes each registered control in the same element layout that loading reads. The instance is
 * also the click listener that plays a button's click sound.
 */
package com.prinolor.ui;

import com.prinolor.UserPref;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.queue.SoundManager;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.PathUtil;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.ScreenUtil;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.prinolor.util.TextureUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Extends ClickListener so that loadButton can add this same object as the listener on every
 * button that has a click sound; clicked then finds that button's sound key in the control map.
 */
public class UILib extends ClickListener {
	// static values
	public static UILib instance = null;
	public static UILib gm = null;
	
	/**
	 * Shared by the default style factories and by init, which copies it into mFirstFont.
	 * initStatic and init both load it, and init only does so while it is still null.
	 */
	public static BitmapFont defaultFont = null;
	
	/**
	 * Both arrays have DS_MAX entries and are indexed by eDefaultSprite ordinal. initStatic fills
	 * every slot, and each drawable is built from the texture in the same slot.
	 */
	public static Texture[] defaultTextures = null;
	public static Drawable[] defaultDrawables = null;
	
	/**
	 * Holds four 36x36 helper sprites keyed GREENFRAME, REDFRAME, REDBOX and WHITEBOX. initStatic
	 * creates it and disposeStatic disposes it.
	 */
	public static SpriteTexture editorSprites = null;

	/**
	 * When true, report prints the control count each time update reaches its one-second mark.
	 */
	public boolean enableReport = false;
	/**
	 * Holds the file name passed to the last successful load or save_check. It stays unchanged
	 * when either call fails early.
	 */
	public String fullName = "";
	/**
	 * Set from the highres argument of load. Nothing in this class reads it.
	 */
	public boolean enableHigh = true;
	
	/**
	 * The constant order is a contract: ordinals index defaultTextures and defaultDrawables, and
	 * getStaticResource pairs its name list with the textures by position. DS_MAX is not a sprite;
	 * it gives the array length, which is 25.
	 */
	public enum eDefaultSprite {
		DS_WINDOW_BG,
		DS_BUTTON_UP,
		DS_BUTTON_DOWN,
		DS_BUTTON_CHECK,
		DS_TEXTFIELD_CURSOR,
		DS_TEXTFIELD_SELECTION,
		DS_TEXTFIELD_BG,
		DS_TREE_PLUS,
		DS_TREE_MINUS,
		DS_TREE_BG,
		DS_SCROLLPANE_BG,
		DS_SCROLLPANE_HSCROLL,
		DS_SCROLLPANE_HSCROLLKNOB,
		DS_SCROLLPANE_VSCROLL,
		DS_SCROLLPANE_VSCROLLKNOB,
		DS_IMAGE_BG,
		DS_CHECKBOX_ON,
		DS_CHECKBOX_OFF,
		DS_SELECTBOX_BG,
		DS_SELECTBOX_LISTBG,
		DS_SELECTBOX_SELECTION,
		DS_SLIDER_BG,
		DS_SLIDER_KNOB,
		DS_LIST_SELECTION,
		DS_FADE_BG,
		
		DS_MAX,
	}
	
	/**
	 * Must run once before controls are created. The font is loaded first, then every default
	 * texture, then the drawables built from those textures. Calling it again replaces all the
	 * static references without disposing the old ones.
	 */
	public static void initStatic(String fontname, float fontscale) {
		defaultFont = loadFont(fontname, fontscale);
		
		// DS_MAX itself gets no slot, so valid indices run from 0 to 24.
		defaultTextures = new Texture[eDefaultSprite.DS_MAX.ordinal()];
		defaultDrawables = new Drawable[eDefaultSprite.DS_MAX.ordinal()];
		
		// The texture and its drawable get the same size and color arguments (32, dark gray, 32,
		// 64, gray), so that the drawable's layout matches the texture it wraps.
		defaultTextures[eDefaultSprite.DS_WINDOW_BG.ordinal()]
				= TextureUtil.createWindowBackgroundTexture(32, Color.DARK_GRAY
						, 32, 64, Color.GRAY);
		defaultDrawables[eDefaultSprite.DS_WINDOW_BG.ordinal()]
				= TextureUtil.createWindowBackgroundDrawable(
						defaultTextures[eDefaultSprite.DS_WINDOW_BG.ordinal()]
						, 32, Color.DARK_GRAY, 32, 64, Color.GRAY);
		
		// Button up and down share the same size and fill color and pass the two edge colors in
		// swapped order, which gives the pressed button the inverted look.
		defaultTextures[eDefaultSprite.DS_BUTTON_UP.ordinal()]
				= TextureUtil.createBevelRectangleTexture(32, 32, Color.LIGHT_GRAY, Color.WHITE, Color.BLACK);
		defaultTextures[eDefaultSprite.DS_BUTTON_DOWN.ordinal()]
				= TextureUtil.createBevelRectangleTexture(32, 32, Color.LIGHT_GRAY, Color.BLACK, Color.WHITE);
		defaultTextures[eDefaultSprite.DS_BUTTON_CHECK.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, 2, Color.LIGHT_GRAY, Color.GREEN);
		defaultDrawables[eDefaultSprite.DS_BUTTON_UP.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_BUTTON_UP.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_BUTTON_DOWN.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_BUTTON_DOWN.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_BUTTON_CHECK.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_BUTTON_CHECK.ordinal()]);
		
		defaultTextures[eDefaultSprite.DS_TEXTFIELD_CURSOR.ordinal()]
				= TextureUtil.createRectangleTexture(2, 32, 0, Color.BLACK, Color.BLACK);
		defaultTextures[eDefaultSprite.DS_TEXTFIELD_SELECTION.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, 0, Color.YELLOW, Color.BLACK);
		defaultTextures[eDefaultSprite.DS_TEXTFIELD_BG.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, 1, Color.WHITE, Color.BLACK);
		defaultDrawables[eDefaultSprite.DS_TEXTFIELD_CURSOR.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_TEXTFIELD_CURSOR.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_TEXTFIELD_SELECTION.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_TEXTFIELD_SELECTION.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_TEXTFIELD_BG.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_TEXTFIELD_BG.ordinal()]);
		
		// Plus and minus get identical 8x8 white textures. Only the drawable type differs: a
		// texture region for plus, a nine-patch for minus.
		defaultTextures[eDefaultSprite.DS_TREE_PLUS.ordinal()]
				= TextureUtil.createRectangleTexture(8, 8, Color.WHITE);
		defaultTextures[eDefaultSprite.DS_TREE_MINUS.ordinal()]
				= TextureUtil.createRectangleTexture(8, 8, Color.WHITE);
		defaultTextures[eDefaultSprite.DS_TREE_BG.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, Color.BLACK);
		defaultDrawables[eDefaultSprite.DS_TREE_PLUS.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_TREE_PLUS.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_TREE_MINUS.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_TREE_MINUS.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_TREE_BG.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_TREE_BG.ordinal()]);
		
		defaultTextures[eDefaultSprite.DS_SCROLLPANE_BG.ordinal()]
				= TextureUtil.createBevelRectangleTexture(32, 32, Color.GRAY);
		defaultTextures[eDefaultSprite.DS_SCROLLPANE_HSCROLL.ordinal()]
				= TextureUtil.createBevelRectangleTexture(8, 4, Color.LIGHT_GRAY);
		defaultTextures[eDefaultSprite.DS_SCROLLPANE_HSCROLLKNOB.ordinal()]
				= TextureUtil.createBevelRectangleTexture(8, 4, Color.DARK_GRAY);
		defaultTextures[eDefaultSprite.DS_SCROLLPANE_VSCROLL.ordinal()]
				= TextureUtil.createBevelRectangleTexture(4, 8, Color.LIGHT_GRAY);
		defaultTextures[eDefaultSprite.DS_SCROLLPANE_VSCROLLKNOB.ordinal()]
				= TextureUtil.createBevelRectangleTexture(4, 8, Color.DARK_GRAY);
		defaultDrawables[eDefaultSprite.DS_SCROLLPANE_BG.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_SCROLLPANE_BG.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_SCROLLPANE_HSCROLL.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_SCROLLPANE_HSCROLL.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_SCROLLPANE_HSCROLLKNOB.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_SCROLLPANE_HSCROLLKNOB.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_SCROLLPANE_VSCROLL.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_SCROLLPANE_VSCROLL.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_SCROLLPANE_VSCROLLKNOB.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_SCROLLPANE_VSCROLLKNOB.ordinal()]);
		
		defaultTextures[eDefaultSprite.DS_IMAGE_BG.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, Color.WHITE);
		defaultDrawables[eDefaultSprite.DS_IMAGE_BG.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_IMAGE_BG.ordinal()]);
		
		defaultTextures[eDefaultSprite.DS_CHECKBOX_ON.ordinal()]
				= TextureUtil.createRectangleTexture(16, 16, Color.WHITE);
		defaultTextures[eDefaultSprite.DS_CHECKBOX_OFF.ordinal()]
				= TextureUtil.createRectangleTexture(16, 16, 1, Color.CLEAR, Color.WHITE);
		defaultDrawables[eDefaultSprite.DS_CHECKBOX_ON.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_CHECKBOX_ON.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_CHECKBOX_OFF.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_CHECKBOX_OFF.ordinal()]);
		
		defaultTextures[eDefaultSprite.DS_SELECTBOX_BG.ordinal()]
				= TextureUtil.createBevelRectangleTexture(32, 32, Color.WHITE);
		defaultTextures[eDefaultSprite.DS_SELECTBOX_LISTBG.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, Color.WHITE);
		defaultTextures[eDefaultSprite.DS_SELECTBOX_SELECTION.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, Color.YELLOW);
		defaultDrawables[eDefaultSprite.DS_SELECTBOX_BG.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_SELECTBOX_BG.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_SELECTBOX_LISTBG.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_SELECTBOX_LISTBG.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_SELECTBOX_SELECTION.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_SELECTBOX_SELECTION.ordinal()]);
		
		defaultTextures[eDefaultSprite.DS_SLIDER_BG.ordinal()]
				= TextureUtil.createBevelRectangleTexture(32, 32, Color.DARK_GRAY);
		defaultTextures[eDefaultSprite.DS_SLIDER_KNOB.ordinal()]
				= TextureUtil.createBevelRectangleTexture(32, 32, Color.LIGHT_GRAY);
		defaultDrawables[eDefaultSprite.DS_SLIDER_BG.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_SLIDER_BG.ordinal()]);
		defaultDrawables[eDefaultSprite.DS_SLIDER_KNOB.ordinal()]
				= TextureUtil.createNinePatchDrawable(defaultTextures[eDefaultSprite.DS_SLIDER_KNOB.ordinal()]);
		
		defaultTextures[eDefaultSprite.DS_LIST_SELECTION.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, Color.BLUE);
		defaultDrawables[eDefaultSprite.DS_LIST_SELECTION.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_LIST_SELECTION.ordinal()]);
		
		defaultTextures[eDefaultSprite.DS_FADE_BG.ordinal()]
				= TextureUtil.createRectangleTexture(32, 32, Color.BLACK);
		defaultDrawables[eDefaultSprite.DS_FADE_BG.ordinal()]
				= TextureUtil.createTextureRegionDrawable(defaultTextures[eDefaultSprite.DS_FADE_BG.ordinal()]);
		
		// create editor sprites
		editorSprites = new SpriteTexture();
		
		SpriteInfo si;
		si = new SpriteInfo();
		si.key = "GREENFRAME";
		si.x = si.y = 0;
		si.w = si.h = 36;
		si.px = si.py = 0;
		si.texturepos = -1;
		// GREENFRAME and REDFRAME differ only in the last color argument. REDBOX is a red fill at
		// alpha 0.2 and WHITEBOX is opaque white.
		si.texture = TextureUtil.createRectangleTexture(si.w, si.h, 1, Color.CLEAR, new Color(0, 1, 0, 1));
		editorSprites.putSprite(si);
		
		si = new SpriteInfo();
		si.key = "REDFRAME";
		si.x = si.y = 0;
		si.w = si.h = 36;
		si.px = si.py = 0;
		si.texturepos = -1;
		si.texture = TextureUtil.createRectangleTexture(si.w, si.h, 1, Color.CLEAR, new Color(1, 0, 0, 1));
		editorSprites.putSprite(si);
		
		si = new SpriteInfo();
		si.key = "REDBOX";
		si.x = si.y = 0;
		si.w = si.h = 36;
		si.px = si.py = 0;
		si.texturepos = -1;
		si.texture = TextureUtil.createRectangleTexture(si.w, si.h, new Color(1, 0, 0, 0.2f));
		editorSprites.putSprite(si);
		
		si = new SpriteInfo();
		si.key = "WHITEBOX";
		si.x = si.y = 0;
		si.w = si.h = 36;
		si.px = si.py = 0;
		si.texturepos = -1;
		si.texture = TextureUtil.createRectangleTexture(si.w, si.h, new Color(1, 1, 1, 1));
		editorSprites.putSprite(si);
	}

	/**
	 * Each resource is disposed and then set to null, so a second call does nothing. initStatic
	 * can rebuild everything afterwards.
	 */
	public static void disposeStatic() {
		if (defaultFont != null) {
			defaultFont.dispose();
			defaultFont = null;
		}

		if (editorSprites != null) {
			editorSprites.dispose();
			editorSprites = null;
		}
		
		if (defaultTextures != null) {
			for (Texture t : defaultTextures) {
				if (t != null) {
					t.dispose();
				}
			}
			defaultTextures = null;
		}
		
		// The drawables are not disposed here. The array reference is simply dropped, because the
		// textures it was built from have already been disposed above.
		if (defaultDrawables != null) {
			defaultDrawables = null;
		}
	}
	
	/**
	 * Registers every default texture in the given sprite sheet under a readable name, so that a
	 * sheet can refer to the built-in look. initStatic must have run first, or defaultTextures is
	 * null.
	 */
	public static void getStaticResource(SpriteTexture st) {
		// Holds the name of one default texture, plus the npuse flag and four np inset values that
		// are passed straight through to addSprite. The one-argument constructor leaves npuse
		// false and all insets 0.
		class SpriteSet {
			public String keys = "";
			public boolean npuse = false;
			public int npleft = 0, npright = 0, nptop = 0, npbottom = 0;

			public SpriteSet(String _keys) {
				keys = _keys;
			}

			public SpriteSet(String _keys, boolean _npuse, int _npleft,
					int _npright, int _nptop, int _npbottom) {
				keys = _keys;
				npuse = _npuse;
				npleft = _npleft;
				npright = _npright;
				nptop = _nptop;
				npbottom = _npbottom;
			}
		}
		Array<SpriteSet> spritesets = new Array<SpriteSet>();
		// The window background uses a top inset of 32, the same 32 passed to
		// createWindowBackgroundTexture in initStatic. The other nine-patch entries use 1 on every
		// side.
		spritesets.add(new SpriteSet("defaultWindowBG", true, 1, 1, 32, 1));
		spritesets.add(new SpriteSet("defaultButtonUp", true, 1, 1, 1, 1));
		spritesets.add(new SpriteSet("defaultButtonDown", true, 1, 1, 1, 1));
		spritesets.add(new SpriteSet("defaultButtonCheck", true, 1, 1, 1, 1));
		spritesets.add(new SpriteSet("defaultTextFieldCursor"));
		spritesets.add(new SpriteSet("defaultTextFieldSelection"));
		spritesets.add(new SpriteSet("defaultTextFieldBackground", true, 1, 1, 1,
				1));
		spritesets.add(new SpriteSet("defaultTreePlus"));
		spritesets.add(new SpriteSet("defaultTreeMinus"));
		spritesets.add(new SpriteSet("defaultTreeSelection"));
		spritesets.add(new SpriteSet("defaultScrollPaneBackground"));
		spritesets.add(new SpriteSet("defaultScrollPaneHScroll"));
		spritesets.add(new SpriteSet("defaultScrollPaneHScrollKnob"));
		spritesets.add(new SpriteSet("defaultScrollPaneVScroll"));
		spritesets.add(new SpriteSet("defaultScrollPaneVScrollKnob"));
		spritesets.add(new SpriteSet("defaultImage"));
		spritesets.add(new SpriteSet("defaultCheckBoxOn"));
		spritesets.add(new SpriteSet("defaultCheckBoxOff"));
		spritesets.add(new SpriteSet("defaultSelectBoxBackground"));
		spritesets.add(new SpriteSet("defaultSelectBoxListBackground"));
		spritesets.add(new SpriteSet("defaultSelectBoxListSelection"));
		spritesets.add(new SpriteSet("defaultSliderBackground"));
		spritesets.add(new SpriteSet("defaultSliderKnob"));
		spritesets.add(new SpriteSet("defaultListSelection"));
		spritesets.add(new SpriteSet("defaultFadeBG"));

		// Entry i is paired with defaultTextures[i]. The 25 names must stay in eDefaultSprite
		// order; inserting a name out of place shifts every later pairing. Each sprite covers its
		// whole texture, from 0,0 to its width and height.
		for (int i = 0; i < eDefaultSprite.DS_MAX.ordinal(); i++) {
			SpriteSet s = spritesets.get(i);
			st.addSprite(s.keys, defaultTextures[i], 0, 0,
					defaultTextures[i].getWidth(),
					defaultTextures[i].getHeight(), 0, 0, 0, 0, s.npuse,
					s.npleft, s.npright, s.nptop, s.npbottom);
		}
	}
	
	/**
	 * The tint is chosen from isDisabled read back after the set. A disabled button is drawn at
	 * half brightness, for example white becomes 0.5 grey; an enabled button gets full white,
	 * which clears any earlier tint.
	 */
	public static void setDisabled(Button actor, boolean isdisabled) {
		actor.setDisabled(isdisabled);

		if (actor.isDisabled()) {
			actor.setColor(0.5f, 0.5f, 0.5f, 1f);
		} else {
			actor.setColor(1f, 1f, 1f, 1f);
		}
	}
	
	/**
	 * The checked state is changed while the button is disabled. The button always ends enabled,
	 * even if it was disabled before the call.
	 */
	public static void setChecked_(Button actor, boolean ischecked) {
		actor.setDisabled(true);
		actor.setChecked(ischecked);
		actor.setDisabled(false);
	}
	
	/**
	 * Tries the text and then its suffixes, e.g. "abcd" tests "abcd", "bcd", "cd", "d". It returns
	 * the first one that fits within the label width, or the whole text if none does. A null label or
	 * empty text gives "".
	 */
	public static String getClipText(Label label, String text) {
		if (label == null || text.length() == 0) return "";
		
		GlyphLayout glyphLayout = new GlyphLayout();
		BitmapFont font = label.getStyle().font;
		// The loop drops leading characters one at a time, so the end of the text stays visible.
		// Example: a label 40 wide, where the full text measures 66, the text without its first
		// character 52, and without its first two 40, returns the text from the third character
		// on. Each step does a full layout, so long texts cost one layout per character.
		for (int i = 0; i < text.length(); i++) {
			String subText = text.substring(i);
			glyphLayout.setText(font, subText);
			if (glyphLayout.width <= label.getWidth())
				return subText;
		}
		return text;
	}
	
	//members
	
	private ObjectMap<Actor, UISubData> mControls = new ObjectMap<Actor, UISubData>();
	/**
	 * Stage whose root is the parent for loaded top-level controls. hideAll, load and save_check
	 * all use this root, so init must run before any of them.
	 */
	private Stage mStage = null;

	// res data
	private BitmapFont mFirstFont = null;
	/**
	 * Fonts owned by this instance, which clear and delFont dispose. The first font that load adds
	 * also becomes mFirstFont, the font used by createWindow, createLabel_ and createTextField and
	 * written out as font0.
	 */
	private Array<BitmapFont> mFonts = new Array<BitmapFont>();
	/**
	 * Sprite sheet that resolves every drawable key stored in control properties. load and
	 * loadSpritesTool replace it, and clear disposes it.
	 */
	private SpriteTexture mSprites = new SpriteTexture();
	
	public Stage getStage() {
		return mStage;
	}
	
	/**
	 * clear runs first, so any controls, fonts and sprites from earlier use are released before
	 * the new stage is set. The method always returns true.
	 */
	public boolean init(Stage stage, String fontname, float fontscale) {
		clear();
		mStage = stage;
		mSprites.init();
		
		// The font is loaded only if initStatic has not already made one and a name is given. With
		// an empty name and no static font, mFirstFont stays null.
		if ((defaultFont == null) && fontname.length() > 0) {
			defaultFont = loadFont(fontname, fontscale);
		}
		
		mFirstFont = defaultFont;
		
		return true;
	}
	public void dispose() {
		clear();
	}
	/**
	 * Hides only the direct children of the stage root. Nested actors keep their own flags but are
	 * not drawn while their parent is hidden.
	 */
	public void hideAll() {
		for(Actor actor : mStage.getRoot().getChildren()) {
			actor.setVisible(false);
		}
	}
	public SpriteTexture getSprites() {
		return mSprites;
	}
	
	/**
	 * On failure it returns false and mSprites keeps its old sheet. On success the old sheet is
	 * replaced without being disposed here.
	 */
	public boolean loadSpritesTool(String fname) {
		SpriteTexture st = BiscuitImage.getSpriteTexture(fname, false);
		if (st == null) return false;
		mSprites = st;
		return true;
	}

	/**
	 * Fonts are disposed and the list emptied, then the sprite sheet is disposed, then every
	 * registered control is removed from the stage and from the map.
	 */
	public void clear() {
		for (BitmapFont font : mFonts) {
			font.dispose();
		}
		mFonts.clear();
		mSprites.dispose();

		removeControls();
	}
	
	/**
	 * Shorthand that passes highres as true.
	 */
	public boolean load(String fname, boolean useWorkingPath) {
		return load(fname, useWorkingPath, true);
	}

	/**
	 * Everything current is cleared before the file is checked, so a missing file or a wrong root
	 * leaves the instance empty. Returns false in both cases, and fullName keeps its old value.
	 */
	public boolean load(String fname, boolean useWorkingPath, boolean highres) {
		clear();

		FileHandle fh = ResourceUtil.createFileHandle(fname, useWorkingPath);
		if(!fh.exists()) {
			System.out.println(String.format("FILE_NOT_FOUND %s", fname));
			return false;
		}
		
		// Directory of the XML file. The sprite sheet path read below is resolved against it.
		String fpath = PathUtil.getPath(fh.file());
		Reader reader = fh.reader("UTF-8");
	
		XmlReader xml = new XmlReader();
		XmlReader.Element element = xml.parse(reader);
		
		// Anything but a root named exactly "ui" is rejected after clear has already run.
		if(element.getName().compareTo("ui") != 0)
			return false;
		// element.get without a default throws when no sprites value exists, so a ui root must
		// carry it, even if empty. With an empty value, mSprites keeps the disposed sheet left by
		// clear.
		String sptname = element.get("sprites"); // spt path
		if( !sptname.isEmpty() ) {
			mSprites = BiscuitImage.getSpriteTexture((fpath+sptname).replace('\\', '/'), true);
		}

		int max_children = element.getChildCount();
		for(int i=0; i < max_children; i++) {
			XmlReader.Element child = element.getChild(i);

			// Only direct children are read here, and only by name prefix: "font0", "font1" and so
			// on become fonts in document order, and any "control" child is built under the stage
			// root. Other children are ignored.
			if(child.getName().startsWith("font")) {
				BitmapFont font = loadFont(child);
				if(font != null) {
					mFonts.add(font);
					// Only the first font successfully added replaces the font taken from init. A
					// font that fails to load is skipped, and the next one counts as first.
					if(mFonts.size==1)
						mFirstFont = font;
				}
			} else if(child.getName().startsWith("control")) {
				loadControl(mStage.getRoot(), child);
			}
		}
		
		fullName = fname;
		enableHigh = highres;
		
		return true;
	}
	
	/**
	 * Reads the "value" attribute of the named child, the layout every control setting uses. For
	 * example, <x value="10"/> gives "10".
	 */
	String getChildElementValue(XmlReader.Element element, String childname, String defaultvalue) {
		return getChildElementValue(element, childname, "value", defaultvalue);
	}
	
	/**
	 * Falls back to the default both when the child is missing and when it lacks the attribute, so
	 * callers never get null unless they pass null.
	 */
	String getChildElementValue(XmlReader.Element element, String childname, String attrname, String defaultvalue) {
		XmlReader.Element child = element.getChildByName(childname);
		return child != null ? child.get(attrname, defaultvalue) : defaultvalue;
	}
	
	/**
	 * Returns null for an empty name or a file that does not exist. The caller then owns the font
	 * and must dispose it.
	 */
	public static BitmapFont loadFont(String fontname, float fontscale)
	{
		BitmapFont font = null;
		if(!fontname.isEmpty()) {
			FileHandle fh = ResourceUtil.createFileHandle(fontname);
			if(fh.exists()) {
				font = new BitmapFont(fh, false);
				// Only the texture of the font's first region is given the filter and wrap
				// settings.
				Texture texture = font.getRegion().getTexture();
				// fonts texture is linear instead of nearest
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
				// Scale is applied to the font data, so every label or field drawn with this font
				// is affected.
				font.getData().setScale(fontscale);
			}
		}
				
		return font;
	}
	
	public Array<BitmapFont> getFonts() { return mFonts; }
	
	/**
	 * The font is loaded at scale 1 and only appended. mFirstFont is not changed, even when the
	 * list was empty.
	 */
	public boolean addFont_(File f) {
		boolean result = false;
		
		BitmapFont font = loadFont(f.toString(), 1.0f);
		if(font != null) {
			mFonts.add(font);
			result = true;
		}
		return result;
	}
	
	/**
	 * The font is disposed and removed, so every later font moves down one index. A label property
	 * "fontno" stores an index and can then refer to a different font.
	 */
	public boolean delFont(int npos) {
		boolean result = false;
		
		if(npos >= 0 && npos < mFonts.size) {
			BitmapFont font = mFonts.get(npos);
			font.dispose();
			mFonts.removeIndex(npos);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The fontname attribute is required (get without a default throws); fontscale defaults to 1.
	 * Names are relative to "ui/fonts/", matching the bare file name that save_check writes.
	 */
	BitmapFont loadFont(XmlReader.Element element) {
		String fontname = element.get("fontname");
		float fontscale = element.getFloat("fontscale", 1);
		
		return loadFont("ui/fonts/"+fontname, fontscale);
	}
	
	/**
	 * Builds one control and its nested controls. The class attribute must be a fully qualified
	 * name that Class.forName resolves, and it must equal one of the listed classes exactly;
	 * subclasses and unknown names are skipped without error. For each match, the add method
	 * creates and registers the actor, loadCommon and the type loader fill its properties, and
	 * refreshActor applies them.
	 */
	void loadControl(Group parent, XmlReader.Element element)
	{
		Class classType;
		try {
			classType = Class.forName(element.get("class"));
		} catch (ClassNotFoundException e) {
			return;
		}
		Actor actor;
		
		if(classType == Window.class) {
			actor = addWindow(parent);
			loadCommon(element, actor);
			loadWindow(element, (Window)actor);
		}
		else if(classType == Image.class) {
			actor = addImage(parent);
			loadCommon(element, actor);
			loadImage(element, (Image)actor);
		}
		else if(classType == Icon.class) {
			actor = addIcon(parent);
			loadCommon(element, actor);
			loadIcon(element, (Icon)actor);
		}
		else if(classType == Button.class) {
			actor = addButton(parent);
			loadCommon(element, actor);
			loadButton(element, (Button)actor);
		}
		else if(classType == StateButton.class) {
			actor = addStateButton(parent);
			loadCommon(element, actor);
			loadStateButton(element, (StateButton)actor);
		}
		else if(classType == TextField.class) {
			actor = addTextField(parent);
			loadCommon(element, actor);
			loadTextField(element, (TextField)actor);
		}
		else if(classType == Label.class) {
			// Labels are always built with mFonts index 0, so at least one font must be loaded
			// before a Label control. The stored "fontno" does not choose the font here.
			actor = addLabel(parent, 0);
			loadCommon(element, actor);
			loadLabel(element, (Label)actor);
		}
		else if(classType == Slider.class) {
			// Orientation must be fixed at construction, so it is read before the slider exists.
			// Only a case-insensitive "true" gives a vertical slider.
			boolean vertical = (Boolean.valueOf(getChildElementValue(element, "vertical", "false"))).booleanValue();
			actor = addSlider(parent, vertical);
			loadCommon(element, actor);
			loadSlider(element, (Slider)actor);
		}
		else if(classType == ScrollPane.class) {
			actor = addScrollPane(parent);
			loadCommon(element, actor);
			loadScrollPane(element, (ScrollPane)actor);
		}
		else if(classType == Table.class) {
			actor = addTable(parent);
			loadCommon(element, actor);
			loadTable(element, (Table)actor);
		}
		else if(classType == List.class) {
			actor = addList(parent);
			loadCommon(element, actor);
			loadList(element, (List)actor);
		}
		else if(classType == CheckBox.class) {
			actor = addCheckBox(parent);
			loadCommon(element, actor);
			loadCheckBox(element, (CheckBox)actor);
		}
		else if(classType == SelectBox.class) {
			actor = addSelectBox(parent);
			loadCommon(element, actor);
			loadSelectBox(element, (SelectBox)actor);
		}
		else if(classType == ProgressBar.class) {
			actor = addProgressBar(parent);
			loadCommon(element, actor);
			loadProgressBar(element, (ProgressBar)actor);
		}
		else if(classType == NumberImage.class) {
			actor = addNumberImage(parent);
			loadCommon(element, actor);
			loadNumberImage(element, (NumberImage)actor);
		}
		else if(classType == AniImage.class) {
			actor = addAniImage(parent);
			loadCommon(element, actor);
			loadAniImage(element, (AniImage)actor);
		}
		else {
			return;
		}
		// Runs after both loaders, so the actor reflects every stored property, not the defaults
		// it was created with.
		refreshActor(actor, null);
		// Nested "control" children are built inside this actor. A ScrollPane holds a single
		// widget, so with a ScrollPane parent each added child becomes its widget in place of the
		// one before.
		if(actor instanceof Group) {
			for(int i=0; i<element.getChildCount(); i++) {
				XmlReader.Element child = element.getChild(i);
				if(child.getName().startsWith("control")) {
					loadControl((Group)actor, child);
				}
			}
		}
	}
	
	/**
	 * Settings are stored as properties, not applied to the actor directly; refreshActor applies
	 * them later. Missing values fall back to visible, touchable, no alignment, position 0,0 and
	 * size 32x32.
	 */
	void loadCommon(XmlReader.Element element, Actor actor)
	{
		String name = getChildElementValue(element, "name", "");
		boolean visible = (Boolean.valueOf(getChildElementValue(element, "visible", "true"))).booleanValue();
		boolean touchable = (Boolean.valueOf(getChildElementValue(element, "touchable", "true"))).booleanValue();
		String halign = getChildElementValue(element, "halign", "none");
		String valign = getChildElementValue(element, "valign", "none");
		
		// Integer.parseInt throws NumberFormatException for text that is not a plain integer, such
		// as "10.5" or "", so x, y, w and h must be written as whole numbers.
		int x = Integer.parseInt(getChildElementValue(element, "x", "0"));
		int y = Integer.parseInt(getChildElementValue(element, "y", "0"));
		int w = Integer.parseInt(getChildElementValue(element, "w", "32"));
		int h = Integer.parseInt(getChildElementValue(element, "h", "32"));
		
		// Alignment names pass through checkValid before they are stored, because refreshActor
		// later feeds them to the enum valueOf.
		halign = ParseUtil.HAlign.checkValid(halign);
		valign = ParseUtil.VAlign.checkValid(valign);
		
		UISubData sub = getUISubData(actor);
		if(sub != null) {
			sub.setProperty("name", name);
			sub.setProperty("visible", String.valueOf(visible));
			sub.setProperty("touchable", String.valueOf(touchable));
			sub.setProperty("halign", halign);
			sub.setProperty("valign", valign);
			sub.setProperty("x", x);
			sub.setProperty("y", y);
			sub.setProperty("w", w);
			sub.setProperty("h", h);
		}
	}
	
	/**
	 * Stores the title text, color, text alignment and the sprite key for the background. Defaults
	 * are white opaque text and centered alignment.
	 */
	void loadWindow(XmlReader.Element element, Window actor)
	{
		String text = getChildElementValue(element, "text", "");
		String textcolor = getChildElementValue(element, "textcolor", "ffffffff");
		String texthalign = getChildElementValue(element, "texthalign", "center");
		String textvalign = getChildElementValue(element, "textvalign", "center");
		String bgkey = getChildElementValue(element, "bg", "");
		
		texthalign = ParseUtil.TextHAlign.checkValid(texthalign);
		textvalign = ParseUtil.TextVAlign.checkValid(textvalign);
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("text", text);
			sub.setProperty("textcolor", textcolor);
			sub.setProperty("texthalign", texthalign);
			sub.setProperty("textvalign", textvalign);
			sub.setProperty("bg", bgkey);
		}
	}
	
	/**
	 * Stores the scaling name and background sprite key. refreshActor turns these into a Scaling
	 * value and a drawable.
	 */
	void loadImage(XmlReader.Element element, Image actor)
	{
		String textscaling = getChildElementValue(element, "scaling", "none");
		
		String bgkey = getChildElementValue(element, "bg", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("scaling", textscaling);
			sub.setProperty("bg", bgkey);
		}
	}
	
	/**
	 * Uses the same keys and defaults as loadImage, so icons and images share one property layout.
	 */
	void loadIcon(XmlReader.Element element, Icon actor)
	{
		String textscaling = getChildElementValue(element, "scaling", "none");
		
		String bgkey = getChildElementValue(element, "bg", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("scaling", textscaling);
			sub.setProperty("bg", bgkey);
		}
	}
	
	/**
	 * "fontno" is stored as text and written back out by writeLabel. Creation in loadControl
	 * always uses font 0.
	 */
	void loadLabel(XmlReader.Element element, Label actor)
	{
		String text = getChildElementValue(element, "text", "");
		String textcolor = getChildElementValue(element, "textcolor", "ffffffff");
		String texthalign = getChildElementValue(element, "texthalign", "center");
		String textvalign = getChildElementValue(element, "textvalign", "center");
		
		String fontno = getChildElementValue(element, "fontno", "0");
		
		texthalign = ParseUtil.TextHAlign.checkValid(texthalign);
		textvalign = ParseUtil.TextVAlign.checkValid(textvalign);
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("text", text);
			sub.setProperty("textcolor", textcolor);
			sub.setProperty("texthalign", texthalign);
			sub.setProperty("textvalign", textvalign);
			sub.setProperty("fontno", fontno);
		}
	}
	
	/**
	 * Stores all five state sprite keys and the click sound name.
	 */
	void loadButton(XmlReader.Element element, Button actor)
	{
		String upkey = getChildElementValue(element, "up", "");
		String downkey = getChildElementValue(element, "down", "");
		String overkey = getChildElementValue(element, "over", "");
		String disabledkey = getChildElementValue(element, "disabled", "");
		String checkedkey = getChildElementValue(element, "checked", "");
		String clicksound = getChildElementValue(element, "clicksound", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("up", upkey);
			sub.setProperty("down", downkey);
			sub.setProperty("over", overkey);
			sub.setProperty("disabled", disabledkey);
			sub.setProperty("checked", checkedkey);
			sub.setProperty("clicksound", clicksound);
			
			// The listener is added only when a sound is named. Buttons without one never reach
			// clicked.
			if(clicksound.length() > 0) {
				actor.addListener(this);
			}
		}
	}
	
	/**
	 * The current state comes from a child element "state". The state list is read from children
	 * of "states" named state0, state1 and so on; each entry stores its value under a property
	 * named after the entry's name attribute.
	 */
	void loadStateButton(XmlReader.Element element, StateButton actor)
	{
		UISubData sub = mControls.get(actor);
		
		String currentstate = getChildElementValue(element, "state", "");
		XmlReader.Element stateselement = element.getChildByName("states");
		if(stateselement != null) {
			int statecount = 0;
			// Reading stops at the first missing index, so a gap ends the list. With state0 and
			// state2 present, only state0 is read. The count written by writeStateButton is not
			// consulted.
			while (true) {
				XmlReader.Element element_el = stateselement.getChildByName("state" + statecount);
				if (element_el == null)
					break;
				
				String statename = element_el.getAttribute("name", "");
				String statevalue = element_el.getAttribute("value", "");
				
				sub.setProperty(statename, statevalue);

				statecount++;
			}
		}
		
		sub.setProperty("currentstate", currentstate);
	}
	
	/**
	 * Stores text, color, text alignment and the sprite keys for background, cursor and selection.
	 */
	void loadTextField(XmlReader.Element element, TextField actor)
	{
		String text = getChildElementValue(element, "text", "");
		String textcolor = getChildElementValue(element, "textcolor", "ffffffff");
		String texthalign = getChildElementValue(element, "texthalign", "center");
		String textvalign = getChildElementValue(element, "textvalign", "center");
		
		String bgkey = getChildElementValue(element, "bg", "");
		String cursorkey = getChildElementValue(element, "cursor", "");
		String selectionkey = getChildElementValue(element, "selection", "");
		
		texthalign = ParseUtil.TextHAlign.checkValid(texthalign);
		textvalign = ParseUtil.TextVAlign.checkValid(textvalign);
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("text", text);
			sub.setProperty("textcolor", textcolor);
			sub.setProperty("texthalign", texthalign);
			sub.setProperty("textvalign", textvalign);
			sub.setProperty("bg", bgkey);
			sub.setProperty("cursor", cursorkey);
			sub.setProperty("selection", selectionkey);
		}
	}
	
	/**
	 * The stored "vertical" text is kept as written, with "0" as default. The real orientation was
	 * already chosen in loadControl.
	 */
	void loadSlider(XmlReader.Element element, Slider actor)
	{
		String vertical = getChildElementValue(element, "vertical", "0");
		String bgkey = getChildElementValue(element, "bg", "");
		String knobkey = getChildElementValue(element, "knob", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("vertical", vertical);

			sub.setProperty("bg", bgkey);
			sub.setProperty("knob", knobkey);
		}
	}
	
	void loadScrollPane(XmlReader.Element element, ScrollPane actor)
	{
		// Reads "bg" first and falls back to "background", the name that writeScrollPane uses, so
		// saved files load through the fallback.
		String bgkey = getChildElementValue(element, "bg", getChildElementValue(element, "background", ""));
		String hscrollkey = getChildElementValue(element, "hscroll", "");
		String hknobkey = getChildElementValue(element, "hknob", "");
		String vscrollkey = getChildElementValue(element, "vscroll", "");
		String vknobkey = getChildElementValue(element, "vknob", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("bg", bgkey);
			sub.setProperty("hscroll", hscrollkey);
			sub.setProperty("hknob", hknobkey);
			sub.setProperty("vscroll", vscrollkey);
			sub.setProperty("vknob", vknobkey);
		}
	}
	
	/**
	 * Tables carry no settings beyond those read by loadCommon.
	 */
	void loadTable(XmlReader.Element element, Table actor)
	{
	}

	/**
	 * Stores only the selection sprite key.
	 */
	void loadList(XmlReader.Element element, List actor)
	{
		String selectionkey = getChildElementValue(element, "selection", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("selection", selectionkey);
		}
	}
	
	/**
	 * Stores label text, its color, and the on and off sprite keys.
	 */
	void loadCheckBox(XmlReader.Element element, CheckBox actor)
	{
		String text = getChildElementValue(element, "text", "");
		String textcolor = getChildElementValue(element, "textcolor", "ffffffff");
		
		String onkey = getChildElementValue(element, "on", "");
		String offkey = getChildElementValue(element, "off", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("text", text);
			sub.setProperty("textcolor", textcolor);
			
			sub.setProperty("on", onkey);
			sub.setProperty("off", offkey);
		}
	}
	
	/**
	 * Stores sprite keys for the closed box background, the drop-down list background and the list
	 * selection.
	 */
	void loadSelectBox(XmlReader.Element element, SelectBox actor)
	{
		String bgkey = getChildElementValue(element, "bg", "");
		String listbgkey = getChildElementValue(element, "listbg", "");
		String selectionkey = getChildElementValue(element, "selection", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("bg", bgkey);
			sub.setProperty("listbg", listbgkey);
			sub.setProperty("selection", selectionkey);
		}
	}
	
	/**
	 * The XML element "pgvalue" is stored under the property "value", the name refreshActor and
	 * writeProgressBar use.
	 */
	void loadProgressBar(XmlReader.Element element, ProgressBar actor)
	{
		String pgvalue = getChildElementValue(element, "pgvalue", "1.0");
		String bgkey = getChildElementValue(element, "bg", "");
		String barkey = getChildElementValue(element, "bar", "");
		
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("value", pgvalue);
			sub.setProperty("bg", bgkey);
			sub.setProperty("bar", barkey);
		}
	}
	
	/**
	 * Supports two layouts. A tex0 with an empty tex1 is taken as a key prefix for the digit
	 * sprites; otherwise tex0 to tex10 each name one sprite.
	 */
	void loadNumberImage(XmlReader.Element element, NumberImage actor)
	{
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			String nivalue = getChildElementValue(element, "nivalue", "0");
			sub.setProperty("nivalue", nivalue);
			String textalign = getChildElementValue(element, "align", "center");
			textalign = ParseUtil.TextHAlign.checkValid(textalign);
			sub.setProperty("align", textalign);
			String scale = getChildElementValue(element, "scale", "1.0");
			sub.setProperty("scale", scale);
			
			String texkeyset0 = getChildElementValue(element, "tex0", "");
			String texkeyset1 = getChildElementValue(element, "tex1", "");
			// Example: tex0="num" and no tex1 stores texset="num", and refreshActor later builds
			// the keys num000 to num009 from it.
			if(!texkeyset0.isEmpty() && texkeyset1.isEmpty())
			{
				sub.setProperty("texset", texkeyset0);
			}
			else
			{
				// Eleven slots, tex0 to tex10, are stored, including empty ones.
				for(int i=0; i<11; i++) {
					String texkey = getChildElementValue(element, "tex"+i, "");			
					sub.setProperty("tex"+i, texkey);
				}
			}
			// tex10 is stored in both layouts. In prefix mode the loop above does not run, so this
			// line is what keeps it.
			String texkey10 = getChildElementValue(element, "tex10", "");
			sub.setProperty("tex10", texkey10);
		}		
	}
	
	/**
	 * The delay is converted to a float and back, so the stored text is Java's float form; the
	 * default "0.3f" is stored as "0.3".
	 */
	void loadAniImage(XmlReader.Element element, AniImage actor)
	{
		UISubData sub = mControls.get(actor);
		if(sub != null) {
			sub.setProperty("anidelay", String.valueOf(ParseUtil.toFloat(getChildElementValue(element, "anidelay", "0.3f"))));

			// Keys key0 to key(anicount-1) are read. A count of 0 stores no keys.
			int anicount = ParseUtil.toInt(getChildElementValue(element, "anicount", "0"));
			sub.setProperty("anicount", anicount);
			for(int i=0; i<anicount; i++) {
				String anikey = getChildElementValue(element, "key"+i, "");
				sub.setProperty("key"+i, anikey);
			}
		}
		
		return;
	}
	
	/**
	 * Applies the stored properties to the live actor. A null sub is looked up in the control map,
	 * and cloneActor passes another actor's sub directly. Common fields are applied first, then
	 * one type branch sets text and style drawables from mSprites. Returns false when no sub is
	 * found or no branch matches; position and size are still applied in that second case.
	 */
	public boolean refreshActor(Actor actor, UISubData sub) {
		if(sub == null) {
			sub = mControls.get(actor);
		}
		
		boolean result = true;
		
		if(sub != null) {
			String name = sub.getStringProperty("name", "");
			boolean visible = (Boolean.valueOf(sub.getStringProperty("visible", "true"))).booleanValue();
			boolean touchable = (Boolean.valueOf(sub.getStringProperty("touchable", "true"))).booleanValue();
			int x = sub.getValueProperty("x", 0);
			int y = sub.getValueProperty("y", 0);
			int w = sub.getValueProperty("w", 32);
			int h = sub.getValueProperty("h", 32);
			String halign = sub.getStringProperty("halign", "none");
			String valign = sub.getStringProperty("valign", "none");

			// Every type reads "scale", but only the NumberImage branch applies it.
			String sScale = sub.getStringProperty("scale", "1.0f");
			float scale = ParseUtil.toFloat(sScale);
			
			actor.setName(name);
			actor.setVisible(visible);	
			
			// A control saved as not touchable gets childrenOnly rather than disabled, so its
			// children can still receive input while the actor itself is not hit.
			if(touchable) {
				actor.setTouchable(Touchable.enabled);
			} else {
				actor.setTouchable(Touchable.childrenOnly);
			}
			
			// Size is set before position, so the alignment helpers see the new width and height
			// when they read the actor.
			actor.setSize(w, h);
			actor.setPosition(
					ScreenUtil.getAlignX(actor, ParseUtil.HAlign.valueOf(halign).value, x),
					ScreenUtil.getAlignY(actor, ParseUtil.VAlign.valueOf(valign).value, y));
			
			// For a Window, only the background is set on the actor; the other values read in this
			// branch are not applied.
			if(actor instanceof Window) {
				String text = sub.getStringProperty("text", "");
				Color textcolor = parseColor(sub.getStringProperty("textcolor", "ffffffff"));
				String texthalign = sub.getStringProperty("texthalign", "left");
				String textvalign = sub.getStringProperty("textvalign", "center");
				texthalign = ParseUtil.TextHAlign.checkValid(texthalign);
				textvalign = ParseUtil.TextVAlign.checkValid(textvalign);
				ParseUtil.TextHAlign eh = ParseUtil.TextHAlign.valueOf(texthalign);
				ParseUtil.TextVAlign ev = ParseUtil.TextVAlign.valueOf(textvalign);
				
				String bgkey = sub.getStringProperty("bg", "");
				((Window)actor).setBackground(mSprites.getDrawable(bgkey));
			}
			else if(actor instanceof Label) {
				// Label text, color and alignment are applied to the label and its own style.
				// Alignment combines the horizontal and vertical flags; "left" with "center" gives
				// Align.left | Align.center, the value createLabel sets.
				String text = sub.getStringProperty("text", "");
				Color textcolor = parseColor(sub.getStringProperty("textcolor", "ffffffff"));
				String texthalign = sub.getStringProperty("texthalign", "left");
				String textvalign = sub.getStringProperty("textvalign", "center");
				
				String fontno = sub.getStringProperty("fontno", "0");
				
				texthalign = ParseUtil.TextHAlign.checkValid(texthalign);
				textvalign = ParseUtil.TextVAlign.checkValid(textvalign);
				ParseUtil.TextHAlign eh = ParseUtil.TextHAlign.valueOf(texthalign);
				ParseUtil.TextVAlign ev = ParseUtil.TextVAlign.valueOf(textvalign);

				Label label = (Label)actor;
				label.setText(text);
				label.getStyle().fontColor = textcolor;
				label.setAlignment(eh.value | ev.value);
			} else if(actor instanceof Image) {
				String textscaling = sub.getStringProperty("scaling", "none");
				Scaling es = ParseUtil.toScaling(textscaling);
				
				((Image)actor).setScaling(es);
				
				String bgkey = sub.getStringProperty("bg", "");
				((Image)actor).setDrawable(mSprites.getDrawable(bgkey));
			} else if(actor instanceof CheckBox) {
				// This check must come before Button, because CheckBox is a subclass of Button and
				// would otherwise take the plain button branch.
				String text = sub.getStringProperty("text", "");
				
				String onkey = sub.getStringProperty("on");
				String offkey = sub.getStringProperty("off");
				((CheckBox)actor).getStyle().checkboxOn = mSprites.getDrawable(onkey);
				((CheckBox)actor).getStyle().checkboxOff = mSprites.getDrawable(offkey);
				
				((CheckBox)actor).setText(text);
	
			} else if(actor instanceof Button) {
				// All five button states are replaced, including with whatever mSprites returns
				// for an empty key.
				String upkey = sub.getStringProperty("up", "");
				String downkey = sub.getStringProperty("down", "");
				String overkey = sub.getStringProperty("over", "");
				String disabledkey = sub.getStringProperty("disabled", "");
				String checkedkey = sub.getStringProperty("checked", "");
				((Button)actor).getStyle().up = mSprites.getDrawable(upkey);
				((Button)actor).getStyle().down = mSprites.getDrawable(downkey);
				((Button)actor).getStyle().over = mSprites.getDrawable(overkey);
				((Button)actor).getStyle().disabled = mSprites.getDrawable(disabledkey);
				((Button)actor).getStyle().checked = mSprites.getDrawable(checkedkey);
				
			} else if(actor instanceof StateButton) {
				// State drawables come from the actor's own state list, each looked up in mSprites
				// through the key stored under that state's name.
				String state_keys[] = ((StateButton)actor).getStates();
				
				for(String state : state_keys) {
					String text = sub.getStringProperty(state, "");
					
					((StateButton)actor).setState(state, mSprites.getDrawable(text));
				}
			} else if(actor instanceof TextField) {
				String text = sub.getStringProperty("text", "");
				Color textcolor = parseColor(sub.getStringProperty("textcolor", "ffffffff"));
				
				String bgkey = sub.getStringProperty("bg");
				String cursorkey = sub.getStringProperty("cursor");
				String selectionkey = sub.getStringProperty("selection");
				
				((TextField)actor).setText(text);
				((TextField)actor).getStyle().fontColor = textcolor;
				
				((TextField)actor).getStyle().background = mSprites.getDrawable(bgkey);
				((TextField)actor).getStyle().cursor = mSprites.getDrawable(cursorkey);
				((TextField)actor).getStyle().selection = mSprites.getDrawable(selectionkey);
			} else if(actor instanceof Slider) {
				String bgkey = sub.getStringProperty("bg");
				String knobkey = sub.getStringProperty("knob");
				
				// Slider falls back to the default drawables when a key resolves to null, so the
				// slider always has a track and a knob.
				Drawable bg = mSprites.getDrawable(bgkey);
				if ( bg == null )
				{
					bg = getDefaultDrawable(eDefaultSprite.DS_SLIDER_BG);
				}
				Drawable knob = mSprites.getDrawable(knobkey);
				if( knob == null )
				{
					knob = getDefaultDrawable(eDefaultSprite.DS_SLIDER_KNOB);
				}
				
				((Slider)actor).getStyle().background = bg;
				((Slider)actor).getStyle().knob = knob;
			} else if(actor instanceof ScrollPane) {
				String bgkey = sub.getStringProperty("bg");
				String hscrollkey = sub.getStringProperty("hscroll");
				String hknobkey = sub.getStringProperty("hknob");
				String vscrollkey = sub.getStringProperty("vscroll");
				String vknobkey = sub.getStringProperty("vknob");
				
				((ScrollPane)actor).getStyle().background = mSprites.getDrawable(bgkey);
				((ScrollPane)actor).getStyle().hScroll = mSprites.getDrawable(hscrollkey);
				((ScrollPane)actor).getStyle().hScrollKnob = mSprites.getDrawable(hknobkey);
				((ScrollPane)actor).getStyle().vScroll = mSprites.getDrawable(vscrollkey);
				((ScrollPane)actor).getStyle().vScrollKnob = mSprites.getDrawable(vknobkey);
			} else if(actor instanceof List) {
				String selectionkey = sub.getStringProperty("selection");
				
				((List)actor).getStyle().selection = mSprites.getDrawable(selectionkey);
				
			} else if(actor instanceof SelectBox) {
				String bgkey = sub.getStringProperty("bg");
				String listbgkey = sub.getStringProperty("listbg");
				String selectionkey = sub.getStringProperty("selection");
				
				// SelectBox only overrides a part whose key resolves. Otherwise it keeps the
				// default style from createDefaultSelectBoxStyle. One background drawable serves
				// the closed, open and hover states.
				if ( mSprites.getDrawable(bgkey) != null ) {
					((SelectBox)actor).getStyle().background = mSprites.getDrawable(bgkey);
					((SelectBox)actor).getStyle().backgroundOpen = mSprites.getDrawable(bgkey);
					((SelectBox)actor).getStyle().backgroundOver = mSprites.getDrawable(bgkey);
				}

				if ( mSprites.getDrawable(listbgkey) != null ) {
					((SelectBox)actor).getStyle().scrollStyle.background = mSprites.getDrawable(listbgkey);
				}
				if ( mSprites.getDrawable(selectionkey) != null ) {
					((SelectBox)actor).getStyle().listStyle.selection = mSprites.getDrawable(selectionkey);
				}
				
			} else if(actor instanceof ProgressBar) {
				((ProgressBar)actor).progressValue = ParseUtil.toFloat(sub.getStringProperty("value"));
				
				String bgkey = sub.getStringProperty("bg");
				String barkey = sub.getStringProperty("bar");
				
				((ProgressBar)actor).getStyle().bg = mSprites.getDrawable(bgkey);
				((ProgressBar)actor).getStyle().bar = mSprites.getDrawable(barkey);
				
			} else if(actor instanceof NumberImage) {
				// In prefix mode, digit i first tries a three-digit key such as "num003". If that
				// lookup returns the same drawable as the key "000", the two-digit form "num03" is
				// used instead.
				String texkeyset = sub.getStringProperty("texset", "");
				if(!texkeyset.isEmpty())
				{
					Drawable question = mSprites.getDrawable("000");
					for(int i=0; i<10; i++) {
						String newtexkey = String.format("%s%03d", texkeyset, i);
						Drawable drawable = mSprites.getDrawable(newtexkey);
						if(drawable == question) {
							newtexkey = String.format("%s%02d", texkeyset, i);
							drawable = mSprites.getDrawable(newtexkey);
						}
						((NumberImage)actor).setDrawable(i, drawable);
					}
				}
				else
				{
					for(int i=0; i<10; i++) {
						String texkey = sub.getStringProperty("tex"+i);
						((NumberImage)actor).setDrawable(i, mSprites.getDrawable(texkey));
					}
				}
				
				// Slot 10 is set from tex10 in both modes.
				String texkey10 = sub.getStringProperty("tex10", "");
				((NumberImage)actor).setDrawable(10, mSprites.getDrawable(texkey10));

				((NumberImage)actor).setValue(sub.getStringProperty("nivalue"));
				
				ParseUtil.TextHAlign align = ParseUtil.TextHAlign.valueOf(sub.getStringProperty("align"));
				((NumberImage)actor).setAlign(align);

				((NumberImage)actor).setScale(scale);
				
			} else if(actor instanceof AniImage) {
				
				// Frame keys are applied after setAniCount, so the actor has room for anicount
				// entries before setSpriteKey fills them.
				float anidelay = ParseUtil.toFloat(sub.getStringProperty("anidelay", "0.3"));
				((AniImage)actor).timeDelay = anidelay;
				
				int anicount = sub.getValueProperty("anicount", 0);
				((AniImage)actor).setAniCount(anicount);
				for(int i=0; i<anicount; i++) {
					String anikey = sub.getStringProperty("key"+i);
					
					((AniImage)actor).setSpriteKey(i, anikey);
				}
				
			} else {
				// Tables, plain Groups and any other unmatched type end here.
				result = false;
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Reapplies every registered control's properties. refreshActor does not change the map, so
	 * iterating its keys is stable.
	 */
	public void refreshAll() {
		ObjectMap.Keys<Actor> iter = mControls.keys();
		
		while(iter.hasNext()) {
			Actor actor = iter.next();
			refreshActor(actor, null);
		}
	}
	
	/**
	 * Writes the sprite sheet and the XML layout that load reads. mFirstFont must be set, since
	 * its file name and scale are written as font0. Returns false only on an IOException from the
	 * XML writer; on success it records fullName and refreshes every control.
	 */
	public boolean save_check(String fname) {
		FileHandle fh = ResourceUtil.createFileHandle(fname);
		
		// The sheet is saved next to the XML file, under the file's short name.
		mSprites.saveAs_tools(PathUtil.getPath(fh.file())+PathUtil.getShortName(fh.file()), true);
		
		Writer writer = fh.writer(false, "UTF-8");
		XmlWriter xml = new XmlWriter(writer);
		try
		{
			// The sprites attribute is the sheet's resource name plus ".spt". load joins it to the
			// XML folder when reading.
			xml.element("ui")
			.attribute("sprites", mSprites.resourceName+".spt");
			
			BitmapFont.BitmapFontData fontdata = mFirstFont.getData();
			String fontname = fontdata.getFontFile().name();
			float fontscale = mFirstFont.getScaleX();
			xml.element("font"+0)
			.attribute("fontname", fontname)
			.attribute("fontscale", fontscale);
			xml.pop();
			
			int cid = 0;
			// Only registered root children are written, numbered control0, control1 and so on
			// over the written ones only. This matches load's prefix test on "control".
			for(Actor actor : mStage.getRoot().getChildren()) {
				if(findControls(actor)) {
					xml.element("control"+cid)
					.attribute("class", actor.getClass().getName());					
					writeControl(xml, actor);
					xml.pop(); // pop control
					cid++;
				}
			}
			
			// Closes the ui element opened above. Every element must be popped before close so the
			// tags balance.
			xml.pop(); // pop ui

			xml.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Runs on both success and failure, so the file handle's writer is always closed.
			StreamUtils.closeQuietly(writer);
		}
		
		fullName = fname;
		refreshAll();
		
		return true;
	}
	
	/**
	 * Writes the common fields, then one type block, then nested registered children. findControls
	 * filters out internal children such as a CheckBox's image and label, which were never
	 * registered. An IOException is printed and ends this control's output without failing the
	 * save.
	 */
	void writeControl(XmlWriter xml, Actor actor) {
		UISubData sub = getUISubData(actor);
		
		try{
			xml.element("name")
			.attribute("value", actor.getName())
			.pop();
			xml.element("visible")
			.attribute("value", actor.isVisible())
			.pop();
			// Anything other than Touchable.enabled is saved as false. loadCommon and refreshActor
			// map that back to childrenOnly.
			boolean touchable = true;
			if(actor.getTouchable() != Touchable.enabled) {
				touchable = false;
			}
			xml.element("touchable")
			.attribute("value", touchable)
			.pop();
			String halign = sub.getStringProperty("halign", "none");
			String valign = sub.getStringProperty("valign", "none");
			// Alignment is written only when set. A missing element loads back as "none".
			if(halign.compareTo("none") != 0) {
				xml.element("halign")
				.attribute("value", halign)
				.pop();
			}
			if(valign.compareTo("none") != 0) {
				xml.element("valign")
				.attribute("value", valign)
				.pop();
			}
			
			// Position comes from the stored offsets, which feed the alignment on load, while size
			// comes from the live actor.
			xml.element("x")
			.attribute("value", String.valueOf(sub.getValueProperty("x")))
			.pop();
			xml.element("y")
			.attribute("value", String.valueOf(sub.getValueProperty("y")))
			.pop();
			xml.element("w")
			.attribute("value", String.valueOf((int)actor.getWidth()))
			.pop();
			xml.element("h")
			.attribute("value", String.valueOf((int)actor.getHeight()))
			.pop();
			
			// Order matters: CheckBox must be tested before Button, and Icon is checked inside the
			// Image branch so that each type gets its own writer. Window is tested before Table,
			// so windows are not written as tables.
			if(actor instanceof Label) {
				writeLabel(xml, (Label)actor);
			} else if(actor instanceof TextField) {
				writeTextField(xml, (TextField)actor);
			} else if(actor instanceof Window) {
				writeWindow(xml, (Window)actor);
			} else if(actor instanceof Image) {
				if(actor instanceof Icon) {
					writeIcon(xml, (Icon)actor);
				} else {
					writeImage(xml, (Image)actor);
				}
			} else if(actor instanceof CheckBox) {
				writeCheckBox(xml, (CheckBox)actor);
			} else if(actor instanceof Button) {
				writeButton(xml, (Button)actor);
			} else if(actor instanceof StateButton) {
				writeStateButton(xml, (StateButton)actor);
			} else if(actor instanceof Slider) {
				writeSlider(xml, (Slider)actor);
			} else if(actor instanceof ScrollPane) {
				writeScrollPane(xml, (ScrollPane)actor);
			} else if(actor instanceof List) {
				writeList(xml, (List)actor);
			} else if(actor instanceof SelectBox) {
				writeSelectBox(xml, (SelectBox)actor);
			} else if(actor instanceof ProgressBar) {
				writeProgressBar(xml, (ProgressBar)actor);
			} else if(actor instanceof NumberImage) {
				writeNumberImage(xml, (NumberImage)actor);
			} else if(actor instanceof AniImage) {
				writeAniImage(xml, (AniImage)actor);
			} else if(actor instanceof Table) {
				writeTable(xml, (Table)actor);
			}
			
			// Children are numbered from 0 within each parent, the same scheme loadControl reads
			// for nested controls.
			if(actor instanceof Group) {
				int cid = 0;
				for(Actor child : ((Group) actor).getChildren()) {
					if(findControls(child)) {
						xml.element("control"+cid).attribute("class", child.getClass().getName());						
						writeControl(xml, child);
						xml.pop(); // pop control
						cid++;
					}
				}
			}
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the five label properties back under the element names that loadLabel reads.
	 */
	void writeLabel(XmlWriter xml, Label actor) {
		UISubData sub = getUISubData(actor);
		try{
			
			xml.element("text")
			.attribute("value", sub.getStringProperty("text"))
			.pop();
			xml.element("textcolor")
			.attribute("value", sub.getStringProperty("textcolor"))
			.pop();
			xml.element("texthalign")
			.attribute("value", sub.getStringProperty("texthalign"))
			.pop();
			xml.element("textvalign")
			.attribute("value", sub.getStringProperty("textvalign"))
			.pop();
			
			xml.element("fontno")
			.attribute("value", sub.getStringProperty("fontno"))
			.pop();
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the text settings and the three style keys under the names loadTextField reads.
	 */
	void writeTextField(XmlWriter xml, TextField actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("text")
			.attribute("value", sub.getStringProperty("text"))
			.pop();
			xml.element("textcolor")
			.attribute("value", sub.getStringProperty("textcolor"))
			.pop();
			xml.element("texthalign")
			.attribute("value", sub.getStringProperty("texthalign"))
			.pop();
			xml.element("textvalign")
			.attribute("value", sub.getStringProperty("textvalign"))
			.pop();
			
			xml.element("bg")
			.attribute("value", sub.getStringProperty("bg"))
			.pop();
			xml.element("cursor")
			.attribute("value", sub.getStringProperty("cursor"))
			.pop();
			xml.element("selection")		
			.attribute("value", sub.getStringProperty("selection"))
			.pop();
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the window's text settings and background key under the names loadWindow reads.
	 */
	void writeWindow(XmlWriter xml, Window actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("text")
			.attribute("value", sub.getStringProperty("text"))
			.pop();
			xml.element("textcolor")
			.attribute("value", sub.getStringProperty("textcolor"))
			.pop();
			xml.element("texthalign")
			.attribute("value", sub.getStringProperty("texthalign"))
			.pop();
			xml.element("textvalign")
			.attribute("value", sub.getStringProperty("textvalign"))
			.pop();
			
			xml.element("bg")
			.attribute("value", sub.getStringProperty("bg"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the scaling name and the background key.
	 */
	void writeImage(XmlWriter xml, Image actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("scaling")
			.attribute("value", sub.getStringProperty("scaling"))
			.pop();
			
			xml.element("bg")
			.attribute("value", sub.getStringProperty("bg"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	void writeIcon(XmlWriter xml, Icon actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("scaling")
			.attribute("value", sub.getStringProperty("scaling"))
			.pop();
			xml.element("bg")
			.attribute("value", sub.getStringProperty("bg"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Writes the five state keys and the click sound, so a saved button keeps its click listener
	 * when loaded again.
	 */
	void writeButton(XmlWriter xml, Button actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("up")
			.attribute("value", sub.getStringProperty("up"))
			.pop();
			xml.element("down")
			.attribute("value", sub.getStringProperty("down"))
			.pop();
			xml.element("over")
			.attribute("value", sub.getStringProperty("over"))
			.pop();
			xml.element("disabled")
			.attribute("value", sub.getStringProperty("disabled"))
			.pop();
			xml.element("checked")
			.attribute("value", sub.getStringProperty("checked"))
			.pop();
			xml.element("clicksound")
			.attribute("value", sub.getStringProperty("clicksound"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The "state" element takes the actor's current state, not the stored property.
	 */
	void writeStateButton(XmlWriter xml, StateButton actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("state")
			.attribute("value", actor.getCurrentState())
			.pop();
			
			String state_keys[] = actor.getStates();
			// The states element carries the count as a value attribute and holds one stateN child
			// for each state, each with its name and sprite key.
			xml.element("states").attribute("value", state_keys.length);
			for(int i=0; i<state_keys.length; i++) {
			xml.element("state"+i)
			.attribute("name", state_keys[i])
			.attribute("value", sub.getStringProperty(state_keys[i]))
			.pop();
			}
			// Closes "states", which stays open while its children are written.
			xml.pop();	// pop states
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	void writeTextButton(XmlWriter xml, TextButton actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("up")
			.attribute("value", sub.getStringProperty("up"))
			.pop();
			xml.element("down")
			.attribute("value", sub.getStringProperty("down"))
			.pop();
			xml.element("over")
			.attribute("value", sub.getStringProperty("over"))
			.pop();
			xml.element("disabled")
			.attribute("value", sub.getStringProperty("disabled"))
			.pop();
			xml.element("checked")
			.attribute("value", sub.getStringProperty("checked"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the orientation text and the track and knob sprite keys.
	 */
	void writeSlider(XmlWriter xml, Slider actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("vertical")
			.attribute("value", sub.getStringProperty("vertical"))
			.pop();
			xml.element("bg")
			.attribute("value", sub.getStringProperty("bg"))
			.pop();
			xml.element("knob")
			.attribute("value", sub.getStringProperty("knob"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The background is written as "background", which loadScrollPane reads through its fallback.
	 */
	void writeScrollPane(XmlWriter xml, ScrollPane actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("background")
			.attribute("value", sub.getStringProperty("bg"))
			.pop();
			xml.element("hscroll")
			.attribute("value", sub.getStringProperty("hscroll"))
			.pop();
			xml.element("hknob")
			.attribute("value", sub.getStringProperty("hknob"))
			.pop();
			xml.element("vscroll")
			.attribute("value", sub.getStringProperty("vscroll"))
			.pop();
			xml.element("vknob")
			.attribute("value", sub.getStringProperty("vknob"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	void writeTable(XmlWriter xml, Table actor) {
	}

	/**
	 * Writes only the selection sprite key.
	 */
	void writeList(XmlWriter xml, List actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("selection")
			.attribute("value", sub.getStringProperty("selection"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the label text, its color and the on and off sprite keys.
	 */
	void writeCheckBox(XmlWriter xml, CheckBox actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("text")
			.attribute("value", sub.getStringProperty("text"))
			.pop();
			xml.element("textcolor")
			.attribute("value", sub.getStringProperty("textcolor"))
			.pop();
			
			xml.element("on")
			.attribute("value", sub.getStringProperty("on"))
			.pop();
			xml.element("off")
			.attribute("value", sub.getStringProperty("off"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the sprite keys for the box, the list background and the selection.
	 */
	void writeSelectBox(XmlWriter xml, SelectBox actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("bg")
			.attribute("value", sub.getStringProperty("bg"))
			.pop();
			xml.element("listbg")
			.attribute("value", sub.getStringProperty("listbg"))
			.pop();
			xml.element("selection")
			.attribute("value", sub.getStringProperty("selection"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The property "value" is written as the element "pgvalue", reversing the rename in
	 * loadProgressBar.
	 */
	void writeProgressBar(XmlWriter xml, ProgressBar actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("pgvalue")
			.attribute("value", sub.getStringProperty("value"))
			.pop();
			xml.element("bg")
			.attribute("value", sub.getStringProperty("bg"))
			.pop();
			xml.element("bar")
			.attribute("value", sub.getStringProperty("bar"))
			.pop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the displayed value, alignment and scale, then the eleven texture slots.
	 */
	void writeNumberImage(XmlWriter xml, NumberImage actor) {
		UISubData sub = getUISubData(actor);
		try{
			xml.element("nivalue")
			.attribute("value", sub.getStringProperty("nivalue"))
			.pop();
			xml.element("align")
			.attribute("value", sub.getStringProperty("align"))
			.pop();
			xml.element("scale")
			.attribute("value", sub.getStringProperty("scale"))
			.pop();
			
			// In prefix mode, tex0 carries the prefix and tex1 is empty, so loadNumberImage sees
			// the same prefix layout when the file is read back.
			String texset = sub.getStringProperty("texset", "");
			for(int i=0; i<11; i++) {
				xml.element("tex"+i)
				.attribute("value", (i == 0 && !texset.isEmpty()) ? texset : sub.getStringProperty("tex"+i, ""))
				.pop();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The delay goes through the float parser again, so the text is written in Java's float form.
	 * One key element is written for each frame up to anicount.
	 */
	void writeAniImage(XmlWriter xml, AniImage actor) {
		UISubData sub = getUISubData(actor);
		try{
			float anidelay = ParseUtil.toFloat(sub.getStringProperty("anidelay"));
			xml.element("anidelay")
			.attribute("value", String.valueOf(anidelay))
			.pop();
			
			int anicount = sub.getValueProperty("anicount");
			xml.element("anicount")
			.attribute("value", anicount)
			.pop();
			
			for(int i=0; i<anicount; i++) {
				xml.element("key"+i)
				.attribute("value", sub.getStringProperty("key"+i))
				.pop();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses RRGGBB or RRGGBBAA hex pairs into components from 0 to 1. Example: "80ff0040" gives
	 * r=128/255≈0.502, g=1, b=0, a=64/255≈0.251, and a six-digit text gets alpha 1.
	 */
	Color parseColor(String text) {
		int offset = 0;
		
		Color c = new Color();
		// Any other length leaves the color from new Color(), which is transparent black. A
		// non-hex pair makes parseInt throw NumberFormatException.
		if(text.length()==8 || text.length()==6) {
			c.r = Integer.parseInt(text.substring(offset, offset+2), 16) / 255f;
			offset+=2;
			c.g = Integer.parseInt(text.substring(offset, offset+2), 16) / 255f;
			offset+=2;
			c.b = Integer.parseInt(text.substring(offset, offset+2), 16) / 255f;
			offset+=2;
			if(text.length()==8) {
				c.a = Integer.parseInt(text.substring(offset, offset+2), 16) / 255f;
			} else {
				c.a = 1f;
			}
		}
		
		return c;
	}
	
	/**
	 * Returns the shared default drawable for a slot. initStatic must have run, or the array is
	 * null.
	 */
	public static Drawable getDefaultDrawable(eDefaultSprite e) {
		return defaultDrawables[e.ordinal()];
	}
 
	/**
	 * The style factories combine defaultFont with the shared default drawables. Each call returns
	 * a new style object, but the drawables inside are shared by all the styles made from them.
	 */
	public static Window.WindowStyle createDefaultWindowStyle() {
		return new Window.WindowStyle(defaultFont, Color.WHITE, defaultDrawables[eDefaultSprite.DS_WINDOW_BG.ordinal()]);
	}
	
	public static Button.ButtonStyle createDefaultButtonStyle() {
		return new Button.ButtonStyle(defaultDrawables[eDefaultSprite.DS_BUTTON_UP.ordinal()],
				defaultDrawables[eDefaultSprite.DS_BUTTON_DOWN.ordinal()],
				defaultDrawables[eDefaultSprite.DS_BUTTON_CHECK.ordinal()]);
	}

	/**
	 * The font is passed to the constructor and also assigned again; the text color is black.
	 */
	public static TextButton.TextButtonStyle createDefaultTextButtonStyle() {
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(defaultDrawables[eDefaultSprite.DS_BUTTON_UP.ordinal()],
				defaultDrawables[eDefaultSprite.DS_BUTTON_DOWN.ordinal()],
				defaultDrawables[eDefaultSprite.DS_BUTTON_CHECK.ordinal()], defaultFont);
		style.font = defaultFont;
		style.fontColor = Color.BLACK;
		return style;
	}

	public static TextField.TextFieldStyle createDefaultTextFieldStyle() {
		return new TextField.TextFieldStyle(defaultFont, Color.BLACK,
				defaultDrawables[eDefaultSprite.DS_TEXTFIELD_CURSOR.ordinal()],
				defaultDrawables[eDefaultSprite.DS_TEXTFIELD_SELECTION.ordinal()],
				defaultDrawables[eDefaultSprite.DS_TEXTFIELD_BG.ordinal()]);
	}

	public static Label.LabelStyle createDefaultLabelStyle() {
		return new Label.LabelStyle(defaultFont, Color.WHITE);
	}

	public static Tree.TreeStyle createDefaultTreeStyle() {
		return new Tree.TreeStyle(defaultDrawables[eDefaultSprite.DS_TREE_PLUS.ordinal()],
				defaultDrawables[eDefaultSprite.DS_TREE_MINUS.ordinal()],
				defaultDrawables[eDefaultSprite.DS_TREE_BG.ordinal()]);
	}

	public static ScrollPane.ScrollPaneStyle createDefaultScrollPaneStyle() {
		return new ScrollPane.ScrollPaneStyle(defaultDrawables[eDefaultSprite.DS_SCROLLPANE_BG.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SCROLLPANE_HSCROLL.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SCROLLPANE_HSCROLLKNOB.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SCROLLPANE_VSCROLL.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SCROLLPANE_VSCROLLKNOB.ordinal()]);
	}
	
	public static CheckBox.CheckBoxStyle createDefaultCheckBoxStyle() {
		return new CheckBox.CheckBoxStyle(defaultDrawables[eDefaultSprite.DS_CHECKBOX_OFF.ordinal()],
				defaultDrawables[eDefaultSprite.DS_CHECKBOX_ON.ordinal()],
				defaultFont, Color.WHITE);
	}
	
	/**
	 * The drop-down list uses a scroll pane style that has only a background, together with the
	 * same list style createDefaultListStyle gives.
	 */
	public static SelectBox.SelectBoxStyle createDefaultSelectBoxStyle() {
		ScrollPane.ScrollPaneStyle spStyle = new ScrollPane.ScrollPaneStyle();
		spStyle.background = defaultDrawables[eDefaultSprite.DS_SELECTBOX_LISTBG.ordinal()];
		List.ListStyle listStyle = createDefaultListStyle();
		
		return new SelectBox.SelectBoxStyle(defaultFont, Color.BLACK
				, defaultDrawables[eDefaultSprite.DS_SELECTBOX_BG.ordinal()]
				, spStyle, listStyle);
	}
	
	public static List.ListStyle createDefaultListStyle() {
		return new List.ListStyle(defaultFont, Color.BLACK, Color.DARK_GRAY,
				defaultDrawables[eDefaultSprite.DS_LIST_SELECTION.ordinal()]);
	}
	
	/**
	 * The progress bar reuses the button up and down drawables for its two parts.
	 */
	public static ProgressBar.ProgressBarStyle createDefaultProgressBarStyle() {
		return new ProgressBar.ProgressBarStyle (
				defaultDrawables[eDefaultSprite.DS_BUTTON_UP.ordinal()]
				, defaultDrawables[eDefaultSprite.DS_BUTTON_DOWN.ordinal()]
				);
	}
	
	/**
	 * Captures the actor's current name, position and size as properties, with no alignment. The
	 * add methods register this as each new control's starting state.
	 */
	public UISubData createDefaultUISubData (Actor actor) {
		UISubData sub = new UISubData();
		sub.setProperty("name", actor.getName());
		sub.setProperty("halign", "none");
		sub.setProperty("valign", "none");
		sub.setProperty("x", (int) actor.getX());
		sub.setProperty("y", (int) actor.getY());
		sub.setProperty("w", (int) actor.getWidth());
		sub.setProperty("h", (int) actor.getHeight());
		
		return sub;
	}
	
	////////////////////////////////////////////////////////////////////////
	// Creation ( Don't add to root, just create )
	// 

	public Window createWindow () {
		// The style uses mFirstFont, so windows made before a font loads have no title font.
		Window.WindowStyle style = new Window.WindowStyle(mFirstFont, Color.WHITE, defaultDrawables[eDefaultSprite.DS_WINDOW_BG.ordinal()]);
		Window t = new Window("", style);
		t.setName("Window");
		t.setSize(100, 100);
		t.setPosition(0, 0);
		t.setClip(false);
		t.setMovable(false);
		return t;
	}
	
	/**
	 * Every add method follows this pattern. Create the actor; attach it to the parent if one is
	 * given, making it the widget when the parent is a ScrollPane; then register default
	 * properties. Here text alignment defaults to centered.
	 */
	public Window addWindow(Group parent) {
		Window t = createWindow();
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			UISubData sub = createDefaultUISubData(t);
			sub.setProperty("texthalign", "center");
			sub.setProperty("textvalign", "center");
			mControls.put(t, sub);
		}
		
		return t;
	}
	
	/**
	 * Button with generated 32x32 clear and red textures for up and down. It is not registered, so
	 * it is not saved or refreshed.
	 */
	public Button createButtonEmpty () {
		Button.ButtonStyle style = new Button.ButtonStyle(
				TextureUtil.createTextureRegionDrawable(TextureUtil.createEmptyTexture(32, 32, Color.CLEAR)),
				TextureUtil.createTextureRegionDrawable(TextureUtil.createEmptyTexture(32, 32, Color.RED)),
				null);
		Button t = new Button(style);
		t.setName("ButtonEmpty");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		return t;
	}

	/**
	 * Uses the default up and down drawables and no checked drawable, which differs from
	 * createDefaultButtonStyle.
	 */
	public Button createButton () {
		Button.ButtonStyle style = new Button.ButtonStyle(
				defaultDrawables[eDefaultSprite.DS_BUTTON_UP.ordinal()],
				defaultDrawables[eDefaultSprite.DS_BUTTON_DOWN.ordinal()],
				null);
		Button t = new Button(style);
		t.setName("Button");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		return t;
	}

	public Button addButton(Group parent) {
		Button t = createButton();
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		
		return t;
	}
	
	/**
	 * Built with empty text, the default button drawables and defaultFont rather than mFirstFont.
	 */
	public TextButton createTextButton () {
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
				defaultDrawables[eDefaultSprite.DS_BUTTON_UP.ordinal()],
				defaultDrawables[eDefaultSprite.DS_BUTTON_DOWN.ordinal()],
				null, defaultFont);
		TextButton t = new TextButton("", style);
		t.setName("TextButton");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		
		return t;
	}

	public Button addTextButton(Group parent) {
		TextButton t = createTextButton();
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		
		return t;
	}
	
	/**
	 * Has no style arguments. Its states are filled later by refreshActor from the state
	 * properties.
	 */
	public StateButton createStateButton () {
		StateButton t = new StateButton();
		t.setName("StateButton");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		
		return t;
	}

	public StateButton addStateButton(Group parent) {
		StateButton t = createStateButton();
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		
		return t;
	}
	
	/**
	 * Uses mFirstFont. cloneActor calls this one, so a cloned label starts with that font whatever
	 * the source used.
	 */
	public Label createLabel_ () {
		Label.LabelStyle style = new Label.LabelStyle(mFirstFont, new Color(Color.WHITE));
		Label t = new Label("", style);
		t.setName("Label");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		t.setAlignment( Align.left | Align.center);
		
		return t;
	}
	
	/**
	 * fontno must be below mFonts.size, because libGDX Array.get throws for an index past the end.
	 * The null check only catches a null entry.
	 */
	public Label createLabel(int fontno) {
		BitmapFont cur_font = mFonts.get(fontno);
		if( cur_font == null) {
			return null;
		}
		// new Color(Color.WHITE) gives each label its own color object instead of the shared
		// constant.
		Label.LabelStyle style = new Label.LabelStyle(cur_font, new Color(Color.WHITE));
		Label t = new Label("", style);
		t.setName("Label");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		t.setAlignment( Align.left | Align.center);
		
		return t;
	}
	
	/**
	 * Registers text defaults of opaque white, left and center, and font 0. Returns null without
	 * registering anything when createLabel returns null.
	 */
	public Label addLabel(Group parent, int fontno) {
		Label t = createLabel(fontno);
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			
			// set sub
			UISubData sub = createDefaultUISubData(t);
			sub.setProperty("textcolor", "FFFFFFFF");
			sub.setProperty("texthalign", "left");
			sub.setProperty("textvalign", "center");
			sub.setProperty("fontno", "0");
			mControls.put(t, sub);
		}
		
		return t;
	}
	
	
	/**
	 * Uses mFirstFont with a black text color and the default cursor, selection and background
	 * drawables.
	 */
	public TextField createTextField() {
		TextField.TextFieldStyle style = new TextField.TextFieldStyle(mFirstFont, new Color(Color.BLACK),
				defaultDrawables[eDefaultSprite.DS_TEXTFIELD_CURSOR.ordinal()],
				defaultDrawables[eDefaultSprite.DS_TEXTFIELD_SELECTION.ordinal()],
				defaultDrawables[eDefaultSprite.DS_TEXTFIELD_BG.ordinal()]);
		TextField t = new TextField("", style);
		t.setName("TextField");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		
		return t;
	}

	/**
	 * Registers a white text color, while the created style uses black. refreshActor applies the
	 * stored white once the properties are refreshed.
	 */
	public TextField addTextField(Group parent) {
		TextField t = createTextField();
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			// set sub
			UISubData sub = createDefaultUISubData(t);
			sub.setProperty("textcolor", "FFFFFFFF");
			sub.setProperty("texthalign", "left");
			sub.setProperty("textvalign", "center");
			mControls.put(t, sub);
		}
		
		return t;
	}
	
	/**
	 * Starts showing the default white image drawable, centered, at 32x32.
	 */
	public Image createImage () {
		Image t = new Image(defaultDrawables[eDefaultSprite.DS_IMAGE_BG.ordinal()]);
		t.setName("Image");
		t.setSize(32, 32);
		t.setPosition(0, 0);
		t.setAlign( Align.center);
		
		return t;
	}

	public Image addImage(Group parent) {
		Image t = createImage();
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		return t;
	}
	
	public Icon createIcon () {
		Icon t = new Icon(defaultDrawables[eDefaultSprite.DS_IMAGE_BG.ordinal()]);
		t.setName("Icon");
		t.setSize(32, 32);
		t.setPosition(0, 0);
		t.setAlign( Align.center);
		
		return t;
	}

	public Icon addIcon(Group parent) {
		Icon t = createIcon();
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		return t;
	}
	
	/**
	 * A plain Group with no style. loadControl has no branch for it; it is reached through
	 * cloneControl.
	 */
	public Group createGroup () {
		Group t = new Group();
		t.setName("Group");
		t.setSize(32, 32);
		t.setPosition(0, 0);
		
		return t;
	}

	public Group addGroup(Group parent) {
		Group t = createGroup();
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		return t;
	}
	
	public Slider createSlider(boolean isVertical) {
		Slider.SliderStyle style = new Slider.SliderStyle(defaultDrawables[eDefaultSprite.DS_SLIDER_BG.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SLIDER_KNOB.ordinal()]);
		// The slider runs from 0 to 100 in steps of 1.
		Slider t = new Slider(0,100,1,isVertical, style);
		t.setName("Slider");
		t.setSize(32, 32);
		t.setPosition(0, 0);
		
		return t;
	}

	public Slider addSlider(Group parent, boolean isVertical) {
		Slider t = createSlider(isVertical);
		
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			UISubData sub = createDefaultUISubData(t);
			sub.setProperty("vertical", String.valueOf(isVertical));
			mControls.put(t, sub);
		}
		return t;
	}
	
	public ScrollPane createScrollPane() {
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(defaultDrawables[eDefaultSprite.DS_SCROLLPANE_BG.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SCROLLPANE_HSCROLL.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SCROLLPANE_HSCROLLKNOB.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SCROLLPANE_VSCROLL.ordinal()],
				defaultDrawables[eDefaultSprite.DS_SCROLLPANE_VSCROLLKNOB.ordinal()]);
		ScrollPane t = new ScrollPane(null, style);
		t.setName("ScrollPane");
		t.setSize(32, 32);
		t.setPosition(0, 0);
		// With cancel touch focus off, dragging the pane does not take touch focus away from the
		// actors inside it.
		t.setCancelTouchFocus(false);
		
		return t;
	}

	/**
	 * Unlike the other add methods, this one always uses addActor, even when the parent is a
	 * ScrollPane.
	 */
	public ScrollPane addScrollPane(Group parent) {
		ScrollPane t = createScrollPane();
		if(t!=null) {
			if(parent != null) {
				parent.addActor(t);
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		return t;
	}
	
	public Table createTable() {
		Table t = new Table();
		t.setName("Table");
		t.setSize(32, 32);
		t.setPosition(0, 0);
		return t;
	}
	
	public Table addTable(Group parent) {
		Table t = createTable();
		
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		return t;
	}

	/**
	 * Starts from the default select box style. refreshActor only replaces the parts whose sprite
	 * keys resolve.
	 */
	public SelectBox createSelectBox() {
		SelectBox.SelectBoxStyle style = createDefaultSelectBoxStyle();
		SelectBox t = new SelectBox(style);
		t.setName("SelectBox");
		t.setSize(32, 32);
		t.setPosition(0, 0);
	
		return t;
	}
	
	public SelectBox addSelectBox(Group parent) {
		SelectBox t = createSelectBox();
		
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			
			mControls.put(t, createDefaultUISubData(t));
		}
		
		return t;
	}
	
	public List createList() {
		List.ListStyle style = createDefaultListStyle();
		List t = new List(style);
		t.setName("List");
		t.setSize(32, 32);
		t.setPosition(0, 0);
	
		return t;
	}
	
	public List addList(Group parent) {
		List t = createList();
		
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			
			mControls.put(t, createDefaultUISubData(t));
		}
		
		return t;
	}

	/**
	 * Built with empty text and the default checkbox style.
	 */
	public CheckBox createCheckBox() {
		CheckBox.CheckBoxStyle style = createDefaultCheckBoxStyle();
		CheckBox t = new CheckBox("",style);
		
		t.setName("CheckBox");
		t.setSize(32, 32);
		t.setPosition(0, 0);
		
		// The checkbox's own image and label are made untouchable, so input hits the CheckBox
		// itself rather than its parts.
		for(Actor c : t.getChildren()) {
			c.setTouchable(Touchable.disabled);
		}
		
		return t;
	}
	
	public CheckBox addCheckBox(Group parent) {
		CheckBox t = createCheckBox();
		
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			
			mControls.put(t, createDefaultUISubData(t));
		}
		
		return t;
	}

	/**
	 * Uses the default progress bar style built from the button drawables.
	 */
	public ProgressBar createProgressBar() {
		ProgressBar.ProgressBarStyle style = createDefaultProgressBarStyle();
		ProgressBar t = new ProgressBar(style);
		t.setName("ProgressBar");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		
		return t;
	}

	public ProgressBar addProgressBar(Group parent) {
		ProgressBar t = createProgressBar();
		
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		return t;
	}

	/**
	 * Created at 80x20 with no drawables. refreshActor fills the digit slots from the stored keys.
	 */
	public NumberImage createNumberImage () {
		NumberImage t = new NumberImage();
		t.setName("NumberImage");
		t.setSize(80, 20);
		t.setPosition(0, 0);
		
		return t;
	}

	public NumberImage addNumberImage(Group parent) {
		NumberImage t = createNumberImage();
		
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		return t;
	}

	/**
	 * Created at 32x32 with no frames. refreshActor sets the frame count and sprite keys.
	 */
	public AniImage createAniImage () {
		AniImage t = new AniImage();
		t.setName("AniImage");
		t.setSize(32, 32);
		t.setPosition(0, 0);
		
		return t;
	}

	public AniImage addAniImage(Group parent) {
		AniImage t = createAniImage();
		
		if(t!=null) {
			if(parent != null) {
				if(parent instanceof ScrollPane) {
					((ScrollPane)parent).setWidget(t);
				} else {
					parent.addActor(t);
				}
			}
			mControls.put(t, createDefaultUISubData(t));
		}
		return t;
	}
	
	/**
	 * Recomputes only positions from the stored offsets and alignment, for this actor and its
	 * registered descendants. An unregistered actor stops the descent, so its children are not
	 * visited.
	 */
	public void redrawActor(Actor actor) {
		UISubData sub = getUISubData(actor);
		if(sub != null) {
			int x = sub.getValueProperty("x", 0);
			int y = sub.getValueProperty("y", 0);
			String halign = sub.getStringProperty("halign", "none");
			String valign = sub.getStringProperty("valign", "none");
			actor.setPosition(
					ScreenUtil.getAlignX(actor, ParseUtil.HAlign.valueOf(halign).value, x),
					ScreenUtil.getAlignY(actor, ParseUtil.VAlign.valueOf(valign).value, y));
			if(actor instanceof Group) {
				for(Actor child : ((Group) actor).getChildren()) {
					redrawActor(child);
				}
			}
		}
	}
	
	/**
	 * Creates a registered copy under parent and replaces its default properties with a copy of
	 * the source's, so name, offsets and style keys match. Children are cloned recursively into
	 * the copy. Unregistered sources are ignored, and children without an entry, such as a
	 * CheckBox's own parts, are skipped by the same check.
	 */
	public void cloneControl(Group parent, Actor actor) {
		Actor clone = null;
		UISubData sub = getUISubData(actor);
		if(sub != null) {
			if(actor instanceof Window) {
				clone = addWindow(parent);
			} else if(actor instanceof Label) {
				clone = addLabel(parent, 0);
			} else if(actor instanceof CheckBox) {
				clone = addCheckBox(parent);
			} else if(actor instanceof Button) {
				clone = addButton(parent);
			} else if(actor instanceof StateButton) {
				clone = addStateButton(parent);
			} else if(actor instanceof TextField) {
				clone = addTextField(parent);
			} else if(actor instanceof Image) {
				if(actor instanceof Icon) {
					clone = addIcon(parent);
				} else {
					clone = addImage(parent);
				}
				
			} else if(actor instanceof ScrollPane) {
				clone = addScrollPane(parent);
			} else if(actor instanceof List) {
				clone = addList(parent);
			} else if(actor instanceof SelectBox) {
				clone = addSelectBox(parent);
			} else if(actor instanceof Slider) {
				clone = addSlider(parent, ((Slider)actor).isVertical());
			} else if(actor instanceof ProgressBar) {
				clone = addProgressBar(parent);
			} else if(actor instanceof NumberImage) {
				clone = addNumberImage(parent);
			} else if(actor instanceof AniImage) {
				clone = addAniImage(parent);
			} else if(actor instanceof Table) {
				clone = addTable(parent);
			} else if(actor instanceof Group) {
				clone = addGroup(parent);
			} else {
				System.out.println("cloneControl() failed. " + actor.toString());
			}
			
			// copyUISubData stores a new UISubData built from the source's, and refreshActor then
			// applies the copied values to the clone.
			copyUISubData(actor, clone);
			refreshActor(clone, null);
			
			if(actor instanceof Group) {
				for(Actor child : ((Group) actor).getChildren()) {
					cloneControl((Group)clone, child);
				}
			}
		}
	}
	
	/**
	 * Builds the copy with the create methods, so neither the clone nor its children enter the
	 * control map, and findControls returns false for them. The source's properties are applied
	 * directly by passing its sub to refreshActor. Without a source entry, refreshActor finds
	 * nothing for the clone and it keeps its defaults.
	 */
	@SuppressWarnings("unchecked") public <T extends Actor> T cloneActor(Group parent, Actor actor) {
		Actor clone = null;
		
		UISubData actorsub = getUISubData(actor);
		
		// create clone
		if(actor instanceof Window) {
			clone = createWindow();
		} else if(actor instanceof Label) {
			clone = createLabel_();
		} else if(actor instanceof CheckBox) {
			clone = createCheckBox();
		} else if(actor instanceof Button) {
			clone = createButton();
		} else if(actor instanceof StateButton) {
			clone = createStateButton();
		} else if(actor instanceof TextField) {
			clone = createTextField();
		} else if(actor instanceof Image) {
			if(actor instanceof Icon) {
				clone = createIcon();
			} else {
				clone = createImage();
			}
		} else if(actor instanceof ScrollPane) {
			clone = createScrollPane();
		} else if(actor instanceof List) {
			clone = createList();
		} else if(actor instanceof SelectBox) {
			clone = createSelectBox();
		} else if(actor instanceof Slider) {
			clone = createSlider(((Slider)actor).isVertical());
		} else if(actor instanceof ProgressBar) {
			clone = createProgressBar();
		} else if(actor instanceof NumberImage) {
			clone = createNumberImage();
		} else if(actor instanceof AniImage) {
			clone = createAniImage();
		} else if(actor instanceof Table) {
			clone = createTable();
		} else if(actor instanceof Group) {
			clone = createGroup();
		} else {
			System.out.println("cloneActor() failed. " + actor.toString());
		}
		
		if(parent != null) {
			parent.addActor(clone);
		}
		
		// restore data
		refreshActor(clone, actorsub);
		
		if(actor instanceof Group) {
			for(Actor child : ((Group) actor).getChildren()) {
				cloneActor((Group)clone, child);
			}
		}
		
 		return (T) clone; 
	}
	
	/**
	 * Case-insensitive name search over all registered controls. ObjectMap iterates in hash order,
	 * so when names repeat, as after cloneControl, which match is returned does not depend on
	 * creation order. Returns null when nothing matches.
	 */
	@SuppressWarnings("unchecked") public <T extends Actor> T getActor(String name)
	{
		Actor actor = null;
		ObjectMap.Keys<Actor> iter = mControls.keys();
		while(iter.hasNext()) {
			actor = iter.next();
			if(actor.getName() != null && actor.getName().compareToIgnoreCase(name) == 0) {
				return (T) actor;
			}
		}
		actor = null;
		return (T) actor;
	}
	
	/**
	 * Multiplies scale, position and size by newScale. Images keep their size and only Button
	 * children are recursed into. Example: with 2, a child at 10,15 sized 80x20 moves to 20,30 and
	 * becomes 160x40, truncated to whole pixels. A second call multiplies again, putting it at
	 * 40,60.
	 */
	public void setScale(Group parent, float newScale){
		for( Actor child : parent.getChildren() ){
			child.setScale(newScale);
			
			child.setPosition((int)(child.getX()*newScale), (int)(child.getY()*newScale));
			
			if ( (child instanceof Image) == false )
				child.setSize((int)(child.getWidth()*newScale), (int)(child.getHeight()*newScale) );
			
			if ( child instanceof Button )
				setScale((Group)child, newScale);
		}
		
	}
	
	/**
	 * Same lookup as getActor(name), and it also sets the visibility of the match when one is
	 * found.
	 */
	@SuppressWarnings("unchecked") public <T extends Actor> T getActor(String name, Boolean visible) {
		Actor actor = getActor(name);
		if(actor != null) {
			actor.setVisible(visible);
		}
		return (T) actor;
	}
	
	/**
	 * Checks all direct children before searching inside any group, so a direct child wins over a
	 * deeper actor with the same name. Deeper levels are then searched depth-first, in child
	 * order. The name must not be null.
	 */
	@SuppressWarnings("unchecked") public <T extends Actor> T getActor(Group parent, String name) {
		if(parent != null) {
			for(Actor actor : parent.getChildren()) {
				if(actor.getName() != null && actor.getName().compareToIgnoreCase(name) == 0) {
					return (T) actor;
				}
				
			}
			for(Actor actor : parent.getChildren()) {
				if(actor instanceof Group) {
					actor = getActor((Group) actor, name);
					if(actor != null) {
						return (T) actor;
					}
				}
			}
			
			
		}
		return null;
	}
	
	/**
	 * Same tree search as above, and it also sets the visibility of the match.
	 */
	@SuppressWarnings("unchecked") public <T extends Actor> T getActor(Group parent, String name, Boolean visible) {
		Actor actor = getActor(parent, name);
		if(actor != null) {
			actor.setVisible(visible);
		}
		return (T) actor;
	}
	
	/**
	 * Clones each listed actor in turn under the same parent.
	 */
	public void cloneControls(Group parent, Array<Actor> actors) {
		for(Actor actor : actors) {
			cloneControl(parent, actor);
		}
	}
	
	/**
	 * Registration in the control map decides what save_check and writeControl write, what
	 * refreshAll updates and what removeControl may remove.
	 */
	public boolean findControls(Actor actor) {
		return mControls.containsKey(actor);
	}
	
	/**
	 * Removes a registered actor from its parent and from the map, after first removing its
	 * registered descendants the same way. Returns false for unregistered actors and leaves them
	 * in place. The actors are detached only; no resources are disposed.
	 */
	public boolean removeControl(Actor actor) {
		boolean result = false;
		if(mControls.containsKey(actor)) {
			if(actor instanceof Group) {
				SnapshotArray<Actor> childs = ((Group) actor).getChildren();
				// Walks from the last child down, because each removal shrinks the child array;
				// counting up would skip the entry that slides into the removed slot. Unregistered
				// children are not removed but leave with their group.
				int i = childs.size - 1;
				while(i>=0) {
					Actor child = childs.get(i);
					removeControl(child);
					--i;
				}
			}
			actor.remove();
			mControls.remove(actor);
			result = true;
		}
		return result;
	}
	
	/**
	 * Takes a fresh key iterator on each pass, because removeControl changes the map, including
	 * entries for children. Reusing one iterator while removing would not be valid.
	 */
	public void removeControls() {
		while(true) {
			ObjectMap.Keys<Actor> iter = mControls.keys();
			if(!iter.hasNext()) {
				break;
			}
			Actor actor = iter.next();
			removeControl(actor);
		}
	}
	
	/**
	 * Copies the actor's current position, truncated to int, into the stored x and y. refreshActor
	 * and writeControl treat these as the alignment offsets.
	 */
	public void updateUISubData(Actor actor) {
		UISubData sub = getUISubData(actor);
		if(sub != null) {
			sub.setProperty("x", (int) actor.getX());
			sub.setProperty("y", (int) actor.getY());
		}
	}
	
	/**
	 * Changes only the stored property. Call refreshActor to apply it; unregistered actors are
	 * ignored.
	 */
	public void setUISubData(Actor actor, String key, String value) {
		UISubData sub = getUISubData(actor);
		if(sub != null) {
			sub.setProperty(key, value);
		}
	}
	
	/**
	 * Integer form of the setter above, with the same rules.
	 */
	public void setUISubData(Actor actor, String key, int value) {
		UISubData sub = getUISubData(actor);
		if(sub != null) {
			sub.setProperty(key, value);
		}
	}
	
	/**
	 * Null-safe lookup that returns null for a null actor or one that is not registered.
	 */
	public UISubData getUISubData(Actor actor) {
		if(actor != null && mControls.containsKey(actor)) {
			return mControls.get(actor);
		} else {
			return null;
		}
	}
	
	public UISubData copyUISubData(Actor s, Actor c) {
		UISubData ssub = getUISubData(s);
		// ObjectMap.put returns the entry it replaces, so the result is the target's previous sub,
		// or null. It is null as well when the source is not registered, and then nothing is
		// stored.
		return (ssub == null) ? null : mControls.put(c, new UISubData(ssub));
	}
	
	/**
	 * Delegates to the current sprite sheet.
	 */
	public Drawable getDrawable(String key) {
		return mSprites.getDrawable(key);
	}
	
	/**
	 * Returns a new drawable for the sprite's rectangle of its texture, or null when the key is
	 * unknown.
	 */
	public Drawable getDrawable2(String key, int newW, int newY) {
		SpriteInfo spt = mSprites.getSprite(key);

		TextureRegionDrawable drawable = null;
		
		if ( spt != null ) {
			// The filter is set on the sprite's texture itself, so every drawable sharing that
			// texture is affected.
			spt.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

			TextureRegion tr = new TextureRegion(spt.texture, spt.x, spt.y, spt.w, spt.h);
			drawable = new TextureRegionDrawable(tr);
		}
	
		return drawable;
	}
	
	/**
	 * Plays the click sound stored for the target button. Disabled buttons and buttons with an
	 * empty sound key play nothing.
	 */
	@Override
	public void clicked(InputEvent event, float x, float y) {
		Actor actor = event.getTarget();

		if(actor instanceof Button) {
			if(!((Button) actor).isDisabled()) {
				UISubData sub = getUISubData(actor);
				if(sub != null) {
					String soundkey = sub.getStringProperty("clicksound");
					if(!soundkey.isEmpty()) {
						// The key becomes a path, so "tap" plays "sounds/tap.wav" at the user's
						// sound volume.
						SoundManager.instance.playSound("sounds/" + soundkey + ".wav", UserPref.instance.soundVolume);
					}
				}
			}
		}
	}
	
	/**
	 * Wall-clock time in milliseconds of the last report. It starts at 0, so the first update
	 * reports at once.
	 */
	private long mReportTime = 0;
	
	public void update(float fDelta) {
		long curTime = System.currentTimeMillis();
		// Reports at most once per 1000 ms of wall-clock time. fDelta plays no part in the timing.
		if(curTime >= mReportTime + 1000) {
			report();
			mReportTime = curTime;
		}
	}
	
	/**
	 * Prints the number of registered controls, and only when enableReport is set.
	 */
	public void report() {
		if (enableReport) {
			System.out.println("UILIb Control Count : " + mControls.size);
		}
	}

	/**
	 * Copies the five state drawables as references, so both buttons then show the same drawable
	 * objects.
	 */
	public static void copyButton(Button src, Button dst) {
		if(src != null && dst != null) {
			dst.getStyle().up = src.getStyle().up;
			dst.getStyle().down = src.getStyle().down;
			dst.getStyle().over = src.getStyle().over;
			dst.getStyle().checked = src.getStyle().checked;
			dst.getStyle().disabled = src.getStyle().disabled;
		}
	}
	
	/**
	 * Copies loop count and delay, resizes the destination with setAniCount, then copies each
	 * frame key.
	 */
	public static void copyAniImage(AniImage src, AniImage dst) {
		if(src != null && dst != null) {
			dst.loopCount = src.loopCount;
			dst.timeDelay = src.timeDelay;
			dst.setAniCount(src.getAniCount());
			for(int i=0; i<src.getAniCount(); i++) {
				dst.setSpriteKey(i, src.getSpriteKey(i));
			}
		}
	}
	
	public void setButtonScale(Button actor_, float ratio) {
		actor_.setScale(ratio);
	}

}

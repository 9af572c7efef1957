/*
 * Loads the UI icon sprite sheet from a packed binary file into a static field, then uses it to
 * fill slot buttons with item icons, counts, badges and option panels. The constructor must run
 * first: it records itself in the static instance, loads the sheet, takes template slot buttons
 * from UILib and builds the pools that the getIconPool methods fill by cloning those templates.
 * The static setters find a slot's child actors by name and show, hide or redraw them, and the Big
 * variants reuse them before doubling the inner Icon's scale. dispose and resume drop and reload
 * the shared sheet, and the other helpers place windows, tint buttons and queue blink or shake
 * actions.
 */
package com.prinolor.biscuit;

import com.prinolor.SogonResolution;
import com.prinolor.SogonSogonApp;
import com.prinolor.android.BiscuitResource;
import com.prinolor.avatar.PartsObject;
import com.prinolor.common.ColorPoint;
import com.prinolor.common.Output;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.NPCTable;
import com.prinolor.ui.Icon;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.ProgressBar;
import com.prinolor.ui.UILib;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.SpriteGroupInfo;
import com.prinolor.util.SpriteInfo;
import com.prinolor.util.SpriteTexture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// UI의 아이콘 및 이미지 지원.
// SpriteTexture 를 통합 관리한다.
public class BiscuitImage 
{		
	/**
	 * Set to the most recently constructed object, before anything else in the constructor runs.
	 */
	public static BiscuitImage instance = null;
	/**
	 * Shared by every static drawing method. getSpriteTexture returns null when the file is
	 * missing, empty or unreadable, and dispose sets this to null, so lookups through it throw
	 * NullPointerException until resume reloads it.
	 */
	private static SpriteTexture mIcons = null;			
			
	public Button iconGen = null;	// 아이콘 원본, UILib 의 nwIconSlot 이다
	public Button iconBig = null;	// 아이콘 2배 리소스, UILib 의 nwIconSlotBig 이다
	public Button iconMarket = null;	// 마켓 화면 아이콘, UILib 의 nwIconSlotMarket 이다
	public Button iconShop = null;	// 상점 화면 아이콘, UILib 의 nwIconSlotShop 이다
        
    public Label labelChat = null;
    
    // UI관련 클래스의 객체 풀
    private Pool<CommonIconComplex> iconPool = null;
    /**
     * These pools back getIconPoolShop and getIconPoolMarketCategory. Unlike iconPool, their
     * objects clone the same template in both UI modes and are only scaled in FHD mode.
     */
    private Pool<CommonIconMid> iconPoolMid = null;
    private Pool<CommonIconSimple> iconPoolSimple = null;
    /**
     * Labels come from UILib.createLabel(0), so UILib.instance must exist whenever the pool needs
     * a new one, including during the warm-up loop at the end of the constructor.
     */
    private Pool<Label> labelPoolChat = null;
    
    /**
     * Order matters here: instance and the icon sheet are set before the templates, and the label
     * pool is created before it is warmed up.
     */
    public BiscuitImage()
    {   		
    	instance = this;
        
    	// 아이콘 스프라이트
    	mIcons = getSpriteTexture("ui/icons.spt", false);
		
    	// 복제용 원본 아이콘
    	if (UILib.instance != null)
    	{
			// The templates are looked up only when UILib has been built; otherwise all four
			// template fields stay null and getNewIcon and getNewIcon_big return null.
			iconGen = (Button) UILib.instance.getActor("nwIconSlot", false);
	
			// 수량, 캐시, 기간, 만기 표시를 초기화한다
			if (iconGen != null) {
				NumberImage niCount = (NumberImage) iconGen.findActor("niCount");
				Image cashImage = (Image) iconGen.findActor("imgStar");
				Image timeImage = (Image) iconGen.findActor("imgTime");
				Image notImage = (Image) iconGen.findActor("imgNot");
				if (niCount != null) niCount.setValue("");
				if (cashImage != null) cashImage.setVisible(false);
				if (timeImage != null) timeImage.setVisible(false);
				if (notImage != null) notImage.setVisible(false);
			}
	
	        iconBig = (Button) UILib.instance.getActor("nwIconSlotBig", false);
	
			// 수량, 캐시, 기간, 만기 표시를 초기화한다
			if (iconBig != null) {
				NumberImage niCount = (NumberImage) iconBig.findActor("niCount");
				Image cashImage = (Image) iconBig.findActor("imgStar");
				Image timeImage = (Image) iconBig.findActor("imgTime");
				Image notImage = (Image) iconBig.findActor("imgNot");
				if (niCount != null) niCount.setValue("");
				if (cashImage != null) cashImage.setVisible(false);
				if (timeImage != null) timeImage.setVisible(false);
				if (notImage != null) notImage.setVisible(false);
			}
	
			// The market template only has its count cleared, and the shop template is used as it
			// is.
			iconMarket = (Button) UILib.instance.getActor("nwIconSlotMarket", false);
	
			// 수량 표시를 초기화한다
			if (iconMarket != null) {
				NumberImage niCount = (NumberImage) iconMarket.findActor("niCount");
				if (niCount != null) niCount.setValue("");
			}
	
			iconShop = (Button) UILib.instance.getActor("nwIconSlotShop", false);
    	}
		
    	// Each pool subclass supplies newObject, which libGDX's Pool calls from obtain when it has
    	// no freed object to hand back.
    	iconPool = new Pool<CommonIconComplex>()
		{
			@Override
			protected CommonIconComplex newObject() 
			{
				return new CommonIconComplex();
			}
		};

        iconPoolMid = new Pool<CommonIconMid>()
        {
            @Override
            protected CommonIconMid newObject()
            {
                return new CommonIconMid();
            }
        };

        iconPoolSimple = new Pool<CommonIconSimple>()
        {
            @Override
            protected CommonIconSimple newObject()
            {
                return new CommonIconSimple();
            }
        };
        
        labelPoolChat = new Pool<Label>()
        {
			@Override
			protected Label newObject() 
			{
				return (UILib.instance.createLabel(0));
			}        	
        };
        
        // 라벨 100개를 미리 생성한다
        for (int i=0; i<100; i++)
        	labelPoolChat.obtain();
    }
    
    // 복제 아이콘 생성
	public Button getNewIcon() { 
		// Returns a new clone on each call rather than a pooled object, or null when the template
		// was not found.
		return (iconGen != null) ? (Button) UILib.instance.cloneActor(null, iconGen) : null; 
	}
	
	// 복제 아이콘 생성 (큰 아이콘 리소스)
	public Button getNewIconBig__def() { 
		return (iconBig != null) ? (Button) UILib.instance.cloneActor(null, iconBig) : null; 
	}
		
    // 90x90 크기의 빈 Button 생성
    public Button getNewButton()
    {
    	Button aButton = new Button();
    	aButton.setSize(90.0f, 90.0f);
    	return aButton;    	
    }
    
    public Label getLabelPoolChat()
    {
    	return labelPoolChat.obtain();
    }
    
    // iconGen 의 객체풀
    public CommonIconComplex getIconPool()
    {
    	// In FHD mode the slot is cloned from the double-size template and then scaled. In any
    	// other mode it clones the normal template and keeps its scale.
    	CommonIconComplex aIcon = iconPool.obtain(); 
    	
        if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
            aIcon.clone(iconBig);
        	aIcon.scale2();
        }
        else 
            aIcon.clone(iconGen);    	

    	return  aIcon;
    }

    public CommonIconSimple getIconPoolMarketCategory()
    {
        CommonIconSimple aIcon = iconPoolSimple.obtain();

        // There is no separate big market template: the same template is cloned in every mode, and
        // FHD mode only adds the scaling step.
        aIcon.clone(iconMarket);

        if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
            aIcon.scale2();
        }

        return  aIcon;
    }

    public CommonIconMid getIconPoolShop()
    {
        CommonIconMid aIcon = iconPoolMid.obtain();

        aIcon.clone(iconShop);

        if (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) {
            aIcon.scale2();
        }

        return  aIcon;
    }

    // UI모드에 맞춰서 스케일 복제본 생성
    public CommonIconComplex getIconPool22()
    {    	
    	// Builds a new object on each call without using iconPool, and picks CommonIconBig in FHD
    	// mode.
    	return (SogonSogonApp.instance.uiMode == SogonSogonApp.eUIMODE.FHD) ? new CommonIconBig() : new CommonIconComplex();
    }

	public void dispose()
	{		
		// Must be followed by resume before getIcon or any icon setter runs again, because mIcons
		// stays null until then.
		mIcons.dispose();
		mIcons = null;
	}
	
	public boolean npcSetImage(Image imageNpc, String nameNpc)
	{
		boolean result = false;
		
		// The image is hidden and cleared first, so a false result always leaves it blank.
		imageNpc.setVisible(false);
		imageNpc.setDrawable(null);
				
		// NPC 이미지 
        NPCTable.NPCData npcdata = NPCTable.instance.get(nameNpc);
        // Only an entry with no local image name but a non-empty URL is downloaded. An unknown
        // name, a local image or an empty URL all return false.
        if (npcdata != null && npcdata.image.isEmpty() == true && npcdata.imageUrl.isEmpty() == false) {
            // bitmap 다운로드     
            BiscuitResource.downloadDraw(imageNpc, "npcs", npcdata.imageUrl);
			imageNpc.setVisible(true);
			result = true;
        }
        
        return result;
	}
	
	// 아이콘 스프라이트에서 Drawable 조회
	public static Drawable getIcon(String key) 
	{				
		// Throws NullPointerException if called while mIcons is null, for example after dispose
		// and before resume.
		return mIcons.getDrawable(key);
	}	
	
	public static void iconDraw(Button buttonImage, boolean isIcon, String strDraw)
	{
		Icon icon = (Icon) buttonImage.findActor("Icon");
		// A button with no child named Icon is left unchanged.
		if (icon != null)
		{
			Drawable image;
			// LIGHT_GRAY packed as an RGB888 int. It is written into the icon's mask color only
			// when a sprite with the key is found.
			int color = Color.rgb888(Color.LIGHT_GRAY);

			// isIcon selects the source. true looks the key up in the icon sheet and leaves the
			// icon unchanged when the key is missing. false takes the drawable from UILib and sets
			// it even when that lookup returns null.
			if(isIcon) {
				image = mIcons.getDrawable(strDraw);
				if (image != null) {
					Color.rgb888ToColor(icon.maskColor, color);
					icon.setDrawable(image);
				}
			}
			else {
				image = UILib.instance.getDrawable(strDraw);
				icon.setDrawable(image);
			}
			
			icon.setVisible(true);
		}	
	}
	
	// 아이콘 스케일 적용
	public static void iconDrawBig(Button buttonImage, boolean isIcon, String strDraw)
	{
		BiscuitImage.iconDraw(buttonImage, isIcon, strDraw);
		Icon icon = (Icon) buttonImage.findActor("Icon");
		
		// Unlike iconDraw, this assumes the Icon child exists. The scale is doubled and the icon
		// is placed 90 units left and below its origin; for example, an origin of (45, 45) puts it
		// at (-45, -45).
		icon.setScale(2.0f);
		icon.setPosition(icon.getOriginX() - (90.0f), icon.getOriginY() - (90.0f));

	}	
		
	public static void iconClear(Button buttonImage)
	{
		Image timeImage, cashImage, notImage, dis;
		Icon icon = (Icon) buttonImage.findActor("Icon");
		Drawable noImage = UILib.instance.getDrawable("BGBT02OFF");
		// Each overlay is looked up by name and reset only when present, so slot layouts that lack
		// some overlays are still cleared.
		NumberImage niCount = (NumberImage) buttonImage.findActor("niCount");if (niCount != null) niCount.setValue("");
		cashImage = (Image) buttonImage.findActor("imgStar");if (cashImage != null) cashImage.setVisible(false);
		timeImage = (Image) buttonImage.findActor("imgTime");if (timeImage != null) timeImage.setVisible(false);
		notImage = (Image) buttonImage.findActor("imgNot");if (notImage != null) notImage.setVisible(false);
		// imgSign is fetched into the cashImage variable and hidden the same way.
		cashImage = (Image) buttonImage.findActor("imgSign");if (cashImage != null) cashImage.setVisible(false);

		// X 표시 숨김
		dis = (Image) buttonImage.findActor("imgX");
		if(dis != null)
			dis.setVisible(false);

		// 부가 옵션 패널 숨김
		Button optionA = (Button) buttonImage.findActor("pnlOption");
		if(optionA != null)
			optionA.setVisible(false);

		Button optionB = (Button) buttonImage.findActor("pnlOption2");
		if(optionB != null)
			optionB.setVisible(false);

		// 아이콘 백그라운드
		icon.setDrawable(noImage);
	}
	
	public static void iconClearBig(Button buttonImage)
	{
		// 일반적인 아이콘 초기화
		BiscuitImage.iconClear(buttonImage);
		
		Icon icon = (Icon) buttonImage.findActor("Icon");
		
		// Runs iconClear first, then applies the same doubled scale and 90-unit offset as
		// iconDrawBig.
		icon.setScale(2.0f);
		icon.setPosition(icon.getOriginX() - (90.0f), icon.getOriginY() - (90.0f));		
	}	
	
	// 부가 옵션 및 만기 표시
	public static boolean iconSetImageOption(Button buttonImage, ItemTable.ItemData itemdata, int color, int count, boolean bShowNumber, boolean bExpired, int option, String optionA, int valA, String optionB, int valB)
	{
		Image notImage, sign;
		Image cashImage, timeImage;
		Image xImage, disImage;
		Button panleOptionA, panleOptionB;
		// Every overlay and both option panels are hidden first, so each call rebuilds the slot
		// from its arguments rather than building on the previous item's state.
		Icon icon = (Icon) buttonImage.findActor("Icon");
		NumberImage niCount = (NumberImage) buttonImage.findActor("niCount");
		cashImage = (Image) buttonImage.findActor("imgStar");
		timeImage = (Image) buttonImage.findActor("imgTime");
		notImage = (Image) buttonImage.findActor("imgNot");
		disImage = (Image) buttonImage.findActor("imgDisabled");
		if(disImage != null)
			disImage.setVisible(false);

		sign = (Image) buttonImage.findActor("imgSign");
		xImage = (Image) buttonImage.findActor("imgX");
		if(xImage != null)
			xImage.setVisible(false);

		// 부가 옵션 패널 숨김
		panleOptionA = (Button) buttonImage.findActor("pnlOption");
		if(panleOptionA != null)
			panleOptionA.setVisible(false);
		panleOptionB = (Button) buttonImage.findActor("pnlOption2");
		if(panleOptionB != null)
			panleOptionB.setVisible(false);

		// The "000" drawable is the fallback both for a null item and for an item whose sprite is
		// missing from the icon sheet.
		Drawable noImage = UILib.instance.getDrawable("000");
		
		if (itemdata == null)
    	{
    		if (icon != null && noImage != null) icon.setDrawable(noImage);
    		
    		if (cashImage != null) cashImage.setVisible(false);    		
    		if (timeImage != null) timeImage.setVisible(false);		    		
    	}
    	else
    	{
    		// showicon 이 있으면 icon 대신 사용한다
    		if (itemdata.showicon.isEmpty() == false)
    			noImage = UILib.instance.getDrawable("000");

    		// A non-empty showicon replaces icon as the sprite key; for example, icon "A" with
    		// showicon "B" looks up "B".
    		String iconname = itemdata.icon;
    		if (itemdata.showicon.length() > 0)
    			iconname = itemdata.showicon;
    		Drawable image = mIcons.getDrawable(iconname);

			if (icon != null) {
				if (image != null) {
					// The color argument is an RGB888 int that is copied into the icon's mask
					// color only when the sprite exists.
					Color.rgb888ToColor(icon.maskColor, color);
					icon.setDrawable(image);
				} else icon.setDrawable(noImage);
			}
			
    		// The star and time markers follow the item's cashItem and timeItem flags and are
    		// raised above the icon.
    		if (cashImage != null) {cashImage.setVisible(itemdata.cashItem == true);cashImage.toFront();}
    		if (timeImage != null) {timeImage.setVisible(itemdata.timeItem == true);timeImage.toFront();}
    	}    	    	
    	
		// 수량 보여주기 체크
		if (niCount != null) {
			// The count shows when it is forced or when it is above one. Count 1 without
			// bShowNumber shows an empty string, count 3 shows "3", and count 0 with bShowNumber
			// shows "0".
			if (bShowNumber == true || count > 1)
				niCount.setValue(String.valueOf(count));
			else niCount.setValue("");
			niCount.toFront();
		}
		
		// 옵션 표시 (New/Hot/Sale/Limited)
		if (sign != null) {
			Drawable signImage = null;

			// Options 1 to 4 pick the New, Hot, Sale or Limited badge. Any other value leaves
			// signImage null, which clears the badge and hides it.
			if (option == 1) // New
				signImage = UILib.instance.getDrawable("IMGNEW");
			else if (option == 2) // Hot
				signImage = UILib.instance.getDrawable("IMGHOT");
			else if (option == 3) // Sales
				signImage = UILib.instance.getDrawable("IMGSALE");
			else if (option == 4) // Limited
				signImage = UILib.instance.getDrawable("IMGLIMITED");

			sign.setDrawable(signImage);
			sign.setVisible(signImage != null);
			sign.toFront();
		}
		
		// 만기 표시
		if (notImage != null)
		{
			// Only bExpired decides the expiry mark; the item itself is not checked.
			if (bExpired == true) {
				notImage.setVisible(true);
				notImage.toFront();
			} else notImage.setVisible(false);
		}
		
		// 부가 옵션 S/G/C 값 및 F/H 게이지 표시
		if(panleOptionA != null && panleOptionB != null)
		{
			// The panels are filled only when both exist. The branches below then use niA, barF
			// and the option images directly, so those children must be present in the layout, and
			// optionA and optionB must be non-null strings.
			NumberImage niA = (NumberImage)panleOptionA.findActor("NumberImage");
			NumberImage niB = (NumberImage)panleOptionB.findActor("NumberImage");
			niB.setVisible(false);

			Image imageS = (Image) panleOptionA.findActor("imgOptionS");		if(imageS != null) imageS.setVisible(false);
			Image imageG = (Image) panleOptionA.findActor("imgOptionG");		if(imageG != null) imageG.setVisible(false);
			Image imageC = (Image) panleOptionA.findActor("imgOptionC");		if(imageC != null) imageC.setVisible(false);

			Image imageF = (Image) panleOptionB.findActor("imgOptionF");		if(imageF != null) imageF.setVisible(false);
			Image imageH = (Image) panleOptionB.findActor("imgOptionH");		if(imageH != null) imageH.setVisible(false);

			ProgressBar barF = (ProgressBar)panleOptionB.findActor("BarF");
			if(barF != null) barF.setVisible(false);

			// Codes S, G and C each show their own image with the value prefixed by a comma; for
			// example, valA 12 becomes ",12". Any other code leaves panel A hidden.
			if(optionA.equals("S")) {
				imageS.setVisible(true);
				niA.setValue(","+String.valueOf(valA));
				panleOptionA.setVisible(true);
			} else if(optionA.equals("G")) {
				imageG.setVisible(true);
				niA.setValue(","+String.valueOf(valA));
				panleOptionA.setVisible(true);
			} else if(optionA.equals("C")) {
				imageC.setVisible(true);
				niA.setValue(","+String.valueOf(valA));
				panleOptionA.setVisible(true);
			}

			// Codes F and H share one progress bar. F divides valB by 30 and H divides it by 36,
			// so valB 15 gives 0.5 for F and valB 18 gives 0.5 for H. Any other code leaves panel
			// B hidden.
			if(optionB.equals("F") || optionB.equals("H")) {
				if(optionB.equals("F")) {
					imageF.setVisible(true);
					barF.progressValue = valB/30f;
				}
				else if(optionB.equals("H")) {
					imageH.setVisible(true);
					barF.progressValue = valB/36f;

					if(disImage != null) {
						// For H, a value below one also raises the disabled overlay: valB 0 shows
						// it and valB 1 hides it.
						if(valB < 1) {
							disImage.setVisible(true);
							disImage.toFront();
						} else
							disImage.setVisible(false);
					}
				}

				barF.setVisible(true);
				panleOptionB.setVisible(true);
			}
		}	

		// Every path that finishes returns true.
		return true;
	}

	// 부가 옵션 및 만기 표시
	// 확대
	public static boolean iconBigSetImageOption(Button buttonImage, ItemTable.ItemData itemdata, int color, int count, boolean bShowNumber, boolean bExpired, int option, String optionA, int valA, String optionB, int valB)
	{			
		// Because iconSetImageOption only returns true, the scaling branch runs whenever the call
		// completes. It applies the same doubled scale and 90-unit offset as iconDrawBig.
		if (iconSetImageOption(buttonImage, itemdata, color, count, bShowNumber, bExpired, option, optionA, valA, optionB, valB) == false)
		{
			return false;
		}
		else
		{
			Icon icon = (Icon) buttonImage.findActor("Icon");
			icon.setScale(2.0f);
			icon.setPosition(icon.getOriginX() - (90.0f), icon.getOriginY() - (90.0f));
		}
		return true;
				
	}			
	
	public static boolean iconSetImage(Button buttonImage, ItemTable.ItemData itemdata, int color, int count, boolean bShowNumber, boolean bExpired, int option)
	{
		Image notImage, sign;		
		Image cashImage, timeImage;	
		Image xImage, disImage;
		Button panleOptionA, panleOptionB;
		
		// Uses the same lookups and resets as iconSetImageOption, but the option panels are only
		// hidden and never filled.
		Icon icon = (Icon) buttonImage.findActor("Icon");
		NumberImage niCount = (NumberImage) buttonImage.findActor("niCount");
		cashImage = (Image) buttonImage.findActor("imgStar");
		timeImage = (Image) buttonImage.findActor("imgTime");	
		notImage = (Image) buttonImage.findActor("imgNot");
		sign = (Image) buttonImage.findActor("imgSign");
		disImage = (Image) buttonImage.findActor("imgDisabled");
		if(disImage != null)
			disImage.setVisible(false);

		// X 표시 숨김
		xImage = (Image) buttonImage.findActor("imgX");
		if(xImage != null)
			xImage.setVisible(false);

		// 부가 옵션 패널 숨김
		panleOptionA = (Button) buttonImage.findActor("pnlOption");
		if(panleOptionA != null)
			panleOptionA.setVisible(false);
		panleOptionB = (Button) buttonImage.findActor("pnlOption2");
		if(panleOptionB != null)
			panleOptionB.setVisible(false);

		Drawable noImage = UILib.instance.getDrawable("000");
		
		if (itemdata == null)
    	{
    		if (icon != null && noImage != null) icon.setDrawable(noImage);
    		
    		if (cashImage != null) cashImage.setVisible(false);    		
    		if (timeImage != null) timeImage.setVisible(false);		    		
    	}
    	else
    	{    		
    		// showicon 이 있으면 icon 대신 사용한다
    		if (itemdata.showicon.isEmpty() == false)
    			noImage = UILib.instance.getDrawable("000");
    		
    		String iconname = itemdata.icon;
    		if (itemdata.showicon.length() > 0)
    			iconname = itemdata.showicon;
    		Drawable image = mIcons.getDrawable(iconname);

			if (icon != null) {
				if (image != null) {
					Color.rgb888ToColor(icon.maskColor, color);
					icon.setDrawable(image);
				} else icon.setDrawable(noImage);
			}
			
    		if (cashImage != null) {cashImage.setVisible(itemdata.cashItem == true);cashImage.toFront();}
    		if (timeImage != null) {timeImage.setVisible(itemdata.timeItem == true);timeImage.toFront();}
    	}    	    	

		// 수량 보여주기 체크
		if (niCount != null) {
			// Here the count is raised to the front only when it is shown.
			if (bShowNumber == true || count > 1) {
				niCount.setValue(String.valueOf(count));
				niCount.toFront();
			} else niCount.setValue("");
		}

		// 옵션 표시 (New/Hot/Sale/Limited)
		if (sign != null) {
			Drawable signImage = null;

			if (option == 1) // New
				signImage = UILib.instance.getDrawable("IMGNEW");
			else if (option == 2) // Hot
				signImage = UILib.instance.getDrawable("IMGHOT");
			else if (option == 3) // Sales
				signImage = UILib.instance.getDrawable("IMGSALE");
			else if (option == 4) // Limited
				signImage = UILib.instance.getDrawable("IMGLIMITED");

			sign.setDrawable(signImage);

			// When option is outside 1 to 4, the badge drawable is cleared but its visibility
			// stays as the previous call left it.
			if (signImage != null) {
				sign.setVisible(true);
				sign.toFront();
			}
		}
		
		// 만기 표시
		if (notImage != null)
		{
			if (bExpired == true)
            {
				notImage.setVisible(true);
				notImage.toFront();
            }
			else notImage.setVisible(false);
		}
		
		return true;
	}			
	

	// 확대
	public static boolean iconBigSetImage(Button buttonImage, ItemTable.ItemData itemdata, int color, int count, boolean bShowNumber, boolean bExpired, int option)
	{			
		// Calls iconSetImage, then doubles the Icon's scale and moves it 90 units below its origin
		// on both axes.
		if (iconSetImage(buttonImage, itemdata, color, count, bShowNumber, bExpired, option) == false)
		{
			return false;
		}
		else
		{
			Icon icon = (Icon) buttonImage.findActor("Icon");
			icon.setScale(2.0f);
			icon.setPosition(icon.getOriginX() - (90.0f), icon.getOriginY() - (90.0f));
		}
		return true;
				
	}			
	
	public static void setST(PartsObject po, ItemTable.ItemData itemdata, String defaultCode, int color)
	{
		if (po != null) {
			// defaultCode must be non-null because it is lowercased first. A non-empty realname on
			// the item overrides it; for example, default "Hat01" with realname "Cap02" sends
			// "cap02".
			String readCode = defaultCode.toLowerCase();
			if (itemdata != null && itemdata.realname.isEmpty() == false) readCode = itemdata.realname.toLowerCase();

			po.setCode(readCode, color);
		}	
	}	
	
	public static void setSTsub(PartsObject subpo, String code, int color)
	{    				
		// Lowercases the code the same way setST does; subpo and code must both be non-null.
		subpo.setCode(code.toLowerCase(), color);		
	}
	
	public static void iconSetExpired(Button buttonImage)
	{		
		// Only shows the expiry mark; nothing in this method hides it again.
		Image notImage = (Image) buttonImage.findActor("imgNot");
		if (notImage != null) notImage.setVisible(true);
	}		
	
	public static void setGray(Button buttonImage, boolean bEnabled)
	{
		if(bEnabled)
		{
			// Only the button's own color and disabled flag change. The children keep their
			// colors, unlike in setGrayAll.
			buttonImage.setColor(1, 1, 1, 1);// 원색 활성화
			buttonImage.setDisabled(false);
		}
		else
		{
			buttonImage.setColor(0.5f, 0.5f, 0.5f, 1); // 반색 비활성화
			buttonImage.setDisabled(true);
		}		
	}		
	
	// 버튼과 그 자식 이미지까지 색깔을 원색과 반색으로 만들어 사용할 수 있다
	public static void setGrayAll(Button buttonImage, boolean bEnabled)
	{			
		// Only direct children are tinted. The button's own color is not changed, but its disabled
		// flag follows bEnabled.
		for (Actor iter : buttonImage.getChildren())
		{
			// 원색 활성화
			if(bEnabled)
				iter.setColor(1, 1, 1, 1);			
			// 반색 비활성화
			else 
				iter.setColor(0.5f, 0.5f, 0.5f, 1); 
		}
		
		if(bEnabled)
			buttonImage.setDisabled(false);
		else
			buttonImage.setDisabled(true);		
	}		
	
	public static void centerWindow(Button mWindow)
	{    	
		// Sizes are truncated to int before the subtraction. For example, a 1280x720 viewport and
		// a 400.7x300 window give width 400 and position (440, 210).
		int w = (int) mWindow.getWidth();
		int h = (int) mWindow.getHeight();
		int newx = (int) ((SogonResolution.live.viewportWidth - w) / 2);
		int newy = (int) ((SogonResolution.live.viewportHeight - h) / 2);
		mWindow.setPosition(newx, newy);
	}	
	
	public static void rightWindow(Button mWindow)
	{    	
		int w = (int) mWindow.getWidth();
		int h = (int) mWindow.getHeight();
		// x puts the window's right edge on the viewport's right edge and y centers it vertically;
		// a 1280x720 viewport and a 400x300 window give (880, 210).
		int newx = (int) (SogonResolution.live.viewportWidth - w);
		int newy = (int) ((SogonResolution.live.viewportHeight - h) / 2);
		mWindow.setPosition(newx, newy);
	}	
	
	public static void fullWindow(Button mWindow)
	{
		// Resizes the window to the whole viewport and anchors it at the origin.
		mWindow.setSize(SogonResolution.live.viewportWidth, SogonResolution.live.viewportHeight);
		mWindow.setPosition(0, 0);
	}	
	
	public static void iconSetImageDark(Button buttonImage)
	{		
		Drawable noImage = UILib.instance.getDrawable("BGBT02OFF");
		// Changes the style object that the button holds rather than a property of the button
		// itself.
		buttonImage.getStyle().up = noImage;
	}
	
	static Texture getTextureFromFile(String fullpath)
	{
		Texture texture = null;
		
		try 
		{
			// Reads from internal files. A missing or zero-length file is logged and yields null,
			// and so does a GdxRuntimeException thrown while the texture is built.
			FileHandle h = Gdx.files.internal(fullpath);		

			if (h.exists() == false) Output.print("BiscuitImage.getTextureFromFile file_not_found : "+fullpath);	    	
			else
	    	if (h.length() < 1) Output.print("BiscuitImage.getTextureFromFile file_size_zero : "+fullpath);
	    	else
	    	{    			
	    		texture = new Texture(h);	    		
	    	}
		}
		catch (GdxRuntimeException e) {
			e.printStackTrace();
        }
		
		return texture;
	}
	
	public static SpriteTexture getSpriteTexture(String fullpath, boolean linearFilter)
	{
		SpriteTexture stRef = null;
		FileHandle h = ResourceUtil.createFileHandle(fullpath, false);
	
		if (h.exists() == false) System.out.println("BiscuitImage.getSpriteTexture file_not_found : "+fullpath);	    	
		else
    	if (h.length() < 1) System.out.println("BiscuitImage.getSpriteTexture file_size_0 : "+fullpath);
    	else
    	{    		
    		// The read buffer is sized to the whole file, with a minimum of one byte.
    		BufferedInputStream ins = h.read(Math.max(1, (int) h.length()));
        	DataInputStream in = new DataInputStream(ins);

        	String resourcePath = BiscuitFile.getPath(fullpath);
        	String resourceName = BiscuitFile.getShortName(fullpath);
        	
        	stRef = new SpriteTexture();
        	stRef.setResource(resourcePath, resourceName);
    		
        	int i, j;
    		
    		try 
    		{    			
    			// 버전 정보 (사용하지 않음)
    			in.readInt();
    			in.readInt();
    			// After two ints that are skipped, a short gives the number of textures. Texture i
    			// is loaded from the textures folder under the sheet's path, named with the sheet
    			// name followed by i.
    			short texturecount = in.readShort();
    			
    			// Textures    			
    			for (i=0; i<texturecount; i++)
    			{
    				// 텍스쳐는 resourcePath 의 textures 디렉토리 아래에 이름+번호.png 로 담겨 있다.
    				Texture t = getTextureFromFile(resourcePath+"textures/"+resourceName+i+".png");
    				// Linear filtering is applied only on request and only to textures that
    				// loaded.
    				if (linearFilter == true && t != null)
    					t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);    				
    				
    				// Null entries are added too, so textureArray keeps one slot for each index i
    				// even when a file is missing.
    				stRef.textureArray.add(t);
    			}    			

    			// Sprites
    			short spritecount = in.readShort();

    			for (i=0; i<spritecount; i++)
    			{
    				// Each sprite record holds an int id, a short-prefixed UTF-8 key, a short
    				// texture index, eight shorts for x, y, w, h, px, py, ox and oy, and a boolean
    				// flag. When the flag is true, four more shorts follow.
    				SpriteInfo info = new SpriteInfo();
    				info.id = in.readInt();
    				short keylen = in.readShort();
	    			// keylen bytes go into the key buffer; a length of zero gives an empty key.
	    			byte[] keybytes = new byte[keylen];
	    			in.read(keybytes, 0, keylen);    			    			
	    			// UTF-8 로 읽어 대문자 키로 사용한다
	    			info.key = new String(keybytes, "UTF-8");
	    			// Keys are stored in upper case.
	    			info.key = info.key.toUpperCase();
	    			info.texturepos = in.readShort();
	    			info.x = in.readShort();
	    			info.y = in.readShort();
	    			info.w = in.readShort();
	    			info.h = in.readShort();
	    			info.px = in.readShort();
	    			info.py = in.readShort();
	    			info.ox = in.readShort();
	    			info.oy = in.readShort();
	    			info.npuse = in.readBoolean();
	    			if (info.npuse == true) {
	    				info.npleft = in.readShort();
	    				info.npright = in.readShort();
	    				info.nptop = in.readShort();
	    				info.npbottom = in.readShort();
	    			}	    				    			
	    			
	    			// A single byte counts the color points that follow.
	    			short pointscount = in.readByte();
	    			for (j=0; j<pointscount; j++) {
	    				// Java evaluates arguments left to right, so the int is read before the
	    				// two shorts, which keeps the stream order matched to the constructor's
	    				// parameter order.
	    				info.colorPoints.add(new ColorPoint(in.readInt(), in.readShort(), in.readShort()));
	    			}
	    			
	    			stRef.putSprite(info);
    			}	    			  

    			// SpriteGroup 스프라이트 여러개 담은 그룹 처리
    			short groupcount = in.readShort();

    			for (i=0; i<groupcount; i++)
    			{
    				// Each group record holds an int id, an uppercased UTF-8 key, shorts xcount,
    				// ycount, width and height, and then xcount times ycount ints.
    				SpriteGroupInfo group = new SpriteGroupInfo();
	    			group.id = in.readInt();		
	    			short keylen = in.readShort();
	    			byte[] keybytes = new byte[keylen];
	    			in.read(keybytes, 0, keylen);
	    			// UTF-8 로 읽어 대문자 키로 사용한다
	    			group.key = new String(keybytes, "UTF-8");
	    			group.key = group.key.toUpperCase();
	    			group.xcount = in.readShort();
	    			group.ycount = in.readShort();
	    			group.width = in.readShort();
	    			group.height = in.readShort();    			
	    			
	    			// For example, xcount 4 and ycount 2 read eight ints.
	    			for (j=0; j<group.xcount * group.ycount; j++) {
	    				group.spriteArray.add(in.readInt());
	    			}	    			
	    					    			
	    			stRef.putGroup(group);
    			}    				    			
	            
	            // The stream is closed here only on success; the catch below closes it on failure.
	            in.close();
    		}
    		catch (IOException e) {
	        	Output.print("BiscuitFile", "getSpriteTexture:ioException "+fullpath);
	        	try { in.close(); } catch (IOException ce) { }
	        	// A failed read discards the whole sheet: it is disposed and null is returned, so
	        	// callers must handle null.
	        	stRef.dispose();
	        	stRef = null;
	        }    		
    	}
		
		return stRef;
	}	
	
	static void setDark(Group rWindow, boolean bDark)
	{
		Button blackWindow = (Button)rWindow.findActor("pnlBlack"); 
		
		if (blackWindow == null)
		{
			Button refWindow = (Button) UILib.instance.getActor("nwDeal", false);
			Button actor = (Button) UILib.instance.getActor(refWindow, "pnlBlack");
		}
	}		
	
	public void resume()
	{
		// Reloads the shared sheet after dispose. The templates and pools are left as they are.
		mIcons = getSpriteTexture("ui/icons.spt", false);		
	}
		
	public void releaseNPCImage()
	{
		
	}	
	
	static void showActorBlinking(Actor actor)
	{		
		// A null actor is ignored. The sequence shows the actor, then alternates instant alpha
		// changes with 0.5-second waits, so it blinks twice over two seconds and ends fully
		// opaque.
		if (actor != null)
			actor.addAction(Actions.sequence(Actions.show(), Actions.alpha(1.0f), Actions.delay(0.5f), Actions.alpha(0.0f), Actions.delay(0.5f), Actions.alpha(1.0f), Actions.delay(0.5f), Actions.alpha(0.0f), Actions.delay(0.5f), Actions.alpha(1.0f)));
	}
	
	public static void showActorShaking(Actor actor)
	{
		// The actor must be non-null. Pending actions are cleared first so that a new shake does
		// not stack with one still running. Moves of +15, -30 and +15 units over 0.015, 0.03 and
		// 0.015 seconds add up to zero, returning the actor to its start after 0.06 seconds.
		actor.clearActions();

		// 좌우로 흔들기
		actor.addAction(Actions.sequence(Actions.show(), Actions.moveBy(15.0f, 0.0f, 0.015f), Actions.moveBy(-30.0f, 0.0f, 0.03f), Actions.moveBy(15.0f, 0.0f, 0.015f)));
	}
	
	
}

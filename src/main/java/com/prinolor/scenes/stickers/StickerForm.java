/*
 * Shows the player's stickers in a vertically scrolling grid and handles taps and long presses on
 * them. setStickers rebuilds the grid from a comma-separated list, cloning a template slot for
 * each code, five to a row, and keeps arrayButtonSticker and arrayString index-aligned so a
 * button's position gives its code. setData disables slots at or past a maximum, and tap sends the
 * chosen sticker only while the on/off toggle is active. longPress opens a confirmation whose id
 * encodes the slot index, and onConfirmDialog turns that id back into a delete request. The shop
 * buttons send a shop request and hide the form.
 */
package com.prinolor.scenes.stickers;

import com.prinolor.SogonSogonApp;
import com.prinolor.UserPref;
import com.prinolor.android.BiscuitResource;
import com.prinolor.common.StringEnum.eString;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.NumberImage;
import com.prinolor.ui.UILib;
import com.prinolor.util.InputManager;
import com.prinolor.util.ParseUtil;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class StickerForm extends ActorGestureListener implements IForm,InputProcessor
	{
		public static StickerForm instance = null;
		private Button		mWindow = null;
		/**
		 * Parallel to arrayString: entry i shows code i; addSticker appends to both and clear
		 * empties both, which tap, longPress and onConfirmDialog rely on.
		 */
		private Array<Button> arrayButtonSticker = new Array<Button>();
		private Array<String> arrayString = new Array<String>();
		
		private Button aslotSticker = null;
		private Table mTable = null;
		private Button buttonShop = null;
		private Button buttonShopStar = null;
		private Button buttonDel = null;
		private Button buttonOnOff = null;
		private NumberImage niHaveLimit = null;
		/**
		 * Mirrors the on/off toggle and is saved to user preferences when changed; while false,
		 * tapping a sticker only shows a toast.
		 */
		public boolean isActive = true;
		
		public StickerForm()
		{
			instance = this;
		}

		@Override
		public void onCreate()
		{
			mWindow = (Button) UILib.instance.getActor("nwSticker", true);
			{
				Button panelSticker = (Button) UILib.instance.getActor(mWindow, "pnlSticker");
				{
					ScrollPane sp = (ScrollPane) UILib.instance.getActor(panelSticker, "ScrollPane");
					// Horizontal scrolling is off and vertical is on; cancelling touch focus keeps
					// a scroll drag from also acting as a tap on a slot.
					sp.setScrollingDisabled(true, false);
					sp.setCancelTouchFocus(true);
					
					mTable = (Table) UILib.instance.getActor(sp, "Table");
					mTable.align(Align.topLeft);
					
					// The template is detached so only clones made by addSticker appear in the
					// grid.
					aslotSticker = (Button) UILib.instance.getActor(mTable, "btnSlot", false);
					aslotSticker.remove();
					
					buttonShop = (Button) UILib.instance.getActor(panelSticker, "btnShop");
					buttonShop.addListener(this);

					buttonShopStar = (Button) UILib.instance.getActor(panelSticker, "btnStarShop");
					buttonShopStar.addListener(this);
					
					buttonDel = (Button) UILib.instance.getActor(panelSticker, "btnDel");
					buttonDel.addListener(this);
					
					buttonOnOff = (Button) UILib.instance.getActor(panelSticker, "btnOnOff");
					buttonOnOff.addListener(this);
					buttonOnOff.setChecked(isActive);
					
					{
						niHaveLimit = (NumberImage) UILib.instance.getActor(panelSticker, "niHaveLimit");
						niHaveLimit.setValue("98,76");
					}					
				}
				
				Button panelWait = (Button) UILib.instance.getActor(mWindow, "pnlCoolTime");
				panelWait.setVisible(false);				
			}	

			// Every raw input callback below returns false, so this registration handles no key or
			// touch input itself.
			InputManager.instance.addProcessor(0, this);
		}

		@Override
		public void onDestroy()
		{
		}

		@Override
		public void show()
		{
			mWindow.setVisible(true);
		}

		@Override
		public void hide()
		{
			mWindow.setVisible(false);
		}

		@Override
		public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime)
		{
			;
		}

		@Override
		public void update(float fDeltaTime)
		{
			;
		}

		@Override
		public boolean isVisible()
		{
			return mWindow.isVisible();
		}

		@Override
		public void setPosition(float x, float y)
		{
			;
		}

		@Override
		public void onModalCompleted(IForm dialogform)
		{
			;
		}

		@Override
		public void onInputDialog(int actorid, int which, String text)
		{
			;
		}

		@Override
		public void onConfirmDialog(int actorid, int which)
		{
			// Any which other than -2 confirms; for example id 1007 deletes the code at index 7 of
			// arrayString.
			if(which != -2)
			{
				// Dialog ids from 1000 up map to sticker indices
				if(actorid >=  1000)
				{
					String selectSticker = arrayString.get(actorid- 1000);
					
					NetUtil.instance.sendSTCKDEL(selectSticker);
				}						
			}
		}

		@Override
		public boolean keyDown(int keycode)
		{
			return false;
		}

		@Override
		public boolean keyTyped(char character)
		{
			return false;
		}

		@Override
		public boolean keyUp(int keycode)
		{
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY)
		{
			return false;
		}

		@Override
		public boolean scrolled(float amountX, float amountY)
		{
			return false;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button)
		{
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer)
		{
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button)
		{
			return false;
		}
		
		void addSticker(String code)
			{
				Button cloned = (Button) UILib.instance.cloneActor(null, aslotSticker);
				// The cell takes the template's width and height plus 6 units of padding on every
				// side.
				mTable.add(cloned).pad(6, 6, 6, 6).width(cloned.getWidth()).height(cloned.getHeight());

				Image image = (Image) UILib.instance.getActor(cloned, "imgSticker");
				Image imageStar = (Image) UILib.instance.getActor(cloned, "imgStar");

				BiscuitResource.slowDrawSticker(image, code);
				
				// Star stickers are prefixed with '@'
				if(code.charAt(0) == '@')
					{
						imageStar.setVisible(true);
						imageStar.toFront();
					}
				else
					{
						imageStar.setVisible(false);
					}
				
				// Each slot sends its taps and long presses to this listener.
				cloned.addListener(this);

				arrayButtonSticker.add(cloned);
				arrayString.add(code);
				
				// A row break follows every fifth sticker: after the 5th, 10th and later additions
				// the size is a multiple of 5.
				if(arrayButtonSticker.size % 5 == 0)
					{
						mTable.row();
					}
			}

		@Override
		public void tap(InputEvent event, float x, float y, int count, int button)
			{
				Actor actor = event.getTarget();
				// Only button targets are handled here; any other target goes to the superclass
				// tap.
				if(actor instanceof Button)
					{					
						Button aButton = (Button)actor;
						// Disabled slots, those at or past the max given to setData, ignore taps.
						if(aButton.isDisabled())
							{
								return;
							}						
						if(actor == buttonShop)
							{
								NetUtil.instance.sendMSG1( "V2STCKSHOP;101" );
								hide();	
							}
						else if(actor == buttonShopStar)
							{
								NetUtil.instance.sendMSG1( "V2STCKSHOP;1" );	
								hide();	
							}
					else if(actor == buttonDel)
							{
								SogonSogonApp.instance.showToastString(SogonSogonApp.instance.getString(eString.txt_stck_del));
							}
						else if(actor == buttonOnOff)
							{
								Button onOff = (Button)actor;
								isActive = onOff.isChecked();
								
								// Turning stickers off shows a warning toast; the new state is
								// stored and saved either way.
								if(!isActive )
									{
										SogonSogonApp.instance.showToastString(SogonSogonApp.instance.getString(eString.txt_stck_donotshow));
									}
								UserPref.instance.sticker = isActive;
								UserPref.instance.saveBiscuit();					
							}
						else
							{
								// indexOf with false compares using equals, which for buttons is
								// identity, so this clone's position finds its code in
								// arrayString.
								int index = arrayButtonSticker.indexOf((Button)actor,false);
								
								// A button missing from the list gives -1 and the tap is ignored.
								if(index >= 0 && index < arrayString.size)
									{
										if(isActive )
											{
												NetUtil.instance.sendSTCKGO(arrayString.get(index));
												hide();
											}									
										else
											{
												SogonSogonApp.instance.showToastString(SogonSogonApp.instance.getString(eString.txt_stck_notshow));
											}									
									}
							}
					}
				else
					{
						super.tap(event, x, y, count, button);		
					}
			}

		@Override
		public boolean longPress(Actor actor, float x, float y)
			{
				if(actor instanceof Button)
					{						
						int index = arrayButtonSticker.indexOf((Button)actor,false);
						
						if(index >= 0 && index < arrayString.size)
							{
								String selectSticker = arrayString.get(index);
								Image image = (Image) UILib.instance.getActor((Button)actor, "imgSticker");
								
								boolean bStar = false;
								String msg = SogonSogonApp.instance.getString(eString.txt_ays_stckdel);
								
								if(selectSticker.charAt(0) == '@')
									{
										msg = SogonSogonApp.instance.getString(eString.txt_ays_stckdelstar);
										bStar = true;
									}
								
								// The dialog id is index + 1000, so the third sticker (index 2)
								// yields 1002, which onConfirmDialog maps back to index 2; codes
								// starting with '@' get the star message and flag.
								SogonSogonApp.instance.showConfirmDialogImageBox(this, index + 1000, image, bStar, "Confirmation", msg,"OK","cancel");
							}
					}			
				// Reports every long press as handled, including ones not on a sticker.
				return true;
			}

		public void setData(int cur,int max)
			{
				// %2d pads each number to two characters, so cur 3 and max 40 give " 3,40".
				niHaveLimit.setValue( String.format("%2d,%2d",cur,max) );
				
				for(int i=0;i<arrayButtonSticker.size;i++)
					{
						Button iButton = arrayButtonSticker.get(i);
						// With max 10, slots at index 10 and above are disabled and drawn at 40%
						// alpha, while indices 0 to 9 are re-enabled at full opacity.
						if(i >= max)
							{
								iButton.setDisabled(true);
								iButton.setColor(1,1,1,0.4f);
							}
						else
							{
								iButton.setDisabled(false);
								iButton.setColor(1,1,1,1);										
							}
					}
			}

		public void setStickers(String stickers)
			{					
				// The grid is rebuilt from scratch, so the new clones carry no disabled state
				// until setData runs again.
				clear();				
				String[] params = ParseUtil.getTokens(stickers, ",");			
				for (int i = 0; i < params.length; i++)
					{						
						// Empty tokens are skipped, so they neither add a slot nor shift the later
						// indices.
						if (!params[i].isEmpty())
							{
								addSticker(params[i]);	
							}						
					}	
			}

		private void clear()
			{				
				// The table's cells go first, then each old slot's sticker drawable is set to null
				// before both lists are emptied.
				mTable.clear();
								
				for(Button aButton : arrayButtonSticker)
					{
						Image image = (Image) UILib.instance.getActor(aButton, "imgSticker");
						image.setDrawable(null);						
					}

				arrayButtonSticker.clear();
				arrayString.clear();
			}

		public boolean haveSticker(String code,String setstr)
			{
				// Returns true when code itself is present, or when any '+'-separated entry of
				// setstr is present; with arrayString holding "x", haveSticker("y", "z+x") is true
				// and haveSticker("y", "") is false.
				boolean result = true;
				int pos = arrayString.indexOf(code, false);
				if(pos < 0)
					{
						if(!setstr.isEmpty() )
							{
								String[] sets = ParseUtil.getTokens(setstr, "+");
								for(int i=0;i<sets.length;i++)
									{
										if(arrayString.indexOf(sets[i], false) >= 0)
											{
												return result;
											}
									}								
							}
						
						result = false;
					}
				
				return result;
			}
	}

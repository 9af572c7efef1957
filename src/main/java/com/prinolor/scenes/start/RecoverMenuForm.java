/*
 * Builds and runs a popup that offers three ways to recover a character: typing a character name,
 * opening the load-avatar form, or using a Google account on Android. onCreate looks up the
 * popup's widgets, detaches the template buttons and adds clones of them to the menu table in a
 * fixed order, with this instance listening to the close button and each clone. changed hides the
 * popup before acting on the chosen slot, and the name path carries on later in onInputDialog
 * under dialog id 1001. show and hide pair with the login screen's blackIn and blackOut, and they
 * use mWindow directly, so onCreate must run first.
 */
package com.prinolor.scenes.start;

import com.prinolor.SogonSogonApp;
import com.prinolor.android.Sogon;
import com.prinolor.android.SogonSogonActivity;
import com.prinolor.common.StringEnum.eString;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class RecoverMenuForm  extends ChangeListener implements IForm
	{
		/**
		 * Set by the constructor, so it refers to the most recently created form.
		 */
		public static RecoverMenuForm instance = null;
		private Button		mWindow = null;
		private Button		mCloseButton = null;
		private Table mTable = null;
		private Label mLabelTitle = null;
		
		private Button mSlotA = null;
		private Button mSlotB = null;
		private Button mSlotGoogle = null;
		
		public RecoverMenuForm()
		{
			instance = this;
		}

		public void onCreate()
		{
			// When the popup actor is absent the whole build is skipped and every widget field
			// stays null.
			mWindow = (Button) UILib.instance.getActor("nwPopup", false);
			if(mWindow != null)
				{
					Button panelSellPopup = (Button) UILib.instance.getActor(mWindow, "pnlPopup");
					mCloseButton = (Button) UILib.instance.getActor(panelSellPopup, "btnClose");
					mCloseButton.addListener(this);
					
					Button buttonTitle = (Button) UILib.instance.getActor(panelSellPopup, "pnlTitle");
					Button panelSlotItem = (Button) UILib.instance.getActor(panelSellPopup, "pnlMenu");
					mLabelTitle = (Label) UILib.instance.getActor(buttonTitle, "lblTitle");
					mLabelTitle.setText(SogonSogonApp.instance.getString(eString.txt_recover_title));
					
					mTable = (Table) UILib.instance.getActor(panelSlotItem, "Table");
					{
						mTable.align(Align.topLeft);
						
						// Template slots are removed from the table and cloned below
						Button mSlot = (Button) UILib.instance.getActor(mTable,"btnLoad");
						mSlot.remove();
						
						Label labelMenu = (Label) UILib.instance.getActor(mTable,"lblMenu");
						// The label is handed to the app before it is detached from the table; it
						// is not added back here.
						SogonSogonApp.instance.setLabelPopupFormMenu(labelMenu);
						labelMenu.remove();

						Button buttonSlotSign = (Button) UILib.instance.getActor(mTable,"btnSign");
						buttonSlotSign.remove();
						
						{
							// Clones are made without a parent and reach the table only through
							// the add calls below, so the detached templates never appear.
							mSlotA = (Button) UILib.instance.cloneActor(null,mSlot);
							
							mSlotB = (Button) UILib.instance.cloneActor(null,mSlot);
							
							mSlotGoogle = (Button) UILib.instance.cloneActor(null,buttonSlotSign);
							
							Label labelSign = (Label) UILib.instance.getActor(mSlotGoogle,"lblSign");
							labelSign.setText(SogonSogonApp.instance.getString(eString.txt_recover_google));		
							
							Label labelTextA = (Label) UILib.instance.getActor(mSlotA,"lblText");
							// Wrapping lets the longer recovery text break across lines inside the
							// slot's width.
							labelTextA.setWrap(true);
							labelTextA.setText(SogonSogonApp.instance.getString(eString.txt_recover_simple));
							
							Label labelTextB = (Label) UILib.instance.getActor(mSlotB,"lblText");
							labelTextB.setWrap(true);
							labelTextB.setText(SogonSogonApp.instance.getString(eString.txt_recover_complex));
							
							// All three clones share this listener, and changed tells them apart
							// by reference.
							mSlotA.addListener(this);
							mSlotB.addListener(this);
							mSlotGoogle.addListener(this);
							
			     		}
						final float padding = 1.0f;
						// Rows run name entry, Google sign-in, then load form; each cell keeps its
						// template's size with 1 unit of padding above and below, so neighbouring
						// slots sit 2 units apart.
						mTable.add(mSlotA).size(mSlotA.getWidth(), mSlotA.getHeight()).align(Align.center).pad(padding,0,padding,0).row();
						mTable.add(mSlotGoogle).size(mSlotGoogle.getWidth(), mSlotGoogle.getHeight()).align(Align.center).pad(padding,0,padding,0).row();
						mTable.add(mSlotB).size(mSlotB.getWidth(), mSlotB.getHeight()).align(Align.center).pad(padding,0,padding,0).row();
						
					}	
				}
		}	

		public void onDestroy()
		{
			;
		}

		@Override
		public void show()
		{
			LoginScreen.instance.blackIn();
			mWindow.toFront();
			mWindow.setVisible(true);
		}

		@Override
		public void hide()
		{
			mWindow.setVisible(false);
			LoginScreen.instance.blackOut();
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
		{}

		@Override
		public void onModalCompleted(IForm dialogform)
		{
			;
		}
		
		@Override
		public void onInputDialog(int actorid, int which, String text)
		{
			// Acts only on the name dialog opened from mSlotA (id 1001) and only when which is not
			// -2; an empty name is dropped without any message.
			if(which != -2 && actorid == 1001)
				{
					if(!text.isEmpty())
						{
							// A connection is attempted for each submission; on failure the
							// connection-failure message shows and the name is not sent.
							if(!NetUtil.instance.connect() )
							{
								SogonSogonApp.instance.showServerConnectionFailed();
							}
							else
							{
								// The typed name is sent together with the device's unique id.
								NetUtil.instance.sendV2REVC(text,SogonSogonApp.instance.getUniqueID());
							}						
						}
				}
		}

		@Override
		public void onConfirmDialog(int actorid, int which)
		{
		}

		@Override
		public void changed(ChangeEvent event, Actor actor)
		{
			// Every branch hides the popup first, which also calls blackOut on the login screen.
			if(actor == mCloseButton)
			{
				hide();
			}
			else if(actor == mSlotA)
				{
					hide();
					// The entered text comes back through onInputDialog with id 1001.
					SogonSogonApp.instance.showInputDialog(this, 1001, "Load Avatar","","Enter the character name", 20);
				}
			else if(actor == mSlotB)
				{
					hide();
					LoadAvatarForm.instance.show();					
				}
			else if(actor == mSlotGoogle)
				{
					hide();

					// On any other platform the Google option only closes the popup.
					if(Sogon.isAndroid())
					{
						{
							// Gdx.app is cast to the Android activity, which is why this call sits
							// behind the isAndroid check.
							SogonSogonActivity.StringString googleId = ((SogonSogonActivity) Gdx.app).getGoogleID();
			
							Sogon.sleep(500);							
							// A null result and an empty account or token both end in a dialog.
							// onConfirmDialog ignores every id, so those dialogs only inform.
							if(googleId== null)
								{
									SogonSogonApp.instance.showConfirmDialogBox2( this, 1002, "Error", "Cannot find an authorized Google account", "OK", "");									
								}
							else if(googleId.account.isEmpty() || googleId.token.isEmpty() )
								{
									SogonSogonApp.instance.showConfirmDialogBox2( this, 1001, "Sign On", SogonSogonApp.instance.getString(eString.txt_dia), "OK", "");									
								}
							else
								{
									if(!NetUtil.instance.connect() )
										{
											SogonSogonApp.instance.showServerConnectionFailed();
										}
									else
										{
											// Both account and token are non-empty here; they are
											// sent with the device's unique id.
											NetUtil.instance.sendV2REVCG(googleId.account, SogonSogonApp.instance.getUniqueID(),googleId.token);											
										}

								}
						}					
					}
				}
		}	

	}

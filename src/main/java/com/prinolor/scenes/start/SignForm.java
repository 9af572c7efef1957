/*
 * Shows a sign-in window in which the user must tick a confirmation toggle before the sign button
 * is enabled. Pressing that button connects to the server, then links a Google id for the stored
 * username on a timer thread and shows a dialog if linking fails. The username lives in mUsername
 * and is mirrored into a label by setUsername. onCreate sets instance and every widget field, so
 * it must run before setUsername, show or any click.
 */
package com.prinolor.scenes.start;

import com.prinolor.SogonSogonApp;
import com.prinolor.android.Sogon;
import com.prinolor.common.StringEnum.eString;
import com.prinolor.net.NetUtil;
import com.prinolor.scenes.common.IForm;
import com.prinolor.ui.UILib;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.util.Timer;
import java.util.TimerTask;

public class SignForm  extends ChangeListener implements IForm
	{
		public static SignForm instance = null;
		private Button		mWindow = null;
		private Button		mCloseButton = null;
		private Label labelUsername = null;
		private Button buttonConfirm = null;
		private Button buttonSign = null;
		/**
		 * Starts empty until setUsername stores a nickname.
		 */
		protected String mUsername = "";
		
		public void onCreate()
		{
			// instance is assigned here rather than in a constructor, so it stays null until the
			// form is built.
			instance = this;
			mWindow = (Button) UILib.instance.getActor("nwSignIn", false);
			{
				mCloseButton = (Button) UILib.instance.getActor(mWindow, "btnClose");
				mCloseButton.addListener(this);
				
				Button panelSign = (Button) UILib.instance.getActor(mWindow, "pnlSignIn");
				{
					Button panelInfo = (Button) UILib.instance.getActor(panelSign, "pnlInfo");
					{
						Button panelUserName = (Button) UILib.instance.getActor(panelInfo, "pnlName");
						labelUsername = (Label) UILib.instance.getActor(panelUserName, "lblName");
						
						buttonConfirm = (Button) UILib.instance.getActor(panelInfo, "btnConfirm");
						buttonConfirm.addListener(this);
						
						buttonSign = (Button) UILib.instance.getActor(panelSign, "btnOk");
						buttonSign.addListener(this);
						
						// Disabled at start; only a checked buttonConfirm enables it.
						buttonSign.setDisabled(true);

						{
							Label labelNotice = (Label) UILib.instance.getActor(panelInfo, "lblNotice");
							labelNotice.setWrap(true);
							labelNotice.setText(SogonSogonApp.instance.getString(eString.txt_sign));
						}
						
					}					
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
		}

		@Override
		public void onConfirmDialog(int actorid, int which)
		{
		}

		@Override
		public void changed(ChangeEvent event, Actor actor)
		{
			if(actor == mCloseButton)
			{
				hide();
			}
			else if(actor == buttonConfirm)
				{
					// The sign button's disabled state follows the toggle's checked state on each
					// change.
					if(buttonConfirm.isChecked())
						{
							buttonSign.setDisabled(false);
						}
					else
						{
							buttonSign.setDisabled(true);
						}
				}
			else if(actor == buttonSign)
				{
					// On connection failure the window stays open and the failure message shows.
					if(NetUtil.instance.connect() )
						{
							hide();
							// The link runs once on a java.util.Timer thread 100 ms later, not on
							// the UI thread; run cancels the timer first so its thread ends after
							// this single task.
							final Timer timer = new Timer();
						
							timer.schedule(new TimerTask()
								{
									@Override
									public void run()
									{
										timer.cancel();
										// mUsername is read when the task runs, so a setUsername
										// call within the 100 ms delay changes which name is
										// linked.
										if(SogonSogonApp.instance.linkGoogleID(mUsername)==false)
										{
											Sogon.sleep(500);
											// SignForm.instance is passed as the listener because
											// inside the TimerTask this refers to the task itself.
											SogonSogonApp.instance.showConfirmDialogBox2( SignForm.instance, 1001, "Sign On", SogonSogonApp.instance.getString(eString.txt_dia), "OK", "");					
										}
									}
								}
							, 100L);							
						}
					else
						{
							SogonSogonApp.instance.showServerConnectionFailed();
						}			
				}
		}

		public void setUsername(String selectedNickname)
		{
			mUsername = selectedNickname;
			// labelUsername is set in onCreate, so this must not be called before it.
			labelUsername.setText(selectedNickname);
		}

		public String getUsername()
		{
			return mUsername;
		}
	}

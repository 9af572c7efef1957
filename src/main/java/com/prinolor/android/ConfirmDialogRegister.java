/*
 * Builds a non-cancelable AlertDialog in the constructor and shows it when run executes, so an
 * instance can be handed to anything that runs a Runnable. Both buttons clear
 * SogonSogonActivity.currentConfirmDialogRegister. The positive button then reports to the IForm
 * caller, or finishes the activity when there is no caller.
 */
package com.prinolor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.prinolor.scenes.common.IForm;

class ConfirmDialogRegister
implements Runnable
{
	public Context context = null;
	
	private AlertDialog.Builder mBuilder = null;
	private AlertDialog mAlertDialog = null;
	private IForm mCaller = null;
	private int mActorID = 0;
	private String mTitle = "";
	private String mMessage = "";
	
	public ConfirmDialogRegister(final Context _context, final IForm caller, final int actorid, final String title, final String message, final String oktext, final String canceltext)
	{
		context = _context;
		mCaller = caller;
		mActorID = actorid;
		mTitle = title;
		mMessage = message;
		
		mBuilder = new AlertDialog.Builder(context);
		mBuilder.setTitle(mTitle);
		mBuilder.setMessage(mMessage);
		         
		// Set listeners for button
		mBuilder.setCancelable(false);
		
		// A button is added only when its text is non-empty; if both texts are empty the dialog
		// has no button, and back cannot dismiss it. A null text throws here.
		if( oktext.length() > 0 )
		{
			mBuilder.setPositiveButton(
				oktext,
			    new DialogInterface.OnClickListener()
				{
			    	@Override
			        public void onClick(DialogInterface dialog, int which)
					{
			    		SogonSogonActivity.currentConfirmDialogRegister = null;
			    		
			    		// which is DialogInterface.BUTTON_POSITIVE here; the fallback casts
			    		// context to Activity, so a context that is not an Activity would throw.
			    		if( mCaller != null )
			    			mCaller.onConfirmDialog(mActorID, which);
			    		else
			    			((Activity)context).finish();	// exit
				    }
				}
			);
		}	         
		if( canceltext.length() > 0 )
		{
			mBuilder.setNegativeButton(canceltext,
				new DialogInterface.OnClickListener()
				{             
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SogonSogonActivity.currentConfirmDialogRegister = null;
					}
				}
			);
		}
	}
	/**
	 * Does nothing until run has shown the dialog.
	 */
	public void hide()
	{
		if( mAlertDialog != null )
		{
			mAlertDialog.cancel();
		}
	}
	@Override
	public void run()
	{
		System.out.println("ConfirmDialogRegister : " + mTitle + "-" + mMessage);
		
		if( context != null )
			mAlertDialog = mBuilder.show();
	}
}

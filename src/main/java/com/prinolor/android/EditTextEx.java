/*
 * An EditText that passes pre-IME key events and layout passes to optional listeners, one of each
 * kind. Setting a listener replaces the previous one, and null removes it.
 */
package com.prinolor.android;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextEx 
extends EditText
{
    public EditTextEx(Context context) {
        super(context);
    }
    
    private OnKeyPreImeListener mOnKeyPreImeListener = null;
    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
    	this.mOnKeyPreImeListener = listener;
    }	
    private OnLayoutListener mOnLayoutListener = null;
    public void setOnLayoutListener(OnLayoutListener listener) {
    	this.mOnLayoutListener = listener;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // When a listener is set, its return value decides whether the key is consumed, and
        // super.onKeyPreIme is not called at all.
        return (mOnKeyPreImeListener != null) 
        		? mOnKeyPreImeListener.onKeyPreImeHandler(keyCode, event)
        	    : super.onKeyPreIme(keyCode, event);
    }
    
    @Override 
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
       // The listener is told only after the view has finished its own layout, and it gets the
       // same bounds.
       super.onLayout(changed, left, top, right, bottom);
       
       if( mOnLayoutListener != null )
           mOnLayoutListener.onLayoutHandler(changed, left, top, right, bottom);
    } 

    public interface OnKeyPreImeListener {
        public boolean onKeyPreImeHandler(int keyCode, KeyEvent event);
    }
    public interface OnLayoutListener {
        public void onLayoutHandler(boolean changed, int left, int top, int right, int bottom);
    }
}

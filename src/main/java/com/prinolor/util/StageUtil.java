/*
 * Builds scene2d widgets: labels, text fields, text buttons and check boxes, each from either a
 * given Skin or a default style that UILib supplies. The button and check-box factories attach the
 * ChangeListener only when it is non-null, so callers may pass null and add listeners later.
 */
package com.prinolor.util;

import com.prinolor.ui.UILib;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class StageUtil
{
	/**
	 * align takes scene2d Align bit flags such as Align.center and positions the text inside the
	 * label's bounds.
	 */
	static public Label createLabel(Skin skin, String text, int align)
	{
		Label t = new Label(text, skin);
		t.setAlignment(align);
		return t;
	}
	
	static public Label createLabel(String text, int align)
	{
		Label t = new Label(text, UILib.createDefaultLabelStyle());
		t.setAlignment(align);
		return t;
	}

	static public TextField createTextField(String text)
	{
		return new TextField(text, UILib.createDefaultTextFieldStyle());
	}
	
	static public TextField createTextField(Skin skin, String text)
	{
		return new TextField(text, skin);
	}

	static public TextButton createTextButton(Skin skin, ChangeListener listener, String text)
	{
		TextButton t = new TextButton(text, skin);
		// The inner label is made untouchable, so hits on the caption text reach the button itself
		// instead of stopping at the label.
		t.getLabel().setTouchable(Touchable.disabled);
		if (listener != null)
			t.addListener(listener);
		return t;
	}

	static public CheckBox createCheckBox(ChangeListener listener, String text)
	{
		CheckBox t = new CheckBox(text, UILib.createDefaultCheckBoxStyle());
		if (listener != null)
			t.addListener(listener);
		return t;
	}
	
	static public CheckBox createCheckBox(Skin skin, ChangeListener listener, String text)
	{
		CheckBox t = new CheckBox(text, skin);
		if (listener != null)
			t.addListener(listener);
		return t;
	}



}

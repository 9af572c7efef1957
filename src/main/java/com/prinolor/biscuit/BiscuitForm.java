/*
 * Base type that makes a form both an IForm and a ChangeListener.
 */
package com.prinolor.biscuit;

import com.prinolor.scenes.common.IForm;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public abstract class BiscuitForm extends ChangeListener implements IForm {
}

/*
 * Player-character variant of CharacterObject that adds gender, level and a transform state.
 * setTransformBody picks a move speed and a sound from the body code, then calls innerTransform.
 * innerTransform rebuilds mParts either as a single transform part or, for an empty code, from the
 * body items followed by the equipped items, then re-sorts them. The item setters forward
 * !transformed as the last argument to the base setters. reuse returns every added field to its
 * default, and dispose frees the parts itself only while transformed.
 */
package com.prinolor.avatar;

import com.prinolor.UserPref;
import com.prinolor.biscuit.BiscuitImage;
import com.prinolor.common.ARAConst;
import com.prinolor.common.eGender;
import com.prinolor.queue.SoundManager;
import com.prinolor.tables.ItemTable;
import com.prinolor.tables.ItemTable.ItemData;
import com.prinolor.util.RandomUtil;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class UserObject extends CharacterObject {

    /**
     * GENDER_MAX serves as the unset value, and createDefaultParts builds no parts for it.
     */
    public eGender gender = eGender.GENDER_MAX;
    public int level = 0;

    public boolean transformed = false;						// 변신여부
    public String transCode = "";							// 변신 종류 코드
    public int transColor = 0;								// 변신 색상

    @Override
    public void dispose() {
    	
    	// Only while transformed are the parts freed and the list emptied here, before the base
    	// class runs its own dispose.
    	if (transformed) {
	        for (PartsObject epo : mParts) epo.dispose();
	        mParts.clear();
    	}
    	
        super.dispose();
    }
    
    
    @Override
    public void reuse() {
    	super.reuse();
    	
    	gender = eGender.GENDER_MAX;
        level = 0;
    	
    	transformed = false;
    	transCode = "";
    	transColor = 0;
    }

    
    @Override
    public void update(float fDeltaTime) {
    	super.update(fDeltaTime);    	
    }

    @Override    
    public void render(OrthographicCamera camera, SpriteBatch sb, float fDeltaTime) {
    	super.render(camera, sb, fDeltaTime);
    }
    
    /**
     * setNameLabel and clearAction are called only after the id, name, color, name effect, gender,
     * level and emblem are assigned.
     */
    public void setProperty(int _id, String _nickname, int _emblem, eGender _gender, int _level, int _color, int _rainbow) {
    	objectID = _id;
        objectName = _nickname;
    	objectColor = _color;
    	setCharNameEffect(_rainbow);
    	
    	gender = _gender;
        level = _level;
    	emblemID = _emblem;
		mAniCode = "USER";
		
        setNameLabel();
        
        clearAction();
    }

    /**
     * Filters the equipped items through ItemTable.isInnerWear into a new array, which is empty
     * when none match.
     */
    public EquipItem[] getInnerWears() {
    	Array<EquipItem> innerwears = new Array<EquipItem>();
		for (EquipItem equipitem : mEquipItems) {
			if (ItemTable.isInnerWear(equipitem.code)) {
				innerwears.add(equipitem);
			}
		}		
		return innerwears.toArray(EquipItem.class);
    }

    private void innerTransform(String code, int color) {
		// An empty code reverts to the normal look: the transform fields are reset and every part
		// is rebuilt from the stored items.
		if (code.isEmpty()) {
			transformed = false;
			transCode = "";
			transColor = 0;

			for (PartsObject epo : mParts) epo.dispose();
			mParts.clear();
			
			for (EquipItem equipitem : mBodyItems) {
	            ItemData itemdata = ItemTable.instance.get(equipitem.code);
				PartsObject po = createParts(equipitem.code);					
				PartsObject subpo = null;
				// A non-empty attach code in the table entry adds a second, attached part for the
				// same item.
				if (itemdata != null && itemdata.attach.length() > 0) {
					subpo = createParts(itemdata.attach);
				}
				
				equipitem.po = po;
				equipitem.subpo = subpo;
				
				if (po != null) {
					mParts.add(po);
					
					// itemdata may be null here when the code is missing from the table, and it is
					// passed to setST as is.
					BiscuitImage.setST(po, itemdata, equipitem.code, equipitem.color);
				}
				// The attached part is styled only when its table entry exists, because its code
				// comes from itemdata.attach.
				if (subpo != null && itemdata != null) {
					mParts.add(subpo);
					
					BiscuitImage.setSTsub(subpo, itemdata.attach.toLowerCase(), equipitem.color);
				}
			}
			
			// Equipped items are added after body items, but sortParts at the end decides the
			// final order.
			for (EquipItem equipitem : mEquipItems) {
				ItemData itemdata = ItemTable.instance.get(equipitem.code);
				equipitem.po = createParts(equipitem.code);
				
				if (itemdata != null && itemdata.attach.length() > 0) {
					equipitem.subpo = createParts(itemdata.attach);
				}
				
				if (equipitem.po != null) {
					mParts.add(equipitem.po);
					
					BiscuitImage.setST(equipitem.po, itemdata, equipitem.code, equipitem.color);
				}

				if (equipitem.subpo != null && itemdata != null) {
					mParts.add(equipitem.subpo);
					
					BiscuitImage.setSTsub(equipitem.subpo, itemdata.attach.toLowerCase(), equipitem.color);
				}
			}
		} else {
			// Parts from an earlier transform are freed before the list is replaced by the new
			// single part.
			if (transformed) {
				for (PartsObject epo : mParts) epo.dispose();
			}
			transformed = true;
			transCode = code;
			transColor = color;
			
			mParts.clear();
			
			PartsObject po = createParts(code);
			if (po != null) {				
				mParts.add(po);
				
				ItemData itemdata = ItemTable.instance.get(code);
		
				// Unlike the revert branch, the transform code is lowercased before it is passed
				// to setST.
				BiscuitImage.setST(po, itemdata, code.toLowerCase(), color);
			}
		}
		
		// Both branches end here, so the parts are re-sorted after every rebuild.
		sortParts();
    }
    
    public void setTransformBody(String code, int color, boolean transNow) {
		// tspeed is an int, so each compound multiply truncates; with a base of 100, B014 gives
		// 126 and B018 gives 40.
		int tspeed = ARAConst.speedHuman;
		String checkCode = code;
		String soundid = "";
		// Codes not listed, including the empty revert code, keep human speed and play no sound.
		if (checkCode.compareTo("B011") == 0 || checkCode.compareTo("B012") == 0) {
			soundid = "cat01";
		} else if (checkCode.compareTo("B013") == 0) {
			soundid = "dog01";
		} else if (checkCode.compareTo("B014") == 0) {
			tspeed *= 1.266;
			soundid = "crab";
		} else if (checkCode.compareTo("B015") == 0) {
			tspeed *= 1.3666;
			soundid = "crab";
		} else if (checkCode.compareTo("B016") == 0) {
			tspeed *= 0.933;
			soundid = "crab";
		} else if (checkCode.compareTo("B017") == 0) {
			tspeed *= 0.8666;
			soundid = "pong"; 
		} else if (checkCode.compareTo("B018") == 0 || checkCode.compareTo("B052") == 0) {
			tspeed *= 0.4;
			soundid = "pong"; 
		} else if (checkCode.compareTo("B019") == 0 || checkCode.compareTo("B051") == 0) {
			tspeed *= 1.1;
			soundid = "pong"; 
		}
		
		if (soundid.isEmpty() == false) {
			SoundManager.instance.playSound("sounds/" + soundid + ".wav", UserPref.instance.soundVolume);		 
		}
		
		// The speed is set before the parts are rebuilt, and it applies to the revert case as
		// well.
		mMoveSpeed = tspeed;
		
    	innerTransform(code, color);
    }

    public void createDefaultParts(eGender _gender) {    	    	
    	gender = _gender;
    	
    	int haircolor = RandomUtil.nextColorInt();
    	// One random color is shared by the underwear item and, for female, the P001 item.
    	int innerwearcolor = RandomUtil.nextColorInt();
    	
        switch (gender) {
        case GENDER_MALE:
            setBodyItem(1, "H001", haircolor, true);
            setBodyItem(2, "B001", 0, true);
            setBodyItem(3, "F001", 0, true);
            
            setBodyItem(4, "U001", innerwearcolor, true);
            break;
        case GENDER_FEMALE:
        	setBodyItem(1, "H002", haircolor, true);
        	setBodyItem(2, "B001", 0, true);
        	setBodyItem(3, "F002", 0, true);

        	setBodyItem(4, "U002", innerwearcolor, true);
        	setBodyItem(5, "P001", innerwearcolor, true);
            break;
        default:
            break;
        }
    }

    public void setBodyItems(EquipItem[] items) {
    	// The last argument passed on is false while transformed.
    	setBodyItems(items, !transformed);
    }
    
    public EquipItem setBodyItem(int slot, String code, int color) {
        // A code starting with 'F' and given color 0 takes the table's default color; if the code
        // is not in the table, the color stays 0.
        if (code.length() > 0 && code.charAt(0) == 'F') {
        	if (color == 0) {
	        	ItemData itemdata = ItemTable.instance.get(code);
	        	if (itemdata != null) {
	        		color = itemdata.color;
	        	}
        	}
        }
        return setBodyItem(slot, code, color, !transformed);
    }
    
    public EquipItem setEquipItem(int slot, String code, int color, String opt1, int nopt1, String opt2, int nopt2, int topt, int times) {
    	return setEquipItem(slot, code, color, opt1, nopt1, opt2, nopt2, topt, times, !transformed);
    }
}

/*
 * A pooled character used for NPCs. reuse records the time the object was taken back into use, and
 * setProperty assigns id, name and color, picks the "NPC" animation set when NPCTable types the
 * name as NT_NPC and "USER" otherwise, then refreshes the name label and clears any actions.
 */
package com.prinolor.avatar;

import com.prinolor.tables.NPCTable;
import com.prinolor.util.ARAPool;

public class NPCObject extends CharacterObject
{
	public static ARAPool<NPCObject> pool = new ARAPool<NPCObject>(10) {
		protected NPCObject newObject() {
			return new NPCObject();
		}
	};

	private long			mAutoActionTime = 0;
	
	public NPCObject() { super(); }
	@Override public void dispose()
	{
		super.dispose();
	}

	@Override public void reuse()
	{
		// Wall-clock milliseconds at the moment of reuse.
		mAutoActionTime = System.currentTimeMillis();
	}
	
	@Override public void update(float fDeltaTime)
	{
		super.update(fDeltaTime);
	}
	
	public void setProperty(int _id, String _nickname, int _color)
	{
		objectID = _id;
		objectName = _nickname;
		objectColor = _color;
		
		//	NPC 타입이면 NPC 애니메이션을 사용한다.
		mAniCode = "USER";
		if(NPCTable.instance.getType(objectName) == NPCTable.eNPCType.NT_NPC)
			mAniCode = "NPC";
			
		setNameLabel();
		clearAction();
	}
}

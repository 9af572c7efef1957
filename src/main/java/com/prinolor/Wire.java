/*
 * Keeps up to ten integer values, each split into decimal parts with sMagic added, and spreads the
 * parts over seven parallel arrays at the same slot index. setValue writes the parts, getValue
 * adds them back together, and check compares a candidate value with what is stored; setHeart and
 * checkHeart apply the same steps to the seven heart slots. The newest constructed object is
 * reachable through the static instance until dispose clears it.
 */
package com.prinolor;

//
// 값을 자리수별로 나누고 sMagic 을 더해서 여러 배열에 흩어 저장한다.
//
public class Wire
{
	/**
	 * Set by each constructor call; dispose sets it back to null whichever object it is called on.
	 */
	public static Wire instance = null;
	public Wire()
	{
		instance = this;
		
		m0 = new int[constMax];
		m1 = new int[constMax];
        m2 = new int[constMax];
        m3 = new int[constMax];
        m4 = new int[constMax];
        m5 = new int[constMax];
        m6 = new int[constMax];
        int i = 0;
        while(i < constMax)
        {
        	m0[i] = 0;
        	m1[i] = 0;
        	m2[i] = 0;
        	m3[i] = 0;
        	m4[i] = 0;
        	m5[i] = 0;
        	m6[i] = 0;
        	++i;
        }
	}
	public void dispose()
	{		
		instance = null;
	}
	public static final int EWIRE_MONEY	= 0;
	public static final int EWIRE_HEART1	= 1;
	public static final int EWIRE_HEART2	= 2;
	public static final int EWIRE_HEART3	= 3;
	public static final int EWIRE_HEART4	= 4;
	public static final int EWIRE_HEART5	= 5;
	public static final int EWIRE_HEART6	= 6;
	public static final int EWIRE_HEART7	= 7;
	
	private static final int constMax = 10;
	private static final int sMagic = 0x11;
	
	private int[] m0,m1,m2,m3,m4,m5,m6;
	/**
	 * Expects a non-negative value, because nonzero parts of a negative value land below sMagic
	 * and getValue skips them. Example: 1234567 stores 1, 7, 2, 5, 3, 4, 6 (each plus sMagic) in
	 * m0 through m6.
	 */
	public void setValue(int eCode, int value)
	{
		if( eCode < constMax )
		{
			// m0 takes the whole quotient rather than one digit, so values of ten million and
			// above still round-trip; 12345678 keeps 12 here.
			m0[eCode] = ((value / 1000000) + sMagic);
			m1[eCode] = ((value % 10) + sMagic);
			m2[eCode] = (((value / 100000) % 10) + sMagic);
			m3[eCode] = (((value / 100) % 10) + sMagic);
			m4[eCode] = (((value / 10000) % 10) + sMagic);
			m5[eCode] = (((value / 1000) % 10) + sMagic);
			m6[eCode] = (((value / 10) % 10) + sMagic);
		}
	}
	public int getValue(int eCode)
	{
		int result = 0;
		
		if( eCode < constMax )
		{
			// A part below sMagic, such as the 0 the constructor leaves in an unset slot, adds
			// nothing, so unset slots read back as 0.
			if( m0[eCode] >= sMagic ) result += ((m0[eCode] - sMagic) * 1000000);			
			if( m1[eCode] >= sMagic ) result += (m1[eCode] - sMagic);
			if( m2[eCode] >= sMagic ) result += ((m2[eCode] - sMagic) * 100000);			
			if( m3[eCode] >= sMagic ) result += ((m3[eCode] - sMagic) * 100);
			if( m4[eCode] >= sMagic ) result += ((m4[eCode] - sMagic) * 10000);
			if( m5[eCode] >= sMagic ) result += ((m5[eCode] - sMagic) * 1000);
			if( m6[eCode] >= sMagic ) result += ((m6[eCode] - sMagic) * 10);
		}
		return result;
	}
	/**
	 * Encodes value the same way as setValue and returns false at the first array that differs; a
	 * nonzero value with a code at or above constMax is rejected.
	 */
	public boolean check(int eCode, int value)
	{
		// A value of 0 is accepted without looking at the stored parts.
		if( value != 0 )
		{
			if( eCode < constMax )
			{
				int temp0 = ((value / 1000000) + sMagic);
				int temp1 = ((value % 10) + sMagic);
				int temp2 = (((value / 100000) % 10) + sMagic);
				int temp3 = (((value / 100) % 10) + sMagic);
				int temp4 = (((value / 10000) % 10) + sMagic);
				int temp5 = (((value / 1000) % 10) + sMagic);
				int temp6 = (((value / 10) % 10) + sMagic);
				
				if( temp0 != m0[eCode] ) return false;
				else if( temp1 != m1[eCode] ) return false;
				else if( temp2 != m2[eCode] ) return false;
				else if( temp3 != m3[eCode] ) return false;
				else if( temp4 != m4[eCode] ) return false;
				else if( temp5 != m5[eCode] ) return false;
				else if( temp6 != m6[eCode] ) return false;
			}	
			else return false;
		}
		return true;
	}
	
	/**
	 * Writes value[0] to value[6] into HEART1 to HEART7, so the array needs at least seven
	 * elements; the result is always true.
	 */
	public boolean setHeart(int[] value)
	{		
		setValue(EWIRE_HEART1, value[0]);
		setValue(EWIRE_HEART2, value[1]);
		setValue(EWIRE_HEART3, value[2]);
		setValue(EWIRE_HEART4, value[3]);
		setValue(EWIRE_HEART5, value[4]);
		setValue(EWIRE_HEART6, value[5]);
		setValue(EWIRE_HEART7, value[6]);
		return true;
	}
	public boolean checkHeart(int[] value)
	{
		// If all seven are 0 the check passes outright; otherwise each entry is passed to check,
		// where a 0 entry still passes.
		if( value[0] != 0 || value[1] != 0 || value[2] != 0 || value[3] != 0 || value[4] != 0 || value[5] != 0 || value[6] != 0 )
		{
			if( !check(EWIRE_HEART1, value[0]) ) return false;
			if( !check(EWIRE_HEART2, value[1]) ) return false;
			if( !check(EWIRE_HEART3, value[2]) ) return false;
			if( !check(EWIRE_HEART4, value[3]) ) return false;
			if( !check(EWIRE_HEART5, value[4]) ) return false;
			if( !check(EWIRE_HEART6, value[5]) ) return false;
			if( !check(EWIRE_HEART7, value[6]) ) return false;		
		}
		return true;
	}
}

package com.prinolor.util;

/**
 * Turns ASCII key presses into Hangul syllable codes by composing jamo one key at a time. Input
 * passes through unchanged until mInputState is IS_KOREAN.
 */
public class KoreanInput
{
	// 입력된 ASCII 키(0x20 ~ 0x7f)를 두벌식 자판의 한글 자모 코드로 바꾸기 위한 테이블
	static short[] mHanKbdTable = {
			/* 0x20 ~ 0x2f */  32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
			/* 0x30 ~ 0x3f */  48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
			/* 0x40 ~ 0x4f */  64, 65, 66, 67, 68, 134, 70, 71, 72, 73, 74, 75, 76, 77, 78, 166,
			/* 0x50 ~ 0x5f */  172, 138, 131, 83, 140, 85, 86, 143, 88, 89, 90, 91, 92, 93, 94, 95,
			/* 0x60 ~ 0x6f */  96, 136, 186, 144, 141, 133, 135, 148, 173, 165, 167, 163, 189, 187, 180, 164,
			/* 0x70 ~ 0x7f */  170, 137, 130, 132, 139, 171, 147, 142, 146, 179, 145, 123, 124, 125, 126, 127
	};

	/**
	 * Each row is { earlier vowel, current vowel, combined vowel }. A pair only matches in that
	 * order.
	 */
	static short[][] mdJoongTable =
			{
				{ 173, 163, 174 },					/* ㅗ + ㅏ = ㅘ */
				{ 173, 164, 175 },					/* ㅗ + ㅐ = ㅙ */
				{ 173, 189, 178 },					/* ㅗ + ㅣ = ㅚ */
				{ 180, 167, 181 },					/* ㅜ + ㅓ = ㅝ */
				{ 180, 170, 182 },					/* ㅜ + ㅔ = ㅞ */
				{ 180, 189, 183 },					/* ㅜ + ㅣ = ㅟ */
				{ 187, 189, 188 }					/* ㅡ + ㅣ = ㅢ */
			};

	/**
	 * Each row is { earlier consonant, current consonant, combined final }. A pair only matches in
	 * that order.
	 */
	static short[][] mdJongTable =
			{
				{ 130, 139, 196 },    /* ㄱ + ㅅ = ㄳ */
				{ 132, 142, 198 },    /* ㄴ + ㅈ = ㄵ */
				{ 132, 148, 199 },    /* ㄴ + ㅎ = ㄶ */
				{ 135, 130, 202 },    /* ㄹ + ㄱ = ㄺ */
				{ 135, 136, 203 },    /* ㄹ + ㅁ = ㄻ */
				{ 135, 137, 204 },    /* ㄹ + ㅂ = ㄼ */
				{ 135, 139, 205 },    /* ㄹ + ㅅ = ㄽ */
				{ 135, 146, 206 },    /* ㄹ + ㅌ = ㄾ */
				{ 135, 147, 207 },    /* ㄹ + ㅍ = ㄿ */
				{ 135, 148, 208 },    /* ㄹ + ㅎ = ㅀ */
				{ 137, 139, 212 }     /* ㅂ + ㅅ = ㅄ */
			};

	enum eInputState
	{
		IS_ENGLISH,
		IS_KOREAN
	};

	private eInputState mInputState = eInputState.IS_ENGLISH;

	//-------------------------------------------------
	//  여기부터는 한글조합완성여부에 관한 데이터형들이다.
	//
	enum eHanState
	{					/* 한글 조합에서의 상태를 알려 준다! */
		HS_START,      		/* 초기 상태					*/
		HS_CHOSUNG,    		/* 초성이 입력된 상태			*/
		HS_JOONGSUNG,  		/* 초성, 중성이 입력된 상태		*/
		HS_DJOONGSUNG,		/* 초성, 이중 중성 상태			*/
		HS_JONGSUNG,		/* 초성, 중성, 종성이 입력상태	*/
		HS_DJONGSUNG,		/* 초성, 중성, 이중 종성 상태	*/
		HS_END1,
		HS_END2
	};
	enum eCodeKind
	{
		CK_CONSONANT,			/* 자음 */
		CK_VOWEL				/* 모음 */
	};
	/**
	 * Holds the syllable being composed. keyCode1 keeps the previous key's code so the next call
	 * can try the pair tables.
	 */
	class 	KoreanInputStack
	{
		eHanState hanState = eHanState.HS_START;		/* 한글의 현재 state */
		int unionCode = 0;			/* 초성, 중성, 종성이 합하여진 한글 */
		short keyCode1 = 0;				/* 현재 입력된 한글키 값 */
		short keyCode2 = 0;				/* 이전에 입력된 한글키 값 */
	};

	/**
	 * Every new syllable starts from this value, and the three jamo bit fields are then
	 * overwritten in place.
	 */
	static int Ga = 0x8441;		// 처리시 필요한 '가'의 값

	/* 처리된 한 단위(문자, 한글)의 값과 그들의 state를 관리하는 stack!  */
	private KoreanInputStack mCurrentStack = new KoreanInputStack();

	// 초성에 대한 값을 종성에 대한 값으로 바꾸기 위한 테이블
	static short Cho2Jong[] = { 0xc2, 0xc3, 0xc5, 0xc8, 0, 0xc9, 0xd1, 0xd3, 0, 0xd5,
			   				    0xd6, 0xd7, 0xd8, 0, 0xd9, 0xda, 0xdb, 0xdc, 0xdd };

	/*-----------------------------------------------------------------------

	  함수 기능과 목적

	  ㅗ + ㅏ = ㅘ와 같이 모음 조합이 이루어지면 이에 해당되는 key값을 return한다.
	-----------------------------------------------------------------------*/
	static short joongsungPair(short oldkey, short curkey)
	{
	    short join;
	    int i;

	    // Linear search. The result stays 0 when no row matches, and callers test for > 0.
	    for(i = 0, join=0; i < mdJoongTable.length; i++)
	    {
	        if((mdJoongTable[i][0] == oldkey) && (mdJoongTable[i][1] == curkey))
	        {
	            join = mdJoongTable[i][2];
	            break;
	        }
	    }

	    return join;
	}

	/*-----------------------------------------------------------------------

	  함수 기능과 목적

	  ㄹ + ㄱ = ㄺ과 같이 자음 조합이 이루어지면 이에 해당되는 key값을 return한다.
	-----------------------------------------------------------------------*/
	static short jongsungPair(short oldkey, short curkey)
	{
	    short join ;
	    int i ;

	    // Linear search. The result stays 0 when no row matches, and callers test for > 0.
	    for (i=0,join=0; i < mdJongTable.length; i++)
	    {
	        if ((mdJongTable[i][0] == oldkey) && (mdJongTable[i][1] == curkey))
	        {
	                join = mdJongTable[i][2];
	                break;
	        }
	    }

	    return join;
	}

	/**
	 * Returns 0 while a syllable is still being composed. Returns the finished unionCode when the
	 * state reaches HS_END1 or HS_END2, and returns xkey itself outside Korean mode or outside
	 * 33..127.
	 */
	int inputKey(short xkey)
	{
		boolean enableJongsung = true;			/* 이중 종성 가능 여부 상태값 */
		eCodeKind codeKind;						/* 입력된 자음,모음 구분 값 */
		int result;
		int dwMixCode;    							// 합쳐진 한글값을 저장
		short keyCode;

		result = 0;

	    // Space (32) and control keys also pass through here, so a space is returned raw.
	    if((mInputState == eInputState.IS_ENGLISH) || (xkey <= 32) || (xkey > 127))
	        return xkey;		// 이 함수로 들어왔는데 한글모드가 아니거나 순수한 영문
							// 숫자문자인 경우는 안해도 된다.

		/* 넘어온 key값을 가공하여 자,모음 구분 및 편리성을 도모한다 */
		keyCode = mHanKbdTable[xkey - 0x20];
		if (keyCode < 0x80)
			return xkey;

		// A code counts as a vowel only if its bits under 0x60 equal 0x20, as the 0xa0..0xbf block
		// does. Every other code is treated as a consonant.
		codeKind = ((keyCode & 0x60) == 0x20) ? eCodeKind.CK_VOWEL : eCodeKind.CK_CONSONANT;

		if ((keyCode == 0x86) || (keyCode == 0x8a) || (keyCode == 0x8f))
		{
			/* ㄸ, ㅉ, ㅃ 종성일수 없기 때문에 이중으로 처리되면 안된다 */
		    enableJongsung = false;
		}

		if (mCurrentStack.hanState == eHanState.HS_START)
		{
			// Starting over clears keyCode1, so a pair lookup never combines with a key from the
			// previous syllable.
			mCurrentStack.unionCode = Ga;
			mCurrentStack.keyCode1 = 0;
		}

		switch(mCurrentStack.hanState)
		{
			case HS_START:
			{
				if (codeKind == eCodeKind.CK_CONSONANT)			/* 초성이 들어왔는가? */
					mCurrentStack.hanState = eHanState.HS_CHOSUNG;
				else
					mCurrentStack.hanState = eHanState.HS_JOONGSUNG;
		        break;
			}

			case HS_CHOSUNG:
			{
				if (codeKind == eCodeKind.CK_VOWEL)				/* 중성이 들어왔는가? */
					mCurrentStack.hanState = eHanState.HS_JOONGSUNG;
				else
				 	mCurrentStack.hanState = eHanState.HS_END1;	/* 초성에 자음이 또 들어온 경우 */
		        break;
			}

			case HS_JOONGSUNG:
			{
				if ((codeKind == eCodeKind.CK_CONSONANT) && enableJongsung)	/* 종성이 들어왔는가? */
					mCurrentStack.hanState = eHanState.HS_JONGSUNG;
				else						 					/* 이중 종성이 가능하지 않은 경우 */
				{
					/* 중성 두개를 조합한다! ex) ㅗ + ㅏ = ㅘ */
					dwMixCode = joongsungPair(mCurrentStack.keyCode1, keyCode);
					if (dwMixCode > 0)
						mCurrentStack.hanState = eHanState.HS_DJOONGSUNG;
					else
					 	mCurrentStack.hanState = eHanState.HS_END1;
				}
				break;
			}

			case HS_DJOONGSUNG:
			{
				if ((codeKind == eCodeKind.CK_CONSONANT) && enableJongsung)								/* 종성이 들어왔는가? */
					mCurrentStack.hanState = eHanState.HS_JONGSUNG;
				else
				 	mCurrentStack.hanState = eHanState.HS_END1;
		        break;
			}

			case HS_JONGSUNG:
			{
				/* 종성이 2개가 가능한 글자인지 여부를 체크하여 이중으로 가능한 경우... */
				if (((codeKind == eCodeKind.CK_CONSONANT) && (jongsungPair(mCurrentStack.keyCode1, keyCode) > 0)))
				{
					mCurrentStack.hanState = eHanState.HS_DJONGSUNG;
				}
				else										/* 모음처리되는 경우 */
					if (codeKind == eCodeKind.CK_VOWEL)
						mCurrentStack.hanState = eHanState.HS_END2;
				else
					mCurrentStack.hanState = eHanState.HS_END1; /* 종성에 자음이 또 들어온 경우 */
		        break;
			}

			case HS_DJONGSUNG:
			{
				if (codeKind == eCodeKind.CK_VOWEL)				/* 모음이 들어왔는가? */
					mCurrentStack.hanState = eHanState.HS_END2;
				else
				 	mCurrentStack.hanState = eHanState.HS_END1; /* 종성에 자음이 또 들어온 경우 */
		        break;
			}
			default:
				break;
		}

		switch(mCurrentStack.hanState)
		{
			case HS_CHOSUNG:
			{
				/* 한글값에서 초성부분 제거 후 초성의 값을 한글값으로 변환 */
				mCurrentStack.unionCode &= 0x83ff;
				// The initial occupies bits 10..14. For example, code 0x82 gives (0x82 - 0x80) <<
				// 10 = 0x0800.
				mCurrentStack.unionCode |= ((keyCode - 0x80) << 10);
				break;
			}

			case HS_JOONGSUNG:
			case HS_DJOONGSUNG:
			{
				/* (code - 0xa0) << 5 */  /* 중성값을 한글값으로 변환 */
				mCurrentStack.unionCode &= 0xfc1f;
				// The medial occupies bits 5..9. For example, code 0xa3 gives 3 << 5 = 0x0060.
				mCurrentStack.unionCode |= ((keyCode - 0xa0) << 5);
				break;
			}

			case HS_JONGSUNG:
			{
				// 초성을 종성으로 바꾸는 부분
				short jongCode = Cho2Jong[keyCode - 0x82];

				/* (code - 0xc0) */		/* 종성값을 한글로 변환 */
				mCurrentStack.unionCode &= 0xffe0;
				// The final occupies bits 0..4 after Cho2Jong remaps the consonant code. Cho2Jong
				// is indexed from 0x82, so only codes 0x82..0x94 are in range.
				mCurrentStack.unionCode |= (jongCode - 0xc0);
				break;
			}

			case HS_DJONGSUNG:
			{
				/* (code - 0xc0) */		/* 종성값을 한글로 변환 */
				mCurrentStack.unionCode &= 0xffe0;
				mCurrentStack.unionCode |= (jongsungPair(mCurrentStack.keyCode1, keyCode) - 0xc0);
				break;
			}

			case HS_END1:
			{
			   	result = mCurrentStack.unionCode;
			   	mCurrentStack.hanState = eHanState.HS_START;
			   	inputKey(xkey);
			   	break;
			}

			case HS_END2:
			{
				result = mCurrentStack.unionCode;
				mCurrentStack.keyCode2 = mCurrentStack.keyCode1;
				mCurrentStack.hanState = eHanState.HS_START;
				inputKey(xkey);
				break;
			}

			default:
				break;
		}
		// Stored after the second switch, so this always holds the raw key code.
		mCurrentStack.keyCode1 = keyCode;

		return result;
	}
}

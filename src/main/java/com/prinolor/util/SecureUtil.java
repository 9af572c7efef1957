package com.prinolor.util;

/*
 * 정수를 난수 salt 와 함께 원시데이터와 다른 형태의 문자열로 변환함.
 */
public class SecureUtil
{	
	/**
	 * The salt fills the last three characters. Zero digits count as 10: salt 105 gives 7 + 170 +
	 * 185 = 362, so no = 50 yields "~412105". A no near Integer.MAX_VALUE overflows when the salt
	 * is added.
	 */
	public static String secureInt(int no)
	{
		// 3자리 난수 발생 100~999.
		int salt = 100 + (RandomUtil.nextInt(900));
		
		int d1 = (salt/100)%10; if (d1 == 0) d1 = 10; 
		int d2 = (salt/10)%10; if (d2 == 0) d2 = 10;
		int d3 = (salt)%10; if (d3 == 0) d3 = 10;
		
		int salt2 = d1*7 + d2*17 + d3*37;
		
		return "~" + String.valueOf(no + salt2) + String.valueOf(salt);
	}
}//~class SecureUtil

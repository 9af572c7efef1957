package com.prinolor.map;

// 오브젝트 설치 방식. 순서(ordinal)는 .obj 파일에 그대로 저장된다.
public enum eInstallType {
	INSTALL_FIELD,		// 일반 설치, 땅위, Block 셀위.
	INSTALL_FLOOR,		// 장판조형물, 13번 행 이후에만 설치 가능
	INSTALL_WALL,		// 벽장식, 12번 행 위쪽에만 설치 가능
	INSTALL_BORDER,
	INSTALL_MAX;

	/**
	 * The inverse of toString(); unknown text gives INSTALL_MAX.
	 */
	public static eInstallType getValue(String text) {
		for (eInstallType e : values()) {
			if (e.toString().equals(text)) return e;
		}
		return INSTALL_MAX;
	}
}

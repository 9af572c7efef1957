package com.prinolor.map;

// 맵 레이어 종류. 순서(ordinal)는 .map, .obj 파일에 그대로 저장된다.
public enum eLayerKind {
	LAYER_SKY1,
	LAYER_SKY2,
	LAYER_SKY3,
	DEPLICATED_LAYER_SKY4,
	LAYER_FARFIELD,
	LAYER_MIDFIELD,
	LAYER_FIELD,
	LAYER_MAX;

	/**
	 * The inverse of toString(); unknown text gives LAYER_MAX.
	 */
	public static eLayerKind getValue(String text) {
		for (eLayerKind e : values()) {
			if (e.toString().equals(text)) return e;
		}
		return LAYER_MAX;
	}
}

/*
 * Describes one object placed on a map layer: its cell, pixel offset, animation action, facing
 * direction, mask colour and an optional event raised on collision. Both constructors route
 * through set, which also clears any linked SceneObject.
 */
package com.prinolor.map;

import com.prinolor.avatar.SceneObject;
import com.prinolor.common.eDirection;
import com.badlogic.gdx.graphics.Color;

public class ARAMapLayerObject {
    public boolean collected = false;
    public SceneObject sceneObject = null;
    public int cellX = 0;
    public int cellY = 0;
    public String objectCode = "";
    public int action = -1;  //애니메이션 액션
    public eDirection direction = eDirection.DIR_MAX; //서있는 방향 (본 리소스 검색시 필요)
    // 셀좌표에서 렌더링 시작시 시작할 위치 보정 localPosition.x+offset.x
    public int offsetX = 0;
    public int offsetY = 0;

    //----------------------------------------------------------------------------- 이벤트 관련..
    //오브젝트에 충돌시 발생시켜주기
    public String eventKey = "";
    public int eventAction = -1;
    public float eventDelay = 0;

    /**
     * Stored as a packed RGB888 int rather than a Color.
     */
    public int maskColor = Color.rgb888(Color.GRAY);

    /**
     * Copies code, action, direction, cell and converted mask colour from the scene object, with
     * zero offset and no event: an empty key, action -1 and delay 0.
     */
    public ARAMapLayerObject(SceneObject sceneobj) {
        int maskColor = Color.rgb888(sceneobj.maskColor);
        set(sceneobj.objectCode, sceneobj.getAction(), sceneobj.getDirection(),sceneobj.cellPos.x, sceneobj.cellPos.y, 0, 0, "", -1, 0, maskColor);
    }

    public ARAMapLayerObject(String _objectCode, int _anim, eDirection _dir, int _cellx, int _celly, int _offsetx, int _offsety, String _event, int _eventAction, float _eventDelay, int maskColor) {
        set(_objectCode, _anim, _dir, _cellx, _celly, _offsetx, _offsety, _event, _eventAction, _eventDelay, maskColor);
    }

    public void set(String _objectCode, int _anim, eDirection _dir, int _cellx, int _celly, int _offsetx, int _offsety, String _event, int _eventAction, float _eventDelay, int _maskColor) {
        // The link is cleared on every set, so a SceneObject must be attached after calling it.
        this.sceneObject = null;
        cellX = _cellx;
        cellY = _celly;
        objectCode = _objectCode;
        this.action = _anim;
        this.direction = _dir;
        offsetX = _offsetx; offsetY = _offsety;
        eventKey = _event;
        eventAction = _eventAction;
        eventDelay = _eventDelay;
        this.maskColor = _maskColor;
    }
}

/*
 * Treats a touch as a long press when it moved at most 10 on each axis and lasted at least
 * pressMs. For example, a 6-unit drift held for 600 ms passes when pressMs is 500.
 */
package com.veldedex.biansheng.utils;

/**
 * 事件处理
 */

public class EventUtils {

    public static boolean isLongPressed(float fromX,float fromY,float toX,float toY,long timeMs, long timeCur, long pressMs){
        float absX = Math.abs(toX - fromX);
        float absY = Math.abs(toY - fromY);
        return absX <= 10 && absY <= 10 &&(timeCur - timeMs) >= pressMs;
    }
}

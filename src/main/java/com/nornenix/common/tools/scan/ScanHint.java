package com.nornenix.common.tools.scan;

/**
 * Hints shown to the user while scanning; NO_MESSAGE means nothing is displayed.
 */
public enum ScanHint {
    MOVE_AWAY,  // 远离文档
    MOVE_CLOSER,  // 靠近文档
    FIND_RECT,  // 寻找文档
    ADJUST_ANGLE,  // 调整角度
    CAPTURING_IMAGE,  // 开始拍照
    NO_MESSAGE   // 不显示消息
}

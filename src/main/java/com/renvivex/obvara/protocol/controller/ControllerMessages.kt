/*
 * Bodies for type 6, the remote controller: after ControlStartRequest, pointer moves, button
 * presses, scrolls and key codes each travel as a small message, coded and scaled as its class
 * comment says.
 */
package com.renvivex.obvara.protocol.controller

import com.renvivex.obvara.protocol.Message

/** 6/1: start remote control in the given mode. Answered by 6/101 (BaseResponse). */
class ControlStartRequest : Message() {
    var mode = 0
}

/** 6/3: pointer offset, measured against a (width, height) area; 0x0 means raw pixels. */
class MouseMoveMessage : Message() {
    var offsetX = 0f
    var offsetY = 0f
    var width = 0
    var height = 0
}

/** 6/4: key 1 left, 2 right; action 0 down, 1 up, 2 click. */
class MouseKeyMessage : Message() {
    var key = 0
    var action = 0
}

/** 6/5: scroll distance along a scroller of (width, height). */
class MouseScrollMessage : Message() {
    var distance = 0f
    var width = 0
    var height = 0
}

/** 6/6 direction (1 left, 2 up, 3 right, 4 down, 5 ok), 6/7 volume (-1, +1), 6/8 function (1 menu, 2 home, 3 back). */
class KeyMessage : Message() {
    var code = 0
}

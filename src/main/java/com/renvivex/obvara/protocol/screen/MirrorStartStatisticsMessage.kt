/*
 * Body of 5/15: three Long times of a mirror start's steps, and strings describing the server
 * device.
 */
package com.renvivex.obvara.protocol.screen

import com.renvivex.obvara.protocol.Message

class MirrorStartStatisticsMessage : Message() {
    var receiveStartCommandTime = 0L
    var firstInputCodecTime = 0L
    var firstFrameRenderedTime = 0L
    var serverVersion: String? = null
    var serverDeviceVersion: String? = null
    var serverDeviceCustomer: String? = null
    var serverDeviceBoard: String? = null
}

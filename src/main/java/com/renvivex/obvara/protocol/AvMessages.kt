/*
 * Bodies for type 3, the audio and video cast: the phone names a file and its port and then steps
 * the volume or seeks, and the receiver reports its play time or a failed pull.
 */
package com.renvivex.obvara.protocol

/**
 * 3/1: play the file the receiver pulls from http://<phone>:port/url.
 */
class AvTransmission : Message() {
    var port = 0
    var name: String? = null
    var type = 0
    var url: String? = null
    var width = 0
    var height = 0
}

/** 3/4: volume step, +1 or -1. */
class AvVolume : Message() {
    var volume = 0
}

/** 3/5: seek to this fraction of the duration. */
class AvProgress : Message() {
    var progress = 0.0
}

/** 3/108: the receiver's play position in ms. */
class AvPlayTime : Message() {
    var position = 0
}

/** 3/110: the receiver could not play the file at url. */
class AvFailure : Message() {
    var url: String? = null
}

/*
 * A shared file's name and size, the size as a Long.
 */
package com.renvivex.obvara.protocol.file.wildshare

class FileInfo {
    var fileName = ""
    var fileSize = 0L
}

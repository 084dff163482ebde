package com.obvenia.logreporter.utils

import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {

    /**
     * Packs every file under srcDir into destFile, named by their paths below srcDir.
     */
    fun compress(srcDir: String, destFile: String) {
        val root = File(srcDir)
        if (!root.isDirectory) {
            throw FileNotFoundException("$srcDir is not a directory")
        }
        ZipOutputStream(File(destFile).outputStream()).use { out ->
            root.walkTopDown().filter { it.isFile }.forEach { file ->
                out.putNextEntry(ZipEntry(file.relativeTo(root).path))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }
}

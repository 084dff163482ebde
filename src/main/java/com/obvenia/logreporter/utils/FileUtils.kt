package com.obvenia.logreporter.utils

import java.io.File

object FileUtils {

    /**
     * Empties dir (creating it when missing).
     */
    fun clear(dir: String) {
        val folder = File(dir)
        folder.listFiles()?.forEach { it.deleteRecursively() }
        folder.mkdirs()
    }

    fun write2File(content: String, dir: String, name: String, append: Boolean = false) {
        val file = File(dir, name)
        file.parentFile?.mkdirs()
        if (append) file.appendText(content) else file.writeText(content)
    }

    /**
     * A new empty file dir/name (an older file is replaced), or null when it cannot be made.
     */
    fun createNewFile(dir: String, name: String): File? {
        val file = File(dir, name)
        if (file.isDirectory) {
            return null
        }
        return try {
            file.parentFile?.mkdirs()
            file.delete()
            if (file.createNewFile()) file else null
        } catch (e: Exception) {
            null
        }
    }
}

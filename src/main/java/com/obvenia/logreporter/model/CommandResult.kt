package com.obvenia.logreporter.model

/**
 * Exit code of a shell command (0 on success) and its output.
 */
class CommandResult(var result: Int = 0, var responseMsg: String? = null)

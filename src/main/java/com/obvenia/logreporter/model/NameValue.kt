/*
 * One name and value pair, used for header, form and key-info fields.
 */
package com.obvenia.logreporter.model

data class NameValue(val name: String, val value: String)

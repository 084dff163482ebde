/*
 * Encrypt and decrypt share one cipher setup, and the plaintext, key and IV strings are turned
 * into bytes as UTF-8.
 */
package com.welrinor.nfclib.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES/CBC of the tag payload; the result is URL-safe Base64 without padding, as it travels in a URL query. */
object AesCipherUtil {
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    fun encrypt(iv: String, key: String, plain: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, iv, key).doFinal(plain.toByteArray()), FLAGS)

    fun decrypt(iv: String, key: String, encrypted: String): String =
        String(cipher(Cipher.DECRYPT_MODE, iv, key).doFinal(Base64.decode(encrypted, FLAGS)))

    private fun cipher(mode: Int, iv: String, key: String) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        // The key must be 16, 24 or 32 bytes in UTF-8 and the IV 16 bytes, or init throws; a new
        // Cipher is made for every call.
        init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
    }
}

/*
 * Writes and reads NFC tags whose first NDEF record is a URI carrying an AES-encrypted JSON bean,
 * followed by application records for a package and a list of browsers. config must supply the url
 * and package first, because getEncryptUrl builds the URI from them and throws otherwise. readNfc
 * and writeNfc each run their work on the delegate's executor and use an atomic flag to ignore new
 * requests while one is in flight. Results and failures are posted through getHandle(), and any
 * exception text is mapped to an NfcErrorCode.
 */
package com.welrinor.nfclib.impl

import android.content.Intent
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import com.welrinor.nfclib.bean.NfcBean
import com.welrinor.nfclib.callback.INfcWriteListener
import com.welrinor.nfclib.status.NfcErrorCode
import com.welrinor.nfclib.utils.AesCipherUtil
import com.welrinor.nfclib.utils.NfcJsonUtil
import com.welrinor.nfclib.bean.NfcPayload
import com.welrinor.nfclib.bean.NfcRecordData
import com.welrinor.nfclib.callback.NfcReadCallback
import com.welrinor.nfclib.NfcScreenApi
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 *  NDEF layout written to the tag:
 *
 * UriRecord: url?p=encryptMsg&p1=custom
 * ApplicationRecord(pkgName)
 * ApplicationRecord(browserPkg)
 * ...
 */
class ScreenNdefImpl :AbsNfcDelegate(), NfcScreenApi {

    private val TAG = "ScreenNdefImpl"

    /**
     * Query prefix for the encrypted payload; readFirstRecord splits on the same text, so both
     * must stay in step.
     */
    private val P_KEY = "p="

    private val CUSTOM_KEY = "p1="

    /**
     * The IV and key are used for both encrypt and decrypt, so tags are only readable with the
     * same pair they were written with.
     */
    private val SECRET_IV = "YOUR_AES_IV_16B_"

    private val SECRET_KEY = "YOUR_AES_KEY_16B"

    private var url: String? = null
    private var pkgName: String? = null
    private var custom: String? = null

    /**
     * Each flag is cleared when a request starts, and it must be set back on every exit path, or
     * later requests return without doing anything.
     */
    private val isCanWrite= AtomicBoolean(true)
    private val isCanRead= AtomicBoolean(true)

    private var enableFormat = true

    private val NFC_FORUM_INDEX=4


    /**
     * Shared buffer that is cleared and refilled on every write, so it holds only the most recent
     * write's records.
     */
    private val records = ArrayList<NdefRecord>()

    private val aarList = mutableListOf("com.android.chrome","com.google.android.browser","com.huawei.browser","com.sec.android.app.sbrowser"
    ,"com.vivo.browser","com.heytap.browser","com.android.browser")


    private fun decryptMsg(encrypt: String)=
        AesCipherUtil.decrypt(SECRET_IV, SECRET_KEY, encrypt)

    /**
     * Serialises the bean to JSON and then encrypts it; the result is placed into the URL
     * unescaped.
     */
    private fun encryptMsg(bean: NfcBean)=
        AesCipherUtil.encrypt(SECRET_IV, SECRET_KEY, NfcJsonUtil.toJson(bean))



    /**
     * Matches substrings of the exception's toString, and the first match wins. For example,
     * "android.nfc.TagLostException: Tag was lost." gives STAY_AWAY, and "java.io.IOException"
     * gives IO_EXCEPTION.
     */
    private fun getErrorCode(errorMsg: String)= when{
        errorMsg.contains(NfcErrorCode.NOT_WRITEABLE.name) ->NfcErrorCode.NOT_WRITEABLE
        errorMsg.contains(NfcErrorCode.IS_FULL.name)->NfcErrorCode.IS_FULL
        errorMsg.contains(NfcErrorCode.FORMAT_FAIL.name)->NfcErrorCode.FORMAT_FAIL
        errorMsg.contains("TagLostException")->NfcErrorCode.STAY_AWAY
        errorMsg.contains("TagTechnology")->NfcErrorCode.STAY_AWAY
        errorMsg.contains("io.IOException")->NfcErrorCode.IO_EXCEPTION
        errorMsg.contains(NfcErrorCode.NOT_SUPPORT_FORMAT.name)->NfcErrorCode.NOT_SUPPORT_FORMAT
        errorMsg.contains(NfcErrorCode.NOT_NDEF.name)->NfcErrorCode.NOT_NDEF
        else  -> NfcErrorCode.UNKNOWN
    }


    override fun config(url: String, pkgName: String, custom: String?): NfcScreenApi {
        this.url=url
        this.pkgName=pkgName
        this.custom=custom
        return this
    }

    override fun enableFormat(format: Boolean):NfcScreenApi {
        enableFormat=format
        return this
    }

    /**
     * Null clears the list, so writes then carry only the pkgName application record.
     */
    override fun configAarBrowserPkg(pkgs: List<String>?): NfcScreenApi {
        aarList.clear()
        pkgs?.let { aarList.addAll(it) }
        return this
    }

    override fun getEncryptUrl(bean: NfcBean): String {
       val url=  url
       val pkgName=pkgName
        if(url.isNullOrEmpty()||pkgName.isNullOrEmpty())throw RuntimeException("host or pkgName is null,please use config(host,url,custom) to config")
        var result= "$url?$P_KEY${encryptMsg(bean)}"
        if(custom!=null)result+="&$CUSTOM_KEY$custom"
        return result
    }

    /**
     * Returns the live list, so a caller's changes affect the next write.
     */
    override fun getAarPkgList(): MutableList<String>{
        return aarList
    }

    override fun readNfc(intent: Intent, listener: NfcReadCallback) {
        // Returns silently, with no callback, while a read is in progress or when NFC is
        // unsupported.
        if(!isCanRead.get()||!isSupportNfc())return
        // A shut-down executor is replaced with a two-thread pool, so reads still work after a
        // shutdown.
        if(getExecutor().isShutdown)setExecutor(Executors.newFixedThreadPool(2))
        getExecutor().execute{
            try {
                isCanRead.set(false)
                listener.log("readNfc intent: $intent")
                getHandle().post{
                    listener.onStart()
                }
                if (isIntentSupportNfc(intent)){
                    val readFinish=readScreenInfo(intent, listener)
                    // A found URL means readFirstRecord already posted its result and reset the
                    // flag.
                    if(readFinish)return@execute
                    isCanRead.set(true)
                    getHandle().post{
                        listener.onFail(NfcErrorCode.READ_EMPTY, "read nothing here")
                    }
                }else{
                    isCanRead.set(true)
                    getHandle().post{
                        listener.onFail(NfcErrorCode.READ_FAIL,"This card is not support read: $intent")
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                val error=e.toString()
                isCanRead.set(true)
                val code= getErrorCode(e.toString())
                getHandle().post{
                    listener.onFail(code,"read NFC fail: $error")
                }
            }

        }
    }

    /**
     * Returns true only when a URI record yielded a non-empty base URL. onReadScreenInfo is called
     * directly on the worker thread, unlike the posted callbacks.
     */
    private fun readScreenInfo(intent: Intent, listener: NfcReadCallback) :Boolean{
        //读取nfc内容
        val payload= NfcPayload()
        payload.maxSize=getNdefDelegate().getMaxSize(intent)
        val records=getNdefDelegate().readRecords(intent)
        val tag=intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag != null)  {
            payload.tagId=tag.id
        }
        listener.log("read NFC TagID: ${payload.tagId}, maxSize: ${payload.maxSize}")
        if(records!=null){
            payload.contents=ArrayList()
            for (record in records){
                if(record==null)continue
                listener.log("read Nfc record: $record")
                //先读取app内容，如果没有则大概率不是屏调内容
                if(record.type==NfcRecordData.TYPE_URI){ //url
                    val url = readFirstRecord(record, listener)
                    payload.url=url
                    if(!(url.isNullOrEmpty())){
                        payload.url=url.substring(0,url.length-1)
                    }
                }
                if(record.type==NfcRecordData.TYPE_CONTENT){
                    payload.contents!!.add(record.content)
                }
                // usedSize adds up the data size of every non-null record, of any type.
                payload.usedSize+=record.data.size
            }
            listener.onReadScreenInfo(payload)
        }
        listener.log("get ScreenNfcInfo: $payload")
        return !(payload.url.isNullOrEmpty())
    }

    /**
     * Returns the text before "p=", or null when there is no payload. On success it posts
     * onSuccess with the decrypted bean and resets the read flag.
     */
    private fun readFirstRecord(record:NfcRecordData?,listener: NfcReadCallback):String?{
        if(record==null)return null
        val url=record.content
        listener.log("readNfc url : $url")
        if(url==null)return null
        val list=url.split(P_KEY)
        if(list.isEmpty()||list.size<=1)return null
        var content=list[1]
        // This strips the trailing custom value: "ABC&p1=x" leaves "ABC".
        if(content.contains(CUSTOM_KEY)){
            val list=content.split("&$CUSTOM_KEY")
            if(list.isNotEmpty())content=list[0]
        }
        listener.log("readNfc encrypt: $content")
        // A literal "null" is also treated as empty, and READ_EMPTY is posted.
        if(content.isEmpty()|| "null"==content){
            getHandle().post{
                listener.onFail(NfcErrorCode.READ_EMPTY, "this nfc has empty data")
            }
            isCanRead.set(true)
            return null
        }

        // Decryption or JSON errors propagate to readNfc's catch, which maps them to an error
        // code.
        val json= decryptMsg(content)
        val bean=NfcJsonUtil.fromJson(json,NfcBean::class.java)
        getHandle().post{
            listener.onSuccess(bean)
        }
        isCanRead.set(true)
        return list[0]
    }

    /**
     * The listener is handed to the NDEF delegate before the guard, even when the write is then
     * skipped.
     */
    override fun writeNfc(intent: Intent, bean: NfcBean, listener: INfcWriteListener) {
        getNdefDelegate().setListener(listener)
        if(!isCanWrite.get()||!isSupportNfc())return
        if(getExecutor().isShutdown)setExecutor(Executors.newFixedThreadPool(2))
        getExecutor().execute{
            try {
                isCanWrite.set(false)
                listener.log("write NFC intent: $intent")
                getHandle().post{
                    listener.onStart()
                }
                if(isIntentSupportNfc(intent)){
                    // Throws when config was not called; the catch below reports this as a
                    // failure.
                    val uri=getEncryptUrl(bean)
                    listener.log("get NFC url: $uri")
                    records.clear()
                    val header = NdefRecord.createUri(uri)
                    records.add(header)
                    // Record order is the URI, then pkgName's application record, then each
                    // browser package in list order.
                    val aar = NdefRecord.createApplicationRecord(pkgName) //添加主启动浏览器的APP
                    records.add(aar)
                    for (a in aarList) {
                        records.add(NdefRecord.createApplicationRecord(a))
                    }

                   getNdefDelegate().writeRecords(intent,enableFormat,records)
                    listener.log("write NFC success!!")
                    getHandle().post{
                        listener.onSuccess()
                    }
                    isCanWrite.set(true)
                }else{
                    isCanWrite.set(true)
                    getHandle().post{
                        listener.onFail(NfcErrorCode.NOT_SUPPORT,"This card is not support write: $intent")
                    }
                }
            }catch (e:Exception){
                // Every failure resets the write flag before posting onFail, so the next tap can
                // retry.
                isCanWrite.set(true)
                val error=e.toString()
                val code= getErrorCode(error)
                getHandle().post{
                    listener.onFail(code,"write nfc fail: $error")
                }
            }
        }
    }

}

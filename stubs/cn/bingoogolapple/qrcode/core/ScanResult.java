// Stand-in for BGAQRCode's core.ScanResult: the decoded text of one scan.
package cn.bingoogolapple.qrcode.core;

/**
 * Unlike BGAQRCode, this carries no result points, only the text.
 */
public class ScanResult {
    String result;

    public ScanResult(String result) {
        this.result = result;
    }
}

/*
 * Ends a transfer with either a result object or the exception that stopped it.
 */
package transfer;

public interface TransferCallback {

    void onSuccess(Object result);

    void onFailure(Exception e);
}

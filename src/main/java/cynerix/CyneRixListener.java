/*
 * Receives CyneRixEnum result codes with a message from the SDK layer.
 */
package cynerix;

public interface CyneRixListener {
    public void callBack(int code, String msg);
}

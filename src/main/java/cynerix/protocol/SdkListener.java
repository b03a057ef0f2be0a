/*
 * Callback through which a plugin SDK reports a result code and message string to the host.
 */
package cynerix.protocol;

public interface SdkListener {
	public void callBack(int code, String msg);
}

/*
 * Callbacks every API listener shares: one before a request starts, one on failure.
 */
package id.welmevio.ulinapi.apis;

public interface BaseApiResultListener {
	public void onApiPreCall();

	public void onApiResultError(String msg);
}

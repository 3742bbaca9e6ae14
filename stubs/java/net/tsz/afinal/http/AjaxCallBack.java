// Small working replacement of the afinal library: the callback of FinalHttp requests.
// Both methods are called on the main thread and do nothing unless overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status of a non-2xx reply, or 0 when the request itself failed.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

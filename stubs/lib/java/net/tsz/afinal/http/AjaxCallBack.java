// Stand-in for afinal's AjaxCallBack, which no registry serves. All callbacks come on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	/** count is the total length (-1 if unknown), current the bytes received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status for a non-2xx answer, 0 for an I/O error. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

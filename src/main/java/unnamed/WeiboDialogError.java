/*
 * The message goes to Throwable, and the code and URL are set only in the constructor and read
 * through the two getters. It extends Throwable directly, not Exception.
 */
package unnamed;

/**
 * A page of the authorization web flow failed to load: the WebView's error code, its description
 * and the URL that failed.
 */
public class WeiboDialogError extends Throwable {

	private int errorCode;
	private String failingUrl;

	public WeiboDialogError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getFailingUrl() {
		return failingUrl;
	}
}

/*
 * Checked exception for authorization failures. It can carry a numeric error code, which stays -1
 * unless the message-and-code constructor sets it.
 */
package unnamed;

public class AuthException extends Exception {

	private int errorCode = -1;
	

    public AuthException() {
    }

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, int errorCode) {
    	super(message);
    	this.errorCode = errorCode;
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthException(Throwable cause) {
        super(cause);
    }
}

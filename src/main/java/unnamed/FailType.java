package unnamed;

/**
 * Each constant's numeric code is fixed and set only by the constructor.
 */
public enum FailType {
	EFAILTYPE_SYS(0), // system error
	EFAILTYPE_APP(1); // application error

	int code;

	private FailType(int code) {
		this.code = code;
	}
}

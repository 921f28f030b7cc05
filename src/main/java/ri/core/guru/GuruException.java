package ri.core.guru;

/**
 * An error that a guru answered with, or -1 (NO_ANSWER) when it could not be asked.
 */
public class GuruException extends Exception {
	public static final int NO_ANSWER = -1;
	private int _code;

	public GuruException(int code, String msg) {
		super(msg);
		_code = code;
	}

	public int getGuruErrorCode() {
		return _code;
	}

	public String getGuruErrorMsg() {
		return getMessage();
	}
}

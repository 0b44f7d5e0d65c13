/*
 * Unchecked exception that carries an integer reason code and the id of the user involved. The
 * code constructor puts "CODE=" plus the number into the message. The other constructors keep
 * CODE_FREE_TEXT, so the message text or the wrapped cause carries the detail instead.
 */
package com.ib.system.exceptions;

public class AuthenticationException extends RuntimeException {
	private static final long serialVersionUID = -8580848062374140799L;

	public final static int CODE_FREE_TEXT = 0;
	public static final int CODE_USER_UNKNOWN = 1;
	public static final int CODE_WRONG_PASSWORD = 2;
	public static final int CODE_USER_LOCKED = 3;
	public static final int CODE_UNAUTHORIZED_STATUS = 4;
	public static final int CODE_CHANGE_PASSWORD = 9;
	public static final int CODE_CHANGE_CODE_FROM_MAIL = 10;

	private final int code;

	public int getCode() {
		return code;
	}

	private final Integer userId;

	public Integer getUserId() {
		return userId;
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
		// -1 stands for "no user id known" when only a cause is wrapped.
		userId = -1;
		code = CODE_FREE_TEXT;
	}

    public AuthenticationException(int codeExc, Integer authUserId) {
        super("CODE=" + codeExc);
        code = codeExc;
        userId = authUserId;
    }

	public AuthenticationException(String message, Integer authUserId) {
		super(message);
		code = CODE_FREE_TEXT;
		userId = authUserId;
	}
}

package com.lanrerio.common.exceptions;

/**
 * The DataReceivingException.
 * Is used to manage data retrieving errors.
 */
public class DataReceivingException extends Exception {
	
	/**
	 * Code used by every constructor that takes no code.
	 */
	private static final int NETWORK_ERROR_CODE = 1;
	private static final long serialVersionUID = 5665609330302087528L;
	private int code;

	/**
	 * Constructor for DataReceivingException with default network error code.
	 * 
	 */
	public DataReceivingException() {
		this(NETWORK_ERROR_CODE);
	}
	
	/**
	 * Constructor for DataReceivingException with server error code
	 *
	 * @param code - the error code
	 * 
	 */
	public DataReceivingException(int code) {
		super();
		this.code = code;
	}

	
	/**
	 * Constructor for DataReceivingException with exception message and default network error code.
	 *
	 * @param detailMessage - error message
	 * @param throwable - throwable that has fired the exception
	 * 
	 */
	public DataReceivingException(String detailMessage, Throwable throwable) {
		// Chains to the three-argument constructor with code 1.
		this(detailMessage, throwable, NETWORK_ERROR_CODE);
	}

	
	/**
	 * Constructor for DataReceivingException with exception message and specified code.
	 *
	 * @param detailMessage - error message
	 * @param throwable - throwable that has fired the exception
	 * @param code - server error code
	 * 
	 */
	public DataReceivingException(String detailMessage, Throwable throwable, int code) {
		super(detailMessage, throwable);
		this.code = code;
	}

	
	/**
	 * Constructor for DataReceivingException with exception message and default network error code.
	 *
	 * @param detailMessage - the detail message
	 * 
	 */
	public DataReceivingException(String detailMessage) {
		this(detailMessage, NETWORK_ERROR_CODE);
	}
	
	/**
	 * Constructor for DataReceivingException with exception message and server error code.
	 *
	 * @param detailMessage - the detail message
	 * @param code - server error code
	 * 
	 */
	public DataReceivingException(String detailMessage, int code) {
		// InternetUtils passes the HTTP status here for non-200 answers and -10 for unparsable
		// JSON.
		super(detailMessage);
		this.code = code;
	}

	
	/**
	 * Instantiates a new data receiving exception.
	 *
	 * @param throwable - throwable that has fired the exception
	 * 
	 */
	public DataReceivingException(Throwable throwable) {
		// This constructor leaves code at 0, not NETWORK_ERROR_CODE.
		super(throwable);
	}
	
	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 * 
	 */
	public int getCode() {
		return code;
	}
	
	
	/**
	 * Sets the error code.
	 *
	 * @param code - the error code that was received from the data server side
	 * 
	 */
	public void setCode(int code) {
		this.code = code;
	}
}

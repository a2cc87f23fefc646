/*
 * Holds constant string keys naming each field of an APN setting, plus DEFAULT_ID with the value
 * -1.
 */
package com.telravio.agent.samsung.aidl;

/**
 * Keys of the APN setting fields
 */
public interface ApnSettingSAFE {
	/** Default ID of APN: -1 */
	public static final long DEFAULT_ID = -1;

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String APN = "apn";
	public static final String AUTHTYPE = "authType";
	public static final String TYPE = "type";
	public static final String PROXY = "proxy";
	public static final String PORT = "port";
	public static final String SERVER = "server";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	/**
	 * These two keys are upper case unlike the others, so lookups by key must match that case
	 * exactly.
	 */
	public static final String MCC = "MCC";
	public static final String MNC = "MNC";
	public static final String MMSC = "mmsc";
	public static final String MMSPROXY = "mmsProxy";
	public static final String MMSPORT = "mmsPort";
}

package com.telravio.agent.samsung.knox;

/**
 * Sub value item for knox settings
 */
public class KnoxSubValueItem {

	/*
	 * status values
	 */
	/**
	 * Initiate status
	 */
	public static final int STATUS_INIT = 0;
	/**
	 * Delete status
	 */
	public static final int STATUS_DELETE = 1;
	
	/**
	 * Sub value type
	 */
	public int type;
	/**
	 * Sub value
	 */
	public String subValue;
	/**
	 * Sub value status
	 */
	public int status;
	
	/**
	 * Create a sub value
	 */
	public KnoxSubValueItem(){}
	
	/**
	 * Create a sub value with parameters
	 * @param type Type of sub value
	 * @param value Sub value
	 * @param status Sub value status
	 */
	public KnoxSubValueItem(int type, String value, int status){
		// Fields stay public and mutable. status is meant to be STATUS_INIT or STATUS_DELETE, but
		// it is not checked.
		this.type = type;
		this.subValue = value;
		this.status = status;
	}
}

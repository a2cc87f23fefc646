/*
 * Holder for one application policy entry. Its three public mutable fields are set by the
 * constructor and read directly, and nothing checks their values.
 */
package com.telravio.agent.samsung.knox.application;

/**
 * One row of the application policy: its type (a KnoxApplicationPolicy TYPE_ code), its value
 * (a package name) and its status (1 marks the entry deleted).
 */
public class KnoxApplicationPolicyItem {
	public int type;
	public String value;
	public int status;

	public KnoxApplicationPolicyItem(int type, String value, int status) {
		this.type = type;
		this.value = value;
		this.status = status;
	}
}

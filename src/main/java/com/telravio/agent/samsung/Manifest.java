/*
 * Holds the custom permission name as a constant for code references.
 */
package com.telravio.agent.samsung;

public final class Manifest {
	public static final class permission {
		@SuppressWarnings("unused")
		public static final String general = "com.telravio.agent.samsung.permission.general";
	}
}

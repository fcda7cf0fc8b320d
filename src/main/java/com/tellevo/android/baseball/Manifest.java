/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.tellevo.android.baseball;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE="com.tellevo.android.baseball.permission.C2D_MESSAGE";
	}
}

/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package ixvibex.mobile;

public final class Manifest {
	public static final class permission {
		/**
		 * The value is the package prefix plus ".permission." and the constant's own name.
		 */
		public static final java.lang.String C2D_MESSAGE="ixvibex.mobile.permission.C2D_MESSAGE";
	}
}

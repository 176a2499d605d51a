// Stand-in for afinal's net.tsz.afinal.core.Arrays, which no registry serves.
package net.tsz.afinal.core;

public class Arrays {
	/** "[a, b, c]", or "null" for a null array. */
	public static String toString(String[] array) {
		return java.util.Arrays.toString(array);
	}
}

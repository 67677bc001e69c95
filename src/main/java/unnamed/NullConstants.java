/*
 * Declares a String constant whose value is always null.
 */
package unnamed;

public class NullConstants {

	public static final String NULL_STRING = null;
	
	
}

/*
 * A final, memberless class that code outside it cannot instantiate.
 */
package ro.ixvibex.mobile.database;

public final class DatabaseConstants {

	/**
	 * Private, so callers outside this class cannot use new.
	 */
	private DatabaseConstants(){
		
	}

}

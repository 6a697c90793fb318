package ro.ixvibex.mobile.core.upgrade;

/**
 * This interface defines the guidelines used for implementing upgrade handlers
 * for the Ixvibex Android application.
 */
public interface IUpgradeHandler {

	/**
	 * A special identifier that means that the current upgrade handler should
	 * always be executed to upgrade the application.
	 */
	public static final int TARGET_VERSION_CODE_ALWAYS_UPGRADE = -1;

	/**
	 * Method to be called by the upgrade service to execute the current
	 * {@link IUpgradeHandler} instance.
	 */
	public void execute();

	/**
	 * Getter for the target identifier of the upgrade handler. This should
	 * identify the release version code that the upgrade handler addresses.
	 * 
	 * @return the target version code of the upgrade handler if a certain
	 *         release is needed to run the dependent code, or the constant
	 *         {@link #TARGET_VERSION_CODE_ALWAYS_UPGRADE} if the
	 *         upgrade handler should be always executed
	 */
	public int getTargetVersionCode();

}

/*
 * Integer request codes that pair activity launches with their results, one per flow.
 */
package ro.ixvibex.mobile.core;

public class ActivityStartRequestCodes {
    public static final int ACTIVITY_REQUEST_CODE_PERMISSIONS_ENABLE = 1;
    public static final int LOGIN_GOOGLE = 3;
    public static final int LOGIN_HUAWEI = 2;
    public static final int SCAN_BARCODE = 4;
}

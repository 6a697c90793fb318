package resources;

// Android resource identifier.
public abstract class ResourceIds {
    /**
     * Fixed copy of a build-assigned id; it won't follow resource table changes.
     */
    public static final int resourceId = 2131820609;
}

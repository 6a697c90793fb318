package ro.ixvibex.mobile.core.ads;

/**
 * Immutable pairing of where an ad comes from, its format, and source-specific parameters; T
 * depends on the source, e.g. IxvibexAdParams for IXVIBEX.
 */
public class AdData<T> {

    private final AdSource adSource;
    private final AdType adType;
    private final T params;


    public AdData(AdSource adSource, AdType adType, T params) {
        this.adSource = adSource;
        this.adType = adType;
        this.params = params;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public AdType getAdType() {
        return adType;
    }

    public T getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "AdData{" +
                "adType=" + adSource +
                ", params=" + params +
                '}';
    }
}

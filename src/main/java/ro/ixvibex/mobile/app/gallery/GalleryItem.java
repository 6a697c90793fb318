package ro.ixvibex.mobile.app.gallery;

import java.io.Serializable;

/**
 * One gallery image, parsed from the gallery response: the full-size image URL and its thumbnail
 * URL. It travels inside GalleryData in fragment arguments, so it is Serializable too.
 */
public class GalleryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    private String thumb;

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }
}

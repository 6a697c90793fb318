/*
 * Gson-filled gallery model in which the JSON "results" array becomes galleryItems and the getters
 * read image and thumbnail URLs from it by position. It is Serializable so the whole gallery can
 * be placed in fragment arguments.
 */
package ro.ixvibex.mobile.app.gallery;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class GalleryData implements IGalleryData, Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("results")
    public GalleryItem[] galleryItems;

    private String title;


    @Override
    public int getCount() {
        // A missing results array counts as an empty gallery, so adapters built on it show no
        // cells instead of failing.
        return (galleryItems == null) ? 0 : galleryItems.length;
    }

    public GalleryItem[] getGalleryItems() {
        return galleryItems;
    }

    @Override
    public String getImageUrl(int position) {
        return galleryItems[position].getUrl();
    }

    @Override
    public String getThumbImageUrl(int position) {
        return galleryItems[position].getThumb();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setGalleryItems(GalleryItem[] galleryItems) {
        this.galleryItems = galleryItems;
    }


    public void setTitle(String title) {
        this.title = title;
    }
}

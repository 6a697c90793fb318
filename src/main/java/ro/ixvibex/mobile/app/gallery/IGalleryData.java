/*
 * Read-only view of a gallery: item count, per-position image URLs and a title.
 */
package ro.ixvibex.mobile.app.gallery;

public interface IGalleryData {
    int getCount();
    String getImageUrl(int position);
    String getThumbImageUrl(int position);
    String getTitle();

}

/*
 * Full-screen pager over the gallery passed in by the grid fragment: it reads the serialized
 * GalleryData and a start index from its arguments and shows one page per image, hiding the action
 * bar. Each page selection sends a local broadcast carrying that image's URL through the manager
 * obtained in onAttach.
 */
package ro.ixvibex.mobile.app.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PhotoGalleryFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private GalleryData galleryData;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The grid fragment's own onActivityCreated shows the bar again when its view is rebuilt.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Reads galleryItems directly, so galleryData must already be set by onCreateView and the
     * position must lie inside the array.
     */
    private void sendPageViewBroadcast(int position) {
        Intent messageIntent = new Intent("ixvibex.mobile.gallery.GALLERY_PAGE_VIEW");
        messageIntent.putExtra("imageUrl", galleryData.galleryItems[position].getUrl());
        localBroadcastManager.sendBroadcast(messageIntent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(inflater.getContext());
        viewPager.addOnPageChangeListener(this);
        // The arguments must hold "galleryData"; the start index falls back to 0 when absent.
        galleryData = (GalleryData)getArguments().getSerializable("galleryData");
        int initialImageIndex = getArguments().getInt("initialImageIndex", 0);
        viewPager.setAdapter(new PhotoGalleryPagerAdapter(inflater.getContext(), galleryData));
        viewPager.setCurrentItem(initialImageIndex);
        return viewPager;
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(getClass().getSimpleName(), "onPageSelected: " + position);
        // Each newly selected page broadcasts, so swiping from image 2 to image 3 sends image 3's
        // full-size URL.
        sendPageViewBroadcast(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

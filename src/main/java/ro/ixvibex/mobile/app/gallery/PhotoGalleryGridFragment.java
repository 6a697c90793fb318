/*
 * Grid of gallery thumbnails that downloads gallery JSON from the URL in its arguments, parses it
 * with Gson and fills the grid and the activity title. Requests go through the shared OkHttp and
 * ApiClient services with this fragment as the listener, and errors become toasts. The retained
 * instance keeps galleryData, so a rebuilt view reuses it without a new request. Tapping a cell
 * opens the pager on the back stack.
 */
package ro.ixvibex.mobile.app.gallery;

import app.http.ResponseListener;

import util.StringUtils;

import app.http.ApiClient;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.utils.view.ToastUtil;

public class PhotoGalleryGridFragment extends Fragment implements AdapterView.OnItemClickListener, ResponseListener<String> {

    private GridView gridView;
    private GalleryData galleryData;
    private ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onConnectionError(Request request, IOException e) {
        // A response can arrive after the fragment is detached, when getActivity() returns null,
        // so the toast is skipped then.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtil.showToastMessage(activity, "Eroare conexiune internet.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the loaded galleryData field outlives the view
        // and onCreateView can reuse it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_gallery_grid_layout, container, false);
        this.gridView = rootView.findViewById(R.id.gallery_images);
        this.gridView.setOnItemClickListener(this);
        this.progressBar = rootView.findViewById(R.id.pb_loading);
        // Every new view, whether first creation, rotation or return from the pager, either
        // reapplies cached data or, with none yet, starts the download; an empty or missing URL
        // starts no request.
        if (galleryData != null) {
            applyData(galleryData);
        } else {
            String photoGalleryUrl = getArguments().getString("galleryUrl");
            if (!StringUtils.isEmpty(photoGalleryUrl)) {
                Request aRequest = new Request.Builder().url(photoGalleryUrl).build();
                Call aCall = SharedServices.getService(OkHttpClient.class).newCall(aRequest);
                SharedServices.getService(ApiClient.class).enqueue(aCall, String.class, this);
            }
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment galleryPagerFragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        args.putInt("initialImageIndex", position);
        // The whole gallery is serialized into the pager's arguments together with the tapped
        // position, so tapping cell 4 opens the pager at image 4.
        args.putSerializable("galleryData", galleryData);
        galleryPagerFragment.setArguments(args);
        // Being on the back stack lets Back return to this grid, whose view is then rebuilt from
        // the retained data.
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE)
                .replace(R.id.photo_gallery_content, galleryPagerFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onServerError(Request request, int responseCode, String responseText) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtil.showToastMessage(activity, "Eroare procesare date.");
        }
    }

    @Override
    public void onSuccess(Request request, String response) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                // A parse failure is shown as a toast and logged, and the grid keeps whatever it
                // showed before.
                GalleryData data = SharedServices.getService(Gson.class).fromJson(response, GalleryData.class);
                applyData(data);
            } catch (JsonParseException e) {
                ToastUtil.showToastMessage(activity, "Eroare procesare date.");
                Log.e(PhotoGalleryGridFragment.class.getSimpleName(), "Gallery data parse error: " + e, e);
            }
        }
    }

    /**
     * Needs a created view and an attached fragment, since it uses gridView, progressBar and
     * getActivity().
     */
    private void applyData(GalleryData data) {
        galleryData = data;
        // Fills the title format with the gallery title, replacing the empty name the activity
        // set.
        getActivity().setTitle(getString(R.string.photo_gallery_title, data.getTitle()));
        PhotoGalleryGridImageAdapter adapter = new PhotoGalleryGridImageAdapter(getActivity(), data);
        this.gridView.setAdapter(adapter);
        // The loading indicator is hidden only here; none of the error paths hide it.
        progressBar.setVisibility(View.GONE);
    }
}

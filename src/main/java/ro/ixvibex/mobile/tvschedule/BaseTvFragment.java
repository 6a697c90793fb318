/*
 * Shared base for the TV list screens. It inflates a RecyclerView and wraps it in a list handler
 * that sends link, retry and section-header clicks back to the fragment. Loading is left to
 * subclasses through loadData, which runs on every start and on retry. Subclasses add ads with the
 * insert methods, which try Google first and fall back to Huawei. The network error callbacks
 * replace the loading row with an error row. The handler exists only between onCreateView and
 * onDestroyView, so code that runs after an asynchronous load must expect it to be null.
 */
package ro.ixvibex.mobile.tvschedule;

import app.http.ErrorListener;

import util.StringUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import okhttp3.Request;

import ro.ixvibex.mobile.core.ApplicationInitData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdData;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.AdType;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.mainscreen.IMainScreen;
import ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService;
import ro.ixvibex.mobile.tvschedule.viewholder.ErrorItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.SectionHeaderViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TextLinkItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewmodel.AdListItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.SectionHeader;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextItem;
import ro.ixvibex.mobile.utils.view.ToastUtil;

public abstract class BaseTvFragment extends Fragment implements ErrorListener, TextLinkItemViewHolder.OnLinkClickListener,
        ErrorItemViewHolder.OnRetryButtonClickListener, SectionHeaderViewHolder.OnActionClickListener {

    /**
     * Null before onCreateView and after onDestroyView; it is set by createTvListHandler.
     */
    private ITvListHandler tvListHandler;
    /**
     * Number given to each AdListItem. This counter and the two per-source counters are reset only
     * in onCreate, so they keep counting when the view is recreated for the same fragment.
     */
    private int adIndex; // overall
    /**
     * Rotation index into the Google in-list ad unit array; it grows with each pick and is reduced
     * modulo the array length when used.
     */
    private int googleAdIndex; // for Google ads
    private int huaweiAdIndex; // for Huawei ads

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adIndex = 0;
        googleAdIndex = 0;
        huaweiAdIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_tv_list, container, false);

        createTvListHandler(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A subclass shown outside the main screen overrides isLaunchedFromMainScreen to return
        // false, because the cast below needs an activity that implements IMainScreen.
        if (isLaunchedFromMainScreen()) {
            // make sure menu item for this screen is the selected one
            ((IMainScreen) getActivity()).getMainScreenManager().setSelectedTab("tv");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the handler built there already exists.
        getTvListHandler().setOnActionClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Clearing the handler makes the late error callbacks below return early instead of using
        // a detached RecyclerView.
        tvListHandler = null;
        super.onDestroyView();
    }

    protected boolean isLaunchedFromMainScreen() {
        return true;
    }

    /**
     * Subclasses may override this to install another handler; it must end up in tvListHandler,
     * because the rest of the class reads it through getTvListHandler.
     */
    protected void createTvListHandler(RecyclerView recyclerView) {
        TvListHandler handler = new TvListHandler(getContext());
        handler.setOnLinkClickListener(this);
        handler.setOnRetryButtonClickListener(this);
        handler.setRecyclerView(recyclerView);

        this.tvListHandler = handler;
    }

    /**
     * Each ad takes two rows: first a small header whose action explains the ads, then the ad
     * itself, numbered by the overall adIndex.
     */
    protected void insertAd(AdData adData) {
        // action type 6: explains why ads are shown
        SectionHeader item = new SectionHeader(getString(R.string.label_ads),
                getString(R.string.message_adds_reason_link), SectionHeaderActions.ACTION_SHOW_ADS_REASON);
        item.setSmallHeight(true);

        getTvListHandler().addItem(item);
        getTvListHandler().addItem(new AdListItem(adIndex++, adData));
    }

    /**
     * Returns true when an ad row was added; Huawei is tried only when the Google attempt adds
     * nothing.
     */
    protected boolean insertInListAd() {
        boolean result = insertInListGoogleAd();
        if (!result)
            result = insertInListHuaweiAd();
        return result;
    }

    /**
     * Uses the same Google-then-Huawei fallback, but with the medium banner and a single fixed
     * unit id instead of a rotating list.
     */
    protected boolean insertInListFirstAd() {
        boolean result = insertInListFirstGoogleAd();
        if (!result)
            result = insertInListFirstHuaweiAd();
        return result;
    }

    private boolean insertInListGoogleAd() {
        IAdsManager adsManager = SharedServices.getService(IAdsManager.class);

        if (!adsManager.isAdsEnabled(AdSource.GOOGLE, AdType.BANNER_LARGE)) {
            return false;
        }

        ApplicationInitData initData = SharedServices.getService(IUpdatableDataService.class).getData("initApp.json", ApplicationInitData.class);
        if (initData.getGoogleAdsParams().getAdUnitsInList() == null) {
            return false;
        }

        int length = initData.getGoogleAdsParams().getAdUnitsInList().length;
        if (length == 0) {
            return false;
        }

        // Round-robin pick: with three unit ids, successive calls use indexes 0, 1, 2, 0. The
        // index advances even when the chosen id is empty, so the next call tries the following
        // entry.
        String adUnitId = initData.getGoogleAdsParams().getAdUnitsInList()[(googleAdIndex++ % length)];
        if (StringUtils.isEmpty(adUnitId)) {
            return false;
        }

        AdData adData = new AdData<>(AdSource.GOOGLE, AdType.BANNER_LARGE, adUnitId);
        insertAd(adData);

        return true;
    }

    private boolean insertInListHuaweiAd() {
        IAdsManager adsManager = SharedServices.getService(IAdsManager.class);

        if (!adsManager.isAdsEnabled(AdSource.HUAWEI, AdType.BANNER_LARGE)) {
            return false;
        }

        ApplicationInitData initData = SharedServices.getService(IUpdatableDataService.class).getData("initApp.json", ApplicationInitData.class);
        if (initData.getHuaweiAdsParams().getAdIdsInList() == null) {
            return false;
        }

        int length = initData.getHuaweiAdsParams().getAdIdsInList().length;
        if (length == 0) {
            return false;
        }

        // Same rotation as the Google variant, but on its own counter, so the two sources do not
        // move each other's position.
        String adId = initData.getHuaweiAdsParams().getAdIdsInList()[(huaweiAdIndex++ % length)];
        if (StringUtils.isEmpty(adId)) {
            return false;
        }

        AdData adData = new AdData<>(AdSource.HUAWEI, AdType.BANNER_LARGE, adId);
        insertAd(adData);

        return true;
    }

    private boolean insertInListFirstGoogleAd() {
        IAdsManager adsManager = SharedServices.getService(IAdsManager.class);

        if (!adsManager.isAdsEnabled(AdSource.GOOGLE, AdType.BANNER_MEDIUM)) {
            return false;
        }

        ApplicationInitData initData = SharedServices.getService(IUpdatableDataService.class).getData("initApp.json", ApplicationInitData.class);
        // A missing or empty first-position unit id means no medium Google banner is added.
        if (StringUtils.isEmpty(initData.getGoogleAdsParams().getAddUnitInListFirst())) {
            return false;
        }

        AdData adData = new AdData<>(AdSource.GOOGLE, AdType.BANNER_MEDIUM, initData.getGoogleAdsParams().getAddUnitInListFirst());
        insertAd(adData);

        return true;
    }

    private boolean insertInListFirstHuaweiAd() {
        IAdsManager adsManager = SharedServices.getService(IAdsManager.class);

        if (!adsManager.isAdsEnabled(AdSource.HUAWEI, AdType.BANNER_MEDIUM)) {
            return false;
        }

        ApplicationInitData initData = SharedServices.getService(IUpdatableDataService.class).getData("initApp.json", ApplicationInitData.class);
        if (StringUtils.isEmpty(initData.getHuaweiAdsParams().getAddIdInListFirst())) {
            return false;
        }

        AdData adData = new AdData<>(AdSource.HUAWEI, AdType.BANNER_MEDIUM, initData.getHuaweiAdsParams().getAddIdInListFirst());
        insertAd(adData);

        return true;
    }

    @Override
    public void onConnectionError(Request request, IOException e) {
        // Copied to a local so the null check and the calls below all use the same reference.
        ITvListHandler tvListHandler = this.tvListHandler;

        if (tvListHandler == null) {
            // the view was destroyed while data were loading
            return;
        }

        // The loading row is removed before the error row is appended, so the error row takes its
        // place at the end of the list.
        tvListHandler.removeLoadingItem();
        tvListHandler.addItem(new TextItem(TvListItemType.ERROR, getString(R.string.genericNetworkErrorMessage)));
        tvListHandler.notifyDataSetChanged();
    }

    @Override
    public void onServerError(Request request, int status, String data) {
        ITvListHandler tvListHandler = this.tvListHandler;

        if (tvListHandler == null) {
            // the view was destroyed while data were loading
            return;
        }

        tvListHandler.removeLoadingItem();
        tvListHandler.addItem(new TextItem(TvListItemType.ERROR, getString(R.string.genericServerErrorMessage)));
        tvListHandler.notifyDataSetChanged();
    }

    @Override
    public boolean onActionClick(int actionType, Object data, int position) {
        // Only the ads-explanation header action is handled here; any other action type returns
        // false, which reports it as not handled.
        if (actionType == SectionHeaderActions.ACTION_SHOW_ADS_REASON) {
            ToastUtil.showSnackbar(getView(), getString(R.string.message_adds_reason));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLinkClick(String url) {
        ((IMainScreen) getActivity()).getWebView().loadPage(url);
    }

    @Override
    public void onRetryButtonClicked() {
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data is reloaded on every start, including when the screen comes back from the
        // background.
        loadData();
    }

    public ITvListHandler getTvListHandler() {
        return tvListHandler;
    }

    public abstract void loadData();
}

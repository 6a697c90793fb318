/*
 * Lists TV channels in a RecyclerView through the base class's list handler, filtered by a radio
 * group (favourites, the selected provider's channels, or all channels) and by a name filter.
 * loadData rebuilds the whole list on every radio, text or provider change: an optional provider
 * prompt, then either a tutorial for empty favourites or channel rows with ads placed among them.
 * In favourites mode the ItemTouchHelper is attached, so channel rows can be dragged. Each move of
 * a favourite row emits the new favourites order into an Observable that is debounced on the main
 * thread before the order is saved to the channels manager.
 */
package ro.ixvibex.mobile.tvschedule;

import util.StringUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.analytics.ApplicationDomain;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.core.tv.TvServiceProvider;
import ro.ixvibex.mobile.tvschedule.viewmodel.ImageItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.SectionHeader;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvListItem;
import ro.ixvibex.mobile.utils.view.ToastUtil;

public class TvChannelsFragment extends BaseTvFragment implements RadioGroup.OnCheckedChangeListener, TextWatcher, View.OnClickListener {
    private static final String LOG_TAG = "TvChannelsFragment";
    private static final String SCREEN_ID_ALL_CHANNELS = "program-tv/posturi";
    private static final String SCREEN_ID_FAVORITE_CHANNELS = "program-tv/posturi-favorite";
    private ITvChannelsManager tvChannelsManager;
    private RadioGroup channelsFilterRadioGroup;
    private RadioButton allProviderChannelsRadioButton;
    private RadioButton allChannelsRadioButton;
    private EditText filterEditText;
    private View clearView;
    private View filterEditTextContainer;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Walks the displayed list and collects favourite channel ids in on-screen order, skipping
     * headers, text, images and ads, so the result reflects the user's drag order.
     */
    private List<String> getFavoriteTvChannelsOrder() {
        List<String> order = new ArrayList<>();
        for (int index = 0; index < getTvListHandler().getItemsCount(); ++index) {
            TvListItem listItem = getTvListHandler().getItemAt(index);
            if (listItem instanceof TVChannelItem) {
                TVChannelItem tvChannelItem = (TVChannelItem) listItem;
                if (tvChannelItem.isFavorite()) {
                    order.add(tvChannelItem.getTvChannel().getId());
                }
            }
        }
        return order;
    }

    /**
     * Favourites are resolved in their stored order and ids that no longer resolve are dropped;
     * otherwise every channel the manager knows is returned.
     */
    private Iterable<TvChannel> getTvChannelsIterator(boolean onlyFavouriteChannels, List<String> favouriteTVChannelsIds) {
        if (onlyFavouriteChannels) {
            List<TvChannel> tvChannels = new ArrayList<>(favouriteTVChannelsIds.size());
            for (String tvChannelId : favouriteTVChannelsIds) {
                TvChannel tvChannel = tvChannelsManager.getTvChannelById(tvChannelId);
                if (tvChannel != null) {
                    tvChannels.add(tvChannel);
                }
            }
            return tvChannels;
        } else {
            return Arrays.asList(tvChannelsManager.getTvChannels());
        }
    }

    @Override
    public void loadData() {
        boolean favoritesSelected = channelsFilterRadioGroup.getCheckedRadioButtonId() == R.id.favoritesRadioButton;
        boolean selectedTvServiceProviderSelected = false;
        TvServiceProvider selectedTvServiceProvider = tvChannelsManager.getSelectedTvServiceProvider();
        // Without a provider the "all channels" button is hidden and the provider button is
        // relabelled as "all", so the provider filter is always off. With a provider, the filter
        // applies only while the provider button is checked.
        if (selectedTvServiceProvider == null) {
            allChannelsRadioButton.setVisibility(View.GONE);
            String allText = getString(R.string.label_all);
            allProviderChannelsRadioButton.setText(allText);
            selectedTvServiceProviderSelected = false;
        } else {
            allProviderChannelsRadioButton.setText(selectedTvServiceProvider.getName());
            allChannelsRadioButton.setVisibility(View.VISIBLE);
            selectedTvServiceProviderSelected = channelsFilterRadioGroup.getCheckedRadioButtonId() == R.id.allProviderRadioButton;
        }
        // Dragging is only enabled for favourites; attachToRecyclerView(null) detaches the helper
        // again. The name filter field is hidden in that mode.
        if (favoritesSelected) {
            filterEditTextContainer.setVisibility(View.GONE);
            itemTouchHelper.attachToRecyclerView(getTvListHandler().getRecyclerView());
        } else {
            filterEditTextContainer.setVisibility(View.VISIBLE);
            itemTouchHelper.attachToRecyclerView(null);
        }
        getTvListHandler().clearItems();
        if (tvChannelsManager.isTvServiceProviderNeverSelected()) {
            getTvListHandler().addItem(new SectionHeader(getString(R.string.label_choose_tv_service_provider), getString(R.string.label_choose), SectionHeaderActions.ACTION_CHOOSE_TV_SERVICE_PROVIDER));
        }
        List<String> favouriteTVChannelsIds = tvChannelsManager.getFavouriteTVChannelsIds();
        // With no favourites, a header, a hint text and a tutorial image replace the channel rows.
        if (favoritesSelected && favouriteTVChannelsIds.size() == 0) {
            getTvListHandler().addItem(new SectionHeader(getString(R.string.add_favorite_tv_channel_hint_title)));
            getTvListHandler().addItem(new TextItem(TvListItemType.TEXT, getString(R.string.add_favorite_tv_channel_hint_text)));
            getTvListHandler().addItem(new ImageItem(TvListItemType.IMAGE_BIG, R.drawable.tutorial_fav_channels));
        } else {
            int itemsCount = 0;
            int adsCount = 0;
            boolean firstLogicalNumber = true;
            String condition = filterEditText.getText().toString();
            for (TvChannel tvChannel : getTvChannelsIterator(favoritesSelected, favouriteTVChannelsIds)) {
                boolean favoriteTVChannel = favouriteTVChannelsIds.contains(tvChannel.getId());
                // In favourites mode every channel iterated is already a favourite, so the name
                // filter is ignored. Otherwise the match is a case-insensitive substring test,
                // e.g. "pro" matches "ProTV", and an empty filter matches every channel.
                boolean matchCondition = favoritesSelected ? favoriteTVChannel : (StringUtils.isEmpty(condition) || tvChannel.getName().toLowerCase().contains(condition.toLowerCase()));
                if (matchCondition) {
                    String logicalNumbersString = tvChannelsManager.getLogicalNumbersString(tvChannel);
                    // With the provider filter on, channels the provider has no logical number for
                    // are left out.
                    if (logicalNumbersString == null && selectedTvServiceProviderSelected) {
                        continue;
                    }
                    TVChannelItem tvChannelItem = new TVChannelItem(TvListItemType.CHANNEL, tvChannel, true, favoritesSelected, selectedTvServiceProviderSelected);
                    tvChannelItem.setFavorite(favoriteTVChannel);
                    if (logicalNumbersString != null) {
                        // Only the first numbered row gets the hint-formatted text: if the first
                        // numbered channel has "5", it is shown through
                        // tv_channel_number_with_hint and later rows show their numbers
                        // unformatted.
                        if (firstLogicalNumber) {
                            logicalNumbersString = getString(R.string.tv_channel_number_with_hint, logicalNumbersString);
                        }
                        tvChannelItem.setLogicalNumbersText(logicalNumbersString);
                        firstLogicalNumber = false;
                    }
                    getTvListHandler().addItem(tvChannelItem);
                    ++itemsCount;
                    // Ads are offered after the 1st, 16th and 31st channel rows actually added;
                    // adsCount only counts the inserts that succeeded.
                    if (itemsCount == 1) {
                        if (insertInListFirstAd()) {
                            ++adsCount;
                        }
                    }
                    if (itemsCount == 16) {
                        if (insertInListAd()) {
                            ++adsCount;
                        }
                    }
                    if (itemsCount == 31) {
                        if (insertInListAd()) {
                            ++adsCount;
                        }
                    }
                }
            }
            // Example: 10 channels with only the first ad placed give adsCount 1, so one more ad
            // is appended at the end; a single channel gets no extra ad.
            if (adsCount < 2 && itemsCount > 1) {
                insertInListAd();
            }
        }
        // The adapter is notified once, after the whole list has been rebuilt.
        getTvListHandler().notifyDataSetChanged();
        // The snackbar action records that the user has seen the reorder hint.
        if (favoritesSelected && tvChannelsManager.shouldShowFavoriteTvChannelsReorderHint() && favouriteTVChannelsIds.size() > 0) {
            ToastUtil.showSnackbar(getView(), getString(R.string.message_reorder_favorite_tv_channels_hint),
                    view -> tvChannelsManager.acknowledgeFavoriteTvChannelsReorderHint());
        }
    }

    @Override
    public boolean onActionClick(int action, Object data, int position) {
        if (action == SectionHeaderActions.ACTION_CHOOSE_TV_SERVICE_PROVIDER) {
            // After a provider is chosen, the list is reloaded so the radio labels and the
            // provider filter reflect it.
            ChooseTvServiceProviderHelper.showChooserPopup(getContext(), tvServiceProvider -> {
                ToastUtil.showSnackbar(getView(), getString(R.string.message_settings_hint));
                loadData();
            });
            return true;
        } else {
            return super.onActionClick(action, data, position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getString(R.string.title_tv_channels_list));
        SharedServices.getService(IAnalyticsService.class).screenView(ApplicationDomain.TV_SCHEDULE, channelsFilterRadioGroup.getCheckedRadioButtonId() == R.id.favoritesRadioButton ? SCREEN_ID_FAVORITE_CHANNELS : SCREEN_ID_ALL_CHANNELS);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SharedServices.getService(IAnalyticsService.class).screenView(ApplicationDomain.TV_SCHEDULE, channelsFilterRadioGroup.getCheckedRadioButtonId() == R.id.favoritesRadioButton ? SCREEN_ID_FAVORITE_CHANNELS : SCREEN_ID_ALL_CHANNELS);
        // Clearing the text fires onTextChanged, which already calls loadData, so loadData is
        // called directly only when the field is already empty; this avoids a second reload.
        if (filterEditText.getText().length() > 0) {
            filterEditText.setText("");
        } else {
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == clearView) {
            filterEditText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
        // Drag moves of favourite channels emit the new order, which is then saved
        Observable
                .create(emitter -> {
                    // Observable.create runs this block when subscribe is called at the end of
                    // onCreate, so the helper exists before onCreateView and loadData use it.
                    itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                        @Override
                        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                            // The cast is safe only because getDragDirs lets nothing but channel
                            // rows be dragged.
                            int fromPosition = viewHolder.getAdapterPosition();
                            TVChannelItem tvChannelItem = (TVChannelItem) getTvListHandler().getItemAt(fromPosition);
                            int toPosition = target.getAdapterPosition();
                            getTvListHandler().moveListItem(fromPosition, toPosition);
                            getTvListHandler().notifyItemMoved(fromPosition, toPosition);
                            // Only moves of favourite rows emit, each with the full favourites
                            // order read back from the list.
                            if (tvChannelItem.isFavorite()) {
                                emitter.onNext(getFavoriteTvChannelsOrder());
                            }
                            return true;
                        }

                        // Only channel rows move: the provider and ads rows are neither dragged
                        // nor displaced.
                        @Override
                        public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                            return getTvListHandler().getItemAt(viewHolder.getAdapterPosition()) instanceof TVChannelItem ? super.getDragDirs(recyclerView, viewHolder) : 0;
                        }

                        @Override
                        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                            // Channel rows can only be dropped over other channel rows.
                            return getTvListHandler().getItemAt(target.getAdapterPosition()) instanceof TVChannelItem;
                        }

                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        }
                    });
                })
                .debounce(5, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(favoriteTvChannelsOrder -> tvChannelsManager.setFavouriteTVChannels((List<String>) favoriteTvChannelsOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tv_channels_list, container, false);
        // The list handler must exist before any loadData call, since loadData reads it through
        // getTvListHandler.
        createTvListHandler(root.findViewById(R.id.recyclerView));
        channelsFilterRadioGroup = root.findViewById(R.id.channelsFilterRadioGroup);
        channelsFilterRadioGroup.setOnCheckedChangeListener(this);
        allProviderChannelsRadioButton = root.findViewById(R.id.allProviderRadioButton);
        allChannelsRadioButton = root.findViewById(R.id.allRadioButton);
        filterEditTextContainer = root.findViewById(R.id.filterEditTextContainer);
        filterEditText = root.findViewById(R.id.filterEditText);
        clearView = root.findViewById(R.id.clearView);
        clearView.setOnClickListener(this);
        filterEditText.addTextChangedListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        channelsFilterRadioGroup = null;
        allProviderChannelsRadioButton = null;
        allChannelsRadioButton = null;
        filterEditText = null;
        clearView = null;
        // Hides the soft keyboard if a view still has focus, e.g. the filter field, when the view
        // goes away.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Log.d(LOG_TAG, "onTextChanged");
        // The clear button is shown only while there is text to clear.
        if (filterEditText.getText().length() == 0) {
            clearView.setVisibility(View.INVISIBLE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }
        // Every text change rebuilds the list, so each keystroke refilters the channels.
        loadData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

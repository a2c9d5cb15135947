/*
 * Shows one MediaContent list in a sticky-header grid and runs the selection actions on it.
 * loadMedia picks the source from navType and trashSubNavType. Results reach mediaContents through
 * processFinish or a direct database read. getSortedImageFile then sorts that list in place,
 * CreateSectionMediaMapAsync groups it, and onSectionMediaMapCreated creates or refreshes the
 * adapter. Each action rebuilds mediaContentSelectedlist from the items' selected flags, edits
 * mediaContents on the UI thread, writes the database on a worker thread and regroups afterwards.
 * Arrangement and thumbnail choices reach sibling instances by local broadcast and the host by
 * GlobalBus events.
 */
package com.obvoTo.androidapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.adapter.ChildMenuAdapter;
import com.obvoTo.androidapp.adapter.MediaContentRecyclerAdapter;
import com.obvoTo.androidapp.adapter.OptionsMenuAdapter;
import com.obvoTo.androidapp.async.CreateSectionMediaMapAsync;
import com.obvoTo.androidapp.async.DeleteDataFromTrashAsync;
import com.obvoTo.androidapp.async.DownloadVideoAsyncTask;
import com.obvoTo.androidapp.async.DownloadWebMacImagesAsync;
import com.obvoTo.androidapp.async.LoadInsertAlbumImagesAsyncTask;
import com.obvoTo.androidapp.async.LoadMediaContentAsyncTask;
import com.obvoTo.androidapp.async.RefreshWebDirectoryAsync;
import com.obvoTo.androidapp.async.RotateImagesAsync;
import com.obvoTo.androidapp.async.UpdateLikeStatusAsync;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.eventBus.Events;
import com.obvoTo.androidapp.eventBus.GlobalBus;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.interfaces.AlbumMediaUpdateListener;
import com.obvoTo.androidapp.interfaces.ArrangeByInterface;
import com.obvoTo.androidapp.interfaces.AsyncResponse;
import com.obvoTo.androidapp.interfaces.EventImageClick;
import com.obvoTo.androidapp.interfaces.IOnBackPressed;
import com.obvoTo.androidapp.interfaces.OnSelectionModeInterface;
import com.obvoTo.androidapp.interfaces.OptionsMenuItemListener;
import com.obvoTo.androidapp.interfaces.RecyclerViewClickListener;
import com.obvoTo.androidapp.interfaces.RefreshDataInterface;
import com.obvoTo.androidapp.interfaces.RotateImagesListener;
import com.obvoTo.androidapp.interfaces.SectionMediaMapListener;
import com.obvoTo.androidapp.interfaces.SectionRecyclerViewClickListener;
import com.obvoTo.androidapp.interfaces.UpdateToolbarOnImageSelectListener;
import com.obvoTo.androidapp.interfaces.VideoDownloadStatusInterface;
import com.obvoTo.androidapp.model.AlbumDataClass;
import com.obvoTo.androidapp.model.ChildMenu;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.OptionsMenuItem;
import com.obvoTo.androidapp.model.Tags;
import com.obvoTo.androidapp.model.common.ThumbnailImage;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.service.AutoSyncLocalImageService;
import com.obvoTo.androidapp.ui.activity.BaseActivity;
import com.obvoTo.androidapp.ui.activity.MediaContentBaseActivity;
import com.obvoTo.androidapp.ui.allphotos.UploadInternalMacActivity;
import com.obvoTo.androidapp.ui.allphotos.UploadInternalWebActivity;
import com.obvoTo.androidapp.ui.common.FirebaseEventsLogging;
import com.obvoTo.androidapp.ui.common.HomeActivity;
import com.obvoTo.androidapp.ui.events.AddEventActivity;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.RecyclerTouchListener;
import com.obvoTo.androidapp.utility.ThumbnailUtility;
import com.obvoTo.androidapp.utility.Utility;
import com.obvoTo.androidapp.utility.stickyHeaderGrid.StickyHeaderGridLayoutManager;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.podcopic.animationlib.library.AnimationType;
import com.podcopic.animationlib.library.StartSmartAnimation;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Shows one media list as a grid with sticky section headers, for whichever source navType
 * selects. It keeps the selection, arrangement and thumbnail size in step with the sibling
 * fragments, through a local broadcast and the GlobalBus. Many code paths share mediaContents,
 * mediaContentSelectedlist and the dialog, so read each action's comments before reordering its
 * steps.
 */
public class GalleryRecyclerFragment extends BaseFragment implements AsyncResponse, ArrangeByInterface, IOnBackPressed, SwipyRefreshLayout.OnRefreshListener, RefreshDataInterface, VideoDownloadStatusInterface, RotateImagesListener, OptionsMenuItemListener, SectionRecyclerViewClickListener, SectionMediaMapListener, RecyclerViewClickListener, AlbumMediaUpdateListener, EventImageClick {

    /**
     * Serves both as the broadcast action that registerReceiver listens for and as the extra key
     * that carries the child menu id, so sender and receiver must use the same constant.
     */
    private static final String receiverFilter = "arrange_by_value";
    /**
     * Extra key for the thumbnail level 0–3. The receiver tells a thumbnail message from an
     * arrangement message only by whether this extra is present.
     */
    private static final String thumbnailreceiverFilter = "thumbnail_arrange_by_value";
    /**
     * TOTAL_BATCH is computed once when the class loads, as 25 × 16 = 400, and later changes to
     * BATCH_SIZE leave it at 400. For navTypes 59 and 60, processFinish requests items 0 to
     * TOTAL_BATCH, clamped to the list size.
     */
    public static int BATCH_SIZE = 25;
    public static int TOTAL_BATCH = BATCH_SIZE * 16;
    /**
     * Static, so every instance shares them. backgroundDownloadWeb overwrites both with the range
     * it was last given, swapped when isOnTouch is true.
     */
    public static int INDEX_START = 0;
    public static int INDEX_END = 0;
    /**
     * Each loadMedia() call replaces this instance's ProgressDialog. It stays null until loadMedia
     * has run, and never exists for navType 61, so every use must tolerate null.
     */
    public ProgressDialog dialog;
    /**
     * Null until the first non-null section map arrives in onSectionMediaMapCreated, then reused
     * for the fragment's life. selectAll, unSelectAll, updateSectionMap and the navType 62 path of
     * onLikeClicked call through it directly, so they expect a loaded list.
     */
    public MediaContentRecyclerAdapter mediaContentRecyclerAdapter;
    public String item_menu_string = "";
    public Map<String, Integer> groupCountMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Null only until onViewCreated assigns an empty ArrayList. processFinish, fetchTagMedia,
     * fetchAlbumOrEventsImages, processFinish(int, List) and updateSelectedFiles may replace the
     * object. Other paths change it in place, including the sort. Selection lives in each item's
     * selected flag, not in a separate set.
     */
    public List<MediaContent> mediaContents = null;
    /**
     * ButterKnife fills these views in onCreateView, so code that touches them must run after
     * that.
     */
    @BindView(R.id.fl_gesture_view)
    View flGestureView;
    @BindView(R.id.nav_gallery)
    RecyclerView gridRecyclerView;
    @BindView(R.id.fragment_RL)
    RelativeLayout fragmentRL;
    @BindView(R.id.tv_message)
    TextView messageTextView;
    @BindView(R.id.selectAll)
    TextView selectAllTextView;
    @BindView(R.id.delete)
    Button deleteButton;
    @BindView(R.id.iv_delete_anim)
    ImageView deleteAnim_IV;
    @BindView(R.id.pull_to_refresh)
    public SwipyRefreshLayout pullToRefresh;
    private BottomSheetBehavior mBottomBehavior;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Thumbnail level from 0 (smallest) to 3 (largest). It is handed to the adapter when the
     * adapter is created and reapplied on a configuration change.
     */
    private int thumbnailSize = 2;
    /**
     * Rebuilt from the selected flags at the start of every action and by the toolbar callback in
     * setAdapter. onImagesRotated replaces it with the list the rotation task returns.
     */
    private List<MediaContent> mediaContentSelectedlist = new ArrayList<>();//List of selected MediaContent objects
    /**
     * Snapshot of the last deleted selection, taken by setDeleteAnimation. The undo action re-adds
     * and restores exactly these items.
     */
    private List<MediaContent> mediaContentDeletedlist = new ArrayList<>();
    /**
     * Zero for ordinary lists. Any other value sends loadMedia down the trash branch whatever
     * navType is, and 54 also enables the remote delete in onDeleteClicked.
     */
    private int trashSubNavType;
    /**
     * Recreated by every setThumbnailSize call. onViewCreated sets the header overlap margin only
     * on the instance built during its own call.
     */
    private StickyHeaderGridLayoutManager mLayoutManager;
    private String event_name;
    private Tags tag;
    private MediaContent mediaContentForSimilarPhotos;
    /**
     * True when an arrangement arrives from the host over the bus; onChildClick then skips
     * regrouping. A child-menu tap in the sheet sets it back to false.
     */
    private boolean isBottomBarToBeShown;
    /**
     * Set before a reload that should replace the list. processFinish clears the list and resets
     * the flag only in its append branch.
     */
    private boolean isListToBeRefreshed;
    /**
     * 1 name, 2 size, 3 day, 4 month, 5 year. Any other value leaves the list in its current
     * order. onCreateView loads the start value from the preference.
     */
    private int arrangeByvalue = 0;
    private String album_name;
    /**
     * Section title to items, as built by the last CreateSectionMediaMapAsync run or passed to
     * updateSectionMap. It goes to the parent with each arrangement change, so the parent can
     * receive the map from before that change.
     */
    private Map<String, List<MediaContent>> sectionMediaMap;
    /**
     * True when at least one selected item has is_favourite 0. onLikeClicked then likes the whole
     * selection, so only a selection that is liked throughout gets unliked.
     */
    private boolean isEvenSingleUnliked;
    private AppSharedPreference appSharedPreference;
    private View fragmentView;
    private DatabaseHandler db;
    private GalleryFragment galleryFragment;
    private int navType;
    /**
     * itemSize is the computed cell edge in pixels, and landscapeColumnCount is the number of
     * cells that fit along the longer screen side. setThumbnailSize recomputes both.
     */
    private int itemSize;
    private int landscapeColumnCount;
    private ScaleGestureDetector mScaleGestureDetector;
    private boolean isFABShownOnce;
    private String navigation;
    private boolean isSendFromP2P;
    private int request_code;
    /**
     * Set by onPrepareOptionsMenu. It is null before the first prepare, and the toolbar callback
     * in setAdapter checks for that.
     */
    private Menu _menu;
    private List<ThumbnailImage> thumbnailImageList;
    private List<ChildMenu> childMenus = new ArrayList<>();
    private ChildMenuAdapter childMenuAdapter;
    private View childDivider;
    private RecyclerView childRecyclerView;
    private String web_connection_id;
    private String web_connection_server_name;
    private int[] bottomLayerSelectedItem = new int[]{0};
    private OnSelectionModeInterface onSelectionModeInterface;
    private ArrangeByFilter mArrangeByFilterListener;
    private int selectedOptionsMenuID;
    private int portraitColumnCount;
    /**
     * Child menu id of the current thumbnail level, 6 to 9 for levels 0 to 3. It highlights the
     * matching entry in the bottom sheet.
     */
    private int selectedThumbSizeChildMenuID;
    /**
     * Current thumbnail level. Pinch gestures step it up or down by one, and the scale listener
     * keeps it within 0 to 3.
     */
    private int defualtThumbnailValue;
    private List<MediaContent> mediaSelectedList;
    /**
     * True while the list is empty, and onCreateOptionsMenu then skips inflating the overflow
     * menu. The toolbar callback in setAdapter sets it and invalidates the menu when it changes.
     */
    private boolean isEmptyDataCase = false;
    /**
     * Receives arrangement and thumbnail changes broadcast by any instance under the same
     * activity, this one included.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The instance the user sees has already applied the change before broadcasting it, so
            // it ignores its own message. Only hidden or detached instances act on it.
            if (isAdded() && isVisible() && getUserVisibleHint()) {
                Log.e("In Checking ", " condition");
            } else {
                Log.e("In Checking not ", " condition");
                // The receiverFilter extra carries the child menu id: 1–5 for an arrangement, 6–9
                // for a thumbnail size. It is -1 if the extra is missing. Only an arrangement id
                // becomes arrangeByvalue.
                int menuId = intent.getIntExtra(receiverFilter, -1);
                if (intent.hasExtra(thumbnailreceiverFilter)) {
                    // A missing value reads as level 0. setThumbnailSize persists the level and
                    // relays the grid out; for example, id 8 with extra 2 gives three portrait
                    // columns.
                    int thumbnailSize = intent.getIntExtra(thumbnailreceiverFilter, 0);
                    setThumbnailSize(thumbnailSize);
                    selectedThumbSizeChildMenuID = menuId;
                } else {
                    // Sorts in place and regroups under the new arrangement. isReload is false
                    // here, unlike in the delete, restore and child-menu paths.
                    arrangeByvalue = menuId;
                    getSortedMap(arrangeByvalue, false, false);
                }
            }
        }
    };
    View.OnTouchListener scrollListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.e("touch pull", ":" + motionEvent.getPointerCount() + " / " + motionEvent.getAction());
            boolean isConsumed = false;
            if (motionEvent.getPointerCount() > 1) {
                mScaleGestureDetector.onTouchEvent(motionEvent);
                pullToRefresh.setOnTouchListener(null);
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    isConsumed = true;
                }
            }
            return isConsumed;
        }
    };

    /**
     * The parent uses this constructor to wire selection changes into the adapter and arrangement
     * changes back to itself.
     */
    public GalleryRecyclerFragment(OnSelectionModeInterface onSelectionModeInterface, ArrangeByFilter mArrangeByFilterListener) {
        this.onSelectionModeInterface = onSelectionModeInterface;
        this.mArrangeByFilterListener = mArrangeByFilterListener;
    }

    /**
     * The framework uses this constructor when it recreates the fragment, so both listeners stay
     * null. onChildClick needs mArrangeByFilterListener to be set.
     */
    public GalleryRecyclerFragment() {
    }

    /**
     * Inflates and binds the views and reads the saved arrangement before any load can sort. It
     * also registers the broadcast receiver, which onDestroyView unregisters.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_recycler_data, container, false);
        ButterKnife.bind(this, fragmentView);

        appSharedPreference = AppSharedPreference.getInstance(getActivity());
        arrangeByvalue = appSharedPreference.getArrangeByPref();
        registerReceiver();
        return fragmentView;
    }

    /**
     * Hands a range of mediaContentsData to the small-size thumbnail download helpers. isNormal
     * picks the web helpers over the sendBatchRequestMacMedia pair, and isStart picks the batch
     * request over the single one. It runs on a pool thread from processFinish, and any exception
     * is logged and swallowed.
     */
    public void backgroundDownloadWeb(int fromIndex, int toIndex, List<MediaContent> mediaContentsData, Context context, boolean isStart, boolean isOnTouch, boolean isNormal) {

        try {
            // Clamps the upper bound: for example, a 120-item list with toIndex 400 requests items
            // 0 to 120.
            if (toIndex > mediaContentsData.size()) {
                toIndex = mediaContentsData.size();
            }
            // With isOnTouch set, the shared indexes are stored in reverse, so INDEX_START
            // receives the upper bound.
            if (isOnTouch) {
                INDEX_START = toIndex;
                INDEX_END = fromIndex;
            } else {
                INDEX_START = fromIndex;
                INDEX_END = toIndex;
            }
            if (isNormal) {
                if (isStart) {
                    Utility.sendBatchRequestWebMedia(Constants.DOWNLOAD_TYPE_SMALL, fromIndex, toIndex, mediaContentsData, context, isStart);
                } else {
                    Utility.sendSingleRequestWebMedia(Constants.DOWNLOAD_TYPE_SMALL, fromIndex, toIndex, mediaContentsData, context, isStart);

                }
            } else {
                if (isStart) {
                    Utility.sendBatchRequestMacMedia(Constants.DOWNLOAD_TYPE_SMALL, fromIndex, toIndex, mediaContentsData, context, isStart);
                } else {
                    Utility.sendSingleRequestMacMedia(Constants.DOWNLOAD_TYPE_SMALL, fromIndex, toIndex, mediaContentsData, context, isStart);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Small Size exception", "");
        }
    }

    /**
     * loads the files according to the nav type
     */
    private void loadMedia() {
        // Shows a fresh non-cancelable spinner before starting the load, so the asynchronous
        // callbacks have something to dismiss. Tag lists (61) are read synchronously and get no
        // spinner.
        try {
            Log.e("Here showing ", "  dialog");
            if (navType != 61) {
                //Progress Dialog for data processes
                dialog = new ProgressDialog(getActivity());
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                dialog.setMessage(getResources().getString(R.string.syncing_please_wait_message));
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Checking whether the activity is started to select images
        if (navType == 64 || navType == 65) {
            // The picker modes 64 and 65 switch on the static selection flag shared with
            // MediaContentRecyclerFragment, so the grid starts in selection mode before any data
            // arrives.
            MediaContentRecyclerFragment.isSelectionEnabled = true;
        }
        try {
            // Branch order matters. A non-zero trashSubNavType wins over every navType, and the
            // final else covers every navType not listed, including 56, 62, 64 and 65. Each async
            // task receives this fragment as its callback.
            if (trashSubNavType != 0) {
                //Loading trash images if inner Nav type is different that 0
                Log.e("Here load first", trashSubNavType + "   mm");
                new LoadMediaContentAsyncTask(getActivity(), navType, trashSubNavType, false, this).gettingData();
            } else if (navType == 57 || navType == 58) {
                //Loading album and event images
                fetchAlbumOrEventsImages(navType);
            } else if (navType == 59 || navType == 60) {
                //Loading web and mac images
                new LoadMediaContentAsyncTask(getActivity(), navType, web_connection_id, web_connection_server_name, false, this).gettingData();
            } else if (navType == 61) {
                //Loading images from tag
                fetchTagMedia(tag);
            } else if (navType == 63) {
                //Loading images from similar photos
                new LoadMediaContentAsyncTask(getActivity(), navType, mediaContentForSimilarPhotos, false, this).gettingData();

            } else if (navType == 68) {
                //Loading images for the given file ids
                ArrayList<String> selectedFileIds = getArguments().getStringArrayList("ids_list");
                // The ids arrive in the "ids_list" argument. A missing bundle throws here, and the
                // surrounding catch only logs it.
                new LoadMediaContentAsyncTask(getActivity(), navType, selectedFileIds, false, this).gettingData();

            } else {
                //Loading images for the current nav type
                Log.e("Here calling media", "first");
                new LoadMediaContentAsyncTask(getActivity(), this.navType, false, this).gettingData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the media tagged with the given tag
     *
     * @param tag tag whose media is shown
     */
    private void fetchTagMedia(Tags tag) {
        // Empties the current list object first, so an adapter still holding it shows nothing
        // until the new list is grouped.
        mediaContents.clear();
        List<MediaContent> taggedImagesList = new ArrayList<>();
        if (db.getTagMedia(getActivity(), tag.getName(), false) != null) {
            taggedImagesList = db.getTagMedia(getActivity(), tag.getName(), false);
        }
        // Becomes an empty list when the database returns null, so the empty-message branch below
        // applies.
        mediaContents = taggedImagesList;

        // An empty result only shows the message: no map is built, so the adapter is not created
        // yet. Otherwise the list is sorted and grouped with isReload true.
        if (mediaContents != null && mediaContents.size() == 0) {
            //If tag image list size is zero, message will be displayed
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setVisibility(View.GONE);
            setDataToAdapter(true, false);
        }
    }

    /**
     * Fetching the relevant data on case to case basis.
     */
    private void getArgumentsFromActivity() {
        // Requires an arguments bundle. Missing ints and booleans read as 0 or false. Each
        // optional string or parcelable keeps its previous value when absent, so navigation stays
        // null unless it is passed.
        navType = getArguments().getInt("navType");
        trashSubNavType = getArguments().getInt("trashSubNavType");
        if (getArguments().getString("album_name") != null) {
            album_name = getArguments().getString("album_name");
        }

        if (getArguments().getString("event_name") != null) {
            event_name = getArguments().getString("event_name");
        }
        if (getArguments().getString("web_connection_id") != null) {
            web_connection_id = getArguments().getString("web_connection_id");
        }
        if (getArguments().getString("web_connection_server_name") != null) {
            web_connection_server_name = getArguments().getString("web_connection_server_name");
        }
        if (getArguments().getParcelable("tag") != null) {
            tag = getArguments().getParcelable("tag");
        }
        if (getArguments().getParcelable("mediaContentForSimilarPhotos") != null) {
            mediaContentForSimilarPhotos = getArguments().getParcelable("mediaContentForSimilarPhotos");
        }

        if (getArguments().getString("Navigation") != null) {
            navigation = getArguments().getString("Navigation");
        }
        // True when the picked items should go back to the calling activity as a result; see the
        // item_done case.
        isSendFromP2P = getArguments().getBoolean("isSendFromP2P");

        request_code = getArguments().getInt("request_code");
    }

    private void uploadImagesToMac() {

        // Collects the selected items again from their flags. An empty selection only shows a
        // toast.
        mediaContentSelectedlist.clear();
        for (MediaContent mediaContent : mediaContents) {
            if (mediaContent.isSelected()) {
                mediaContentSelectedlist.add(mediaContent);
            }
        }
        if (mediaContentSelectedlist.size() == 0) {
            Toast.makeText(getActivity(), "Please select at least one file to upload", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), UploadInternalMacActivity.class);
            // Hands over the fragment's own list object, not a copy, so a later clear() of
            // mediaContentSelectedlist also empties what the upload screen received.
            Constants.onlyPhotosMediaContents = mediaContentSelectedlist;
            startActivity(intent);
        }

    }

    private void uploadImageToWebServer() {

        // Same collection as the other upload. The checks below run in order: nothing selected,
        // then a single file that is too large.
        mediaContentSelectedlist.clear();
        for (MediaContent mediaContent : mediaContents) {
            if (mediaContent.isSelected()) {
                mediaContentSelectedlist.add(mediaContent);
            }
        }
        // The size limit is 1024 × 1024 × 100 = 104,857,600 bytes and applies only to a lone
        // selected file. Two or more files pass whatever their sizes.
        if (mediaContentSelectedlist.size() == 0) {
            Toast.makeText(getActivity(), "Please select at least one file to upload", Toast.LENGTH_SHORT).show();
        } else if (mediaContentSelectedlist.size() == 1 && mediaContentSelectedlist.get(0).getSize() > (1024 * 1024 * 100)) {
            ((BaseActivity) getActivity()).showDialog(getActivity(), getResources().getString(R.string.max_size_exceeded_message));
        } else {
            Intent intent = new Intent(getActivity(), UploadInternalWebActivity.class);
            Constants.onlyPhotosMediaContents = mediaContentSelectedlist;
            startActivity(intent);
        }
    }

    private void restoreTrashImages() {

        // Gathers ids for the database and objects for the list removal in one pass over the
        // flags.
        mediaContentSelectedlist.clear();
        ArrayList<String> fileIdList = new ArrayList<>();
        for (MediaContent mediaContent : mediaContents) {
            if (mediaContent.isSelected()) {
                fileIdList.add(mediaContent.getFileId());
                mediaContentSelectedlist.add(mediaContent);
            }
        }

        if (mediaContentSelectedlist.size() == 0) {
            Toast.makeText(getActivity(), "Please select at least one file to restore", Toast.LENGTH_SHORT).show();
        } else {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list changes on the UI thread that reads it, and the database writes run off it.
            // The map is rebuilt on the UI thread only after both are done.
            for (MediaContent mediaContent : mediaContentSelectedlist) {
                mediaContents.remove(mediaContent);
                Log.e("Goes for inside", " true");
            }
            new Thread(() -> {
                db.updateMediasTrashStatus(fileIdList, 0);
                db.updateEventImages(fileIdList, 0);

                getActivity().runOnUiThread(() -> {
                    // Regroups with isReload true, as the delete path does. The spinner is closed
                    // once the regrouping has been started.
                    getSortedMap(arrangeByvalue, true, false);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
            }).start();
        }
        Log.e("Goes for update", " true");
    }

    /**
     * Marks every item, keeps selection mode on, reports the whole list to the adapter's selection
     * listener and redraws.
     */
    private void selectAll(List<MediaContent> mediaContentList) {
        for (MediaContent mediaContent : mediaContentList) {
            mediaContent.setSelected(true);
        }
        MediaContentRecyclerFragment.isSelectionEnabled = true;
        mediaContentRecyclerAdapter.onSelectionModeInterface.onSelectionChange(MediaContentRecyclerFragment.isSelectionEnabled, mediaContentList);
        updateAdapter();
    }

    private void unSelectAll(List<MediaContent> mediaContentList) {
        for (MediaContent mediaContent : mediaContentList) {
            mediaContent.setSelected(false);
        }
        // Selection mode stays on even with nothing selected; only onBackPressed turns it off.
        MediaContentRecyclerFragment.isSelectionEnabled = true;
        mediaContentRecyclerAdapter.onSelectionModeInterface.onSelectionChange(MediaContentRecyclerFragment.isSelectionEnabled, mediaContentList);
        updateAdapter();
    }

    /**
     * @param thumbnailSize Changes the preview size of the images, larger the number larger will be the image preview
     */
    @SuppressLint("WrongConstant")
    private void setThumbnailSize(int thumbnailSize) {
        // Persists the level, then maps it to portrait columns: 0→5, 1→4, 2→3, 3→2. Callers pass 0
        // to 3; any other value is stored but changes no column count.
        appSharedPreference.setThumbnailSize(thumbnailSize);
        defualtThumbnailValue = thumbnailSize;
        if (thumbnailSize == 0) {
            this.thumbnailSize = 0;
            portraitColumnCount = 5;
            selectedThumbSizeChildMenuID = 6;
        } else if (thumbnailSize == 1) {
            portraitColumnCount = 4;
            this.thumbnailSize = 1;
            selectedThumbSizeChildMenuID = 7;
        } else if (thumbnailSize == 2) {
            portraitColumnCount = 3;
            this.thumbnailSize = 2;
            selectedThumbSizeChildMenuID = 8;
        } else if (thumbnailSize == 3) {
            portraitColumnCount = 2;
            this.thumbnailSize = 3;
            selectedThumbSizeChildMenuID = 9;
        }

        // Both sides come from widthPixels and heightPixels, so these are pixel counts. The
        // shorter side sets the portrait width and the longer side the landscape width.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int contentWidthInDp = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        int maxWidthInDp = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;

        //Calculation for grid item size
        int availSpace = contentWidthInDp - contentWidthInDp * 24 / dm.densityDpi;
        // Example: a 1080 × 2340 screen at 440 dpi gives availSpace 1080 − 25920/440 = 1080 − 58 =
        // 1022. Level 2 (3 columns) then gives itemSize (1022 − 4) / 3 = 339, and landscape 2340 /
        // 339 = 6 columns. Every division truncates.
        itemSize = (availSpace - (portraitColumnCount + 1)) / portraitColumnCount;
        landscapeColumnCount = maxWidthInDp / itemSize;
        if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutManager = new StickyHeaderGridLayoutManager(portraitColumnCount);
        } else {
            mLayoutManager = new StickyHeaderGridLayoutManager(landscapeColumnCount);
        }
        // Lets the manager lay out rows up to twice the longer screen side beyond the visible
        // area.
        mLayoutManager.setExtraLayoutSpace(2 * maxWidthInDp);
        if (mediaContentRecyclerAdapter != null) {
            mediaContentRecyclerAdapter.updateItemSize(itemSize);
        }
        // Installing a new manager makes the grid lay out again with the new column count. The
        // adapter has already received the new cell size.
        gridRecyclerView.setLayoutManager(mLayoutManager);
        updateAdapter();
    }

    private int getSelectionCount() {
        // Counts selected flags over the whole list. It returns 0 for a null or empty list.
        int count = 0;
        if (mediaContents != null && mediaContents.size() > 0) {
            for (MediaContent mediaContent : mediaContents) {
                if (mediaContent.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Generate the map required by stickyHeaderLayoutManager
     * Param is selection criteria like name,date,month..etc
     *
     * @param arrangeByvalue
     * @param isReload
     */
    public void getSortedMap(int arrangeByvalue, boolean isReload, boolean isSelected) {
        // Sorts mediaContents in place right away, then groups it asynchronously; the map arrives
        // in onSectionMediaMapCreated. The list is cast to ArrayList, so every list assigned to
        // mediaContents must be one.
        Log.e("Csll", "create map");
        if (isSelected) {
            new CreateSectionMediaMapAsync(getActivity(), (ArrayList<MediaContent>) getSortedImageFile(arrangeByvalue), isReload, this).gettingData(arrangeByvalue);
        } else {
            new CreateSectionMediaMapAsync(getActivity(), (ArrayList<MediaContent>) getSortedImageFile(arrangeByvalue), isReload, this).gettingData(arrangeByvalue);
        }
    }

    @Override
    public void processFinish(List<MediaContent> output) {
        // The spinner is closed here only when the fragment is no longer added or when new items
        // were appended. After a first load it stays up until onSectionMediaMapCreated.
        boolean dismissProgressDialog = true;
        if (isAdded()) {
            dismissProgressDialog = false;
            Log.e("Here calling media", " forth");
            // An empty or null list counts as a first load, and the output object itself becomes
            // mediaContents.
            if (mediaContents == null || mediaContents.size() == 0) {
                mediaContents = output;
                if (navType == 65) {
                    // Picking for an existing album marks the items already in that album as
                    // selected. Matching uses contains and indexOf, so MediaContent equality, and
                    // the album's own instance replaces the loaded one in the list.
                    List<MediaContent> allAlbumMediaContents = new ArrayList<>();
                    allAlbumMediaContents = db.getAlbumMedia(album_name, 0);
                    if (allAlbumMediaContents != null && allAlbumMediaContents.size() > 0) {
                        for (int i = 0; i < allAlbumMediaContents.size(); i++) {
                            MediaContentRecyclerFragment.isSelectionEnabled = true;
                            if (mediaContents.contains(allAlbumMediaContents.get(i))) {
                                allAlbumMediaContents.get(i).setSelected(true);
                                mediaContents.set(mediaContents.indexOf(allAlbumMediaContents.get(i)), allAlbumMediaContents.get(i));
                            }
                        }
                    }
                }
                Log.e("Here calling media", " fifth");
                setDataToAdapter(false, true);
                // After a bottom swipe on navType 56, the grid jumps to the former last item if
                // the reload brought more. Example: 200 items are recorded as 199, the reload
                // returns 230, and the grid scrolls to position 199.
                if (navType == 56 && lastCountBeforeRefresh > 0 && mediaContents.size() > lastCountBeforeRefresh) {
                    gridRecyclerView.getLayoutManager().scrollToPosition(lastCountBeforeRefresh);
                }
                Log.e("Here calling media", " sixth");
            } else {
                // Reached only when the list already held items. onRefresh empties the list before
                // loading, so a refresh lands in the first branch and the flag stays set until the
                // next append.
                if (isListToBeRefreshed) {
                    //Clear old list
                    mediaContents.clear();
                    isListToBeRefreshed = false;
                }
                //Refresh same list instead on recreating a new List from output
                mediaContents.addAll(output);
                dismissProgressDialog = true;
                // The sections come from the map, so the map is rebuilt for the new entries.
                setDataToAdapter(true, false);
            }
            // Starts the first small-thumbnail batch for the remote sources off the UI thread,
            // covering items 0 to TOTAL_BATCH. 59 goes through the web helpers and 60 through the
            // others.
            Utility.getThreadPoolExecuter(1).execute(new Runnable() {
                @Override

                public void run() {
                    try {
                        if (navType == 59) {
                            backgroundDownloadWeb(0, TOTAL_BATCH, mediaContents, getActivity(), true, false, true);
                        } else if (navType == 60) {
                            backgroundDownloadWeb(0, TOTAL_BATCH, mediaContents, getActivity(), true, false, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (navType == 56 && mediaContents != null && mediaContents.size() > 0) {
                if (!appSharedPreference.isAutoSyncPermissionAsked()) {
                    appSharedPreference.isAutoUpload();
                }
            }

        }
        if (dismissProgressDialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void processFinish(int type, List<MediaContent> sortedList) {
        // Adopts a list sorted by another task and regroups it. The spinner is left to
        // onSectionMediaMapCreated.
        mediaContents = sortedList;
        setDataToAdapter(false, true);
    }

    /**
     * Sort the images according to the selection criteria
     *
     * @param type it can be name,size,date..etc
     * @return sorted list of media contents
     */
    public List<MediaContent> getSortedImageFile(int type) {
        // Sorts mediaContents itself and returns that same object, so every holder of the
        // reference, the adapter included, sees the new order.
        Log.e("Here calling media", " sixth  1");
        // Name order is case-insensitive, so "apple" sorts before "Banana".
        if (type == 1) {
            Collections.sort(mediaContents, new Comparator<MediaContent>() {
                @Override
                public int compare(MediaContent m1, MediaContent m2) {
                    return m1.getFileName().compareToIgnoreCase(m2.getFileName());
                }
            });

        } else if (type == 2) {
            // Size order puts the smallest first.
            Collections.sort(mediaContents, new Comparator<MediaContent>() {
                @Override
                public int compare(MediaContent m1, MediaContent m2) {
                    int size1 = m1.getSize();
                    int size2 = m2.getSize();
                    if (size1 > size2)
                        return 1;
                    if (size1 < size2)
                        return -1;
                    else
                        return 0;
                }
            });
        } else if (type == 3 || type == 4 || type == 5) {
            Log.e("Here calling media", " sixth  1.5");


            // Day, month and year share one newest-first sort. The arrangement value also goes to
            // CreateSectionMediaMapAsync, which decides the grouping. Each date is parsed once
            // here, so the comparator only compares.
            for (MediaContent mediaContent : mediaContents) {
                mediaContent.setFormattedDate(Utility.convertStringToDate(mediaContent.getDate()));
            }
            Log.e("Here calling media", " sixth  1.6");

            Collections.sort(mediaContents,
                    new Comparator<MediaContent>() {
                        public int compare(MediaContent o1, MediaContent o2) {
                            try {
                                // A comparison that throws, for example on an unparsed date,
                                // returns -1, which places o1 before o2.
                                return o2.getFormattedDate().compareTo(o1.getFormattedDate());
                            } catch (Exception e) {
                                Log.e("Here rhs", o2 + "  mm");
                                Log.e("Here lhs", o1 + "  mm");
                                e.printStackTrace();
                                return -1;
                            }
                        }
                    });
        }
        Log.e("Here calling media", " sixth  2");
        return mediaContents;
    }

    /**
     * This method generates the scroll index of letter image list
     */
    public String getSectionsString() {
        // Builds the letter index in the list's current order, because type 0 matches no sort
        // branch. Example: "beach.jpg", "Apple.png", "1.jpg", "bird.png" give "BA#". Every file
        // name must have at least one character.
        StringBuilder sections = new StringBuilder();
        for (MediaContent mediaContent : getSortedImageFile(0)) {
            if (String.valueOf(mediaContent.getFileName().charAt(0)).matches("[a-zA-Z]+")) {
                String firstLetter = String.valueOf(mediaContent.getFileName().charAt(0)).toUpperCase();
                if (!sections.toString().contains(firstLetter)) {
                    sections.append(firstLetter);
                }
            } else {
                if (!sections.toString().contains("#")) {
                    sections.append("#");
                }
            }
        }
        return sections.toString();
    }

    public void updateAdapter() {
        Log.e("Goes for update 1", " true");

        // Does nothing before the adapter exists. Otherwise it redraws every section, then lets
        // the toolbar listener recompute the selection, title and menu icons.
        if (mediaContentRecyclerAdapter != null) {
            mediaContentRecyclerAdapter.notifyAllSectionsDataSetChanged();
            mediaContentRecyclerAdapter.getUpdateToolbarOnImageSelect().onSelectionChange();
            Log.e("Goes for update 2", " true");

        }
    }

    private void setDataToAdapter(boolean isReload, boolean isSelected) {
        getSortedMap(arrangeByvalue, isReload, isSelected);
    }

    private void registerReceiver() {
        // Registered against the activity, so instances under the same activity receive each
        // other's broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(receiverFilter));
    }

    private void setDeleteAnimation() {
        // Album removals (57) skip the animation; the snapshot below is taken for every navType.
        if (navType != 57) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            deleteAnim_IV.startAnimation(anim);
            StartSmartAnimation.startAnimation(deleteAnim_IV, AnimationType.Bounce, 500, 500, false);

            Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_anim);

            a.setFillAfter(true);
            a.reset();
            deleteAnim_IV.startAnimation(a);
        }

        // Copies into a new list, so clearing mediaContentSelectedlist next does not empty the
        // undo snapshot.
        mediaContentDeletedlist = new ArrayList<>();
        mediaContentDeletedlist.addAll(mediaContentSelectedlist);
        mediaContentSelectedlist.clear();

        // Trash (53) gets no undo, because its delete path removes the rows for good, and for some
        // items the files as well.
        if (navType != 53) {

            if (navType == 57) {
                showMessageWithUndo(gridRecyclerView, getString(R.string.media_moved_from_album));
            } else {
                showMessageWithUndo(gridRecyclerView, getResources().getString(R.string.undo_deleted_message));
            }

        }
    }

    public void showMessageWithUndo(View mRootLayout, String message) {

        // Undo re-adds the snapshot, puts the database back on a worker thread and regroups on the
        // UI thread.
        Snackbar snackbar = Snackbar.make(mRootLayout, message, Toast.LENGTH_SHORT).setAction(getResources().getString(R.string.undo), view -> {
            if (dialog != null) {
                dialog.show();
            }
            ArrayList<String> fileIds = new ArrayList<>();
            for (int i = 0; i < mediaContentDeletedlist.size(); i++) {
                MediaContent mediaContent = mediaContentDeletedlist.get(i);
                fileIds.add(mediaContent.getFileId());
                // Restored items go back at the end of the list, and the later regroup sorts them
                // into place.
                mediaContents.add(mediaContent);
            }
            new Thread(() -> {
                // Undo puts the media and event trash status back to 0 for every nav type except
                // 57, as restore does. For 57 the album rows are re-inserted instead.
                if (navType == 53) {
                    db.updateMediasTrashStatus(fileIds, 0);
                } else if (navType == 57) {
                } else if (navType == 58) {
                    db.updateMediasTrashStatus(fileIds, 0);
                } else {
                    db.updateMediasTrashStatus(fileIds, 0);
                }
                if (navType != 57) {
                    db.updateEventImages(fileIds, 0);
                }

                if (navType == 57) {
                    // Re-inserts the album rows, then stores the album count from the list, which
                    // already holds the re-added items.
                    db.insertAllAlbumMedia((ArrayList) mediaContentDeletedlist, album_name);
                    db.updateAlbumCount(album_name, mediaContents.size());
                }

                getActivity().runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    getSortedMap(arrangeByvalue, true, false);
                });
            }).start();
        });

        try {
            snackbar.getView().setBackgroundColor(getAttributeColor(getActivity(), R.attr.colorPrimaryDark));
            snackbar.show();
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar snackbar) {
                    try {
                        // The parent's floating button is hidden while the snackbar shows. A
                        // parent that is not a GalleryFragment throws, and the exception is
                        // caught.
                        if (isAdded() && !(getActivity().isFinishing())) {
                            ((GalleryFragment) getParentFragment()).floatingButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    try {
                        if (isAdded() && !(getActivity().isFinishing())) {
                            ((GalleryFragment) getParentFragment()).floatingButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reload() {

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fragmentTransaction.setReorderingAllowed(false);
        }

        fragmentTransaction.detach(this).attach(this).commit();

    }

    @Override
    public boolean onBackPressed() {
        // Leaves selection mode: clears every flag, resets the static flag, redraws and returns
        // false. It returns true when selection mode was not on.
        if (MediaContentRecyclerFragment.isSelectionEnabled) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            for (MediaContent mediaContent : mediaContents) {
                mediaContent.setSelected(false);
            }
            MediaContentRecyclerFragment.isSelectionEnabled = false;
            updateAdapter();
            return false;
        } else {
            return true;
        }
    }

    public void updateSelectedFiles(boolean isSelectionModeEnabled, List<MediaContent> mediaContents) {
        // Adopts the caller's list and selection flag without redrawing.
        MediaContentRecyclerFragment.isSelectionEnabled = isSelectionModeEnabled;
        this.mediaContents = mediaContents;
    }

    @OnClick(R.id.delete)
    public void onDeleteClicked() {

        try {
            // Gathers ids and objects in one pass, and the parent's isDeleteActionPerformed is set
            // before any work starts.
            mediaContentSelectedlist.clear();
            ArrayList<String> fileIdList = new ArrayList<>();
            for (MediaContent mediaContent : mediaContents) {
                if (mediaContent.isSelected()) {
                    fileIdList.add(mediaContent.getFileId());
                    mediaContentSelectedlist.add(mediaContent);
                }
            }

            if (mediaContentSelectedlist.size() == 0) {
                Toast.makeText(getActivity(), "Please select at least one file to delete", Toast.LENGTH_SHORT).show();
            } else if (getParentFragment() instanceof GalleryFragment) {
                ((GalleryFragment) getParentFragment()).isDeleteActionPerformed = true;
            } else {
                ((GalleryFragment) getParentFragment()).isDeleteActionPerformed = false;
            }

            if (mediaContentSelectedlist.size() == 0) {
                Toast.makeText(getActivity(), "Please select at least one file to delete", Toast.LENGTH_SHORT).show();
            } else {
                if (getParentFragment() instanceof GalleryFragment) {
                    ((GalleryFragment) getParentFragment()).isDeleteActionPerformed = true;
                }
                if (dialog != null) {
                    dialog.show();
                    dialog.show();
                }
                // The list changes on the UI thread that reads it; the worker writes the database.
                for (MediaContent mediaContent : mediaContentSelectedlist) {
                    mediaContents.remove(mediaContent);
                }
                new Thread(() -> {

                    // Trash (53) deletes for good, choosing by the thumbnail URI. A "DCIM" path
                    // deletes the local file at the original URI, and a "speedyfs" URI may also
                    // delete remotely. Every item loses its row.
                    if (navType == 53) {
                        for (MediaContent mediaContent : mediaContentSelectedlist) {
                            if (mediaContent.getThumbImageUri().contains("DCIM")) {
                                //For Image Uri
                                String imageUriFromFileId = mediaContent.getOriginal_uri();
                                File file = new File(imageUriFromFileId);
                                file.delete();
                                db.deleteMediabyMediaId(mediaContent.getFileId());

                            } else if (mediaContent.getThumbImageUri().contains("speedyfs")) {
                                //For Image Uri
                                String imageUriFromFileId = mediaContent.getThumbImageUri().split("speedyfs")[0];
                                String imageUrl = imageUriFromFileId.substring(0, imageUriFromFileId.length() - 1);//Removing last character
                                if (trashSubNavType == 54) {
                                    new DeleteDataFromTrashAsync(getActivity()).execute(mediaContent.getFileId(), imageUrl);
                                }
                                //For Trash
                                db.deleteMediabyMediaId(mediaContent.getFileId());
                            } else {
                                //For Trash
                                db.deleteMediabyMediaId(mediaContent.getFileId());
                            }
                        }

                    } else if (navType == 57) {
                        // Album (57): only album membership is removed. The count is the list
                        // size, already reduced on the UI thread before the worker started.
                        db.deleteALLAlbumImages(fileIdList, album_name);
                        db.updateAlbumCount(album_name, mediaContents.size());

                    } else {
                        // Other lists set trash status 1 in both tables; undo and restore set it
                        // back to 0.
                        db.updateMediasTrashStatus(fileIdList, 1);
                        db.updateEventImages(fileIdList, 1);
                    }

                    // The map rebuild, the animation and the undo snackbar are posted back to the
                    // UI thread.
                    getActivity().runOnUiThread(() -> {
                        // setDeleteAnimation snapshots and clears mediaContentSelectedlist, so it
                        // must run after the worker has finished reading that list.
                        setDeleteAnimation();
                        getSortedMap(arrangeByvalue, true, false);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLikeClicked() {
        ArrayList<String> fileIdList = new ArrayList<>();
        mediaContentSelectedlist.clear();
        isEvenSingleUnliked = false;
        for (MediaContent mediaContent : mediaContents) {
            if (mediaContent.isSelected()) {
                fileIdList.add(mediaContent.getFileId());
                mediaContentSelectedlist.add(mediaContent);
                // Example: a selection of two liked items and one unliked item sets the flag, so
                // all three become liked.
                if (!isEvenSingleUnliked && mediaContent.getIs_favourite() == 0) {
                    isEvenSingleUnliked = true;
                }
            }
        }

        if (mediaContentSelectedlist.size() == 0) {
            getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), R.string.select_one_file_to_like_error, Toast.LENGTH_SHORT).show());
        } else {
            // 1 likes the whole selection and 0 unlikes it.
            int finalIsFavourite = isEvenSingleUnliked ? 1 : 0;
            // The spinner shows only when more than 2000 ids are being updated.
            if (dialog != null && fileIdList.size() > 2000) {
                dialog.show();
            }

            new Thread(() -> {
                // The Media table is always updated. Album (57) and event (58) lists also update
                // their own tables.
                if (navType != 53) {
                    if (navType == 57) {
                        db.updateMediasFavStatus(fileIdList, finalIsFavourite, "Album");
                    } else if (navType == 58) {
                        db.updateMediasFavStatus(fileIdList, finalIsFavourite, "Event");
                    }
                }
                db.updateMediasFavStatus(fileIdList, finalIsFavourite, "Media");
                getActivity().runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
            }).start();
            // The map is keyed by file id, so other list entries that share an id get the new
            // status too.
            HashMap<String, Boolean> favoritesMap = new HashMap<>();
            for (MediaContent mediaContent : mediaContentSelectedlist) {
                favoritesMap.put(mediaContent.getFileId(), true);
                mediaContent.setIs_favourite(finalIsFavourite);
                // On navType 62 the selected items leave the list and the sections are regrouped.
                // Elsewhere the items stay and the grid only redraws.
                if (navType == 62) {
                    mediaContents.remove(mediaContent);
                }
            }

            if (navType != 62) {
                for (MediaContent mediaContent : mediaContents) {
                    if (favoritesMap.containsKey(mediaContent.getFileId())) {
                        mediaContent.setIs_favourite(finalIsFavourite);
                    }
                }
            }
            if (navType == 62) {
                mediaContentRecyclerAdapter.onSelectionModeInterface.onSelectionChange(MediaContentRecyclerFragment.isSelectionEnabled, mediaContents);
                getSortedMap(arrangeByvalue, true, false);
            } else {
                updateAdapter();
            }


            // Runs after the local changes, with the same selection list and value.
            new UpdateLikeStatusAsync(getActivity(), (ArrayList<MediaContent>) mediaContentSelectedlist, finalIsFavourite).execute();
        }
    }

    private void onRotateClicked() {
        // RotateImagesAsync receives this fragment as its listener, and onImagesRotated handles
        // the rotated items.
        mediaContentSelectedlist.clear();
        for (MediaContent mediaContent : mediaContents) {
            if (mediaContent.isSelected()) {
                mediaContentSelectedlist.add(mediaContent);
            }
        }

        if (mediaContentSelectedlist.size() == 0) {
            Toast.makeText(getActivity(), "Please select at least one file to rotate", Toast.LENGTH_SHORT).show();
        } else {
            new RotateImagesAsync(getActivity(), (ArrayList<MediaContent>) mediaContentSelectedlist, this).execute();
        }
    }

    private void onAddToAlbumClicked() {
        mediaContentSelectedlist.clear();
        for (MediaContent mediaContent : mediaContents) {
            if (mediaContent.isSelected()) {
                mediaContentSelectedlist.add(mediaContent);
            }
        }
        if (mediaContentSelectedlist.size() == 0) {
            Toast.makeText(getActivity(), "Please select at least one file to add to album", Toast.LENGTH_SHORT).show();
        } else {
            boolean isSelectedContainsDocOrOthers = false;
            for (MediaContent mediaContent : mediaContentSelectedlist) {
                // Items with content flag 16 or 32 cannot go into an album. The first such item
                // stops the check, shows a toast and closes the sheet.
                if (mediaContent.getContentflagIntegers() == 16 || mediaContent.getContentflagIntegers() == 32) {
                    isSelectedContainsDocOrOthers = true;
                    Toast.makeText(getActivity(), R.string.album_doc_validation_error, Toast.LENGTH_LONG).show();
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                    break;
                }
            }
            if (!isSelectedContainsDocOrOthers) {
                // Asks for a new album name; the insert that follows reads
                // mediaContentSelectedlist.
                addAlbumName(getActivity(), mediaContentSelectedlist);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1011 comes from addFilesToAlbum. The picker's onAlbumMediaUpdated sets result
        // 1011, and this fragment then clears the selection and re-reads the album.
        if (requestCode == 1011) {
            if (resultCode == 1011) {
                onBackPressed();
                fetchAlbumOrEventsImages(navType);
            }
        } else if (requestCode == 10001 && resultCode == 10001) {
            // Request 10001 comes from addAlbumImage. The picker returns the chosen thumbnail URI,
            // which is stored as the album's picture.
            String absAlbumPath = data.getStringExtra("Uri");
            db.updateAlbumImage(absAlbumPath, album_name);
            Toast.makeText(getActivity(), getString(R.string.successfully_added), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 1002 && data != null) {
            // Request 1002 comes from editEvent and carries the event name, which may have
            // changed.
            event_name = data.getStringExtra("event_name");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // To fetch images and arrange them
    @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Step order matters. The database handle and the arguments are needed before loading.
        // setThumbnailSize needs appSharedPreference from onCreateView and must run before
        // mLayoutManager is used.
        super.onViewCreated(view, savedInstanceState);
        db = DatabaseHandler.getInstance(getActivity());
        getArgumentsFromActivity();

        // Starts with an empty list before any load; the load paths fill it or replace it.
        mediaContents = new ArrayList<>();

        pullToRefresh.setOnRefreshListener(this);
        defualtThumbnailValue = appSharedPreference.getThumbnailSize();
        setThumbnailSize(defualtThumbnailValue);
        mLayoutManager.setHeaderBottomOverlapMargin(getResources().getDimensionPixelSize(R.dimen.header_shadow_size));
        // Removals finish at once, without an animation.
        gridRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean animateRemove(RecyclerView.ViewHolder holder) {
                dispatchRemoveFinished(holder);
                return false;
            }
        });
        gridRecyclerView.setItemViewCacheSize(20);
        gridRecyclerView.setHasFixedSize(true);
        gridRecyclerView.setDrawingCacheEnabled(true);
        gridRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        gridRecyclerView.setLayoutManager(mLayoutManager);
        gridRecyclerView.setNestedScrollingEnabled(true);
        // navType 62 loads in onResume instead, on every resume, so it is skipped here.
        if (navType != 62) {
            loadMedia();
        }
        // Tells the host the starting arrangement. getMessage listens for the host's own event
        // type, not this one.
        sendArrangeByValueToActivity();

        gridRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    hideBottomBar();
                } else if (dy < 0) {
                    hideBottomBar();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // A pinch changes the thumbnail level at most once per gesture, in onScaleEnd.
        mScaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                // onScale returns false, so the detector keeps the gesture's start as the previous
                // event, and the span change and time delta cover the whole pinch. The pinch must
                // last over 100 ms and end with the fingers over 100 px apart.
                if (detector.getCurrentSpan() > 100 && detector.getTimeDelta() > 100) {
                    // Fingers moving closer give smaller thumbnails, for example level 2 → 1 with
                    // four portrait columns. Fingers moving apart give larger ones, up to level 3.
                    if ((detector.getCurrentSpan() - detector.getPreviousSpan()) < -1) {
                        if (defualtThumbnailValue > 0) {
                            defualtThumbnailValue--;
                            setThumbnailSize(defualtThumbnailValue);
                        }
                    } else if ((detector.getCurrentSpan() - detector.getPreviousSpan()) > 1) {
                        if (defualtThumbnailValue < 3) {
                            defualtThumbnailValue++;
                            setThumbnailSize(defualtThumbnailValue);
                        }
                    }
                }
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return false;
            }
        });


        // Feeds every touch to the detector and returns false, so scrolling and item taps still
        // work.
        gridRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mScaleGestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus subscription for getMessage lasts only from onStart to onStop.
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // navType 62 always reloads from scratch on resume.
        if (navType == 62) {
            isListToBeRefreshed = true;
            mediaContents.clear();
            loadMedia();
        }

        // The shared flag is reset only after the reload starts, so the first fragment to resume
        // after a change reloads the list it shows. A new fragment's first load is still running
        // and already reads the change, so it leaves the flag to the lists underneath.
        if (Constants.IS_MEDIA_MODIFIED && mediaContentRecyclerAdapter != null) {
            mediaContents.clear();
            loadMedia();
            Constants.IS_MEDIA_MODIFIED = false;
        } else {
            // Without a reload, the grid still redraws so flag changes on the items show.
            updateAdapter();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = getResources().getConfiguration().orientation;
        // Recomputes the columns: portrait uses portraitColumnCount, and landscape uses as many
        // cells as fit.
        setThumbnailSize(thumbnailSize);
        // An open sheet is rebuilt so its grid switches between 4 and 6 columns.
        if (!(getActivity().isFinishing()) && bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
            showBottomSheetDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the sheet, so onConfigurationChanged rebuilds it only while it is still
        // showing.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalBus.getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the static selection flag shared with MediaContentRecyclerFragment, so the next
        // screen does not start in selection mode.
        MediaContentRecyclerFragment.isSelectionEnabled = false;
        try {
            // Pairs with registerReceiver in onCreateView.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // No overflow menu is inflated while the list is empty.
        if (isEmptyDataCase == false) {
            menuInflater.inflate(R.menu.doted_menu, menu);
            isEmptyDataCase = false;
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        try {
            // Kept for the toolbar callback in setAdapter, which shows and hides the selection
            // actions.
            _menu = menu;

            final MenuItem overFlowMenuItem = menu.findItem(R.id.menu_options);
            final MenuItem item_arrange_by = menu.findItem(R.id.item_arrange_by);
            final MenuItem item_select = menu.findItem(R.id.item_select);
            final MenuItem item_unselect = menu.findItem(R.id.item_unselect);
            final MenuItem item_thumbnail_size = menu.findItem(R.id.item_thumbnail_size);
            final MenuItem item__addfiles = menu.findItem(R.id.item_add_files);
            final MenuItem item__delete = menu.findItem(R.id.item_delete);
            final MenuItem item__restore = menu.findItem(R.id.item_restore);
            final MenuItem item__download = menu.findItem(R.id.item_download);
            final MenuItem item__upload = menu.findItem(R.id.item_Upload);

            // Only the overflow entry is shown; the arrange, thumbnail and list actions live in
            // the bottom sheet that menu_options opens. A missing item throws, which is caught and
            // skips the rest.
            overFlowMenuItem.setVisible(true);
            item_arrange_by.setVisible(false);
            item_thumbnail_size.setVisible(false);
            item_select.setVisible(false);
            item_unselect.setVisible(false);
            item__addfiles.setVisible(false);
            // navType 66 is the album-cover picker that addAlbumImage opens, and it has no
            // overflow entry.
            if (navType == 66) {
                overFlowMenuItem.setVisible(false);
            }
            // The pickers 64 and 65 show Done, which the item_done case handles.
            if (navType == 64 || navType == 65) {
                menu.findItem(R.id.item_done).setVisible(true);
            }
            if (navType == 53) {
                item__restore.setVisible(false);
            } else {
                item__restore.setVisible(false);
            }

            if (navType == 57) {
                item__delete.setTitle("Remove");
                item__delete.setVisible(false);
                item__addfiles.setVisible(false);
            } else if (navType == 58) {
                item__delete.setVisible(false);
                item__addfiles.setVisible(false);
            } else {
                item__addfiles.setVisible(false);
                item__delete.setVisible(false);
                item__addfiles.setVisible(false);
            }

            if (navType == 56) {
                item__upload.setVisible(false);
            } else {
                item__upload.setVisible(false);
            }

            if (navType == 59 || navType == 60) {
                item__download.setVisible(false);
            } else {
                item__download.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Arrangement items here pass the value to the parent GalleryFragment and do not regroup
        // locally, unlike onChildClick.
        switch (menuItem.getItemId()) {
            case R.id.item_day:
                item_menu_string = "arrangeByDay";
                arrangeByvalue = 3;
                ((GalleryFragment) getParentFragment()).setArrangeBy(3, false, sectionMediaMap);
                return true;

            case R.id.item_month:
                item_menu_string = "arrangeByMonth";
                arrangeByvalue = 4;
                ((GalleryFragment) getParentFragment()).setArrangeBy(4, false, sectionMediaMap);
                return true;

            case R.id.item_year:
                item_menu_string = "arrangeByYear";
                arrangeByvalue = 5;
                ((GalleryFragment) getParentFragment()).setArrangeBy(5, false, sectionMediaMap);
                return true;

            case R.id.item_size:
                item_menu_string = "arrangeBySize";
                arrangeByvalue = 2;
                ((GalleryFragment) getParentFragment()).setArrangeBy(2, false, sectionMediaMap);
                return true;

            case R.id.item_name:
                item_menu_string = "arrangeByName";
                arrangeByvalue = 1;
                ((GalleryFragment) getParentFragment()).setArrangeBy(1, false, sectionMediaMap);
                return true;
            case R.id.item_select:
                selectAll(mediaContents);
                return true;
            case R.id.item_unselect:
                unSelectAll(mediaContents);
                return true;
            // Thumbnail items persist and apply the level locally without broadcasting to sibling
            // instances.
            case R.id.item_thumbnail_small:
                appSharedPreference.setThumbnailSize(0);
                setThumbnailSize(0);
                return true;
            case R.id.item_thumbnail_medium:
                appSharedPreference.setThumbnailSize(1);
                setThumbnailSize(1);
                return true;
            case R.id.item_thumbnail_large:
                appSharedPreference.setThumbnailSize(2);
                setThumbnailSize(2);
                return true;
            case R.id.item_thumbnail_extra_large:
                appSharedPreference.setThumbnailSize(3);
                setThumbnailSize(3);
                return true;
            case R.id.item_add_files:
                addFilesToAlbum();
                return true;
            case R.id.delete_on_selection:
            case R.id.item_delete:
                onDeleteClicked();
                return true;
            case R.id.item_restore:
                restoreTrashImages();
                return true;
            case R.id.item_download:
                // isWeb is true only for navType 59; every other navType passes false.
                boolean isWeb = false;
                if (navType == 59) {
                    isWeb = true;
                }
                onDownloadClicked(isWeb);
                return true;
            case R.id.menu_like:
                onLikeClicked();
                return true;
            case R.id.menu_rotate:
                onRotateClicked();
                return true;
            case R.id.item_web_server:
                uploadImageToWebServer();
                return true;
            case R.id.menu_add_to_album:
                onAddToAlbumClicked();
                return true;
            case R.id.item_mac_server:
                uploadImagesToMac();
                return true;
            case R.id.menu_options:
                showBottomSheetDialog();
                return true;
            case R.id.item_done:
                // Done in the pickers collects the selection from the flags and shows a toast when
                // it is empty.
                mediaSelectedList = new ArrayList<>();
                for (MediaContent mediaContent : mediaContents) {
                    if (mediaContent.isSelected()) {
                        mediaSelectedList.add(mediaContent);
                    }
                }

                if (mediaSelectedList.size() == 0) {
                    Toast.makeText(getActivity(), "Please select at least one file to add album", Toast.LENGTH_SHORT).show();
                } else {
                    // Returns the selected items to the calling activity as a parcelable list with
                    // RESULT_OK, then closes it.
                    if (isSendFromP2P) {
                        Intent returnIntent = new Intent();
                        returnIntent.putParcelableArrayListExtra("selectedMediaList", (ArrayList<? extends Parcelable>) mediaSelectedList);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    } else if (navigation.equalsIgnoreCase("Albums Fragment")) {
                        // A caller that came from the album list creates a new album. navigation
                        // must be non-null by this point, since equalsIgnoreCase is called on it.
                        addAlbumName(getActivity(), mediaSelectedList);
                    } else {
                        // Otherwise the album named in the arguments is rewritten, with the
                        // selection (preselected album items included) replacing its rows. The
                        // list is filled from the flags only if the toolbar callback left it
                        // empty.
                        if (mediaContentSelectedlist.size() == 0) {
                            for (MediaContent mediaContent : mediaContents) {
                                if (mediaContent.isSelected()) {
                                    if (!mediaContentSelectedlist.contains(mediaContent)) {
                                        mediaContentSelectedlist.add(mediaContent);
                                    }
                                } else {
                                    mediaContentSelectedlist.remove(mediaContent);
                                }
                            }
                        }
                        // The old rows are deleted first, so the album ends up holding exactly the
                        // selection.
                        db.deleteAlbumImages(album_name);
                        new LoadInsertAlbumImagesAsyncTask(getActivity(), mediaContentSelectedlist, navType, this).addAlbum(album_name);
                    }
                }
                return true;

        }
        return false;
    }

    @Override
    public void onClick(View v, final int position) {
        // Only in the album-cover picker (request_code 10001). It returns the URI, the name
        // without its extension ("IMG_1.jpg" → "IMG_1") and the date with result code 10001, then
        // closes. Other modes ignore this tap.
        if (request_code == 10001) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Uri", mediaContents.get(position).getThumbImageUri());
            returnIntent.putExtra("FileName", FilenameUtils.removeExtension(mediaContents.get(position).getFileName()));
            returnIntent.putExtra("Date", mediaContents.get(position).getDate());
            getActivity().setResult(request_code, returnIntent);
            getActivity().finish();
        }

    }

    @Override
    public void onLongClick(View view, int position) {

    }

    private void addFilesToAlbum() {
        // Opens the picker for this album with navType 65. Its result 1011 arrives in
        // onActivityResult.
        Intent intent = new Intent(getActivity(), MediaContentBaseActivity.class);
        intent.putExtra("Navigation", "AlbumDetailsActivity");
        intent.putExtra("navType", 65);
        intent.putExtra("album_name", album_name);
        startActivityForResult(intent, 1011);
    }

    private void onDownloadClicked(boolean isWeb) {

        mediaContentSelectedlist.clear();
        for (MediaContent mediaContent : mediaContents) {
            if (mediaContent.isSelected()) {
                mediaContentSelectedlist.add(mediaContent);
            }
        }

        if (mediaContentSelectedlist.size() == 0) {
            Toast.makeText(getActivity(), "Please select at least one file to download", Toast.LENGTH_SHORT).show();
        } else {

            try {

                for (MediaContent mediaContent : mediaContentSelectedlist) {
                    // Items with content flag 4 also get their own DownloadVideoAsyncTask. For a
                    // "get-photo" URI the address comes from getMacImageUriFromFileId, and for a
                    // "speedyfs" URI from getImageWebUriFromFileId.
                    if (mediaContent.getContentflagIntegers() == 4 && mediaContent.getThumbImageUri().contains("get-photo")) {
                        String imageUriFromFileId = Utility.getMacImageUriFromFileId(getActivity(), mediaContent.getFileId());
                        String filename = mediaContent.getFileName();
                        new DownloadVideoAsyncTask(getActivity()).execute(imageUriFromFileId, filename);
                    } else if (mediaContent.getContentflagIntegers() == 4 && mediaContent.getThumbImageUri().contains("speedyfs")) {
                        String imageUriFromFileId = Utility.getImageWebUriFromFileId(mediaContent.getFileId(), getActivity());
                        String filename = mediaContent.getFileName();
                        new DownloadVideoAsyncTask(getActivity()).execute(imageUriFromFileId, filename);
                    }
                }
                // The whole selection, flag-4 items included, then goes to
                // DownloadWebMacImagesAsync with isWeb.
                new DownloadWebMacImagesAsync(getActivity(), mediaContentSelectedlist, isWeb).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchAlbumOrEventsImages(int navType) {

        // Reads the database on a new thread and replaces mediaContents there. The UI work waits
        // for runOnUiThread.
        new Thread(() -> {
            if (thumbnailImageList == null) {
                thumbnailImageList = new ArrayList<>();
            }
            thumbnailImageList.clear();
            mediaContents.clear();
            if (navType == 57) {
                List<MediaContent> allAlbumMediaContents = new ArrayList<>();
                if (db.getAlbumMedia(album_name, 0) != null) {
                    allAlbumMediaContents = db.getAlbumMedia(album_name, 0);
                }
                mediaContents = allAlbumMediaContents;
                // Brings the stored album count in line with the album's rows each time the album
                // opens.
                db.updateAlbumCount(album_name, mediaContents.size());
            } else if (navType == 58) {
                List<MediaContent> allEventMediaContents = new ArrayList<>();
                //fetching all media contents belonging to particular event
                if (db.getEventMedia(event_name, 0) != null) {
                    allEventMediaContents = db.getEventMedia(event_name, 0);
                }
                mediaContents = allEventMediaContents;

            }

            // An empty list shows the message and closes the spinner here, since no map will be
            // built. Otherwise onSectionMediaMapCreated closes the spinner.
            getActivity().runOnUiThread(() -> {
                if (mediaContents != null && mediaContents.size() == 0) {
                    //If album image list size is zero, message will be displayed
                    messageTextView.setVisibility(View.VISIBLE);

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    messageTextView.setVisibility(View.GONE);
                    setDataToAdapter(true, false);
                }
            });
        }).start();
    }

    @Override
    public void onPullToRefreshComplete(boolean isListToBeRefreshed) {
        // True starts a reload whose next append replaces the list; false only records the flag.
        this.isListToBeRefreshed = isListToBeRefreshed;
        if (isListToBeRefreshed) {
            loadMedia();
        }
    }

    @Override
    public void videoDownloadStatus(boolean isProgressShown) {
    }

    public void showSnackBarwithOk(View mRootLayout, String message) {

        // The 6000 ms duration replaces the indefinite one. Yes turns on auto upload and starts
        // AutoSyncLocalImageService.
        Snackbar snackbar = Snackbar.make(mRootLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setDuration(6000)
                .setAction(getResources().getString(R.string.yes), view -> {
                    appSharedPreference.setAutoUpload(true);
                    appSharedPreference.setAutoSyncPermissionAsked(true);
                    getActivity().startService(new Intent(getActivity(), AutoSyncLocalImageService.class));

                });
        // Enlarges the action text to size 20 and makes it bold.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        textView.setTextSize(20);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        // Stored before the snackbar shows: auto upload off and the question counted as asked, so
        // ignoring the prompt counts as declining. Yes overwrites both.
        appSharedPreference.setAutoUpload(false);
        appSharedPreference.setAutoSyncPermissionAsked(true);
        snackbar.getView().setBackgroundColor(getAttributeColor(getActivity(), R.attr.colorPrimaryDark));
        snackbar.show();
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                // Requires a MediaContentBaseActivity host. The floating button is hidden and the
                // toolbar stops scrolling while the snackbar shows.
                if (isAdded() && !Objects.requireNonNull(getActivity()).isFinishing()) {
                    ((MediaContentBaseActivity) getActivity()).floatingButton.setVisibility(View.GONE);

                    AppBarLayout.LayoutParams params =
                            (AppBarLayout.LayoutParams) ((MediaContentBaseActivity) getActivity()).toolbar.getLayoutParams();
                    params.setScrollFlags(0);

                }
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {

                if (isAdded() && !Objects.requireNonNull(getActivity()).isFinishing()) {
                    ((MediaContentBaseActivity) getActivity()).floatingButton.setVisibility(View.VISIBLE);
                    AppBarLayout.LayoutParams params =
                            (AppBarLayout.LayoutParams) ((MediaContentBaseActivity) getActivity()).toolbar.getLayoutParams();
                    // On dismissal the toolbar scrolls away with the content again and comes back
                    // as soon as the user scrolls back.
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                }
            }
        });
    }


    public void addAlbumName(Context context, List<MediaContent> mediaList) {
        // Asks for a new album name. AlertDialog buttons close the dialog on every press, so after
        // a rejected name the user must start again.
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_add_album_name, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false).setPositiveButton("Submit", (dialog, id) -> {

            new FirebaseEventsLogging(getActivity()).logEvent("A_Add_Album_Event", new Bundle());
            // The checks run in order, empty name first and then an existing name, and only a new
            // name creates the album.
            if (userInput.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_album_name_validation), Toast.LENGTH_LONG).show();
            } else if (db.checkIfAlbumNameAlreadyExitst(userInput.getText().toString())) {
                Toast.makeText(getActivity(), getString(R.string.abum_exists_provide_different_name), Toast.LENGTH_LONG).show();
            } else {
                loadInsertImagesAlbum(userInput);
            }
        }).setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private void loadInsertImagesAlbum(EditText userInput) {

        // Nothing is inserted when mediaContentSelectedlist is empty, and the grid redraws either
        // way.
        if (mediaContentSelectedlist.size() > 0) {
            new LoadInsertAlbumImagesAsyncTask(getActivity(), mediaContentSelectedlist, navType, this).addAlbum(userInput.getText().toString());
        }
        updateAdapter();
    }

    @Override
    public void onImagesRotated(List<MediaContent> mediaContentSelectedlist) {

        // Example: five rotated items, two of them with content flag 1. count starts at 3, each of
        // the two scans adds one, and the fifth completion regroups once. With no flag-1 item, no
        // scan and no regroup run.
        this.mediaContentSelectedlist = mediaContentSelectedlist;
        // The counter is held in an array so the scanner callback can change it. It starts at the
        // number of items that are not rescanned, so the last scan brings it to the list size.
        int[] count = new int[]{0};
        for (MediaContent mediaContent : mediaContentSelectedlist) {
            if (mediaContent.getContentflagIntegers() != 1) {
                count[0]++;
            }
        }
        for (MediaContent mediaContent : mediaContentSelectedlist) {
            if (mediaContent.getContentflagIntegers() == 1) {

                try {
                    // The callback regenerates the thumbnail from the scanned path.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{mediaContent.getOriginal_uri()}, null, (path, uri) -> {
                        count[0]++;
                        try {
                            ThumbnailUtility.generateThumbnail(getActivity(), path, Constants.MEDIA_SOURCE_LOCAL);

                            if (mediaContent.getThumbImageUri().contains("file://")) {
                                MediaContent newMediaContent = db.getMediaContentById(getActivity(), mediaContent.getFileId());
                                mediaContents.set(mediaContents.indexOf(mediaContent), newMediaContent);
                            }

                            if (count[0] == mediaContentSelectedlist.size()) {
                                getActivity().runOnUiThread(() -> getSortedMap(arrangeByvalue, true, false));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    public void showBottomSheetDialog() {

        // Builds the options sheet for navType: parent options in a 4- or 6-column grid above a
        // horizontal child row, which onOptionsMenuClicked fills.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_new, null);
        childDivider = view.findViewById(R.id.childDivider);
        childRecyclerView = view.findViewById(R.id.childLayoutRecylcerView);
        RecyclerView gridRecyclerView = view.findViewById(R.id.gridMenuLayoutRecylcerView);
        ArrayList<OptionsMenuItem> optionsMenuItems = new ArrayList<>();

        OptionsMenuItem menu_item_arrange;
        // Arrange (14) and thumbnail size (15) are always present, and both have children.
        menu_item_arrange = new OptionsMenuItem(14, getResources().getDrawable(R.drawable.ic_arrenge_by), getResources().getString(R.string.menu_item_arrange_by), selectedOptionsMenuID == 14, true);
        optionsMenuItems.add(menu_item_arrange);

        OptionsMenuItem menu_item_thumnail;
        menu_item_thumnail = new OptionsMenuItem(15, getResources().getDrawable(R.drawable.thumbnail_size), getResources().getString(R.string.menu_item_thumbnail), selectedOptionsMenuID == 15, true);
        optionsMenuItems.add(menu_item_thumnail);

        // navType 56 adds upload (16, with children 10 and 11), select or unselect, and add to
        // album (28).
        if (navType == 56) {
            OptionsMenuItem menu_item_upload = new OptionsMenuItem(16, getResources().getDrawable(R.drawable.upload_icon_white), getResources().getString(R.string.menu_item_upload), selectedOptionsMenuID == 16, true);
            optionsMenuItems.add(menu_item_upload);
            // Unselect appears when the selected list is as long as the whole list, for example 30
            // of 30. An empty list also matches, since 0 equals 0.
            if (mediaContentSelectedlist.size() == mediaContents.size()) {
                OptionsMenuItem menu_item_unselect = new OptionsMenuItem(13, getResources().getDrawable(R.drawable.unselect_all), getResources().getString(R.string.menu_item_unselect), selectedOptionsMenuID == 13, false);
                optionsMenuItems.add(menu_item_unselect);
            } else {
                OptionsMenuItem menu_item_select = new OptionsMenuItem(12, getResources().getDrawable(R.drawable.select_all), getResources().getString(R.string.menu_item_select), selectedOptionsMenuID == 12, false);
                optionsMenuItems.add(menu_item_select);
            }

            OptionsMenuItem menu_item_add_files = new OptionsMenuItem(28, getResources().getDrawable(R.drawable.ic_add_album), getResources().getString(R.string.menu_item_add), selectedOptionsMenuID == 28, false);
            optionsMenuItems.add(menu_item_add_files);
        } else {
            if (mediaContentSelectedlist.size() == mediaContents.size()) {
                OptionsMenuItem menu_item_unselect = new OptionsMenuItem(13, getResources().getDrawable(R.drawable.unselect_all), getResources().getString(R.string.menu_item_unselect), selectedOptionsMenuID == 13, false);
                optionsMenuItems.add(menu_item_unselect);
            } else {
                OptionsMenuItem menu_item_select = new OptionsMenuItem(12, getResources().getDrawable(R.drawable.select_all), getResources().getString(R.string.menu_item_select), selectedOptionsMenuID == 12, false);
                optionsMenuItems.add(menu_item_select);
            }
            // The remote lists 59 and 60 add download (17) and add to album (28); 50 and 51 add
            // only add to album.
            if (navType == 59 || navType == 60) {

                OptionsMenuItem menu_item_download = new OptionsMenuItem(17, getResources().getDrawable(R.drawable.download_white), getResources().getString(R.string.menu_item_download), selectedOptionsMenuID == 17, false);
                optionsMenuItems.add(menu_item_download);
                OptionsMenuItem menu_item_add_files = new OptionsMenuItem(28, getResources().getDrawable(R.drawable.ic_add_album), getResources().getString(R.string.menu_item_add), selectedOptionsMenuID == 28, false);
                optionsMenuItems.add(menu_item_add_files);
            }


            if (navType == 50 || navType == 51) {
                OptionsMenuItem menu_item_add_files = new OptionsMenuItem(28, getResources().getDrawable(R.drawable.ic_add_album), getResources().getString(R.string.menu_item_add), selectedOptionsMenuID == 28, false);
                optionsMenuItems.add(menu_item_add_files);
            }


            // Trash adds restore (18). Album (57) adds add files, rename and cover picture, and
            // event (58) adds add to album, edit and rename.
            if (navType == 53) {
                OptionsMenuItem menu_item_restore = new OptionsMenuItem(18, getResources().getDrawable(R.drawable.restore_icon), getResources().getString(R.string.menu_item_restore), selectedOptionsMenuID == 18, false);
                optionsMenuItems.add(menu_item_restore);
            }

            if (navType == 57) {
                OptionsMenuItem menu_item_add_files = new OptionsMenuItem(19, getResources().getDrawable(R.drawable.ic_add_album), getResources().getString(R.string.menu_item_add_file), selectedOptionsMenuID == 19, false);
                optionsMenuItems.add(menu_item_add_files);
                OptionsMenuItem menu_item_rename_album = new OptionsMenuItem(27, getResources().getDrawable(R.drawable.rename_icon), getResources().getString(R.string.menu_item_rename), selectedOptionsMenuID == 27, false);
                optionsMenuItems.add(menu_item_rename_album);
                OptionsMenuItem menu_item_update_pic = new OptionsMenuItem(44, getResources().getDrawable(R.drawable.update_pic), getString(R.string.update_pic), selectedOptionsMenuID == 44, false);
                optionsMenuItems.add(menu_item_update_pic);
            } else if (navType == 58) {
                OptionsMenuItem menu_item_add_files = new OptionsMenuItem(28, getResources().getDrawable(R.drawable.ic_add_album), getResources().getString(R.string.menu_item_add), selectedOptionsMenuID == 28, false);
                optionsMenuItems.add(menu_item_add_files);
                OptionsMenuItem menu_item_edit_event = new OptionsMenuItem(43, getResources().getDrawable(R.drawable.rename_icon), getString(R.string.edit_event), selectedOptionsMenuID == 43, false);
                optionsMenuItems.add(menu_item_edit_event);
                OptionsMenuItem menu_item_rename_event = new OptionsMenuItem(42, getResources().getDrawable(R.drawable.rename_icon), getString(R.string.rename_event), selectedOptionsMenuID == 42, false);
                optionsMenuItems.add(menu_item_rename_event);
            }

        }


        childRecyclerView.setHasFixedSize(true);
        gridRecyclerView.setHasFixedSize(true);
        LinearLayoutManager horizontalLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        // 4 columns in portrait, 6 in landscape.
        GridLayoutManager linearLayoutManager = null;
        if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            linearLayoutManager = new GridLayoutManager(getActivity(), 4);
        } else {
            linearLayoutManager = new GridLayoutManager(getActivity(), 6);
        }

        // The child row gets its adapter only when a parent option with children is tapped. This
        // adapter holds whatever childMenus was last filled with.
        childMenuAdapter = new ChildMenuAdapter(getActivity(), childMenus);

        OptionsMenuAdapter addToAlbumAdapter = new OptionsMenuAdapter(getActivity(), optionsMenuItems, this);

        childRecyclerView.setLayoutManager(horizontalLinearLayoutManager);
        gridRecyclerView.setLayoutManager(linearLayoutManager);
        gridRecyclerView.setAdapter(addToAlbumAdapter);
        // Creates a new dialog on every call, which onConfigurationChanged relies on to rebuild
        // it.
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(view);

        // The sheet's container is the view's parent once setContentView has run.
        mBottomBehavior = BottomSheetBehavior.from((View) view.getParent());

        // Sets the peek height to the content's measured height, so the whole sheet shows when it
        // opens.
        bottomSheetDialog.setOnShowListener(dialogInterface -> mBottomBehavior.setPeekHeight(view.getHeight()));
        bottomSheetDialog.setOnDismissListener(dialogInterface -> {
        });

        if (bottomSheetDialog != null && !getActivity().isFinishing()) {
            bottomSheetDialog.show();
        }
        childRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), childRecyclerView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A child tap clears isBottomBarToBeShown, so onChildClick regroups the list.
                if (childMenuAdapter != null && position >= 0) {
                    Log.e("Comes here", "first");
                    int menuID = childMenuAdapter.getChildId(position);
                    childMenuAdapter.updateSelectedItem(position);
                    isBottomBarToBeShown = false;

                    Log.e("Comes here", "first 2");

                    onChildClick(menuID);

                }


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }


    private void renameEvent() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.ip_manual_input, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // Prefilled with the current name. Inside the button lambdas, dialog is the
        // DialogInterface parameter, not the progress dialog field.
        userInput.setText(event_name);
        TextView title = (TextView) promptsView.findViewById(R.id.textViewTitle);
        title.setText(getString(R.string.enter_new_event_name));
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    if (userInput.getText().toString().length() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.enter_new_event_name_first), Toast.LENGTH_SHORT).show();
                    } else if (!db.checkIfEventNameAlreadyExitst(userInput.getText().toString())) {
                        db.updateEventName(event_name, userInput.getText().toString());
                        db.updateEventNameOnCountTable(event_name, userInput.getText().toString());
                        event_name = userInput.getText().toString();
                        if (!getActivity().isFinishing()) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.event_name_already_exits), Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("Cancel",
                (dialog, id) -> {
                    if (!getActivity().isFinishing()) {
                        if (dialog != null) {
                            dialog.cancel();
                        }

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private void renameAlbum() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.ip_manual_input, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        TextView title = promptsView.findViewById(R.id.textViewTitle);
        userInput.setText(album_name);
        title.setText(getResources().getString(R.string.enter_new_album_name));
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    if (userInput.getText().toString().length() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.enter_album_name_validation), Toast.LENGTH_SHORT).show();
                    } else {
                        // Looks the album up by its current name; if there is no match, nothing
                        // happens.
                        AlbumDataClass albumDataClass = db.getAlbumByName(album_name);
                        if (albumDataClass != null) {
                            if (!db.checkIfAlbumNameAlreadyExitst(userInput.getText().toString())) {
                                db.updateAlbumName(albumDataClass, userInput.getText().toString());
                                // The count table is keyed by the old name, which albumDataClass
                                // still holds.
                                db.updateAlbumNameOnCountTable(albumDataClass.getAlbumName(), userInput.getText().toString());

                                if (!getActivity().isFinishing() && dialog != null) {
                                    dialog.dismiss();
                                }
                                // The field changes only after both tables are updated, so later
                                // album calls use the new name.
                                album_name = userInput.getText().toString();
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.album_name_already_exist), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }).setNegativeButton("Cancel",
                (dialog, id) -> {
                    if (!Objects.requireNonNull(getActivity()).isFinishing() && dialog != null) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    //     1=Name 2=Size 3=Day 4=Month 5=Year//
    private void onChildClick(int menuId) {
        // Handles child ids from the sheet and from getMessage: 1–5 set the arrangement, 6–9 set
        // thumbnail levels 0–3, and 10 and 11 start an upload.
        Log.e("Comes here", "first 3");
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fragmentRL.getLayoutParams();
        // Zeros the margins on the live layout params; the arrangement cases then reapply them
        // with setLayoutParams.
        params.setMargins(0, 0, 0, 0);
        switch (menuId) {
            case 1:
                item_menu_string = "arrangeByName";
                arrangeByvalue = 1;
                // The parent gets the current map, which is the one from before this change
                // because the regroup is asynchronous. The bus post and the broadcast follow, and
                // a call triggered from the bus skips the regroup.
                mArrangeByFilterListener.setArrangeByList(1, isBottomBarToBeShown, sectionMediaMap);
                sendArrangeByValueToActivity();
                if (!isBottomBarToBeShown) {
                    getSortedMap(arrangeByvalue, true, false);
                } else {
                    isBottomBarToBeShown = true;
                }

                fragmentRL.setLayoutParams(params);
                // Sends no thumbnail extra, so siblings treat the id as an arrangement.
                sendBroadCast(menuId, false, -1);
                break;
            case 2:
                item_menu_string = "arrangeBySize";
                arrangeByvalue = 2;

                mArrangeByFilterListener.setArrangeByList(2, isBottomBarToBeShown, sectionMediaMap);
                if (!isBottomBarToBeShown) {
                    getSortedMap(arrangeByvalue, true, false);
                } else {
                    isBottomBarToBeShown = true;
                }

                sendArrangeByValueToActivity();
                fragmentRL.setLayoutParams(params);
                sendBroadCast(menuId, false, -1);
                break;
            case 3:
                Log.e("Comes here", "first 4");

                item_menu_string = "arrangeByDay";
                arrangeByvalue = 3;

                // Day starts the regroup before telling the parent; the map passed is still the
                // previous one.
                if (!isBottomBarToBeShown) {
                    getSortedMap(3, true, false);
                } else {
                    isBottomBarToBeShown = true;
                }

                mArrangeByFilterListener.setArrangeByList(arrangeByvalue, isBottomBarToBeShown, sectionMediaMap);
                sendArrangeByValueToActivity();
                fragmentRL.setLayoutParams(params);
                sendBroadCast(menuId, false, -1);
                break;
            case 4:
                item_menu_string = "arrangeByMonth";
                arrangeByvalue = 4;

                mArrangeByFilterListener.setArrangeByList(4, isBottomBarToBeShown, sectionMediaMap);
                if (!isBottomBarToBeShown) {
                    getSortedMap(arrangeByvalue, true, false);
                } else {
                    isBottomBarToBeShown = true;
                }
                sendArrangeByValueToActivity();
                fragmentRL.setLayoutParams(params);
                sendBroadCast(menuId, false, -1);
                break;

            case 5:
                item_menu_string = "arrangeByYear";
                arrangeByvalue = 5;


                mArrangeByFilterListener.setArrangeByList(5, isBottomBarToBeShown, sectionMediaMap);
                if (!isBottomBarToBeShown) {
                    getSortedMap(arrangeByvalue, true, false);
                } else {
                    isBottomBarToBeShown = true;
                }
                sendArrangeByValueToActivity();
                fragmentRL.setLayoutParams(params);
                sendBroadCast(menuId, false, -1);
                break;

            // Thumbnail ids map to level id − 6 and are broadcast with that level.
            case 6:
                appSharedPreference.setThumbnailSize(0);
                setThumbnailSize(0);
                selectedThumbSizeChildMenuID = menuId;
                sendBroadCast(menuId, true, 0);
                break;

            case 7:
                appSharedPreference.setThumbnailSize(1);
                setThumbnailSize(1);
                selectedThumbSizeChildMenuID = menuId;
                sendBroadCast(menuId, true, 1);
                break;
            case 8:
                appSharedPreference.setThumbnailSize(2);
                setThumbnailSize(2);
                selectedThumbSizeChildMenuID = menuId;
                sendBroadCast(menuId, true, 2);
                break;
            case 9:
                appSharedPreference.setThumbnailSize(3);
                setThumbnailSize(3);
                selectedThumbSizeChildMenuID = menuId;
                sendBroadCast(menuId, true, 3);
                break;

            // Upload ids close the sheet first. 10 uploads to the web server and 11 through
            // uploadImagesToMac.
            case 10:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                uploadImageToWebServer();

                break;

            case 11:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                uploadImagesToMac();

                break;
        }
    }

    private void sendBroadCast(int menuId, boolean isThumbnail, int thumbnailSize) {
        // Example: thumbnail id 8 sends action "arrange_by_value" with extras arrange_by_value 8
        // and thumbnail_arrange_by_value 2. An arrangement id sends only the first extra.
        Intent intent = new Intent(receiverFilter);
        intent.putExtra(receiverFilter, menuId);
        if (isThumbnail) {
            intent.putExtra(thumbnailreceiverFilter, thumbnailSize);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        // Waits 1000 ms, stops the spinner, then reloads according to navType. navTypes not listed
        // only lose the spinner.
        pullToRefresh.postDelayed(() -> {
            pullToRefresh.setRefreshing(false);

            // The remote sources (59 and 60) refresh their directory through
            // RefreshWebDirectoryAsync, with this fragment as the callback.
            if (navType == 59) {
                //Web
                ConnectionWeb connectionWeb = db.getConnectionByAlbumID(web_connection_id);
                new RefreshWebDirectoryAsync(getActivity(), connectionWeb, 59, this).execute();
            } else if (navType == 60) {
                //Mac
                ConnectionWeb connectionWeb = db.getMACConnection(web_connection_id);
                new RefreshWebDirectoryAsync(getActivity(), connectionWeb, 60, this).execute();
            } else if (navType == 56) {
                isListToBeRefreshed = true;
                // A bottom swipe records the last index, and processFinish scrolls there if the
                // reload makes the list longer.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    lastCountBeforeRefresh = mediaContents.size() - 1;
                }
                mediaContents.clear();
                loadMedia();
            } else if (navType == 51) {
                isListToBeRefreshed = true;
                mediaContents.clear();
                loadMedia();
            } else if (navType == 50) {
                isListToBeRefreshed = true;
                mediaContents.clear();
                loadMedia();
            }

        }, 1000);

    }

    /**
     * -1 means no scroll. The value stays set after processFinish uses it.
     */
    private int lastCountBeforeRefresh = -1;

    private void sendArrangeByValueToActivity() {
        // GlobalBus delivers this event to whoever is registered for SetArrangeByFromFragment.
        Events.SetArrangeByFromFragment setArrangeBy = new Events.SetArrangeByFromFragment(arrangeByvalue);
        GlobalBus.getBus().post(setArrangeBy);
    }

    @Subscribe
    public void getMessage(Events.SetArrangeByFromActivity setArrangeByFromActivity) {
        // The value is stored even when it is outside 1–5, and then nothing else happens. For 1–5,
        // onChildClick runs with isBottomBarToBeShown true, so it updates the parent, the bus and
        // the siblings without regrouping.
        arrangeByvalue = setArrangeByFromActivity.getArrangeByValue();
        int selectedMenu = -1;
        switch (arrangeByvalue) {
            case 1:
                selectedMenu = 1;
                break;
            case 2:
                selectedMenu = 2;
                break;
            case 3:
                selectedMenu = 3;
                break;
            case 4:
                selectedMenu = 4;
                break;
            case 5:
                selectedMenu = 5;
                break;
        }

        if (selectedMenu >= 0) {
            isBottomBarToBeShown = true;
            onChildClick(selectedMenu);
        }
    }

    @Override
    public void onOptionsMenuClicked(OptionsMenuItem item, int pos) {
        // Options with children fill the child row with a new adapter each time and highlight the
        // current choice. The other options hide the row and act directly.
        boolean hasChild = item.isHasChildren();
        if (hasChild) {
            childRecyclerView.setVisibility(View.VISIBLE);
            if (item.getId() == 14) {
                // Arrangement children use ids 1–5 and mark the one that equals arrangeByvalue.
                childMenus = new ArrayList<>();
                childMenus.add(new ChildMenu(1, getResources().getDrawable(R.drawable.arrange_by_name), getResources().getString(R.string.name), arrangeByvalue == 1));
                childMenus.add(new ChildMenu(2, getResources().getDrawable(R.drawable.arrange_by_size), getResources().getString(R.string.size), arrangeByvalue == 2));
                childMenus.add(new ChildMenu(3, getResources().getDrawable(R.drawable.date), getResources().getString(R.string.menu_item_day), arrangeByvalue == 3));
                childMenus.add(new ChildMenu(4, getResources().getDrawable(R.drawable.arrange_by_month), getResources().getString(R.string.menu_item_month), arrangeByvalue == 4));
                childMenus.add(new ChildMenu(5, getResources().getDrawable(R.drawable.arrange_by_year), getResources().getString(R.string.menu_item_year), arrangeByvalue == 5));
                childMenuAdapter = new ChildMenuAdapter(getActivity(), childMenus);
                childRecyclerView.setAdapter(childMenuAdapter);
                bottomLayerSelectedItem[0] = 14;
                childDivider.setVisibility(View.VISIBLE);
            } else if (item.getId() == 15) {
                childMenus = new ArrayList<>();
                childMenus.add(new ChildMenu(6, getResources().getDrawable(R.drawable.thumb_small), getResources().getString(R.string.menu_item_thumbnail_small), selectedThumbSizeChildMenuID == 6));
                childMenus.add(new ChildMenu(7, getResources().getDrawable(R.drawable.thumb_medium), getResources().getString(R.string.menu_item_thumbnail_medium), selectedThumbSizeChildMenuID == 7));
                childMenus.add(new ChildMenu(8, getResources().getDrawable(R.drawable.thumb_large), getResources().getString(R.string.menu_item_thumbnail_large), selectedThumbSizeChildMenuID == 8));
                childMenus.add(new ChildMenu(9, getResources().getDrawable(R.drawable.thumb_extra_large), getResources().getString(R.string.menu_item_thumbnail_extra_large), selectedThumbSizeChildMenuID == 9));
                childMenuAdapter = new ChildMenuAdapter(getActivity(), childMenus);
                childRecyclerView.setAdapter(childMenuAdapter);
                bottomLayerSelectedItem[0] = 15;
                childDivider.setVisibility(View.VISIBLE);
            } else if (item.getId() == 16) {
                childMenus = new ArrayList<>();
                childMenus.add(new ChildMenu(10, getResources().getDrawable(R.drawable.ic_cloud_icon), getResources().getString(R.string.menu_item_web), false));
                childMenus.add(new ChildMenu(11, getResources().getDrawable(R.drawable.ic_mac_icon), getResources().getString(R.string.menu_item_mac), false));
                childMenuAdapter = new ChildMenuAdapter(getActivity(), childMenus);
                childRecyclerView.setAdapter(childMenuAdapter);
                bottomLayerSelectedItem[0] = 16;
                childDivider.setVisibility(View.VISIBLE);
            }
        } else {
            childRecyclerView.setVisibility(View.GONE);
            childDivider.setVisibility(View.GONE);
            // Select all and unselect all swap the tapped item's id, icon and text in place, so
            // the next tap does the opposite.
            if (item.getId() == 12) {
                selectAll(mediaContents);
                item.setMenuItemDrawable(getResources().getDrawable(R.drawable.unselect_all));
                item.setId(13);
                item.setMenuItemText(getResources().getString(R.string.menu_item_unselect));
                item.setSelected(selectedOptionsMenuID == 13);
                item.setHasChildren(false);
            } else if (item.getId() == 13) {
                unSelectAll(mediaContents);
                item.setId(12);
                item.setMenuItemDrawable(getResources().getDrawable(R.drawable.select_all));
                item.setMenuItemText(getResources().getString(R.string.menu_item_select));
                item.setSelected(selectedOptionsMenuID == 12);
                item.setHasChildren(false);
            } else if (item.getId() == 19) {
                addFilesToAlbum();
            } else if (item.getId() == 17) {
                boolean isWeb = false;
                if (navType == 59) {
                    isWeb = true;
                }
                onDownloadClicked(isWeb);
            } else if (item.getId() == 27) {
                renameAlbum();
            } else if (item.getId() == 42) {
                renameEvent();
            } else if (item.getId() == 43) {
                editEvent();
            } else if (item.getId() == 44) {
                addAlbumImage();
            } else if (item.getId() == 18) {
                restoreTrashImages();
            } else if (item.getId() == 28) {
                onAddToAlbumClicked();
            }

        }
    }

    private void addAlbumImage() {
        // Opens the cover picker (navType 66). Its onClick returns result 10001 with the chosen
        // URI.
        Intent intent = new Intent(getActivity(), MediaContentBaseActivity.class);
        intent.putExtra("request_code", 10001);
        intent.putExtra("navType", 66);
        startActivityForResult(intent, 10001);
    }

    private void editEvent() {
        // Result 1002 returns the event name, which onActivityResult stores.
        Intent intent = new Intent(getActivity(), AddEventActivity.class);
        intent.putExtra("edit_event_case", true);
        intent.putExtra("event_name", event_name);
        startActivityForResult(intent, 1002);
    }


    @Override
    public void onRecyclerViewClick(int desiredPos, int firstVisibleChildIndex, MediaContent mediaContent) {
        hideBottomBar();
    }

    @Override
    public void onRecyclerViewLongClick(int desiredPos, int firstVisibleChildIndex, MediaContent mediaContent) {
    }

    @Override
    public void onArrangeBy(ViewGroup.LayoutParams newParams, List<String> sectionsList, boolean reload) {
    }

    public void hideBottomBar() {
    }

    public void showHideFloatingButton() {

    }

    public void scrollToPostion(int desiredPos, int firstVisibleChildIndex, String itemName, Map<String, List<MediaContent>> sectionMediaMap) {
        // Finds the flat position from the sizes of sections 0 through firstVisibleChildIndex,
        // plus that index. Example: sections of 3, 5 and 4 with index 1 give 3 + 5 + 1 = 9. Index
        // 0 scrolls to 0, and the index must be below the section count.
        int sectionIndex = 0;

        if (firstVisibleChildIndex != 0) {
            int count = 0;
            for (int i = 0; i <= firstVisibleChildIndex; i++) {
                List<List<MediaContent>> sections = new ArrayList<>(sectionMediaMap.values());
                count = count + sections.get(i).size();
            }
            sectionIndex = count;
        }
        //manual scroll to particular position

        gridRecyclerView.scrollToPosition(sectionIndex + firstVisibleChildIndex);

        hideBottomBar();
        showHideFloatingButton();
    }

    @Override
    public void onSectionMediaMapCreated(Map<String, List<MediaContent>> sectionMediaMap) {
        // Stored before any adapter work, so the parent listeners get this map with the next
        // arrangement change.
        this.sectionMediaMap = sectionMediaMap;

        Log.e("Here calling media ", " 11");

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (sectionMediaMap != null) {
            // The adapter is created once. It is attached to the grid when there is data, and
            // later maps update it in place (attaching it if the first list was empty).
            if (mediaContentRecyclerAdapter == null) {
                setAdapter();
                if (mediaContents == null || mediaContents.size() == 0) {
                    messageTextView.setVisibility(View.VISIBLE);
                    isEmptyDataCase = true;
                } else {
                    if (messageTextView != null) {
                        messageTextView.setVisibility(View.GONE);
                        isEmptyDataCase = false;
                        // Enlarges the recycle pools for view types 0 and 1 before the adapter is
                        // attached.
                        gridRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 50);
                        gridRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 70);
                        gridRecyclerView.setAdapter(mediaContentRecyclerAdapter);

                    }
                }
            } else {
                if (gridRecyclerView.getAdapter() == null) {
                    gridRecyclerView.setAdapter(mediaContentRecyclerAdapter);
                }
                mediaContentRecyclerAdapter.updateMap(sectionMediaMap);
                // Hands the adapter the current list object, so a list replaced by a later load
                // reaches it.
                mediaContentRecyclerAdapter.updateMediaContentList(getSortedImageFile(arrangeByvalue), arrangeByvalue);
                updateAdapter();
            }
        }
        Log.e("Here calling media ", " 11");

    }

    public void setAdapter() {
        // Built once with the current list, map, level and cell size. This fragment serves as
        // three of its listeners.
        mediaContentRecyclerAdapter = new MediaContentRecyclerAdapter(getActivity(), arrangeByvalue, navType, mediaContents, sectionMediaMap, thumbnailSize, itemSize, onSelectionModeInterface, this, this, this, new UpdateToolbarOnImageSelectListener() {
            @Override
            public void onSelectionChange() {

                // Runs on every updateAdapter call.
                int selectedCount = getSelectionCount();
                MenuItem deleteItem = null, likeItem = null, addToAlbumItem = null, rotateItem = null;
                if (_menu != null) {
                    deleteItem = _menu.findItem(R.id.delete_on_selection);
                    likeItem = _menu.findItem(R.id.menu_like);
                    addToAlbumItem = _menu.findItem(R.id.menu_add_to_album);
                    rotateItem = _menu.findItem(R.id.menu_rotate);
                }
                // In selection mode the selected list and the like icon are recomputed. The host,
                // which must be a HomeActivity, shows the count and the selection colours.
                if (MediaContentRecyclerFragment.isSelectionEnabled) {
                    isEvenSingleUnliked = false;
                    mediaContentSelectedlist = new ArrayList<>();
                    for (MediaContent mediaContent : mediaContents) {
                        if (mediaContent.isSelected()) {
                            mediaContentSelectedlist.add(mediaContent);
                            if (!isEvenSingleUnliked && mediaContent.getIs_favourite() == 0) {
                                isEvenSingleUnliked = true;
                            }
                        }
                    }

                    // The filled heart appears only when every selected item is liked, for example
                    // three liked out of three. One unliked item, or an empty selection, gives the
                    // outline.
                    if (likeItem != null) {
                        if (isEvenSingleUnliked || mediaContentSelectedlist.size() == 0) {
                            likeItem.setIcon(getResources().getDrawable(R.drawable.ic_favorite_icon_white));
                        } else {
                            if (mediaContentSelectedlist.size() == 0) {
                                likeItem.setIcon(getResources().getDrawable(R.drawable.ic_favorite_icon_white));
                            } else {
                                likeItem.setIcon(getResources().getDrawable(R.drawable.ic_favorite_filled_icon_white));
                            }
                        }
                    }

                    ((HomeActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_dialog_close_dark);

                    try {

                        ((HomeActivity) getActivity()).mTitle.setText(String.format(getResources().getString(R.string.count_selected), selectedCount));
                    } catch (Exception e) {
                        ((HomeActivity) getActivity()).mTitle.setText("");
                    }

                    changeStatusBarColor(getActivity(), getAttributeColor(getActivity(), R.attr.colorPrimaryDark));
                    changeActionBarColor(getAttributeColor(getActivity(), R.attr.colorPrimaryDark));

                    // The pickers stop here, with no delete, like or rotate actions.
                    if (navType == 64 || navType == 65) {
                        return;
                    }
                    if (deleteItem != null) {
                        deleteItem.setVisible(true);
                    }
                    if (navType != 53) {
                        if (likeItem != null) {
                            likeItem.setVisible(true);
                        }
                    }


                    if (navType == 57 || navType == 58 || navType == 53) {
                        if (addToAlbumItem != null) {
                            addToAlbumItem.setVisible(false);
                        }
                    } else {
                        if (addToAlbumItem != null) {
                            addToAlbumItem.setVisible(false);
                        }
                    }

                    if (navType == 56) {
                        if (rotateItem != null) {
                            rotateItem.setVisible(true);
                        }
                    }

                } else {
                    // Outside selection mode the selection is dropped and every action item is
                    // hidden.
                    mediaContentSelectedlist.clear();
                    if (deleteItem != null) {
                        deleteItem.setVisible(false);
                    }
                    if (likeItem != null) {
                        likeItem.setVisible(false);
                    }
                    if (addToAlbumItem != null) {
                        addToAlbumItem.setVisible(false);
                    }
                    if (rotateItem != null) {
                        rotateItem.setVisible(false);
                    }


                    gridRecyclerView.setNestedScrollingEnabled(true);
                }

                // An empty list turns the message on and rebuilds the menu, which then skips
                // inflation.
                if (mediaContents == null || mediaContents.size() == 0) {
                    messageTextView.setVisibility(View.VISIBLE);
                    isEmptyDataCase = true;
                    getActivity().invalidateOptionsMenu();

                } else {
                    messageTextView.setVisibility(View.GONE);
                    // Items are back after an empty list: the overflow menu is inflated again.
                    if (isEmptyDataCase) {
                        isEmptyDataCase = false;
                        getActivity().invalidateOptionsMenu();
                    }
                }
                mediaContentRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    public void updateSectionMap(Map<String, List<MediaContent>> sectionMediaMap) {
        // Needs an existing adapter. The map replaces the stored one and the grid redraws.
        this.sectionMediaMap = sectionMediaMap;
        mediaContentRecyclerAdapter.updateMap(sectionMediaMap);
        mediaContentRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumMediaUpdated() {
        // Ends the album picker with result 1011, which the album screen answers by clearing its
        // selection and reloading.
        getActivity().setResult(1011);
        getActivity().finish();
    }

    /**
     * Receives arrangement changes from onChildClick: the value, whether the change came from the
     * host's bus event, and the map as it stood at that moment.
     */
    public interface ArrangeByFilter {
        void setArrangeByList(int arrangeByValue, boolean isMapReLoaded, Map<String, List<MediaContent>> sectionMediaMap);
    }

    @Override
    public void onEventImageClick(Intent resultIntent) {
        // Returns the clicked item's intent with result 10001, the code onActivityResult uses to
        // set an album picture.
        getActivity().setResult(10001, resultIntent);
        getActivity().finish();
    }
}

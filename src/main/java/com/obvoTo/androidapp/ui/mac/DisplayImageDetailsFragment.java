/*
 * Shows a swipeable pager of media items from Constants.restResponse and lets the user comment on,
 * favourite, trash, download and upload the item on screen. ImageAdapter builds each page. It
 * loads a small image and then a large one, prefers disk-cached files, and loads the page's
 * comments from the database or the server after comparing timestamps. The page listener keeps
 * image_id and image_position on the shown page, and the footer buttons and both popups read them.
 * A second comment panel talks to the MAC server through AsyncTasks, mirrors each change in the
 * local comments table and is redrawn only from that table.
 */
package com.obvoTo.androidapp.ui.mac;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.fragment.BaseFragment;
import com.obvoTo.androidapp.helper.AppSharedPreference;
import com.obvoTo.androidapp.helper.AppUtils;
import com.obvoTo.androidapp.model.LocalPhotosCommentsDataClass;
import com.obvoTo.androidapp.model.MultipleConnectionDataClass;
import com.obvoTo.androidapp.model.comments.Comment;
import com.obvoTo.androidapp.model.comments.MacCommentsDataClass;
import com.obvoTo.androidapp.model.common.KeyValuePair;
import com.obvoTo.androidapp.model.mac.Comments;
import com.obvoTo.androidapp.model.mac.Images;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.model.web.Device;
import com.obvoTo.androidapp.model.web.DeviceRequest;
import com.obvoTo.androidapp.network.HttpClient;
import com.obvoTo.androidapp.ui.common.OpenDocumentsActivity;
import com.obvoTo.androidapp.ui.common.PlayVideosActivity;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.DownloadThreadPoolManager;
import com.obvoTo.androidapp.utility.ImageDownloadCallableMac;
import com.obvoTo.androidapp.utility.Utility;
import com.like.LikeButton;
import com.like.OnAnimationEndListener;
import com.like.OnLikeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import in.championswimmer.sfg.lib.SimpleFingerGestures;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import viewpager.ExtendedViewPager;
import viewpager.TouchImageView;

public class DisplayImageDetailsFragment extends BaseFragment {

    static String TAG = "ImagePagerFragment";

    /**
     * Set by the ImageAdapter constructor to the hosting activity and shared by every instance.
     * The download button, both downloadSelectedImages methods and the video intents pass it to
     * Utility when building media URLs, so they depend on onCreateView having built the adapter.
     */
    public static Context contexts;
    public static final int INDEX = 2;

    private TextView infoNameTextView, infoPhotosTextView, infoSizeTextView, infoLastUpdatedTextView, infoOwnerTextView, infoAccessTextView,
            titleTextView, photosHeadingTextView, doneTextView, infoPathTextView;
    /**
     * Points at the empty-comments label of whichever page instantiateItem built last, because
     * every page build overwrites it. ViewPager also builds pages beside the shown one, so the
     * static comment helpers that use it may touch a neighbouring page's label.
     */
    public static TextView noComments;

    ExtendedViewPager pager;
    private TextView tv_title_comments;
    private AppBarLayout appBarLayout;
    private Button btn_upload;
    private Button btn_download;
    private Button btn_submit_comment;
    private Button btn_cancel_comment;
    private LikeButton btn_fav;
    private EditText et_title;
    private EditText et_desc;
    /**
     * Photo id of the shown item, read from Constants.imageList. The favourite button writes under
     * it, and the MAC comment panel fetches, adds and updates comments for it.
     */
    private String image_id = "";
    DatabaseHandler db;
    private LinearLayout ll_comments;
    private LinearLayout ll_add_comments;
    private UploadWebAdapter customAdapter;
    /**
     * Connections loaded from the database once in onCreateView. UploadWebAdapter shows them, and
     * a tap at grid position n uploads to element n, so the list and the grid must stay in step.
     */
    private List<ConnectionWeb> listAllConnection;
    private PopupWindow mPopupWindowUpload,mPopupWindowInfo;
    private LinearLayout rl_footer;
    private LinearLayout lastUpdatedLinearLayout, sizeLinearLayout, infoWebOnlyLinearLayout;
    /**
     * Shared progress dialog for the server comment calls. The add path and refreshList create it
     * through Utility, and stopProgressDialog cancels it, so only the most recently created one
     * can be cancelled.
     */
    static ProgressDialog progress;
    /**
     * True while ll_comments is at the tall 1850-pixel height; each tap on the comments title
     * flips it.
     */
    private boolean isCommentFullDisplay;
    private GridView view;
    private TextView toolbar_title;
    public static String name = "";
    private String finalImageUri_large;
    private CommentsDialogAdapter myCustomDialogAdapter;
    private ImageAdapter imageAdapter;
    /**
     * Rows shown in the MAC comment panel; LoadFetchCommentsMacServer replaces the whole list with
     * a fresh database read.
     */
    private List<LocalPhotosCommentsDataClass> localPhotosCommentsDataClassList=new ArrayList<>();
    /**
     * True while the footer and app bar are hidden; each tap on the page image flips it and runs
     * the matching fade.
     */
    private boolean footer_flag =false;
    /**
     * Index of the shown page. It is used for both Constants.restResponse and Constants.imageList,
     * which the code indexes alike, so both must list the same items in the same order.
     */
    private int image_position;
    AlertDialog alertDialog;
    /**
     * Set only by the swipe-down gesture just before finish(), so onPause can tell that exit from
     * others and apply the slide-out transition.
     */
    private boolean isSwipeDown;
    private UploadInternalMedia task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called, and the comment and info actions would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isSwipeDown) {//swipe down gesture and exit from current screen ,to animate it properly lets add animation here
            // An enter animation of 0 leaves the screen underneath unanimated while this one
            // slides down.
            getActivity().overridePendingTransition(0, R.anim.slide_out_down);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // main_menu holds actions for other screens too; onPrepareOptionsMenu decides which of
        // them show here.
        inflater.inflate(R.menu.main_menu, menu);


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the comment and get-info actions stay visible. Hiding the rest here, each time the
        // menu is prepared, lets main_menu stay shared.
        menu.findItem(R.id.item_comment).setVisible(true);
        menu.findItem(R.id.item_arrange_by).setVisible(false);
        menu.findItem(R.id.item_thumbnail_size).setVisible(false);
        menu.findItem(R.id.item_Upload).setVisible(false);
        menu.findItem(R.id.item_select).setVisible(false);
        menu.findItem(R.id.item_unselect).setVisible(false);
        menu.findItem(R.id.item_delete).setVisible(false);
        menu.findItem(R.id.item_download).setVisible(false);
        menu.findItem(R.id.item_get_info).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles action bar item clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.item_comment:
                // The MAC comment panel opens at 750 pixels, the short height that the
                // comments-title toggle also uses. Layout heights are raw pixels, so the share of
                // the screen this covers varies by device.
                ViewGroup.LayoutParams params = ll_comments.getLayoutParams();
                params.height = 750;
                ll_comments.setLayoutParams(params);
                showDialog();
                return true;
            case R.id.item_get_info:

                // Info is taken from Constants.restResponse at image_position, the same list the
                // pager draws its pages from.
                Images images = Constants.restResponse.getImageFile().get(image_position);
                showInfo(images);
                return true;

        }
        // Returning false leaves other items, such as home, to the activity.
        return false;
    }

    /**
     * Receiving half of deleteCommnentOnServer. The worker stores the server reply in the static
     * globals before posting here. This handler rebinds that list to the reply and saves it, so
     * the view shows what the server kept rather than only the local removal.
     */
    public static Handler deleteList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateCommentsInDb(commentsGlobal, listGlobal, noComments, positionGlobal);
        }
    };

    /**
     * Receiving half of updateCommnentOnServer. After the same rebind and save, it passes the
     * comment count to setSelection, the index after the newest comment.
     */
    public static Handler updateList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateCommentsInDb(commentsGlobal, listGlobal, noComments, positionGlobal);
            listGlobal.setSelection(commentsGlobal.getCommentList().size());
        }
    };

    /**
     * Both server threads post here as soon as the call returns and before checking the reply, so
     * the shared progress dialog closes whether the call succeeded or failed.
     */
    static Handler stopProgressDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress.cancel();
        }
    };

    /**
     * Hand-off slots for the handlers above. Each worker writes them just before posting, so if
     * two requests finish before the first message is handled, both messages see the second
     * request's values.
     */
    static int positionGlobal;
    static ListView listGlobal;
    static Comments commentsGlobal;

    /**
     * Called from CommentsAdapter after it has already removed delComment from commentList and
     * redrawn the list. It shows a progress dialog and asks the server to delete the comment,
     * which is identified by its ts value; the reply then replaces the list through deleteList.
     */
    public static void refreshList(int position, List<KeyValuePair> commentList, ListView listView, KeyValuePair delComment) {
        // group must already be set by onCreateView, because this static method has no fragment
        // instance to take a context from.
        progress = Utility.displayProgressDialog(group.getText(R.string.DELETING_COMMENTS).toString(), group, progress);
        String photo_id = Constants.restResponse.getImageFile().get(position).getPhoto_id();
        Comments tempcommentList = new Comments();
        tempcommentList.setCommentList(commentList);
        deleteCommnentOnServer(photo_id, position, delComment, listView, noComments);

    }

    /**
     * Shared by both handlers and DownloadCommentList. It binds a new CommentsAdapter over the
     * comments to listView and stores them for the photo at position. The empty label is hidden
     * even when the list is empty, so an empty reply shows a blank list.
     */
    public static void updateCommentsInDb(Comments comments, ListView listView, TextView noCommentTextView, int position) {
        commentsAdapter = new CommentsAdapter(group, comments.getCommentList(), listView, position);
        listView.setAdapter(commentsAdapter);
        noCommentTextView.setVisibility(View.GONE);

        // The photo id comes from Constants.restResponse, matching the list the pager pages
        // through.
        String photo_id = Constants.restResponse.getImageFile().get(position).getPhoto_id();
        Utility.updateCommentInDb(group, photo_id, comments, position, 0);
    }

    /**
     * Returns a new list holding the adapter's current items, so the add path can append without
     * changing the shown adapter. With no adapter set, it returns an empty list rather than null.
     */
    public static List<KeyValuePair> getCommentFromListView(ListView listView) {
        List<KeyValuePair> commentList = new ArrayList<KeyValuePair>();

        if (listView.getAdapter() != null) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                // The cast holds because only CommentsAdapter, which serves KeyValuePair items, is
                // ever set on these page lists.
                commentList.add((KeyValuePair) listView.getAdapter().getItem(i));
            }
        }
        return commentList;
    }

    /**
     * Static copy of the hosting activity, set in onCreateView. The static helpers above use it
     * for strings, progress dialogs, adapters and database writes, and it refers to whichever
     * fragment instance was created last.
     */
    static Context group;

    /**
     * Sends the whole comment list, as JSON, for photoId on a new thread. On success, the server's
     * reply, not the list that was sent, is what updateList shows and stores.
     */
    public static void updateCommnentOnServer(final String comments, final String photoId, final int position,
                                              final KeyValuePair dummy, final ListView listView) {

        new Thread() {
            public void run() {
                HttpClient httpClient = new HttpClient("");
                // A null reply means the call failed; the list then keeps the locally shown state.
                Comments commentsReturn = httpClient.updateComment(comments, photoId);

                stopProgressDialog.sendMessage(new Message());

                if (commentsReturn != null) {
                    // The globals are written before the message is posted, so updateList reads
                    // this reply.
                    commentsGlobal = commentsReturn;
                    positionGlobal = position;
                    listGlobal = listView;
                    updateList.sendMessage(new Message());

                    // Timestamp rule: an item with no timestamp gets the current time in
                    // milliseconds, and an item that already has one keeps it. If the JSON that
                    // was sent held no comments, the timestamp is set back to null.
                    String timeStampFromDb = String.valueOf(System.currentTimeMillis());
                    if (Constants.restResponse.getImageFile().get(position).getTimestamp() == null)
                        Constants.restResponse.getImageFile().get(position).setTimestamp(timeStampFromDb);

                    // The sent JSON is parsed back only to count its comments.
                    if (Utility.getObjectFromJSON(comments).getCommentList().size() == 0) {
                        Constants.restResponse.getImageFile().get(position).setTimestamp(null);
                    }
                }
            }
        }.start();

    }

    /**
     * A null reply (the call failed) leaves the stored comments and the item's timestamp as they
     * were.
     */
    public static void deleteCommnentOnServer(final String photoId, final int position,
                                              final KeyValuePair delComment, final ListView listView, final TextView noCommentTextView) {

        // Runs the delete on a new thread; the server matches the comment by delComment's ts.
        new Thread() {
            public void run() {
                HttpClient httpClient = new HttpClient("");
                Comments cTemp = httpClient.deleteComment(delComment.getTs(), photoId);
                stopProgressDialog.sendMessage(new Message());

                if (cTemp == null) {
                    return;
                }
                // The globals are written before the message is posted, so deleteList reads this
                // reply.
                commentsGlobal = cTemp;

                positionGlobal = position;
                listGlobal = listView;
                deleteList.sendMessage(new Message());

                String timeStampFromDb = String.valueOf(System.currentTimeMillis());

                // With no comments left on the server, the item's timestamp is cleared, matching
                // the rule in updateCommnentOnServer.
                if (commentsGlobal.getCommentList().size() == 0) {
                    Constants.restResponse.getImageFile().get(position).setTimestamp(null);
                }
            }
        }.start();
    }

    /**
     * Last CommentsAdapter created by updateCommentsInDb or instantiateItem; each rebind replaces
     * it.
     */
    static CommentsAdapter commentsAdapter;

    /**
     * Builds the toolbar, the pager, the footer buttons and both popup windows, and wires their
     * listeners. Everything that reads image_position relies on it being set here before the first
     * click.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fr_image_pager, container, false);

        appBarLayout = (AppBarLayout) result.findViewById(R.id.app_bar);
        // The toolbar becomes the action bar, so the options menu prepared above appears on it.
        // Its built-in title is hidden in favour of toolbar_title.
        Toolbar toolbar = (Toolbar) result.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.mac_media_title));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation closes the whole activity rather than popping a back-stack entry.
                getActivity().finish();
            }
        });
        // group must be set before the adapter and any comment helper runs, because the static
        // methods use it in place of getActivity().
        group = getActivity();
        // The database singleton is created with the application context, so it holds no reference
        // to the activity.
        db = DatabaseHandler.getInstance(group.getApplicationContext());
        pager = (ExtendedViewPager) result.findViewById(R.id.pager);
        // The ImageAdapter constructor also sets the static contexts that the download paths use.
        imageAdapter = new ImageAdapter(getActivity());
        pager.setAdapter(imageAdapter);

        final TextView btn_done = (TextView) result.findViewById(R.id.btn_done);
        final Button btn_add = (Button) result.findViewById(R.id.btn_add);
        ll_comments = (LinearLayout) result.findViewById(R.id.ll_comments);
        ll_add_comments = (LinearLayout) result.findViewById(R.id.ll_add_comments);
        tv_title_comments = (TextView) result.findViewById(R.id.tv_title_comments);
        et_title = (EditText) result.findViewById(R.id.et_title);
        et_desc = (EditText) result.findViewById(R.id.et_desc);
        btn_submit_comment = (Button) result.findViewById(R.id.btn_submit_comment);
        btn_cancel_comment = (Button) result.findViewById(R.id.btn_cancel_comment);

        // The initial page comes from the fragment arguments under this key; without it, the pager
        // opens at page 0.
        final int initialImagePosition = getArguments().getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION",
                0);
        // setCurrentItem is called after setAdapter, so the pager knows its page count when it
        // jumps.
        pager.setCurrentItem(initialImagePosition);
        // The photo id is read from Constants.imageList while the pages come from
        // Constants.restResponse; both are indexed by the same position.
        image_id = String.valueOf(Constants.imageList.getImageFile().get(initialImagePosition).getPhoto_id());
        image_position = initialImagePosition;
        // onPageScrolled fires on every scroll frame, with i as the leftmost visible page. While a
        // swipe toward the next page is in progress, image_id and image_position still name the
        // previous page; they move to the new page when the scroll ends at offset 0.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                image_id = String.valueOf(Constants.imageList.getImageFile().get(i).getPhoto_id());
                image_position = i;

                // Both comment panels close on any scroll, so they never show comments for a page
                // the user is leaving.
                ll_comments.setVisibility(View.GONE);
                ll_add_comments.setVisibility(View.GONE);
                // Favourite state is restored from the in-memory list; a value other than 0 or 1
                // leaves the button as it was.
                int is_fav= Constants.imageList.getImageFile().get(i).getIsFav();
                if(is_fav==0){
                    btn_fav.setLiked(false);
                }else if(is_fav==1){
                    btn_fav.setLiked(true);
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        //exit the comment window
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done closes the comment panels and hides the keyboard twice: once through
                // Utility and once through the description field's window token.
                fadeOutAndHideViewForComments();
                ll_add_comments.setVisibility(View.GONE);
                Utility.hideSoftKeyboard(getActivity());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_desc.getWindowToken(), 0);
            }
        });

        //open the dialog to add a comment
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty title and description with mode Add open a blank editor that inserts a new
                // comment on submit.
                showAddDialog("", "", "Add", "");
                ViewGroup.LayoutParams params = ll_comments.getLayoutParams();
                // The panel grows to 1850 pixels, the tall height, to make room for the input
                // fields.
                params.height = 1850;
                ll_comments.setLayoutParams(params);
            }
        });
        //code to display or show the image information in detail

        View viewInfo = getLayoutInflater().inflate(R.layout.popupwindow_info, null);
        doneTextView = (TextView) viewInfo.findViewById(R.id.doneTextView);
        infoNameTextView = (TextView) viewInfo.findViewById(R.id.infoNameTextView);
        photosHeadingTextView = (TextView) viewInfo.findViewById(R.id.photosHeadingTextView);
        infoPathTextView = (TextView) viewInfo.findViewById(R.id.infoPathTextView);
        titleTextView = (TextView) viewInfo.findViewById(R.id.titleTextView);
        infoPhotosTextView = (TextView) viewInfo.findViewById(R.id.infoPhotosTextView);
        infoSizeTextView = (TextView) viewInfo.findViewById(R.id.infoSizeTextView);
        infoLastUpdatedTextView = (TextView) viewInfo.findViewById(R.id.infoLastUpdatedTextView);
        sizeLinearLayout = (LinearLayout) viewInfo.findViewById(R.id.sizeLinearLayout);
        lastUpdatedLinearLayout = (LinearLayout) viewInfo.findViewById(R.id.lastUpdatedLinearLayout);
        infoWebOnlyLinearLayout = (LinearLayout) viewInfo.findViewById(R.id.infoWebOnlyLinearLayout);
        infoOwnerTextView = (TextView) viewInfo.findViewById(R.id.infoOwnerTextView);
        infoAccessTextView = (TextView) viewInfo.findViewById(R.id.infoAccessTextView);
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindowInfo != null && mPopupWindowInfo.isShowing()) {
                    mPopupWindowInfo.dismiss();
                }
            }
        });
        // Both popups are full width and half the screen height. Passing true makes them
        // focusable, so their content receives the key events that the key listeners below handle.
        mPopupWindowInfo = new PopupWindow(viewInfo, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getScreenHeight(getActivity())/ 2, true);
        mPopupWindowInfo.setTouchable(true);
        mPopupWindowInfo.setOutsideTouchable(true);
        // A background drawable, even one with a null bitmap, is what lets outside touches dismiss
        // a PopupWindow on older platform versions.
        mPopupWindowInfo.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindowInfo.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindowInfo.getContentView().setFocusableInTouchMode(true);
        mPopupWindowInfo.getContentView().setFocusable(true);
        titleTextView.setText(getResources().getString(R.string.media_info));

        mPopupWindowInfo.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a non-repeated menu key press is handled, and it is consumed even when the
                // popup is already hidden; every other key event is passed on.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mPopupWindowInfo != null && mPopupWindowInfo.isShowing()) {
                        mPopupWindowInfo.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // Dismissal restores the pager to full height.
        mPopupWindowInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                pager.setLayoutParams(params);
            }
        });

        //display all the existing comments
        ll_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_comments.setVisibility(View.VISIBLE);
            }
        });
        // Toggles between the two fixed heights: from 1850 down to 750 pixels when the flag says
        // full, otherwise from 750 up to 1850.
        tv_title_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_comments.setVisibility(View.VISIBLE);
                if (isCommentFullDisplay) {
                    ViewGroup.LayoutParams params = ll_comments.getLayoutParams();
                    params.height = 750;
                    ll_comments.setLayoutParams(params);
                    isCommentFullDisplay = false;
                } else {
                    ViewGroup.LayoutParams params = ll_comments.getLayoutParams();
                    params.height = 1850;
                    ll_comments.setLayoutParams(params);
                    isCommentFullDisplay = true;
                }
            }
        });
        // List inside ll_comments that shows the MAC comments for image_id.
        lv = (ListView) result.findViewById(R.id.lv);
        btn_upload = (Button) result.findViewById(R.id.btn_upload);
        btn_download = (Button) result.findViewById(R.id.btn_download);
        btn_fav = (LikeButton) result.findViewById(R.id.btn_fav);
        btn_delete = (Button) result.findViewById(R.id.btn_delete);

        rl_footer = (LinearLayout) result.findViewById(R.id.rl_footer);
        // Passing null still marks the footer clickable, so taps on it are consumed instead of
        // reaching the page beneath.
        rl_footer.setOnClickListener(null);

        // inflate a layout
        View layout = getLayoutInflater().inflate(R.layout.popupwindow1_bottom, null);
        view = (GridView) layout.findViewById(R.id.gridView);
        // The connections are read once, so connections added later appear only after the screen
        // is rebuilt.
        listAllConnection = db.getAllConnections();
        customAdapter = new UploadWebAdapter(getActivity());
        view.setAdapter(customAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped connection is stored in Constants.selecConnectionWeb, which
                // UploadInternalMedia reads for the upload URL, so it must be set before the task
                // starts.
                Constants.selecConnectionWeb = listAllConnection.get(position);

                try {
                    // The logged-in credentials are copied into the image loader's static
                    // constants. A failure reading them is logged, and the upload still goes
                    // ahead.
                    com.nostra13.universalimageloader.utils.Constants.CREDENTIAL_USERNAME = appSharedPreference.getLoggedInUserId();
                    com.nostra13.universalimageloader.utils.Constants.CREDENTIAL_PASSWORD = appSharedPreference.getLoggedInUserPassword();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uploads the item of the page shown.
                Images imagesWEb = Constants.restResponse.getImageFile().get(image_position);
                uploadImage(imagesWEb);
            }
        });

        // Upload popup, built the same way as the info popup, hosting the connection grid.
        mPopupWindowUpload = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getScreenHeight(getActivity())/ 2, true);
        mPopupWindowUpload.setTouchable(true);
        mPopupWindowUpload.setOutsideTouchable(true);
        mPopupWindowUpload.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindowUpload.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindowUpload.getContentView().setFocusableInTouchMode(true);
        mPopupWindowUpload.getContentView().setFocusable(true);

        mPopupWindowUpload.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mPopupWindowUpload != null && mPopupWindowUpload.isShowing()) {
                        mPopupWindowUpload.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        mPopupWindowUpload.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                pager.setLayoutParams(params);
            }
        });
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pager height animates from its measured height to 800 pixels over 500 ms to
                // make room for the popup; for example, a 2000-pixel pager shrinks by 1200 pixels.
                // The upload popup's dismiss listener sets the height back to MATCH_PARENT.
                ValueAnimator anim = ValueAnimator.ofInt(pager.getMeasuredHeight(), 800);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                        layoutParams.height = val;
                        pager.setLayoutParams(layoutParams);
                    }
                });
                anim.setDuration(500);
                anim.start();

                // The anchor view only supplies a window token; the popup is placed at the bottom
                // of the window whatever the button's position.
                mPopupWindowUpload.showAtLocation((View) getActivity().findViewById(R.id.btn_upload), Gravity.BOTTOM, 0, 0);

            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is by file name in the download location Utility uses; if the file
                // exists, a toast is shown and nothing is downloaded.
                boolean isFileExist = Utility.isFileExist(getActivity(), Constants.imageList.getImageFile().get(image_position).getFileName());
                if (isFileExist) {
                    Toast.makeText(getActivity(), "File already exist", Toast.LENGTH_LONG).show();
                } else {

                    // DownLoadImageBottomBar takes the file name first and the source URL second.
                    new DownLoadImageBottomBar().execute(Constants.imageList.getImageFile().get(image_position).getFileName(), Utility.getImageUri(contexts, image_position));
                }

            }
        });
        btn_fav.setOnLikeListener(new OnLikeListener() {
            public void liked(LikeButton likeButton) {

                // Favourite state is written to the database under image_id and mirrored into the
                // in-memory item, so onPageScrolled restores it when the page is revisited.
                db.updateMediaFavStatus(image_id,1);
                Constants.imageList.getImageFile().get(image_position).setIsFav(1);
            }

            public void unLiked(LikeButton likeButton) {

                db.updateMediaFavStatus(image_id,0);
                Constants.imageList.getImageFile().get(image_position).setIsFav(0);
            }
        });

        btn_fav.setOnAnimationEndListener(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(LikeButton likeButton) {

            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo id is read before removal, because removing shifts every later item
                // down by one.
                String photo_id = Constants.imageList.getImageFile().get(image_position).getPhoto_id();
                Constants.imageList.getImageFile().remove(image_position);
                // Because getItemPosition returns POSITION_NONE, this rebuilds every live page and
                // reruns their image loads and comment checks.
                pager.getAdapter().notifyDataSetChanged();
                // The trash flag is set to 1 for this photo id in the media, album and event
                // tables.
                db.updateMediaTrashStatus(photo_id,1);
                db.updateAlbumImages(photo_id,1);
                db.updateEventImages(photo_id,1);

            }
        });


        return result;
    }

    // get the list comments from the server
    private static class DownloadCommentList extends AsyncTask<String, Void, Comments> {
        /**
         * Page index, parsed from the task argument in doInBackground and used again in
         * onPostExecute to store the result.
         */
        int position = 0;
        ListView listView;
        TextView noCommentsView;

        /**
         * The class is static, so it holds only the list and label it is given rather than the
         * fragment.
         */
        public DownloadCommentList(ListView listView, TextView noComments) {
            this.listView = listView;
            this.noCommentsView = noComments;

        }

        @Override
        protected Comments doInBackground(String... params) {
            // The single argument is the page index as text. Callers pass
            // String.valueOf(position), since a non-number would throw inside doInBackground.
            position = Integer.parseInt(params[0]);
            HttpClient httpClient = new HttpClient("");
            // Comments are requested by page index, not by photo id; a null result means the call
            // failed.
            return httpClient.downloadComments(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Comments result) {

            // A failed download shows the empty label and leaves the list as it was; a result
            // rebinds the list and saves the comments.
            if (result == null) {
                noCommentsView.setVisibility(View.VISIBLE);
            } else {
                updateCommentsInDb(result, listView, noCommentsView, position);
            }
        }
    }

    /**
     * Adapter for the per-page comment lists. Each row shows a comment's key and value and has a
     * delete button that removes the row at once and then asks the server to delete it.
     */
    public static class CommentsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        List<KeyValuePair> commentList;
        ListView listView;
        int imagePosition;
        private Context mContext;

        public CommentsAdapter(Context context, List<KeyValuePair> commentsList, ListView listView,
                               int imagePosition) {
            inflater = LayoutInflater.from(context);
            this.mContext = context;
            this.commentList = commentsList;
            this.listView = listView;
            this.imagePosition = imagePosition;
        }

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the view holder stored as the row's tag, so findViewById
            // runs only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.comments_items, parent, false);
                holder = new ViewHolder();
                holder.lable = (TextView) convertView.findViewById(R.id.lable);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.lable.setText(commentList.get(position).getKey());
                holder.value.setText(commentList.get(position).getValue());
                // The listener is set on every bind, so it captures the position the row now shows
                // rather than the one it was inflated for.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyValuePair delKeyValue = commentList.get(position);
                        // The row is removed locally and the adapter reattached before the server
                        // call, so the list changes at once; deleteList later replaces it with the
                        // server's reply.
                        commentList.remove(position);
                        listView.setAdapter(CommentsAdapter.this);
                        refreshList(imagePosition, commentList, listView, delKeyValue);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class ViewHolder {
            TextView lable;
            TextView value;
            ImageView delete;
        }
    }

    /**
     * Pager adapter over Constants.restResponse. Each page is built afresh in instantiateItem and
     * removed in destroyItem, with no page state kept between builds.
     */
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private DisplayImageOptions options;

        ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            contexts = context;

            // Display options: images are cached on disk, scaled to the view exactly, rotated by
            // EXIF and faded in over 300 ms. They are decoded as RGB_565 at 2 bytes per pixel
            // instead of 4, so a 1000 by 1000 image takes about 2 MB rather than 4 MB.
            options = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
        }

        @Override
        public int getCount() {
            return Constants.restResponse.getImageFile().size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
            final ListView list = (ListView) imageLayout.findViewById(R.id.comment);
            ImageButton addComment = (ImageButton) imageLayout.findViewById(R.id.add_comment_box);
            ImageButton refresh = (ImageButton) imageLayout.findViewById(R.id.refresh);
            ImageButton cancel = (ImageButton) imageLayout.findViewById(R.id.cancel_action);
            ImageButton add = (ImageButton) imageLayout.findViewById(R.id.add);
            noComments = (TextView) imageLayout.findViewById(R.id.nocomments);
            final ImageView thumb = (ImageView) imageLayout.findViewById(R.id.iv_file_thumb);
            final RelativeLayout inputParent = (RelativeLayout) imageLayout.findViewById(R.id.input);
            final EditText inputTitle = (EditText) imageLayout.findViewById(R.id.lableinput);
            final EditText inputDesc = (EditText) imageLayout.findViewById(R.id.descinput);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            final String photo_id = Constants.restResponse.getImageFile().get(position).getPhoto_id();
            String fileName = Constants.restResponse.getImageFile().get(position).getFileName();
            // When Constants.BASE_URL is null, string concatenation puts the text "null" at the
            // start of this URL. That is why the fallback below rebuilds the prefix.
            final String IMAGE_URL_PREFIX = Constants.BASE_URL + "/get-photo/" + 0 + "?photo_id=" + photo_id;
            View.OnClickListener onClickListener = null;
            final int content_flag = Constants.restResponse.getImageFile().get(position).getContent_flags();

            // fall back to the stored MAC server url when no base url is set
            String BASE_URL = Constants.BASE_URL;
            String IMAGE_URL_PREFIX_TEMP = IMAGE_URL_PREFIX;


            // The fallback takes the first stored MAC_Server connection, so at least one must
            // exist; get(0) on an empty list throws.
            if (Constants.BASE_URL == null) {
                List<MultipleConnectionDataClass> multipleConnectionDataClassList = db.getAllServerMultipleConnectios("MAC_Server");
                BASE_URL = multipleConnectionDataClassList.get(0).getServer_url();

                IMAGE_URL_PREFIX_TEMP = BASE_URL + "/get-photo/" + 0 + "?photo_id=" + photo_id;
            }
            // Tapping a comment shows its key and value joined with no separator; this position
            // parameter shadows the page position.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KeyValuePair mKeyValue = (KeyValuePair) list.getItemAtPosition(position);
                    Toast.makeText(group, mKeyValue.getKey() + mKeyValue.getValue(), Toast.LENGTH_SHORT).show();
                }

            });

            // Opening the input clears any text left from an earlier entry and hides the open
            // button until cancel or add.
            addComment.setOnClickListener(onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    inputTitle.setText("");
                    inputDesc.setText("");
                    inputParent.setVisibility(View.VISIBLE);
                    addComment.setVisibility(View.GONE);

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    inputParent.setVisibility(View.GONE);
                    addComment.setVisibility(View.VISIBLE);

                }
            });
            // Refresh always downloads from the server, skipping the timestamp check, and looks up
            // this page's own empty label rather than the shared static one.
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DownloadCommentList(list, (TextView) imageLayout.findViewById(R.id.nocomments)).execute(String.valueOf(position));

                }
            });

            // Adds a comment by sending the page's whole list plus the new entry, which is keyed
            // by the current time in milliseconds. The server reply then replaces the list through
            // updateList.
            add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    inputParent.setVisibility(View.GONE);
                    addComment.setVisibility(View.VISIBLE);
                    // The input closes and the soft keyboard is set to stay hidden before the
                    // fields are read; the text is still in the fields.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    String photoIdMain = photo_id;
                    inputTitle.requestFocus();
                    String title = inputTitle.getText().toString();
                    String desc = inputDesc.getText().toString();

                    // Both fields are required. If either is empty, an error dialog appears,
                    // nothing is sent, and the entered text stays in the hidden fields.
                    if (title.length() == 0 || desc.length() == 0) {
                        showDialog(getResources().getText(R.string.ERROR).toString(),
                                getResources().getText(R.string.NO_COMMENT_DIALOG).toString());
                    } else {

                        Comments comments = new Comments();
                        List<KeyValuePair> commentList = getCommentFromListView(list);
                        if (commentList == null)
                            commentList = new ArrayList<KeyValuePair>();
                        KeyValuePair keyValuePair = new KeyValuePair();

                        String timeInMilliSeconds = String.valueOf(System.currentTimeMillis());
                        keyValuePair.setKey(title);
                        keyValuePair.setValue(desc);
                        keyValuePair.setTs(timeInMilliSeconds);
                        commentList.add(keyValuePair);

                        inputTitle.setText("");
                        inputDesc.setText("");
                        comments.setCommentList(commentList);
                        // The progress dialog is created before the request starts, so the
                        // worker's stopProgressDialog message has a dialog to cancel.
                        progress = Utility.displayProgressDialog(group.getText(R.string.UPDATING_COMMENTS)
                                .toString(), group, progress);
                        updateCommnentOnServer(Utility.getJSONFromObject(comments), photoIdMain, position, null, list);
                    }
                }
            });

            // Tapping the image of a content_flag 4 item also starts PlayVideosActivity. Every
            // tap, for any item, hides the MAC comment panel and toggles the footer and app bar.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (content_flag == 4) {
                        Intent intent = new Intent(getActivity(), PlayVideosActivity.class);
                        intent.putExtra("Video_url", Utility.getIDeepakmageUri(contexts, position, Constants.restResponse));
                        intent.putExtra("Video_file_name",Constants.restResponse.getImageFile().get(position).getFileName());
                        startActivity(intent);
                    }


                    ll_comments.setVisibility(View.GONE);
                    if (!footer_flag) {
                        fadeOutAndHideViewForFooter();
                        footer_flag = true;
                    } else {
                        fadeInAndVisibleViewForFooter();
                        footer_flag = false;
                    }


                }
            });

            // The thumb opens PlayVideosActivity for content_flag 4 and OpenDocumentsActivity for
            // 16 or 32, passing the flag on; for any other flag the tap does nothing.
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;

                    if (content_flag == 4) {
                        intent = new Intent(getActivity(), PlayVideosActivity.class);
                        intent.putExtra("Video_url", Utility.getIDeepakmageUri(contexts, position, Constants.restResponse));
                        intent.putExtra("Video_file_name",Constants.restResponse.getImageFile().get(position).getFileName());
                        startActivity(intent);

                    } else if (content_flag == 16 || content_flag == 32) {
                        intent = new Intent(getActivity(), OpenDocumentsActivity.class);
                        intent.putExtra("doc_url", Utility.getIDeepakmageUri(contexts, position, Constants.restResponse));
                        intent.putExtra("content_flags", content_flag);
                        startActivity(intent);

                    }

                }
            });

            // DownloadCommentList expects the page index as its only string argument.
            String[] url = {
                    String.valueOf(position)
            };

            // Comments load only when the server reports a timestamp for this item. A server time
            // newer than the stored one, or no stored time, downloads them; otherwise they come
            // from the database. For example, server 1500 against database 1200 downloads, while
            // 1200 against 1200 reads locally. A value that is not a number is logged, and nothing
            // loads.
            if (Utility.getCommentsTimeStampFromServer(position) != null) {
                try {
                    Long timeStampFromServer = Long.valueOf(Utility.getCommentsTimeStampFromServer(position));
                    String timeStampFromDb = Utility.getCommentsTimeStampFromDb(group, position);
                    if (timeStampFromDb != null && !timeStampFromDb.equalsIgnoreCase("")) {
                        long timeStampInt = Long.valueOf(timeStampFromDb);
                        if (timeStampFromServer > timeStampInt) {
                            new DownloadCommentList(list, noComments).execute(url);
                        } else {
                            Comments comments = Utility.getCommentsFromDb(group, position);
                            commentsAdapter = new CommentsAdapter(group, comments.getCommentList(), list, position);
                            list.setAdapter(commentsAdapter);
                            noComments.setVisibility(View.GONE);
                        }

                    } else {
                        new DownloadCommentList(list, noComments).execute(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The default large image is the server URL with the large-thumbnail suffix. For
            // content_flag 1, a cached original, or failing that a cached medium file, replaces it
            // as a local path under SD_CARD_URL.
            String imageUri_large = IMAGE_URL_PREFIX_TEMP + Constants.THUMNAIL_GRID_LARGE_MAC;

            if (Utility.isImageCachedOnDisk(fileName, getActivity(), Constants.DOWNLOAD_TYPE_ORIGINAL, false)
                    && content_flag == 1) {
                String path = Utility.getStorageDir(getActivity(), Constants.DOWNLOAD_TYPE_ORIGINAL, false);
                imageUri_large = Constants.SD_CARD_URL + path + fileName;
            } else if (Utility.isImageCachedOnDisk(fileName, getActivity(), Constants.DOWNLOAD_TYPE_MEDIUM, false)
                    && content_flag == 1) {
                String path = Utility.getStorageDir(getActivity(), Constants.DOWNLOAD_TYPE_MEDIUM, false);
                imageUri_large = Constants.SD_CARD_URL + path + fileName;
            }

            // Only content_flag 1 and 4 load an image. The small file is looked up in the cache
            // under the photo id, while the large ones are looked up under the file name.
            if (content_flag == 1 || content_flag == 4) {
                String finalImageUri_small = IMAGE_URL_PREFIX_TEMP + Constants.THUMNAIL_GRID_SMALL_MAC;
                if (Utility.isImageCachedOnDisk(photo_id, getActivity(), Constants.DOWNLOAD_TYPE_SMALL, false)
                        && content_flag == 1) {
                    String path = Utility.getStorageDir(getActivity(), Constants.DOWNLOAD_TYPE_SMALL, false);
                    finalImageUri_small = Constants.SD_CARD_URL + path + photo_id;
                }

                final String finalImageUri_large = imageUri_large;
                // Two-stage load into the same view: the small image first, then the large one
                // whether the small load succeeded or failed. Only a failure of the large load
                // shows the error dialog.
                ImageLoader.getInstance().displayImage(finalImageUri_small, imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        ImageLoader.getInstance().displayImage(finalImageUri_large, imageView, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                spinner.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Every failure type leads to the same dialog; the cases only
                                // break.
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        break;
                                    case DECODING_ERROR:
                                        break;
                                    case NETWORK_DENIED:
                                        break;
                                    case OUT_OF_MEMORY:
                                        break;
                                    case UNKNOWN:
                                        break;
                                }
                                showDialog("Error", "Failed to download image.");
                                spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                spinner.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Zoom is set to 0.99 before the large image replaces the small one, and
                        // again once the large one has loaded.
                        imageView.setZoom(0.99f);

                        ImageLoader.getInstance().displayImage(finalImageUri_large, imageView, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                spinner.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        break;
                                    case DECODING_ERROR:
                                        break;
                                    case NETWORK_DENIED:
                                        break;
                                    case OUT_OF_MEMORY:
                                        break;
                                    case UNKNOWN:
                                        break;
                                }
                                showDialog("Error", "Failed to download image.");
                                spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                imageView.setZoom(0.99f);
                                spinner.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
            // Flags other than 1 get an icon in the thumb: 4 gets a play icon over the still
            // visible image, while 16 and 32 get a document icon with the image hidden. INVISIBLE
            // keeps the image's layout space, and any other flag gets no icon.
            if (content_flag != 1) {
                if (content_flag == 4) {
                    thumb.setImageResource(R.drawable.play_video);
                } else if (content_flag == 16) {
                    thumb.setImageResource(R.drawable.pdf_icon);
                    imageView.setVisibility(View.INVISIBLE);
                } else if (content_flag == 32) {
                    thumb.setImageResource(R.drawable.doc_icon);
                    imageView.setVisibility(View.INVISIBLE);
                }

            } else {
                // With auto-save on, a content_flag 1 item whose original is not cached yet is
                // queued for download on a one-thread executor. Calling shutdown after queuing
                // lets that task finish and then frees the thread.
                if (AppSharedPreference.getInstance(getActivity()).isAutoSave()) {
                    if (!Utility.isImageCachedOnDisk(fileName, getActivity(), Constants.DOWNLOAD_TYPE_ORIGINAL, false)) {

                        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                                new LinkedBlockingQueue<Runnable>());
                        threadPoolExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // This overload downloads this page's item by its own
                                    // position, not the shown page.
                                    downloadSelectedImages(Constants.restResponse.getImageFile().get(position), position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        threadPoolExecutor.shutdown();
                    }

                }
            }

            // Starts on every page build and downloads the item of the page shown.
            new DownloadMacImage().execute();

            // Gestures are tracked on the image view only, and every handler returns false.
            SimpleFingerGestures mySfg = new SimpleFingerGestures();
            final boolean debug = true;
            mySfg.setDebug(debug);
            mySfg.setConsumeTouchEvents(true);
            mySfg.setOnFingerGestureListener(new SimpleFingerGestures.OnFingerGestureListener() {

                @Override
                public boolean onSwipeUp(int fingers, long gestureDuration, double gestureDistance) {
                    // A swipe up beyond a distance of 100 opens the MAC comment panel at the short
                    // 750-pixel height; shorter swipes are ignored.
                    if (gestureDistance > 100.0) {
                        ViewGroup.LayoutParams params = ll_comments.getLayoutParams();
                        params.height = 750;
                        ll_comments.setLayoutParams(params);
                        showDialog();

                    }

                    return false;
                }

                @Override
                public boolean onSwipeDown(int fingers, long gestureDuration, double gestureDistance) {
                    // A swipe down beyond a distance of 100 closes the screen, and isSwipeDown
                    // makes onPause run the slide-out transition.
                    if (gestureDistance > 100.0) {
                        isSwipeDown=true;
                        getActivity().finish();
                    }
                    return false;
                }

                @Override
                public boolean onSwipeLeft(int fingers, long gestureDuration, double gestureDistance) {
                    // A swipe left clears any click listener on the pager; paging itself is left
                    // to the ViewPager.
                    pager.setOnClickListener(null);
                    return false;
                }

                @Override
                public boolean onSwipeRight(int fingers, long gestureDuration, double gestureDistance) {
                    return false;
                }

                @Override
                public boolean onPinch(int fingers, long gestureDuration, double gestureDistance) {
                    return false;
                }

                @Override
                public boolean onUnpinch(int fingers, long gestureDuration, double gestureDistance) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(int fingers) {
                    return false;
                }

            });
            // attach to the view whose touches you want to monitor
            imageView.setOnTouchListener(mySfg);

            // The page joins the pager here and is removed again in destroyItem.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so matching is plain
            // equality.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved or restored, so after state restoration the pages are rebuilt from
            // Constants.restResponse.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so each notifyDataSetChanged destroys and
            // rebuilds all live pages.
            return POSITION_NONE;
        }
    }

    private ListView lv;
    private Button btn_delete;

    /**
     * Opens the MAC comment panel: fades it in, starts a fetch for the current image_id, and makes
     * a tap on a row open the editor in Update mode with that row's timestamp as the comment key.
     */
    private void showDialog() {

        fadeInAndVisibleViewForComments();

        new LoadFetchCommentsMacServer().execute(image_id);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a,
                                    View v, int position, long id) {
                LocalPhotosCommentsDataClass lpcdcVal =
                        (LocalPhotosCommentsDataClass)
                                a.getItemAtPosition(position);

                showAddDialog(lpcdcVal.getTitle(), lpcdcVal.getDescription(), "Update", lpcdcVal.getTime_stamp());

                ViewGroup.LayoutParams params = ll_comments.getLayoutParams();
                params.height = 1850;
                ll_comments.setLayoutParams(params);
            }
        });
    }

    /**
     * Redraws the MAC comment list from the database for image_id, but only after a first fetch
     * has created an adapter. Messages are queued, so it runs after the click handler that sent it
     * returns, and it shows the local change before the server replies.
     */
    public Handler refreshList = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (myCustomDialogAdapter != null) {
                List<LocalPhotosCommentsDataClass> localPhotosCommentsDataClassList = db.getLocalPhotosComments(image_id);
                myCustomDialogAdapter = new CommentsDialogAdapter(getActivity(), localPhotosCommentsDataClassList);
                lv.setAdapter(myCustomDialogAdapter);
            }
        }
    };

    /**
     * Shows the comment editor; a blank title or description opens it empty. task_navigate Add
     * inserts a new comment, and any other value updates the comment whose timestamp is timeStamp.
     * The listeners are reattached on each call, so submit uses this call's mode.
     */
    private void showAddDialog(final String title, final String desc, final String task_navigate, final String timeStamp) {

        fadeInAndVisibleViewForAddComments();

        if (title.equals("") || desc.equals("")) {
            et_title.setText("");
            et_desc.setText("");
        } else {
            et_title.setText(title);
            et_desc.setText(desc);
        }

        btn_submit_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String title = et_title.getText().toString();
                String desc = et_desc.getText().toString();
                // Both fields must be non-empty; otherwise a toast appears and the editor stays
                // open.
                if (!title.equalsIgnoreCase("") && !desc.equalsIgnoreCase("")) {
                    if (task_navigate.equalsIgnoreCase("Add")) {
                        // The current time in milliseconds becomes the new comment's key, in the
                        // local table and on the server alike.
                        String time_stamp = String.valueOf(System.currentTimeMillis());
                        String user_name = "";

                        // The author is the logged-in user id, or the guest string when no one is
                        // logged in.
                        if (appSharedPreference.isLoggedIn()) {
                            user_name = appSharedPreference.getLoggedInUserId();
                        } else {
                            user_name = getResources().getString(R.string.guest);
                        }


                        // The local row is written first, so the refresh below shows it even if
                        // the server call later fails.
                        db.insertLocalPhotosComments(time_stamp, et_title.getText().toString(), et_desc.getText().toString(), image_id, user_name);

                        MacCommentsDataClass mcdc = new MacCommentsDataClass();
                        Comment comment = new Comment();
                        comment.setTitle(et_title.getText().toString());
                        comment.setDesc(et_desc.getText().toString());
                        comment.setTs(time_stamp);
                        ArrayList<Comment> commentsList = new ArrayList<Comment>();
                        commentsList.add(comment);
                        mcdc.setComments(commentsList);

                        // The server receives a one-comment list as JSON, with the image id as the
                        // first argument.
                        new LoadAddUpdateCommentMACServer().execute(image_id, Utility.getJSONFromObject(mcdc));

                    } else {
                        // An update is matched on timestamp only, and the comment keeps its
                        // original timestamp when sent to the server.
                        db.updateLocalPhotosComments(timeStamp, et_title.getText().toString(), et_desc.getText().toString());

                        MacCommentsDataClass mcdc = new MacCommentsDataClass();
                        Comment comment = new Comment();
                        comment.setTitle(et_title.getText().toString());
                        comment.setDesc(et_desc.getText().toString());
                        comment.setTs(timeStamp);
                        ArrayList<Comment> commentsList = new ArrayList<Comment>();
                        commentsList.add(comment);
                        mcdc.setComments(commentsList);

                        new LoadAddUpdateCommentMACServer().execute(image_id, Utility.getJSONFromObject(mcdc));


                    }

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_desc.getWindowToken(), 0);
                    fadeOutAndHideViewForAddComments();

                    // The list is redrawn from the database at once; the server task runs
                    // separately and only reports success with a toast.
                    refreshList.sendMessage(new Message());

                } else {
                    Toast.makeText(getActivity(), "Please fill all the details", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_cancel_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeOutAndHideViewForAddComments();
            }
        });

    }

    /**
     * Adapter for the MAC comment rows. Each delete removes the row from the local table by
     * timestamp, asks the MAC server to delete it by image id and timestamp, and redraws the list
     * from the database.
     */
    private class CommentsDialogAdapter extends BaseAdapter {
        private List<LocalPhotosCommentsDataClass> listData;
        private LayoutInflater layoutInflater;

        public CommentsDialogAdapter(Context context, List<LocalPhotosCommentsDataClass> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent drops the root layout parameters of
                // list_row_comments.
                convertView = layoutInflater.inflate(R.layout.list_row_comments, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.iv_delete_comment = (ImageView) convertView.findViewById(R.id.iv_delete_comment);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.tv_title.setText(listData.get(position).getTitle());
            holder.tv_desc.setText(listData.get(position).getDescription());

            holder.iv_delete_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The local delete runs before the server call, so the row disappears even if
                    // the server call fails.
                    db.deleteLocalPhotosComments(listData.get(position).getTime_stamp());
                    new LoadDeleteCommentMACServer().execute(listData.get(position).getImage_id(), listData.get(position).getTime_stamp());

                    refreshList.sendMessage(new Message());

                }
            });

            return convertView;
        }
    }

    /**
     * Holder for CommentsDialogAdapter rows. CommentsAdapter and UploadWebAdapter declare their
     * own ViewHolder, which shadows this one inside them.
     */
    static class ViewHolder {
        TextView tv_title;
        TextView tv_desc;
        ImageView iv_delete_comment;
    }


    /**
     * Fades ll_comments out over 500 ms and sets it GONE when the animation ends. Without that end
     * step, the view would reappear at full opacity, since the animation does not keep its final
     * alpha.
     */
    private void fadeOutAndHideViewForComments() {
        Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation(from alpha, to alpha)
        fadeOut.setInterpolator(new AccelerateInterpolator()); //to make the animation more smooth
        fadeOut.setDuration(500); //duration of the animation
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ll_comments.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ll_comments.startAnimation(fadeOut);
    }

    /**
     * The same 500 ms fade-out and GONE-at-end sequence, applied to the comment editor panel.
     */
    private void fadeOutAndHideViewForAddComments() {

        Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation(from alpha, to alpha)
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500); //duration of the animation
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ll_add_comments.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ll_add_comments.startAnimation(fadeOut);
    }

    /**
     * Fades ll_comments in over 150 ms. The view is made VISIBLE before the animation starts,
     * because a GONE view draws nothing and the fade would not be seen.
     */
    private void fadeInAndVisibleViewForComments() {

        Animation fadeIn = new AlphaAnimation(0, 1);  // AlphaAnimation(from alpha, to alpha)
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(150); //duration of the animation
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ll_comments.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ll_comments.setVisibility(View.VISIBLE); //make it visible before the animation starts
        ll_comments.startAnimation(fadeIn);
    }

    /**
     * The editor fades in over 500 ms. Visibility is set right after the start call, in the same
     * frame, so the fade is still drawn.
     */
    private void fadeInAndVisibleViewForAddComments() {

        Animation fadeIn = new AlphaAnimation(0, 1);  // AlphaAnimation(from alpha, to alpha)
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(500); //duration of the animation
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ll_add_comments.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ll_add_comments.startAnimation(fadeIn);
        ll_add_comments.setVisibility(View.VISIBLE);

    }

    private void fadeOutAndHideViewForFooter() {

        //hide the footer and the app bar
        Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation(from alpha, to alpha)
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500); //duration of the animation
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_footer.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rl_footer.startAnimation(fadeOut);
        // The app bar receives the same Animation object through setAnimation, which does not
        // start it by itself; the one end callback hides both views.
        appBarLayout.setAnimation(fadeOut);
    }

    /**
     * Shows the footer and app bar again with a 150 ms fade, both started on the same Animation
     * object.
     */
    private void fadeInAndVisibleViewForFooter() {

        Animation fadeIn = new AlphaAnimation(0, 1);  // AlphaAnimation(from alpha, to alpha)
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(150); //duration of the animation
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_footer.setVisibility(View.VISIBLE);
                appBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rl_footer.startAnimation(fadeIn);
        appBarLayout.startAnimation(fadeIn);

    }

    /**
     * Shows the info popup for one item while the comments panel height animates to 800 pixels
     * over 500 ms. The fields are filled only for a non-null item; a null item shows the popup
     * with the previous text.
     */
    private void showInfo(Images images) {

        ValueAnimator anim = ValueAnimator.ofInt(ll_comments.getMeasuredHeight(), 800);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = ll_comments.getLayoutParams();
                layoutParams.height = val;
                ll_comments.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(500);
        anim.start();

        mPopupWindowInfo.showAtLocation((View) getActivity().findViewById(R.id.btn_upload), Gravity.BOTTOM, 0, 0);
        if (images != null) {
            infoNameTextView.setText(" : " + images.getFileName());
            photosHeadingTextView.setText(getResources().getString(R.string.path));
            // The path line shows the media URI that Utility builds for image_position, the size
            // is converted from bytes by AppUtils, and the last-updated and web-only rows are
            // hidden.
            infoPhotosTextView.setText(" : " + Utility.getImageUri(getActivity(), image_position));
            sizeLinearLayout.setVisibility(View.VISIBLE);
            lastUpdatedLinearLayout.setVisibility(View.GONE);
            infoWebOnlyLinearLayout.setVisibility(View.GONE);
            infoSizeTextView.setText(" : " + AppUtils.chaneBytesToMB(images.getSize()));
        }

    }

    /**
     * AsyncTask whose background step only queues downloadImage's executor work, so it finishes
     * almost at once and its result is always null.
     */
    public class DownloadMacImage extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            downloadImage();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Each call creates its own single-thread executor and shuts it down after queuing, so the
     * queued task still runs and the thread ends afterwards.
     */
    private void downloadImage() {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadSelectedImages();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        threadPoolExecutor.shutdown();
    }

    /**
     * Downloads the original of the item shown when the task runs, because image_position is read
     * at that moment rather than when instantiateItem started the task. It skips when the fragment
     * is detached or the original is already cached, and otherwise hands the work to the
     * DownloadThreadPoolManager singleton.
     */
    private void downloadSelectedImages() throws Exception {

        int position = image_position;
        Images selected = Constants.restResponse.getImageFile().get(position);
        String downloadUrl      = Utility.getImageUri(contexts, position);

            if (getActivity() != null && !Utility.isImageCachedOnDisk(selected.getFileName(), getActivity(),
                    Constants.DOWNLOAD_TYPE_ORIGINAL, false)) {
                ImageDownloadCallableMac imageDownloadCallable = new ImageDownloadCallableMac(downloadUrl, selected.getFileName(),
                         getActivity(), 1, position, false);
                imageDownloadCallable.setCustomThreadPoolManager(DownloadThreadPoolManager
                        .getsInstance());
                DownloadThreadPoolManager.getsInstance().addCallable(imageDownloadCallable);
            }

    }



    private void uploadImage(Images images) {

        // An AsyncTask runs only once, so each upload gets a new one.
        task = new UploadInternalMedia(getActivity());
        // The arguments are the file name, the date tag and the tags, in the order doInBackground
        // reads them.
        task.execute(images.getFileName(), images.getDate_day_tag(), images.getTags());
    }

    /**
     * Same as the method above but for a given item and position, so the auto-save path downloads
     * its own page rather than whichever page is shown.
     */
    private void downloadSelectedImages(Images selected, int position) throws Exception {

        String downloadUrl = Utility.getImageUri(contexts, position);

        if (getActivity() != null && !Utility.isImageCachedOnDisk(selected.getFileName(), getActivity(),
                Constants.DOWNLOAD_TYPE_ORIGINAL, false)) {
            ImageDownloadCallableMac imageDownloadCallable = new ImageDownloadCallableMac(downloadUrl, selected.getFileName(),
                    getActivity(), 1, position, false);
            imageDownloadCallable.setCustomThreadPoolManager(DownloadThreadPoolManager
                    .getsInstance());
            DownloadThreadPoolManager.getsInstance().addCallable(imageDownloadCallable);

        }


    }

    /**
     * Shows a modal alert with one OK button, only while the fragment is attached and the activity
     * is not finishing. OK also closes the upload popup when the message is exactly "Uploaded
     * successfully", ignoring case, so that text ties this method to UploadInternalMedia.
     */
    void showDialog(String title, final String message) {
        if (getActivity() != null) {
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(getActivity().getString(R.string.ok_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (message.equalsIgnoreCase("Uploaded successfully")) {
                                mPopupWindowUpload.dismiss();
                            }

                            dialog.dismiss();

                        }
                    });

            if (!getActivity().isFinishing()) {
                alertDialog.show();
            }
        }
    }

    public class UploadInternalMedia extends AsyncTask<String, Integer, String> {

        /**
         * Horizontal progress dialog from 0 to 100, moved through onProgressUpdate.
         */
        private ProgressDialog dialog;
        private ByteArrayOutputStream baos;

        public UploadInternalMedia(Context context) {
            dialog = new ProgressDialog(context);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Uploading... Please wait");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The file is read from the cache of originals. For an image absent there, the bitmap
            // is null and nothing is sent.
            String filePathInternal = Utility.getStorageDir(getActivity(), Constants.DOWNLOAD_TYPE_ORIGINAL, false) + params[0];
            String filename = params[0];
            String response = null;
            String tag = params[1];
            String tags = params[2];
            Uri fileUri = Uri.fromFile(new File(filePathInternal));
            final String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The request carries the device's ANDROID_ID, the file name and the tags, with null
            // tags sent as an empty string. The content flag and creation date are added once the
            // mime type is known.
            Device device = new Device();
            device.setDeviceID(android_id);
            DeviceRequest deviceRequest = new DeviceRequest();
            deviceRequest.setDevice(device);
            deviceRequest.setName(filename);
            deviceRequest.setTags(tags == null ? "" : tags);
            String filePath = filePathInternal;
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(),
                        fileUri);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The mime type chooses the path. An image gets flag 1 and is sent as a JPEG at
            // quality 100 re-encoded from the decoded bitmap, while a video gets flag 4 and its
            // file bytes are sent unchanged. Any other or unknown type sends nothing and returns
            // null.
            if (Utility.getMimeType(filePath) != null) {
                if (Utility.getMimeType(filePath).contains("image")) {
                    deviceRequest.setContent_flag(1);
                    // The creation date is the date tag converted to milliseconds by Utility.
                    deviceRequest.setCreation_date(String.valueOf(Utility.convertDateToMillis(tag)));
                    baos = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        try {
                            HttpClient httpClient = new HttpClient(Constants.selecConnectionWeb.getBaseUrl() + URLConstants.WEB_UPLOAD_CONTENT + Constants.selecConnectionWeb.getConnId(), this);

                            httpClient.connectForMultipart();
                            httpClient.addFilePart("file", filename, baos.toByteArray());

                            // The step is the whole byte length, so the loop runs once and reports
                            // 0 percent, then 100 follows. For 5000 bytes, i = 0 gives 0, and i =
                            // 5000 ends the loop; for 0 bytes, the loop does not run.
                            for (int i = 0; i < baos.toByteArray().length; i += baos.toByteArray().length) {

                                publishProgress((int) (((float) i / (float) baos.toByteArray().length) * 100));


                            }
                            publishProgress(100);

                            httpClient.addFormPart("filedata", Utility.getJSONFromObject(deviceRequest));
                            httpClient.finishMultipart();

                            // Any exception leaves response null, which onPostExecute reports as a
                            // failed upload.
                            response = httpClient.getResponse();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } else if (Utility.getMimeType(filePath).contains("video")) {
                    deviceRequest.setContent_flag(4);
                    deviceRequest.setCreation_date(String.valueOf(Utility.convertDateToMillis(tag)));
                    try {


                        HttpClient httpClient = new HttpClient(Constants.selecConnectionWeb.getBaseUrl() + URLConstants.WEB_UPLOAD_CONTENT + Constants.selecConnectionWeb.getConnId());

                        httpClient.connectForMultipart();
                        httpClient.addFilePart("file", filename, Utility.convert(filePath));
                        httpClient.addFormPart("filedata", Utility.getJSONFromObject(deviceRequest));
                        httpClient.finishMultipart();

                        response = httpClient.getResponse();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Any non-null response counts as success. The success text must match the check in
            // showDialog, so that OK closes the upload popup.
            if (result != null) {
                showDialog("Uploaded", "Uploaded successfully");
            } else {
                showDialog("Failed to Upload", "Please try later");
            }

        }
    }

    /**
     * Downloads one media file from a URL into the "jMedia download" folder of external storage,
     * with a progress dialog while it runs and a result alert at the end. The arguments are the
     * file name and the source URL.
     */
    class DownLoadImageBottomBar extends AsyncTask<String, String, Integer> {


        private ProgressDialog dialog;

        public DownLoadImageBottomBar() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Downloading MacImage, Please wait...");
            dialog.show();
        }

        @Override
        protected Integer doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            File folder = Environment.getExternalStorageDirectory();
            File mediafolder = new File(folder, "/jMedia download/");
            // mkdir creates only the last folder level and its result is not checked; if it fails,
            // opening the output file fails into the catch and the result is 0.
            if (!mediafolder.exists()) {
                mediafolder.mkdir();
            }
            OutputStream os;
            String filename = aurl[0];
            int responseCode = 0;
            try {
                File outputFile = new File(mediafolder, filename);
                // The resolved path must lie inside the download folder. A name such as "../x.jpg"
                // resolves outside it and ends the task with code 0.
                if (!outputFile.getCanonicalPath().startsWith(mediafolder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + filename);
                }

                // The connection is wrapped by Firebase Performance for network monitoring; with
                // output disabled, it is a plain GET.
                HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(aurl[1]).openConnection());
                c.setRequestProperty("Content-Type", "application/json");
                c.setRequestProperty("charset", "utf-8");
                c.setDoOutput(false);
                c.setDoInput(true);
                c.connect();
                responseCode = c.getResponseCode();
                // Only HTTP 200 writes the file. Any other code is returned unchanged with nothing
                // written, and onPostExecute treats it as failure.
                if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = c.getInputStream();
                    os = new FileOutputStream(outputFile);
                    try {

                        // Copies in 1 KB chunks until read returns -1 at end of stream; a write
                        // failure closes the file and turns the result into 0.
                        byte data[] = new byte[1024];
                        while ((count = input.read(data)) >= 0) {
                            os.write(data, 0, count);
                        }
                        os.close();

                    } catch (Exception e) {
                        Log.e("", "output exception in catch....." + e);
                        os.close();
                        responseCode = 0;
                    }

                }
            } catch (Exception e) {
                Log.e("", "input exception in catch....." + e);
                responseCode = 0;
            } finally {
                {
                    // input is null unless a 200 response opened it; the empty catch covers that
                    // case as well as close failures.
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only code 200 reports success; 0 is what any exception above leaves behind.
            if (result == 200) {
                showDialog("Downloading", "Image downloaded successfully");
            } else {
                showDialog("Failed to download", "Please try later");
            }

        }
    }

    /**
     * Grid of stored connections in the upload popup; each cell shows the connection name and a
     * count of its media.
     */
    private class UploadWebAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public UploadWebAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listAllConnection.size();
        }

        @Override
        public Object getItem(int position) {
            return listAllConnection.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_single_pop_up_upload, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.grid_text);
                holder.tv_grid = (TextView) convertView.findViewById(R.id.tv_grid);
                holder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {

                holder.textView.setText(listAllConnection.get(position).getConnName());
                holder.imageView.setImageResource(R.drawable.http_folder_close_big);
                // The count comes from a database query run on every bind, and the size of the
                // returned list is shown as text.
                holder.tv_grid.setText(db.getAllConnectionMediaByConnId(getActivity(), listAllConnection.get(position).getConnId(), listAllConnection.get(position).getServerName(), 0, true).size() + "");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {
            TextView textView;
            TextView tv_grid;
            ImageView imageView;
        }

    }

    //async task to call server to delete comments
    private class LoadDeleteCommentMACServer extends AsyncTask<String, String, MacCommentsDataClass> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Deleting comment on MAC, please wait...");
            dialog.show();
        }

        /**
         * The MAC server address comes from shared preferences; the arguments are the image id and
         * the comment's timestamp.
         */
        @Override
        protected MacCommentsDataClass doInBackground(String... params) {
            HttpClient httpClient = new HttpClient(AppSharedPreference.getInstance(getActivity()).getMACUrlAddress());
            return httpClient.deleteCommentsToMacServer(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(MacCommentsDataClass result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Only success shows a toast. A failure is silent, and by then the local row is
            // already gone.
            if (result != null) {
                Toast.makeText(getActivity(), "Comment deleted successfully.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    //async task to call update commnets on mac server
    private class LoadAddUpdateCommentMACServer extends AsyncTask<String, String, MacCommentsDataClass> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Updating comment on MAC, please wait...");
            dialog.show();
        }

        @Override
        protected MacCommentsDataClass doInBackground(String... params) {
            // The arguments are the image id and the comments JSON built in showAddDialog.
            HttpClient httpClient = new HttpClient(AppSharedPreference.getInstance(getActivity()).getMACUrlAddress());
            return httpClient.addUpdateCommentsToMacServer(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(MacCommentsDataClass result) {
            super.onPostExecute(result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A failure is silent, and the local table keeps the change made before the call.
            if (result != null) {
                Toast.makeText(getActivity(), "Comment updated successfully.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    //async task on fetch comments from server
    private class LoadFetchCommentsMacServer extends AsyncTask<String, String, MacCommentsDataClass> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Fetching comment from Mac, please wait...");
            dialog.show();
        }

        @Override
        protected MacCommentsDataClass doInBackground(String... params) {
            // Fetches all MAC comments for the image id passed by showDialog.
            HttpClient httpClient = new HttpClient(AppSharedPreference.getInstance(getActivity()).getMACUrlAddress());
            return httpClient.fetchCommentsFromMacServer(params[0]);
        }

        @Override
        protected void onPostExecute(MacCommentsDataClass result) {
            super.onPostExecute(result);

            // The dialog is dismissed only while the activity is not finishing.
            if (!getActivity().isFinishing()) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            localPhotosCommentsDataClassList.clear();
            // Local rows for this image are replaced only when the fetch returned a list, so a
            // failed fetch shows the stored rows. image_id is read when the fetch completes, so if
            // the user has paged on meanwhile, the rows are stored under the newer id.
            if (result != null) {
                db.deleteLocalPhotosCommentsAccordingImageId(image_id);
                // A successful reply with an empty list still deletes the stored rows, so the
                // panel ends up empty.
                if (result.getComments().size() > 0) {
                    for (Comment comment : result.getComments()) {
                        LocalPhotosCommentsDataClass lpcdc = new LocalPhotosCommentsDataClass();
                        lpcdc.setTitle(comment.getTitle());
                        lpcdc.setDescription(comment.getDesc());
                        lpcdc.setTime_stamp(comment.getTs());
                        lpcdc.setUser(comment.getUser());
                        localPhotosCommentsDataClassList.add(lpcdc);

                        db.insertLocalPhotosComments(comment.getTs(), comment.getTitle(), comment.getDesc(), image_id, comment.getUser());
                    }
                }
            }

            // The panel is always drawn from the database, whether the fetch succeeded or not.
            localPhotosCommentsDataClassList = db.getLocalPhotosComments(image_id);
            myCustomDialogAdapter = new CommentsDialogAdapter(getActivity(), localPhotosCommentsDataClassList);
            lv.setAdapter(myCustomDialogAdapter);

        }
    }
}

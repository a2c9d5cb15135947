package com.obvoTo.androidapp.ui.mac;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.model.mac.RestResponse;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.network.HttpClient;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.Utility;

import java.lang.ref.WeakReference;

/**
 * Host of the MAC pager: loads the image list of the MAC connection named by the extra
 * "web_connection_id" (else of the MAC server in the settings) in the background, sets
 * Constants.restResponse and Constants.imageList to that one list, and shows
 * DisplayImageDetailsFragment at the position extra
 * "com.nostra13.example.universalimageloader.IMAGE_POSITION". When the server can't be reached it
 * says so and finishes.
 */
public class DisplayImageDetailsActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    private static final String TAG = "DisplayImageDetails";
    private static final String PAGER_TAG = "mac_pager";

    private LoadMacImageListTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image_details);
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag(PAGER_TAG) != null) {
            // The pager was restored with the list still in Constants.
            findViewById(R.id.mac_loading).setVisibility(View.GONE);
            return;
        }
        loadTask = new LoadMacImageListTask(this, getIntent().getStringExtra("web_connection_id"));
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        super.onDestroy();
    }

    private void onImageListLoaded(LoadResult result) {
        findViewById(R.id.mac_loading).setVisibility(View.GONE);
        if (result.response == null) {
            Toast.makeText(this, R.string.could_not_reach_mac, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (result.response.getImageFile().isEmpty()) {
            Toast.makeText(this, R.string.mac_no_images, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The pages build their urls from BASE_URL: keep the server the list came from.
        Constants.BASE_URL = result.baseUrl;
        Constants.restResponse = result.response;
        Constants.imageList = result.response;

        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_IMAGE_POSITION, getIntent().getIntExtra(EXTRA_IMAGE_POSITION, 0));
        DisplayImageDetailsFragment fragment = new DisplayImageDetailsFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mac_container, fragment, PAGER_TAG)
                .commitAllowingStateLoss();
    }

    /** The server's base url and its image list (null when it could not be read). */
    static final class LoadResult {
        final String baseUrl;
        final RestResponse response;

        LoadResult(String baseUrl, RestResponse response) {
            this.baseUrl = baseUrl;
            this.response = response;
        }
    }

    private static class LoadMacImageListTask extends AsyncTask<Void, Void, LoadResult> {
        private final WeakReference<DisplayImageDetailsActivity> activityReference;
        private final Context appContext;
        private final String connectionId;

        LoadMacImageListTask(DisplayImageDetailsActivity activity, String connectionId) {
            activityReference = new WeakReference<>(activity);
            appContext = activity.getApplicationContext();
            this.connectionId = connectionId;
        }

        @Override
        protected LoadResult doInBackground(Void... voids) {
            // A tapped MAC connection's list comes from that connection's server.
            ConnectionWeb connection = DatabaseHandler.getInstance(appContext).getMACConnection(connectionId);
            String baseUrl = connection != null ? connection.getBaseUrl() : Utility.getMacBaseUrl(appContext);
            if (baseUrl == null) {
                Log.e(TAG, "no MAC server is set");
                return new LoadResult(null, null);
            }
            RestResponse response = new HttpClient(baseUrl).getMacImageList();
            if (response != null && response.getImageFile() == null) {
                response = null;
            }
            return new LoadResult(baseUrl, response);
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            DisplayImageDetailsActivity activity = activityReference.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.onImageListLoaded(result);
            }
        }
    }
}

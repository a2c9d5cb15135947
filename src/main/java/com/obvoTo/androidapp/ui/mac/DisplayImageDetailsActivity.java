package com.obvoTo.androidapp.ui.mac;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image_details);
        new LoadMacImageListTask().execute(getIntent().getStringExtra("web_connection_id"));
    }

    private class LoadMacImageListTask extends AsyncTask<String, Void, RestResponse> {
        private String baseUrl;

        @Override
        protected RestResponse doInBackground(String... connectionIds) {
            // A tapped MAC connection's list comes from that connection's server.
            ConnectionWeb connection = DatabaseHandler.getInstance(getApplicationContext()).getMACConnection(connectionIds[0]);
            baseUrl = connection != null ? connection.getBaseUrl() : Utility.getMacBaseUrl(getApplicationContext());
            if (baseUrl == null) {
                Log.e(TAG, "no MAC server is set");
                return null;
            }
            return new HttpClient(baseUrl).getMacImageList();
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            findViewById(R.id.mac_loading).setVisibility(View.GONE);
            if (response == null) {
                Toast.makeText(DisplayImageDetailsActivity.this, R.string.could_not_reach_mac, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The pager starts on the item at the position extra, so an empty list has no page to show.
            if (response.getImageFile().isEmpty()) {
                Toast.makeText(DisplayImageDetailsActivity.this, R.string.mac_no_images, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The pages build their urls from BASE_URL: keep the server the list came from.
            Constants.BASE_URL = baseUrl;
            Constants.restResponse = response;
            Constants.imageList = response;

            Bundle arguments = new Bundle();
            arguments.putInt(EXTRA_IMAGE_POSITION, getIntent().getIntExtra(EXTRA_IMAGE_POSITION, 0));
            DisplayImageDetailsFragment fragment = new DisplayImageDetailsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mac_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}

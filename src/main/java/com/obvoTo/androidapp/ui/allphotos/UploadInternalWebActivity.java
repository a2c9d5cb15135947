package com.obvoTo.androidapp.ui.allphotos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.constant.Constants;
import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.model.MediaContent;
import com.obvoTo.androidapp.model.web.ConnectionWeb;
import com.obvoTo.androidapp.utility.DatabaseHandler;
import com.obvoTo.androidapp.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the web connections; a tap uploads every item of Constants.onlyPhotosMediaContents (the
 * local files at their original uri) to that connection, with a progress dialog and a result
 * message.
 */
public class UploadInternalWebActivity extends AppCompatActivity {

    protected List<MediaContent> items;
    protected TextView status;
    protected ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_internal);
        setTitle(R.string.upload_title_web);
        status = findViewById(R.id.upload_status);
        list = findViewById(R.id.upload_connection_list);
        // a copy: the grid reuses its selection list
        items = new ArrayList<>(Constants.onlyPhotosMediaContents);
        loadTargets();
    }

    /** The web connections as targets. */
    protected void loadTargets() {
        final List<ConnectionWeb> connections = DatabaseHandler.getInstance(getApplicationContext()).getAllConnections();
        List<String[]> targets = new ArrayList<>();
        for (ConnectionWeb c : connections) {
            targets.add(new String[]{c.getConnName(), c.getBaseUrl()});
        }
        showTargets(targets, connections.isEmpty() ? R.string.upload_no_web_connection : 0);
        list.setOnItemClickListener((parent, view, position, id) -> {
            ConnectionWeb c = connections.get(position);
            upload(c.getBaseUrl() + URLConstants.WEB_UPLOAD_CONTENT + c.getConnId());
        });
    }

    /** Shows the targets, or the given message when there is nothing to upload or no target. */
    protected void showTargets(List<String[]> targets, int noTargetMessage) {
        list.setAdapter(new TargetAdapter(targets));
        if (items.isEmpty()) {
            status.setText(R.string.upload_nothing_selected);
        } else if (noTargetMessage != 0) {
            status.setText(noTargetMessage);
        } else {
            status.setText(getString(R.string.upload_choose_target, items.size()));
        }
    }

    protected void upload(String uploadUrl) {
        if (!items.isEmpty()) {
            new UploadTask(this, items, uploadUrl, status).execute();
        }
    }

    /** Uploads the items one after the other and shows how it went. */
    static class UploadTask extends AsyncTask<Void, Integer, Integer> {

        private final Activity activity;
        private final List<MediaContent> items;
        private final String uploadUrl;
        private final TextView status;
        private ProgressDialog dialog;

        UploadTask(Activity activity, List<MediaContent> items, String uploadUrl, TextView status) {
            this.activity = activity;
            this.items = items;
            this.uploadUrl = uploadUrl;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.upload_in_progress));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setMax(items.size());
            dialog.setProgress(0);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int uploaded = 0;
            for (int i = 0; i < items.size(); i++) {
                if (Utility.uploadMediaFile(activity.getApplicationContext(), uploadUrl, items.get(i))) {
                    uploaded++;
                }
                publishProgress(i + 1);
            }
            return uploaded;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer uploaded) {
            if (dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
            String message;
            if (uploaded == items.size()) {
                message = activity.getString(R.string.upload_success);
            } else if (uploaded == 0) {
                message = activity.getString(R.string.upload_failed);
            } else {
                message = activity.getString(R.string.upload_partial, uploaded, items.size());
            }
            status.setText(message);
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /** Rows of {name, url}. */
    static class TargetAdapter extends BaseAdapter {

        private final List<String[]> targets;

        TargetAdapter(List<String[]> targets) {
            this.targets = targets;
        }

        @Override
        public int getCount() {
            return targets.size();
        }

        @Override
        public Object getItem(int position) {
            return targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_connection, parent, false);
            ((TextView) row.findViewById(R.id.upload_connection_name)).setText(targets.get(position)[0]);
            ((TextView) row.findViewById(R.id.upload_connection_url)).setText(targets.get(position)[1]);
            return row;
        }
    }
}

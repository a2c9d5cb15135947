package com.obvoTo.androidapp.ui.allphotos;

import android.os.Bundle;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.constant.URLConstants;
import com.obvoTo.androidapp.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the MAC server (Utility.getMacBaseUrl) as the one upload target; a tap uploads every item
 * of Constants.onlyPhotosMediaContents there, as UploadInternalWebActivity does for the web.
 */
public class UploadInternalMacActivity extends UploadInternalWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.upload_title_mac);
    }

    @Override
    protected void loadTargets() {
        final String macUrl = Utility.getMacBaseUrl(this);
        List<String[]> targets = new ArrayList<>();
        if (macUrl != null) {
            targets.add(new String[]{getString(R.string.upload_mac_server), macUrl});
        }
        showTargets(targets, macUrl == null ? R.string.upload_no_mac_server : 0);
        list.setOnItemClickListener((parent, view, position, id) -> upload(macUrl + URLConstants.MAC_UPLOAD));
    }
}

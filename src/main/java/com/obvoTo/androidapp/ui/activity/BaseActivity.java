package com.obvoTo.androidapp.ui.activity;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obvoTo.androidapp.R;

/**
 * Base of the app's activities: a plain message dialog with an OK button.
 */
public class BaseActivity extends AppCompatActivity {

    /** Shows message in a dialog with OK; nothing happens when the activity is finishing. */
    public void showDialog(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> dialog.dismiss())
                .show();
    }
}

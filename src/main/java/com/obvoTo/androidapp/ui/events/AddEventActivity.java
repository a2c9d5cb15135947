package com.obvoTo.androidapp.ui.events;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.ui.activity.BaseActivity;
import com.obvoTo.androidapp.utility.DatabaseHandler;

/**
 * Edits an event (extras "edit_event_case" true and "event_name"): Save renames it in the
 * database, refusing an empty or taken name, and returns RESULT_OK with the new "event_name".
 * Creating events is not part of this project, so any other start finishes at once.
 */
public class AddEventActivity extends BaseActivity {
    private static final String TAG = "AddEventActivity";

    private String oldEventName;
    private EditText eventNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isEditCase = getIntent().getBooleanExtra("edit_event_case", false);
        oldEventName = getIntent().getStringExtra("event_name");
        if (!isEditCase || oldEventName == null) {
            Log.w(TAG, "started without an event to edit");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_add_event);
        Toolbar toolbar = findViewById(R.id.add_event_toolbar);
        toolbar.setTitle(R.string.edit_event);
        setSupportActionBar(toolbar);

        eventNameEditText = findViewById(R.id.et_event_name);
        if (savedInstanceState == null) {
            eventNameEditText.setText(oldEventName);
            eventNameEditText.setSelection(oldEventName.length());
        }
        Button saveButton = findViewById(R.id.btn_save_event);
        saveButton.setOnClickListener(v -> saveEventName());
    }

    private void saveEventName() {
        String newEventName = eventNameEditText.getText().toString().trim();
        if (newEventName.isEmpty()) {
            Toast.makeText(this, R.string.enter_new_event_name_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newEventName.equals(oldEventName)) {
            DatabaseHandler db = DatabaseHandler.getInstance(this);
            if (db.checkIfEventNameAlreadyExitst(newEventName)) {
                Toast.makeText(this, R.string.event_name_already_exits, Toast.LENGTH_SHORT).show();
                return;
            }
            db.updateEventName(oldEventName, newEventName);
            db.updateEventNameOnCountTable(oldEventName, newEventName);
        }
        Intent data = new Intent();
        data.putExtra("event_name", newEventName);
        setResult(RESULT_OK, data);
        finish();
    }
}

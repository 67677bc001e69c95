/*
 * Shows one log entry, received as the "json" string extra, as text produced by
 * HttpTransactionLog. The text is scrollable and selectable, and a long press copies the whole
 * text to the clipboard.
 */
package com.norvitix.snap.activity.logging;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.snap.R;

import unnamed.HttpTransactionLog;

/**
 * Shows a single recorded network request; a long click copies it to the clipboard.
 */
public class LoggingDetailActivity extends Activity {
    private TextView loggingUrlLabel;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logging_detail_activity);
        
        loggingUrlLabel = (TextView) findViewById(R.id.loggingUrl);
        // The activity must be started with extras that include "json", as LoggingActivity does.
        String data = getIntent().getExtras().getString("json");
        
        HttpTransactionLog log = new HttpTransactionLog(data);    
        // Lets long entries scroll inside the TextView.
        loggingUrlLabel.setMovementMethod(new ScrollingMovementMethod());
        loggingUrlLabel.setText(log.toString());
        loggingUrlLabel.setTextIsSelectable(true);
        loggingUrlLabel.setOnLongClickListener(new View.OnLongClickListener() {
            
            public boolean onLongClick(View v) {
                Context context = getApplicationContext();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The whole displayed text serves as both the clip's label and its content.
                ClipData clip = ClipData.newPlainText(loggingUrlLabel.getText(), loggingUrlLabel.getText());
                clipboard.setPrimaryClip(clip);
                
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                // Returning true marks the long click as handled.
                return true;
            }
        });
    }
}

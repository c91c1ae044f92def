/*
 * Shows the app's debug log file in a WebView and offers buttons to refresh, clear or share it.
 * readLogs loads the file named by DebugHelper.getLogFile, but only while external storage is
 * mounted. Clear deletes the file through DebugHelper and then reloads the view. Share attaches
 * the file to an ACTION_SEND email intent and opens a chooser, but only when the file exists.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.util.DebugHelper;

public class DebugFragment extends ShopLoyalBaseFragment implements IContentFragment {
    WebView debugWv;
    Button refresh;
    Button clear;
    Button share;

    @Override
    public EContentType getContentType() {
        return EContentType.DEBUG;
    }

    @Override
    public String getToolbarTitle() {
        return "DEBUG";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_debug;
    }

    @Override
    protected void acquireReferences() {
        refresh = (Button) rootView.findViewById(R.id.bt_refresh);
        clear = (Button) rootView.findViewById(R.id.bt_clear);
        share = (Button) rootView.findViewById(R.id.bt_share);
        debugWv = (WebView) rootView.findViewById(R.id.wv_debug);
    }

    @Override
    protected void onFragmentLoadFinished() {
        // Loads the log once when the screen opens; the refresh button repeats the same load.
        readLogs();


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readLogs();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugHelper.deleteFile();
                // Reloads after deleting so the view no longer shows the removed contents.
                readLogs();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "shoployal debug logs");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Attached");
                // If no log file exists, the click does nothing and no chooser appears.
                if (DebugHelper.getLogFile().exists()) {
                    // Passes the log as a file URI in EXTRA_STREAM for the receiving app to
                    // attach.
                    Uri uri = Uri.fromFile(DebugHelper.getLogFile());
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(emailIntent, "Pick an Email provider"));
                }
            }
        });
    }

    private void readLogs() {
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted the load is skipped, and the WebView keeps whatever
        // it last showed.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            debugWv.loadUrl("file://" + DebugHelper.getLogFile());
        }
    }
}

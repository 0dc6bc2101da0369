/*
 * Shows the About layout as a full screen with an up arrow in the action bar. launch starts it
 * with no extras. Tapping the attribution view sends a view intent for the attribution URL string,
 * and the system picks the app that handles it.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import edu.harvard.hbsp.coursepack.R;

/**
 * The About content as its own screen, for handsets. Tablets show the same layout in a dialog from
 * SettingsActivity.
 */
public class AboutActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.about_hbp);
        setContentView(R.layout.dialog_about);

        findViewById(R.id.attribution).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The URL comes from a string resource, so changing the link needs no code change.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.attribution_url))));
            }
        });
    }
}

/*
 * Settings screen that shows the signed-in username and app version, lets the user switch between
 * EPUB and PDF as the preferred document format, offers about, license, privacy and
 * support-contact actions, and signs the user out. Flipping the format toggle opens a confirmation
 * dialog. Confirming deletes downloaded files of the other format, stores the preference and sends
 * cancel and invalidation broadcasts. Cancelling flips the toggle back without re-entering the
 * listener. Signing out cancels downloads, clears stored data, tables and files, and finishes with
 * RESULT_SIGNED_OUT. mDataStore and mAnalytics must be injected in onCreate before any of this
 * runs.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import edu.harvard.hbsp.coursepack.BuildConfig;
import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.service.DownloadService;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.Broadcast;
import edu.harvard.hbsp.coursepack.util.ContentUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Result code set by signOut. RESULT_FIRST_USER is the first value Android leaves for
     * app-defined results, so it cannot clash with RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_SIGNED_OUT = Activity.RESULT_FIRST_USER;

    @Inject DataStore mDataStore;
    @Inject AnalyticsHelper mAnalytics;

    private LocalBroadcastManager mBroadcastManager;
    /**
     * Kept as a field so cancelChangeDocPreference can revert it and then reattach this activity
     * as its listener.
     */
    private CompoundButton mEpubToggle;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes right after super.onCreate because the username and toggle state below
        // are read from mDataStore.
        HbpApp.graph(this).inject(this);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        setContentView(R.layout.activity_settings);

        TextView version = (TextView) findViewById(R.id.settings_version);
        if(version != null) {
            // The label reads as a v and the version name, a space, then a b and the version code.
            version.setText("v" + BuildConfig.VERSION_NAME + " b" + BuildConfig.VERSION_CODE);
        }

        TextView username = (TextView) findViewById(R.id.settings_username);
        username.setText(mDataStore.getUsername());

        mEpubToggle = (CompoundButton) findViewById(R.id.settings_display_epub_toggle);
        // The stored state is applied before the listener is attached, so restoring it does not
        // open the confirmation dialog.
        mEpubToggle.setChecked(mDataStore.getPreferEpub());
        mEpubToggle.setOnCheckedChangeListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        mAnalytics.trackSettingsView();
    }

    /**
     * This runs after the switch has already changed, so isChecked is the new value, with true
     * meaning EPUB is now preferred.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // The message names the format whose downloads will be removed. Turning EPUB on warns
        // about PDF, and turning it off warns about EPUB, which matches formatToDelete in
        // confirmChangeDocPreference.
        String docPreference = getString(isChecked ? R.string.doc_preference_pdf : R.string.doc_preference_epub);
        String warningMessage = String.format(getString(R.string.archive_warning_message), docPreference);

        new AlertDialog.Builder(this)
                .setTitle(R.string.archive_warning_title)
                .setMessage(warningMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        confirmChangeDocPreference(isChecked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        cancelChangeDocPreference();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Dismissing the dialog without a button, for example with back, is handled
                    // like Cancel, so the toggle is reverted in that case too.
                    @Override public void onCancel(DialogInterface dialog) {
                        cancelChangeDocPreference();
                    }
                })
                .show();
    }

    /**
     * For example, with preferEpub true, each LineItem that has a non-null downloadFile and format
     * FORMAT_PDF has its file removed from its course directory. Its downloadFile is then cleared
     * and saved, so the item no longer counts as downloaded.
     */
    private void confirmChangeDocPreference(boolean preferEpub) {
        // Delete all downloaded line items of the specified file type
        String formatToDelete = preferEpub ? ContentUtil.FORMAT_PDF : ContentUtil.FORMAT_EPUB;
        List<LineItem> lineItems = new Select().from(LineItem.class)
                .where(Condition.column("downloadFile").isNotNull())
                .and(Condition.column("format").is(formatToDelete))
                .queryList();
        for(LineItem lineItem : lineItems) {
            File coursePackFile = new File(FileHelper.getCourseDirectory(this, lineItem.courseId), lineItem.downloadFile);
            if(coursePackFile.exists()) {
                coursePackFile.delete();
            }
            // The record is cleared even when the file was already missing on disk.
            lineItem.downloadFile = null;
            lineItem.save();
        }
        // Cancel any downloads in queue
        mDataStore.persistPreferEpub(preferEpub);
        mBroadcastManager.sendBroadcast(new Intent(Broadcast.ACTION_CANCEL_LOAD));
        // Clear cached data
        mDataStore.clearEtags();
        // Etags are cleared before the invalidation broadcast, so a reload started by that
        // broadcast cannot reuse previously stored validators.
        mBroadcastManager.sendBroadcast(new Intent(Broadcast.ACTION_DB_INVALIDATED));
    }

    private void cancelChangeDocPreference() {
        // Toggle the toggle without invoking onCheckedChanged
        mEpubToggle.setOnCheckedChangeListener(null);
        mEpubToggle.toggle();
        mEpubToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Tablets, where R.bool.is_tablet is true, show the about content in a dialog whose
     * attribution view opens attribution_url with ACTION_VIEW. Other devices open AboutActivity
     * instead.
     */
    public void onClickAbout(View v) {
        if(getResources().getBoolean(R.bool.is_tablet)) {
            View aboutView = getLayoutInflater().inflate(R.layout.dialog_about, null);
            aboutView.findViewById(R.id.attribution).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.attribution_url))));
                }
            });

            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(R.string.about_hbp)
                    .setView(aboutView)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        else {
            AboutActivity.launch(this);
        }
    }

    public void onClickPrivacyPolicy(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.privacy_policy_url)));
        startActivity(intent);
    }

    /**
     * The message is header1, then one bullet line for each entry of apache_licensed_projects,
     * then a blank line, header2 and the license text.
     */
    public void onClickLicenses(View v) {
        Resources res = getResources();

        // Build the message listing the Apache 2.0-licensed projects
        String[] apacheLicensedProjects = res.getStringArray(R.array.apache_licensed_projects);
        StringBuilder licensesText = new StringBuilder();
        licensesText.append(res.getString(R.string.licenses_header1));
        for(String project : apacheLicensedProjects) {
            licensesText.append("\u2022 ").append(project).append("\n");
        }
        licensesText.append("\n").append(res.getString(R.string.licenses_header2));
        licensesText.append(res.getString(R.string.apache_2_0_license));

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.licenses_title)
                .setMessage(licensesText.toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();

        // The message view is looked up only after show(), because AlertDialog builds its layout
        // when first shown. The view is then set to 14sp and its web URLs are made tappable.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setAutoLinkMask(Linkify.WEB_URLS);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setLinksClickable(true);
    }

    public void onClickEmailFeedback(View v) {
        email("appfeedback@coursepack.example", "Northwind Press App Feedback");
    }

    public void onClickEmailCustomerService(View v) {
        email("support@coursepack.example", "NP Coursepack App Customer Service");
    }

    public void onClickCallCustomerServiceUS(View v) {
        dial("8005550100");
    }

    public void onClickCallCustomerServiceIntl(View v) {
        dial("+15555550123");
    }

    public void onClickSignOut(View v) {
        new AlertDialog.Builder(SettingsActivity.this)
                .setMessage(R.string.sign_out_confirmation)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        signOut();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * ACTION_DIAL only fills the number into a dialer. Checking for a matching activity first
     * means a device with no dialer does nothing, instead of startActivity throwing
     * ActivityNotFoundException.
     */
    private void dial(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + phoneNumber));
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(!infos.isEmpty()) {
            startActivity(intent);
        }
    }

    /**
     * The body starts with three blank lines for the user's text. These are followed by the app
     * name, the username, the version name and code, the device maker and model, and the Android
     * release.
     */
    private void email(String emailAddress, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\nNorthwind Press Coursepack App\n" + mDataStore.getUsername()
                + "\nv" + BuildConfig.VERSION_NAME + "." + BuildConfig.VERSION_CODE + "\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        // As with dial, the email app is started only if some activity resolves the intent.
        if(!getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            startActivity(intent);
        }
    }

    /**
     * Downloads and loads are stopped before their data and files are removed. RESULT_SIGNED_OUT
     * then tells an activity that started this one for a result that the session ended.
     */
    private void signOut() {
        DownloadService.cancelAll(this);

        mBroadcastManager.sendBroadcast(new Intent(Broadcast.ACTION_CANCEL_LOAD));
        mDataStore.clearDataForLogout();
        Delete.tables(Course.class, LineItem.class);
        // This empties the root directory but keeps the directory itself.
        deleteAllInDirectory(FileHelper.getRootDirectory(this));
        setResult(RESULT_SIGNED_OUT);
        finish();
    }

    private void deleteAllInDirectory(File directory) {
        // The walk recurses depth-first so each subdirectory is emptied before its own delete,
        // since File.delete does not remove a non-empty directory.
        for(File file : directory.listFiles()) {
            if(file.isDirectory()) {
                deleteAllInDirectory(file);
            }
            file.delete();
        }
    }
}

/*
 * Handles only intents carrying the update action and ignores the rest. onHandleIntent runs on the
 * IntentService worker thread, so the download blocks until done, and then install starts the
 * package installer. An IOException from the download is logged and install is skipped.
 */
package com.misaren.tomatoaspect.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.misaren.tomatoaspect.MyFileProvider;
import com.misaren.tomatoaspect.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the file named by the "downUrl" extra into the app's external cache under the
 * "appName" extra, then asks the installer to open it through MyFileProvider.
 */
public class UpdateIntentService extends IntentService {

    private static final String ACTION_UPDATE = "com.misaren.tomatoaspect.action.UPDATE";
    private static final String TAG = LogHelper.makeLogTag(UpdateIntentService.class);

    public UpdateIntentService() {
        super("UpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_UPDATE.equals(intent.getAction())) {
            return;
        }
        String appName = intent.getStringExtra("appName");
        String downUrl = intent.getStringExtra("downUrl");
        // The file sits in the external cache, so DataCleanManager.clearAllCache also deletes it.
        File file = new File(getExternalCacheDir(), appName);
        try {
            download(downUrl, file);
            install(file);
        } catch (IOException e) {
            LogHelper.e(TAG, e);
        }
    }

    private void download(String downUrl, File file) throws IOException {
        // Blocking execute is used because this already runs on the worker thread.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(downUrl).build()).execute();
        try {
            // A non-2xx status becomes an IOException before the output file is opened, so nothing
            // is written and install is skipped.
            if (!response.isSuccessful()) {
                throw new IOException("download failed: " + response.code());
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks; read returns -1 at end of stream.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The nested finally blocks close the file and then the response, even when the
                // copy throws.
                out.close();
            }
        } finally {
            response.close();
        }
    }

    private void install(File file) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed to start an activity from a service context.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7.0 (N) a file Uri can't be handed to another app, so a content Uri from
        // the provider is used together with a read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and has to match how
            // MyFileProvider is registered.
            uri = MyFileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }
}

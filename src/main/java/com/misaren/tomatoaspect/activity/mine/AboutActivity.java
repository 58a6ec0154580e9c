/*
 * Reads the installed package's versionName at runtime and shows it after the app's name, under a
 * titled action bar with a back arrow.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.utils.LogHelper;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setToolbar("关于我们");
        TextView tvVersion = findViewById(R.id.tv_version);
        // Stays empty if the package lookup fails, so the text then ends in a bare V.
        String versionName = "";
        try {
            // Flags 0 asks only for the basic package info, which includes versionName.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e("about", e);
        }
        // With versionName 1.2.0 this shows the app name followed by V1.2.0.
        tvVersion.setText(getString(R.string.app_name) + " V" + versionName);
    }
}

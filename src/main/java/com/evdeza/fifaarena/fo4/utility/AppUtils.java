/*
 * Static helpers that open another installed app or offer its store page, fill placeholders in
 * URLs, pick a random formatted string from a resource array, keep a per-install device
 * identifier, and save the current window as a PNG file. replaceTokens calls getDeviceId for every
 * non-empty URL, so the first such call creates and stores the identifier even when the URL has no
 * {deviceId} token. The only state shared between calls is one Random and the PROFILE_SAVER
 * preferences.
 */
package com.evdeza.fifaarena.fo4.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.evdeza.fifaarena.fo4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class AppUtils {

    /**
     * One generator is shared by all calls instead of a new one being built on each call.
     */
    private static final Random random = new Random();

    public static void launchOrPromptInstall(final Context context, String title, final String packageName) {
        // Null means the package is not installed or has no launcher activity, so control falls
        // through to the install prompt.
        Intent prefetch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (prefetch != null) {
            prefetch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(prefetch);
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(R.string.extend_request);
        alert.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the store page start even when the given context is not an
                // activity.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(goToMarket);
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* Cancelled */
                dialog.dismiss();
            }
        });
        alert.show();
    }

    public static String replaceTokens(Context context, String url) {
        // Null or empty input does not come back unchanged: it becomes this app's own store page.
        if (url == null || url.isEmpty())
            return "market://details?id=" + context.getPackageName();
        // Every occurrence of each token is replaced, and absent tokens leave the string as it is.
        url = url.replace("{deviceId}", getDeviceId(context));
        url = url.replace("{packageName}", context.getPackageName());
        Locale current = context.getResources().getConfiguration().locale;
        // {locale} becomes only the country part, e.g. "US" for en_US, and is empty when the
        // locale has no country.
        url = url.replace("{locale}", current.getCountry());
        return url;
    }

    public static String randomFormattedString(Context context, int stringArray, Object... args) {
        String[] comments = context.getResources().getStringArray(stringArray);
        int number = comments.length;
        // An empty array gives null rather than throwing, so callers must handle a missing string.
        if (number == 0)
            return null;
        // nextInt(n) returns 0 to n-1, so with 3 entries the index is 0, 1 or 2 with equal chance.
        number = random.nextInt(number);
        // args fill the chosen entry's format specifiers, and a mismatch throws an
        // IllegalFormatException.
        return String.format(comments[number], args);
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PROFILE_SAVER", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("DEVICE_ID", null);
        // Only the first call generates an ID. Later calls return the stored value until the app
        // data is cleared.
        if (deviceId == null) {
            // A random UUID with its hyphens removed leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the value, so an immediate second call finds it.
            prefs.edit().putString("DEVICE_ID", deviceId).apply();
        }

        Log.d("DEVICE_ID", deviceId);
        return deviceId;
    }

    public static Bitmap captureView(View view) {
        // The root view is captured, so the bitmap covers the whole window, not only the passed
        // view. The cache is switched on only around the copy.
        View rootView = view.getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static File saveBitmap(Bitmap bmp, String destinationName) {
        // The file goes straight into the external storage root under the given name and replaces
        // any file already there.
        String fullPath = Environment.getExternalStorageDirectory().toString();
        File file = new File(fullPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(fullPath, destinationName);
        try {
            FileOutputStream out;
            out = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 85, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws. The
                // outer catch then handles the error.
                out.close();
            }
        } catch (Exception e) {
            // Any failure, including failing to open the file, is reported to Crashlytics and
            // returned to the caller as null.
            Crashlytics.logException(e);
            return null;
        }
        return file;
    }
}

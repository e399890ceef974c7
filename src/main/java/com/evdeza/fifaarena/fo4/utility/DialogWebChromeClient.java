/*
 * Replaces the WebView's built-in JavaScript alert, confirm and prompt boxes with styled material
 * dialogs, and runs the page's file picker through an Android chooser that offers the gallery and,
 * when possible, the camera. Each dialog handler answers the page's JsResult from a button or from
 * the dialog being cancelled, which releases the page's waiting script. The file chooser keeps the
 * page's callback in filePathCallback and the camera output path in cameraImagePath. The hosting
 * activity has to forward its onActivityResult here so that the picked or captured image is
 * delivered and the callback cleared.
 */
package com.evdeza.fifaarena.fo4.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dialogkit.material.styled.builder.MaterialDialogBuilder;
import com.evdeza.fifaarena.fo4.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogWebChromeClient extends WebChromeClient {

    private static final String TAG = "b";
    private ValueCallback<Uri> uploadMessage = null;
    private Uri cameraUri = null;
    private Activity activity;

    /**
     * Pending callback from the page's file input; non-null only between onShowFileChooser and the
     * matching onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * file: URI string of the photo file made for the camera, returned as the result when the
     * camera sends back no data.
     */
    private String cameraImagePath;

    public DialogWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // A finishing activity can't show a dialog, so the prompt is cancelled at once; returning
        // true still keeps the WebView from showing its own box.
        if (activity.isFinishing()) {
            result.cancel();
            return true;
        }
        // Single-line field prefilled with the page's default value; its text at confirm time
        // becomes the prompt's return value.
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setText(defaultValue);

        new MaterialDialogBuilder(view.getContext())
                .setMessage(message)
                .setBannerDrawable(R.drawable.dialog_banner)
                .setCustomView(input, 20, 10, 20, 0)
                .setPositiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        result.confirm(input.getText().toString());
                    }
                })
                .setNegativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        result.cancel();
                    }
                })
                .setScrollable(true, 10)
                .setAutoDismiss(false)
                .show()
                .setOnCancelListener(cancelOnClose(result));

        // True tells the WebView that the prompt is handled here and that the page waits until
        // result is confirmed or cancelled.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Same early cancel as in onJsPrompt, with an added null check on the activity.
        if (activity == null || activity.isFinishing()) {
            result.cancel();
            return true;
        }

        new MaterialDialogBuilder(view.getContext())
                .setMessage(message)
                .setBannerDrawable(R.drawable.dialog_banner)
                .setPositiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        result.confirm();
                    }
                })
                .setNegativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        result.cancel();
                    }
                })
                .setCancelable(true)
                .setScrollable(true, 15)
                .setAutoDismiss(false)
                .show()
                .setOnCancelListener(cancelOnClose(result));

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if (activity == null || activity.isFinishing()) {
            result.cancel();
            return true;
        }

        new MaterialDialogBuilder(view.getContext())
                .setMessage(message)
                .setBannerDrawable(R.drawable.dialog_banner)
                .setPositiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // An alert has only OK; closing it any other way reaches the cancel
                        // listener, which also releases the page.
                        result.confirm();
                    }
                })
                .setCancelable(true)
                .setScrollable(true, 15)
                .setAutoDismiss(false)
                .show()
                .setOnCancelListener(cancelOnClose(result));

        return true;
    }

    /** Back or a tap outside a page dialog cancels the page's call. */
    private static DialogInterface.OnCancelListener cancelOnClose(final JsResult result) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        };
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams params) {
        // Only one file request can be pending: an earlier unanswered callback gets null, which
        // the page sees as a cancelled pick, before it is replaced.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = filePath;


        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is offered only when some installed app can handle image capture.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", cameraImagePath);
            } catch (IOException e) {
                // Error occurred while creating the File
                Log.e(TAG, "Unable to create Image File", e);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file: path is kept so that onActivityResult can return it when the camera
                // app writes to EXTRA_OUTPUT instead of returning data.
                cameraImagePath = "file:"+photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                // With no file to write into, the camera option is dropped and only the gallery is
                // offered.
                takePictureIntent = null;
            }
        }

        // Main choice in the chooser: any openable image from content providers; the camera
        // intent, if kept, is added as an extra option.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // Request code 1 is the code that onActivityResult checks for.
        activity.startActivityForResult(chooserIntent, 1);

        return true;
    }

    /**
     * Creates an empty file in the public Pictures directory, named JPEG_, then the current time
     * as yyyyMMdd_HHmmss and an underscore, then a part generated by createTempFile and .jpg. The
     * file exists before the camera writes to it.
     */
    private File createImageFile() throws IOException {
        String imageFileName = String.format("JPEG_%s_",
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));

        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results for other request codes, or arriving with no pending callback, are ignored.
            if (requestCode != 1 || filePathCallback == null) {
                return;
            }
            Uri[] results = null;
            // check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture with EXTRA_OUTPUT returns no data string, so the saved photo
                // path is used instead; a gallery pick returns the chosen content URI as its data.
                if (intent == null || intent.getDataString() == null) {
                    // if there is no data, then it may mean that mediastore has the image
                    if (cameraImagePath != null) {
                        results = new Uri[] { Uri.parse(cameraImagePath) };
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[] { Uri.parse(dataString) };
                    }
                }
            }
            // A cancel or any failure leaves results null, which the page sees as no file chosen;
            // clearing the callback afterwards lets the next file request start fresh.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
        // KitKat and below
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode != 1 || uploadMessage == null) {
                return;
            }
            Uri result = null;
            // check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // if there is not data, then we may have taken a photo
                try {
                    if (intent == null) {
                        result = cameraUri;
                    } else {
                        result = intent.getData();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "activity :" + e, Toast.LENGTH_LONG).show();
                }
            }
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }
}

/*
 * Stand-in for the styled material dialog builder: it hands on to the real material-dialogs
 * MaterialDialog.Builder. The banner is the dialog's icon; with a custom view, the message is the
 * title, since material-dialogs takes content or a custom view, not both. A button press closes the
 * dialog after its callback, whatever setAutoDismiss was given: every caller passes false and none
 * dismisses in its callbacks.
 */
package com.dialogkit.material.styled.builder;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialDialogBuilder {
    private final MaterialDialog.Builder builder;
    private final float density;
    private CharSequence message;
    private View customView;
    private boolean scrollable;

    public MaterialDialogBuilder(Context context) {
        builder = new MaterialDialog.Builder(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public MaterialDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public MaterialDialogBuilder setBannerDrawable(Integer drawableRes) {
        builder.iconRes(drawableRes);
        return this;
    }

    /** The padding is in dp. */
    public MaterialDialogBuilder setCustomView(View view, int left, int top, int right, int bottom) {
        view.setPadding(Math.round(left * density), Math.round(top * density),
                Math.round(right * density), Math.round(bottom * density));
        customView = view;
        return this;
    }

    public MaterialDialogBuilder setPositiveText(int textRes) {
        builder.positiveText(textRes);
        return this;
    }

    public MaterialDialogBuilder onPositive(MaterialDialog.SingleButtonCallback callback) {
        builder.onPositive(callback);
        return this;
    }

    public MaterialDialogBuilder setNegativeText(int textRes) {
        builder.negativeText(textRes);
        return this;
    }

    public MaterialDialogBuilder onNegative(MaterialDialog.SingleButtonCallback callback) {
        builder.onNegative(callback);
        return this;
    }

    /** material-dialogs scrolls long content itself; the line count has nothing to hand on to. */
    public MaterialDialogBuilder setScrollable(boolean scrollable, int lines) {
        this.scrollable = scrollable;
        return this;
    }

    public MaterialDialogBuilder setCancelable(Boolean cancelable) {
        builder.cancelable(cancelable);
        return this;
    }

    /** The buttons close the dialog themselves (material-dialogs' default), so this has nothing to hand on to. */
    public MaterialDialogBuilder setAutoDismiss(Boolean autoDismiss) {
        return this;
    }

    public MaterialDialog show() {
        if (customView != null) {
            builder.title(message).customView(customView, scrollable);
        } else {
            builder.content(message);
        }
        return builder.show();
    }
}

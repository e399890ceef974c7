/*
 * JavaScript interface that shows a native number-picker dialog and returns the chosen number to
 * the page by calling a named JavaScript function. The picker holds indices scaled by step. OK
 * multiplies the selected index back and loads a javascript: URL in the WebView; Cancel does
 * nothing.
 */
package com.evdeza.fifaarena.fo4.webbridge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dialogkit.material.styled.builder.MaterialDialogBuilder;
import com.evdeza.fifaarena.fo4.R;

public class NumberPickerBridge {
    private Context context;
    private WebView webView;

    public NumberPickerBridge(Context applicationContext, WebView webView) {
        context = applicationContext;
        this.webView = webView;
    }

    @JavascriptInterface
    public void number(String message, final int min, final int max, final int step, final String callback) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickerView = inflater.inflate(R.layout.number, null);
        final NumberPicker picker = pickerView.findViewById(R.id.numberPicker1);
        // a non-positive step means the picker values are used unscaled
        final int factor = step > 0 ? step : 1;
        // Bounds are divided by step using integer division, which truncates. For example, min 5,
        // max 100 and step 10 give indices 0 to 10, shown as 0 to 100, so 5 itself cannot be
        // chosen.
        picker.setMaxValue(step > 0 ? (max / step) : max);
        picker.setMinValue(step > 0 ? (min / step) : min);
        // Stops at either end instead of wrapping from max back to min.
        picker.setWrapSelectorWheel(false);
        // Labels each index with its scaled value; with step 10, index 3 shows "30".
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return "" + (value * factor);
            }
        });

        final MaterialDialogBuilder dialog = new MaterialDialogBuilder(context)
                .setMessage(message)
                .setBannerDrawable(R.drawable.dialog_banner)
                .setCustomView(pickerView, 20, 10, 20, 0)
                .setPositiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Uses the same factor as the formatter, so the page receives the number
                        // that was displayed. A callback named onPick with index 3 and step 10
                        // produces javascript:onPick(30);.
                        final int value = picker.getValue() * factor;
                        final String javascript = String.format("javascript:%s(%s);", callback, String.valueOf(value));
                        // Posting queues the page call on the WebView's thread, where loadUrl has
                        // to run.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(javascript);
                            }
                        });
                    }
                })
                .setNegativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .setScrollable(true, 10)
                .setAutoDismiss(false);
        // The page calls in on the bridge's own thread; the dialog is shown on the UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }
}

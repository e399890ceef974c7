/*
 * Stand-in for the SpotsDialog progress dialog library: its Builder hands on to the framework's
 * AlertDialog, with the theme and the cancelable flag it was given.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private int themeId;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTheme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            // A plain AlertDialog, without the library's animated spots.
            return new AlertDialog.Builder(context, themeId).setCancelable(cancelable).create();
        }
    }
}

/*
 * Stand-in for StyleableToast (com.muddzdev, not served by a registry): shows a plain Toast with
 * the text and duration given to its builder.
 */
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.widget.Toast;

public class StyleableToast {
    private final Toast toast;

    private StyleableToast(Builder builder) {
        toast = Toast.makeText(builder.context, builder.text, builder.duration);
    }

    public void show() {
        toast.show();
    }

    public static class Builder {
        private final Context context;
        private String text;
        private int duration = Toast.LENGTH_SHORT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public StyleableToast build() {
            return new StyleableToast(this);
        }
    }
}

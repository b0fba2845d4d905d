/*
 * Holds a fixed set of preset text items, with each DanmuItem wrapping one string.
 */
package com.mivario.android.tv.config;

public final class DanmuConfig {
    public static class DanmuItem {
        public String text;

        /**
         * Package-private, so items can only be created inside this package.
         */
        DanmuItem(String txt) {
            this.text = txt;
        }
    }

    public static final DanmuItem DITEMS[] = new DanmuItem[]{
        new DanmuItem("你好啊！"),
        new DanmuItem("厉害哟！6666"),
        new DanmuItem("不错不错，就偏了一点点"),
        new DanmuItem("差太多啦，逊毙了～"),
    };
}

/*
 * Pairs a poster image with a web address; the static posters list is one list shared by the whole
 * process.
 */
package com.mivario.android.model;

import java.util.ArrayList;
import java.util.List;

public class Poster {
    public String posterImage;
    public String posterWeb;

    public static List<Poster> posters = new ArrayList<>();
}

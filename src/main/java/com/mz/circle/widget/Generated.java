/*
 * Holds one public table of notification icon resource ids, ordered so that the entry at index i
 * is the pw icon for i percent. Nothing here computes anything: a caller turns a battery reading
 * into a percent and indexes the table, and StatusTest expects a level of 45 on a scale of 50 to
 * give pw90.
 */
package com.mz.circle.widget;

/**
 * Notification icon themes; theme0 holds one icon per battery percent, pw0 to pw100.
 */
public final class Generated {
    /**
     * Has 101 entries, indexes 0 through 100, so a percent must be kept in that range before
     * lookup; an index of -1 or 101 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] theme0 = {
            R.drawable.pw0, R.drawable.pw1, R.drawable.pw2, R.drawable.pw3, R.drawable.pw4, R.drawable.pw5, R.drawable.pw6, R.drawable.pw7, R.drawable.pw8, R.drawable.pw9,
            R.drawable.pw10, R.drawable.pw11, R.drawable.pw12, R.drawable.pw13, R.drawable.pw14, R.drawable.pw15, R.drawable.pw16, R.drawable.pw17, R.drawable.pw18, R.drawable.pw19,
            R.drawable.pw20, R.drawable.pw21, R.drawable.pw22, R.drawable.pw23, R.drawable.pw24, R.drawable.pw25, R.drawable.pw26, R.drawable.pw27, R.drawable.pw28, R.drawable.pw29,
            R.drawable.pw30, R.drawable.pw31, R.drawable.pw32, R.drawable.pw33, R.drawable.pw34, R.drawable.pw35, R.drawable.pw36, R.drawable.pw37, R.drawable.pw38, R.drawable.pw39,
            R.drawable.pw40, R.drawable.pw41, R.drawable.pw42, R.drawable.pw43, R.drawable.pw44, R.drawable.pw45, R.drawable.pw46, R.drawable.pw47, R.drawable.pw48, R.drawable.pw49,
            R.drawable.pw50, R.drawable.pw51, R.drawable.pw52, R.drawable.pw53, R.drawable.pw54, R.drawable.pw55, R.drawable.pw56, R.drawable.pw57, R.drawable.pw58, R.drawable.pw59,
            R.drawable.pw60, R.drawable.pw61, R.drawable.pw62, R.drawable.pw63, R.drawable.pw64, R.drawable.pw65, R.drawable.pw66, R.drawable.pw67, R.drawable.pw68, R.drawable.pw69,
            R.drawable.pw70, R.drawable.pw71, R.drawable.pw72, R.drawable.pw73, R.drawable.pw74, R.drawable.pw75, R.drawable.pw76, R.drawable.pw77, R.drawable.pw78, R.drawable.pw79,
            R.drawable.pw80, R.drawable.pw81, R.drawable.pw82, R.drawable.pw83, R.drawable.pw84, R.drawable.pw85, R.drawable.pw86, R.drawable.pw87, R.drawable.pw88, R.drawable.pw89,
            R.drawable.pw90, R.drawable.pw91, R.drawable.pw92, R.drawable.pw93, R.drawable.pw94, R.drawable.pw95, R.drawable.pw96, R.drawable.pw97, R.drawable.pw98, R.drawable.pw99,
            R.drawable.pw100
    };
}

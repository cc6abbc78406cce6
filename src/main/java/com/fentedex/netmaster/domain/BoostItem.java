/*
 * An immutable pair of an id and a display title; both fields are public and final, set once in
 * the constructor.
 */
package com.fentedex.netmaster.domain;

/** One optimize step shown after the apps are stopped. */
public class BoostItem {
    public final String id;
    public final String title;

    public BoostItem(String id, String title) {
        this.id = id;
        this.title = title;
    }
}

/*
 * Holds only public id, title and description strings, with no behaviour.
 */
package com.fentedex.sdk.ads;

/**
 * Stand-in for the house-ad service's ad record (the service itself is not in the build).
 */
public final class LionAd {
    public String id;
    public String title;
    public String description;
}

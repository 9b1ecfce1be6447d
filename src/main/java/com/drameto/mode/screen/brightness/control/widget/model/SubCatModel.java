/*
 * Carries one app entry of the catalogue. Its public fields match the JSON keys, so Gson fills
 * them by name and tests can set them directly.
 */
package com.drameto.mode.screen.brightness.control.widget.model;

import java.io.Serializable;

/**
 * One app of an app-centre category. star is the rating as text, for example "4.5".
 */
public class SubCatModel implements Serializable {
    /**
     * Being Serializable lets an entry travel in a Bundle or an Intent extra.
     */
    public String name, icon, star, installed_range, app_link, banner, banner_image;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getStar() {
        return star;
    }

    public String getInstalled_range() {
        return installed_range;
    }

    public String getApp_link() {
        return app_link;
    }

    public String getBanner() {
        return banner;
    }

    public String getBanner_image() {
        return banner_image;
    }
}

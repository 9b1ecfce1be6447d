/*
 * Holds one category in public fields with getters and setters: its id, its name, an active flag
 * kept as a string, and its sub-categories. It is Serializable, so it can travel in an Intent or
 * Bundle as long as SubCatModel is serializable too.
 */
package com.drameto.mode.screen.brightness.control.widget.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryModel implements Serializable {
    public String id, name, is_active;
    /**
     * Starts as an empty list, so reads return a list rather than null until setSub_category
     * replaces it.
     */
    public ArrayList<SubCatModel> sub_category = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public ArrayList<SubCatModel> getSub_category() {
        return sub_category;
    }

    public void setSub_category(ArrayList<SubCatModel> sub_category) {
        this.sub_category = sub_category;
    }
}

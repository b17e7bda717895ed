/*
 * A named group of tags: a group id string, a display name and a list of
 * BookShelfRecommListGroupList entries that starts empty.
 */
package com.norveza.operation.beans;

import java.util.ArrayList;
import java.util.List;

public class BookShelfRecommListUserAllTag {

    private String group;

    private String groupName;

    private List<BookShelfRecommListGroupList> bookShelfRecommListGroupList = new ArrayList<BookShelfRecommListGroupList>();

    public void setGroup(String cid) {
        this.group = cid;
    }

    public String getGroup() {
        return group;
    }

    public void setGroupName(String gn) {
        this.groupName = gn;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Stores the given list itself, so null or later changes by the caller show through
     * getGroupList.
     */
    public void setGroupList(List<BookShelfRecommListGroupList> g) {
        this.bookShelfRecommListGroupList = g;
    }

    public List<BookShelfRecommListGroupList> getGroupList() {
        return bookShelfRecommListGroupList;
    }
}

package com.bravadex.android.ad.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * One object in MonitorHelper's walk of an object's fields: the object, the field that holds it,
 * its parent and children.
 */
public class ObjectNode {

    private Object mSelf;
    private String mFieldName;
    private ObjectNode mParent;
    private final List<ObjectNode> mChildren = new ArrayList<>();

    public void setSelf(Object self) {
        mSelf = self;
    }

    public void setFieldName(String fieldName) {
        mFieldName = fieldName;
    }

    public void setParent(ObjectNode parent) {
        mParent = parent;
    }

    public void addChild(ObjectNode child) {
        mChildren.add(child);
    }

    /** Whether obj is this node's object or an ancestor's, so the walk does not loop. */
    public boolean isFathersObject(Object obj) {
        for (ObjectNode node = this; node != null; node = node.mParent) {
            if (node.mSelf == obj) {
                return true;
            }
        }
        return false;
    }

    /** The path of field names from the root to this node, e.g. "Ad.data.json". */
    public String getGeneticInfo() {
        String name = mFieldName != null ? mFieldName : (mSelf != null ? mSelf.getClass().getSimpleName() : "null");
        return mParent == null ? name : mParent.getGeneticInfo() + "." + name;
    }
}

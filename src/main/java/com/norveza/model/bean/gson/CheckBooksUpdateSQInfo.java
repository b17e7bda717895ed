/*
 * Response model holding a state, a message and a string-keyed map of per-book update results.
 * getList flattens that map into a list.
 */
package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckBooksUpdateSQInfo implements Serializable {

    private static final long serialVersionUID = -3060281513639297584L;

    private int state;

    private String message;

    private HashMap<String, CheckBookUpdateInfo> data = new HashMap<String, CheckBookUpdateInfo>();

    private List<CheckBookUpdateInfo>
            list = new ArrayList<CheckBookUpdateInfo>();
    
    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, CheckBookUpdateInfo> getData() {
        return data;
    }
    
    /**
     * Rebuilds the same list instance from the map on each call, skipping null values, in HashMap
     * iteration order. A list returned earlier therefore changes whenever this runs again.
     */
    public List<CheckBookUpdateInfo> getList() {
        list.clear();
        for (Map.Entry<String, CheckBookUpdateInfo> entry : data.entrySet()) {
            CheckBookUpdateInfo info = entry.getValue();
            if (null != info)
                list.add(info);
        }
        return list;
    }
}

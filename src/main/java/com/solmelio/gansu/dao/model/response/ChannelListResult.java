/*
 * A channel node parsed from JSON: id, name and code, with nested nodes in children or list, each
 * null when the JSON lacks it. The setters let a caller move nodes between children and list after
 * parsing.
 */
package com.solmelio.gansu.dao.model.response;

import com.solmelio.gansu.common.base.CommonResponse;

public class ChannelListResult extends CommonResponse {
    public String id;
    public String name;
    public String code;
    public ChannelListResult[] children;
    public ChannelListResult[] list;

    public String getId() {
        return id;
    }

    public ChannelListResult[] getChildren() {
        return children;
    }

    /**
     * Replaces the array reference itself; the setters do no copying or merging.
     */
    public void setChildren(ChannelListResult[] children) {
        this.children = children;
    }

    public void setList(ChannelListResult[] list) {
        this.list = list;
    }
}

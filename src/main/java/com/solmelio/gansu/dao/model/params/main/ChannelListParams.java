/*
 * Common params plus a reader for the optional jsonPath key, null when unset.
 */
package com.solmelio.gansu.dao.model.params.main;

import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;

public class ChannelListParams extends CommonParams {
    public String getJsonPath() {
        return getMap().get("jsonPath");
    }
}

package com.solmelio.gansu.dao.model.response.main;

import com.solmelio.gansu.dao.model.response.ChannelListResult;

/**
 * Has ChannelListResult's fields unchanged; only the parsed class differs.
 */
public class ChannelInfoResponse extends ChannelListResult {
}

/*
 * Pairs a channel identifier with its display name, both as plain strings.
 */
package com.jalsafen.plugin.dtos;

import java.io.Serializable;

/**
 * 渠道实体
 */

public class MainItemDTO implements Serializable {
    public String channels;
    public String channelName;
}

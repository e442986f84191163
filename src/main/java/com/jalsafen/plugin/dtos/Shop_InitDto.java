/*
 * Holds the init reply: a status code and message, a cid and sign pair, and a list of channels,
 * each with a description and a switch flag string.
 */
package com.jalsafen.plugin.dtos;

import java.io.Serializable;
import java.util.ArrayList;

/**
* 服务端返回的服务商信息和渠道信息
*/

public class Shop_InitDto implements Serializable {
    public String code;
    public String msg;
    public cid_sign data;
    public ArrayList<channel> channels;

    /**
     * Unlike channel and the outer class, cid_sign is not Serializable.
     */
    public class cid_sign{
        public String cid;
        public String sign;
    }

    public class channel implements Serializable{
        public String channels;
        public String chann_desc;
        public String switch_flag;
    }
}

/*
 * Parses with a new Gson on each call, filling Gift's fields by name from the JSON.
 */
package com.obdario.chat.dao;

import com.google.gson.Gson;
import com.obdario.chat.entity.Gift;

/**
 * 礼物消息解析: a gift message's body is the gift as JSON.
 */
public class GiftPaser {

    public static Gift paserToGift(String json) {
        return new Gson().fromJson(json, Gift.class);
    }
}

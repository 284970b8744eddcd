package com.pelmevan.msdk.api;

/**
 * 游戏订单: its money, and its own extra data that comes back to the game as callback_info.
 */
public class DSOrderBean {

    private final String money;
    private final String extra;

    public DSOrderBean(String money, String extra) {
        this.money = money;
        this.extra = extra;
    }

    public String getMoney() {
        return money;
    }

    public String getExtra() {
        return extra;
    }
}

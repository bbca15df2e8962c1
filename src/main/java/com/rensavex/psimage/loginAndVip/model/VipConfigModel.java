package com.rensavex.psimage.loginAndVip.model;

import java.util.ArrayList;
import java.util.List;

/** The answer of api/queryVipPriceByKey (the VIP products) and of api/saveContact (code only). */
public class VipConfigModel {
    private int code;
    private String msg;
    private List<VipGoodsModel> obj = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}

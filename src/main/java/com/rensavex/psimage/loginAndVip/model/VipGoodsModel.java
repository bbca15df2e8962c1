package com.rensavex.psimage.loginAndVip.model;

/** One VIP product of api/queryVipPriceByKey. Prices are strings in yuan. */
public class VipGoodsModel {
    private String name;
    /** The VIP type sent with an order; "7" is the count card (AI uses, no VIP rights). */
    private String productKey;
    private String productPrice;
    private String productOriginalPrice;
    /** The corner label. */
    private String paperWork;
    /** AI uses given with the product, and their name. */
    private String accNum;
    private String accName;
    private String cardDayNum;
    /** "1" for the product selected first. */
    private String isSelect;
    /** The discount price and label offered when leaving the VIP screen (public: Kotlin reads the field). */
    public String zPrice;
    private String zPaperWork;

    public String getName() {
        return name;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getPaperWork() {
        return paperWork;
    }

    public String getAccNum() {
        return accNum;
    }

    public String getAccName() {
        return accName;
    }

    public String getCardDayNum() {
        return cardDayNum;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public String getzPrice() {
        return zPrice;
    }

    public String getzPaperWork() {
        return zPaperWork;
    }
}

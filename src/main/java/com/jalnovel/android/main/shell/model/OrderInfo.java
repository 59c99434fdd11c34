/*
 * Holds the details of one payment order (player and role, product, price, quantity, server,
 * callback address, signature and pay type) as a serializable value with plain getters and
 * setters. Orders are normally made through the nested Builder: one of its two constructors seeds
 * either the player and product or the role and outside order fields, chained setters fill in the
 * rest, and build() copies every builder field onto a fresh order. No field is checked anywhere,
 * so nulls, zero and negative numbers pass through unchanged. Only quantity (1) and payType
 * (INAPP) start at something other than null, zero or false.
 */
package com.jalnovel.android.main.shell.model;

import com.jalnovel.android.baselib.model.PayType;

import java.io.Serializable;

/**
 * Implements Serializable so a whole order can be written by Java serialization; for that to
 * succeed, a non-null payType must itself be serializable.
 */
public class OrderInfo implements Serializable {

    private String uid;
    private String userName;
    private String roleId;
    private String roleName;
    private String outTradeNo;
    private String cpServerId;
    private String cpServerName;
    private String notifyUrl;
    private String extensionInfo;
    private String orderSign;
    private String productName;
    private String productId;
    private String productDesc;
    /**
     * amount and gameMoney are independent ints: nothing here derives one from the other or from
     * quantity, so an order with amount 600 and quantity 2 keeps 600 exactly as given.
     */
    private int amount;
    private int gameMoney;
    /**
     * Starts at 1 here and in Builder, so an order that never has setQuantity called counts one
     * unit; the full constructor and setQuantity overwrite it with whatever is passed, including
     * 0.
     */
    private int quantity = 1;
    private String sandboxKey;
    /**
     * Defaults to PayType.INAPP, but setPayType(null) is accepted and leaves it null.
     */
    private PayType payType = PayType.INAPP;

    /**
     * 是否为单笔支付
     */
    private boolean singlePay = false;

    /**
     * No-arg constructor that Builder.build() uses before copying each field in through the
     * setters; being protected, it is out of reach of code outside this package and its
     * subclasses.
     */
    protected OrderInfo() {
    }

    /**
     * Assigns every field except userName, which has no parameter here and so stays null until
     * setUserName is called. quantity and payType take the passed values in place of their
     * defaults, so passing null for payType gives a null pay type. Builder.build() does not use
     * this constructor.
     */
    protected OrderInfo(String uid, String roleId, String roleName, String outTradeNo, String cpServerId, String cpServerName, String notifyUrl, String extensionInfo, String orderSign, String productName, String productId, String productDesc, int amount, int gameMoney, int quantity, String sandboxKey, PayType payType, boolean singlePay) {
        this.uid = uid;
        this.roleId = roleId;
        this.roleName = roleName;
        this.outTradeNo = outTradeNo;
        this.cpServerId = cpServerId;
        this.cpServerName = cpServerName;
        this.notifyUrl = notifyUrl;
        this.extensionInfo = extensionInfo;
        this.orderSign = orderSign;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.amount = amount;
        this.gameMoney = gameMoney;
        this.quantity = quantity;
        this.sandboxKey = sandboxKey;
        this.payType = payType;
        this.singlePay = singlePay;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The accessors below read and write the fields directly with no checks, so an order stays
     * mutable after build() and any holder of it can change it.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getCpServerId() {
        return cpServerId;
    }

    public void setCpServerId(String cpServerId) {
        this.cpServerId = cpServerId;
    }

    public String getCpServerName() {
        return cpServerName;
    }

    public void setCpServerName(String cpServerName) {
        this.cpServerName = cpServerName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getGameMoney() {
        return gameMoney;
    }

    public void setGameMoney(int gameMoney) {
        this.gameMoney = gameMoney;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSandboxKey() {
        return sandboxKey;
    }

    public void setSandboxKey(String sandboxKey) {
        this.sandboxKey = sandboxKey;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public boolean isSinglePay() {
        return singlePay;
    }

    public void setSinglePay(boolean singlePay) {
        this.singlePay = singlePay;
    }

    /**
     * Collects order fields through chained setters and turns them into an OrderInfo with build();
     * its fields and their defaults mirror the outer class one for one.
     */
    public static final class Builder {

        private String uid;
        private String userName;
        private String roleId;
        private String roleName;
        private String outTradeNo;
        private String cpServerId;
        private String cpServerName;
        private String notifyUrl;
        private String extensionInfo;
        private String orderSign;
        private String productName;
        private String productId;
        private String productDesc;
        private int amount;
        private int gameMoney;
        private int quantity = 1;
        private String sandboxKey;
        private PayType payType = PayType.INAPP;
        private boolean singlePay = false;

        /**
         * 按玩家和产品构造订单
         *
         * @param uid       玩家id
         * @param productId 产品iD
         */
        public Builder(String uid, String productId) {
            // Every other field keeps its default: null strings, amount and gameMoney 0, quantity
            // 1, payType INAPP, singlePay false.
            this.uid = uid;
            this.productId = productId;
        }

        /**
         * 按角色和第三方订单信息构造订单
         *
         * @param uid        玩家id
         * @param roleId     角色id
         * @param roleName   角色名称
         * @param outTradeNo 第三方订单id
         * @param notifyUrl  第三方支付回调url
         * @param orderSign  订单签名
         */
        public Builder(String uid, String roleId, String roleName, String outTradeNo, String notifyUrl, String orderSign) {
            // productId, userName and the product, server and price fields stay at their defaults
            // here, so the setters have to supply any of them that are wanted.
            this.uid = uid;
            this.roleId = roleId;
            this.roleName = roleName;
            this.outTradeNo = outTradeNo;
            this.notifyUrl = notifyUrl;
            this.orderSign = orderSign;
        }

        /**
         * Each setter stores its argument and returns this same Builder so calls chain, for
         * example new Builder(uid, pid).setAmount(600).setQuantity(2).build(); a later call for
         * the same field replaces the earlier value.
         */
        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder setOutTradeNo(String outTradeNo) {
            this.outTradeNo = outTradeNo;
            return this;
        }

        public Builder setCpServerId(String cpServerId) {
            this.cpServerId = cpServerId;
            return this;
        }

        public Builder setCpServerName(String cpServerName) {
            this.cpServerName = cpServerName;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setExtensionInfo(String extensionInfo) {
            this.extensionInfo = extensionInfo;
            return this;
        }

        public Builder setOrderSign(String orderSign) {
            this.orderSign = orderSign;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            this.productDesc = productDesc;
            return this;
        }

        public Builder setAmount(int amount) {
            this.amount = amount;
            return this;
        }

        public Builder setGameMoney(int gameMoney) {
            this.gameMoney = gameMoney;
            return this;
        }

        public Builder setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder setSandboxKey(String sandboxKey) {
            this.sandboxKey = sandboxKey;
            return this;
        }

        public Builder setPayType(PayType payType) {
            this.payType = payType;
            return this;
        }

        public Builder setSinglePay(boolean singlePay) {
            this.singlePay = singlePay;
            return this;
        }

        /**
         * Makes a new OrderInfo on every call and copies all nineteen builder fields onto it, so
         * one builder can produce several orders and later builder changes never reach orders
         * already built. String and PayType values are shared by reference.
         */
        public OrderInfo build() {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setUid(uid);
            // Unlike the full constructor, build() carries userName across.
            orderInfo.setUserName(userName);
            orderInfo.setRoleId(roleId);
            orderInfo.setRoleName(roleName);
            orderInfo.setOutTradeNo(outTradeNo);
            orderInfo.setCpServerId(cpServerId);
            orderInfo.setCpServerName(cpServerName);
            orderInfo.setNotifyUrl(notifyUrl);
            orderInfo.setExtensionInfo(extensionInfo);
            orderInfo.setOrderSign(orderSign);
            orderInfo.setProductName(productName);
            orderInfo.setProductId(productId);
            orderInfo.setProductDesc(productDesc);
            orderInfo.setAmount(amount);
            orderInfo.setGameMoney(gameMoney);
            // Copies quantity as held, which is 1 unless setQuantity changed it; 0 and negative
            // values are not rejected.
            orderInfo.setQuantity(quantity);
            orderInfo.setSandboxKey(sandboxKey);
            orderInfo.setPayType(payType);
            orderInfo.setSinglePay(singlePay);

            return orderInfo;
        }
    }
}

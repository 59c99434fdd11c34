/*
 * Mutable bean for one past order, filled and read only through its setters and getters, with no
 * checks on any value.
 */
package com.jalnovel.android.main.shell.model;

/**
 * 历史订单
 */
public class HistoryOrderModel {
    private String productId;
    private String orderNo;
    /**
     * Stays 0 until setQuantity is called, and any int is accepted, negatives included.
     */
    private int quantity;
    /**
     * Kept as a raw String, so no date format is parsed or enforced here.
     */
    private String purchaseDate;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}

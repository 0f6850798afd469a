/*
 * Plain data holder filled through chained setters and passed whole to each CLSingleData report
 * call. Unset strings stay null and unset numbers stay 0. toString prints every field, nulls
 * included, for logging.
 */
package com.dranodex.clsdk.bean;

/**
 * What the game reports through CLSingleData; amounts are in cents.
 */
public class Statistics {
    /**
     * Setters store any value, including null, empty or negative values, without checks.
     */
    private String userID;
    private String roleName;
    private String serverId;
    /**
     * A report made without setRoleLevel carries 0, which looks the same as a real level 0; the
     * other int fields behave the same way.
     */
    private int roleLevel;
    private String orderNo;
    private String paymentType;
    private String productId;
    private String productName;
    private int productNum;
    private String virCurrency;
    private int virAmount;
    /**
     * In cents, so setAmount(600) means 6.00 in the main unit.
     */
    private int amount;
    private String customEvent;
    private String adSpaceId;

    public String getUserID() {
        return userID;
    }

    /**
     * Each setter returns this, so a single expression can fill the object, as in new
     * Statistics().setUserID("10001").setAmount(600).
     */
    public Statistics setUserID(String userID) {
        this.userID = userID;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public Statistics setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public Statistics setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public Statistics setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Statistics setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public Statistics setPaymentType(String paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public Statistics setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public Statistics setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public int getProductNum() {
        return productNum;
    }

    public Statistics setProductNum(int productNum) {
        this.productNum = productNum;
        return this;
    }

    public String getVirCurrency() {
        return virCurrency;
    }

    public Statistics setVirCurrency(String virCurrency) {
        this.virCurrency = virCurrency;
        return this;
    }

    public int getVirAmount() {
        return virAmount;
    }

    public Statistics setVirAmount(int virAmount) {
        this.virAmount = virAmount;
        return this;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Being an int, the amount tops out at 2147483647 cents, about 21.47 million in the main unit.
     */
    public Statistics setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public String getCustomEvent() {
        return customEvent;
    }

    public Statistics setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
        return this;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public Statistics setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
        return this;
    }

    @Override
    public String toString() {
        // Strings print without quotes, so a null field and the text "null" look the same in the
        // output.
        return "Statistics{" + "userID=" + userID + ", "
                + "roleName=" + roleName + ", "
                + "serverId=" + serverId + ", "
                + "roleLevel=" + roleLevel + ", "
                + "orderNo=" + orderNo + ", "
                + "paymentType=" + paymentType + ", "
                + "productId=" + productId + ", "
                + "productName=" + productName + ", "
                + "productNum=" + productNum + ", "
                + "virCurrency=" + virCurrency + ", "
                + "virAmount=" + virAmount + ", "
                + "amount=" + amount + ", "
                + "customEvent=" + customEvent + ", "
                + "adSpaceId=" + adSpaceId
                + "}";
    }
}

/*
 * Holds one receipt line: four ids, item code and description, quantity, amount, cost, tax,
 * discount, total and weight, a note and an active flag. The accessors only store and return
 * values; nothing here works out one amount from another. A total set by a caller therefore stays
 * as given even when the quantity changes later, so callers must keep the amounts consistent
 * themselves.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.Serializable;

/**
 * Implementing Serializable lets a whole line, strings included, be written and read back with
 * Java serialization.
 */
public final class ReceiptLine implements Serializable {

    /**
     * The four ids are stored separately, and this class does not tie them to one another.
     */
    long id;
    long lineId;
    long parentId;
    long receiptId;
    String code;
    String description;
    /**
     * Amounts are doubles, so a value such as 0.1 is held only approximately.
     */
    double qty;
    double amount;
    double cost;
    double tax;
    double discount;
    double total;
    double weight;
    String note;
    /**
     * A new line starts with active false and every amount at zero until the setters are called.
     */
    boolean active;

    public final long getId() {
        return id;
    }

    public final void setQty(double qty) {
        this.qty = qty;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final long getLineId() {
        return lineId;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setCost(double cost) {
        this.cost = cost;
    }

    public final void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public final String getCode() {
        return code;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public final double getQty() {
        return qty;
    }

    public final void setTax(double tax) {
        this.tax = tax;
    }

    public final void setReceiptId(long receiptId) {
        this.receiptId = receiptId;
    }

    public final double getCost() {
        return cost;
    }

    public final void setDiscount(double discount) {
        this.discount = discount;
    }

    public final double getAmount() {
        return amount;
    }

    public final void setTotal(double total) {
        this.total = total;
    }

    public final double getTax() {
        return tax;
    }

    public final void setWeight(double weight) {
        this.weight = weight;
    }

    public final String getNote() {
        return note;
    }

    public final boolean isActive() {
        return active;
    }

    public final double getDiscount() {
        return discount;
    }

    public final double getTotal() {
        return total;
    }

    public final long getReceiptId() {
        return receiptId;
    }
}

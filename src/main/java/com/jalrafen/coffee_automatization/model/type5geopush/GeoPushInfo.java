/*
 * Holds one geo-push entry: a head and a text string, two day counts, a last-order flag and
 * timestamp, and a list of Points. All of these are mapped to JSON through LoganSquare's
 * annotations. A pushed flag is also kept, but it exists only in memory.
 */
package com.jalrafen.coffee_automatization.model.type5geopush;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class GeoPushInfo {

    @JsonField
    private String text;

    @JsonField
    private String head;

    @JsonField(name = "days_without_order")
    private int daysWithoutOrder;

    @JsonField(name = "days_without_push")
    private int daysWithoutPush;

    private boolean pushed;

    @JsonField(name = "last_order")
    private boolean lastOrder;

    /**
     * Boxed so that an absent or null "last_order_timestamp" stays null and is left out on output,
     * whereas the primitive day counts default to 0.
     */
    @JsonField(name = "last_order_timestamp")
    private Long lastOrderTimestamp;

    /**
     * Null until it is set or parsed from an array, and a non-array value also leaves it null, so
     * callers must check it before iterating.
     */
    @JsonField
    private List<Point> points;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getDaysWithoutOrder() {
        return daysWithoutOrder;
    }

    public void setDaysWithoutOrder(int daysWithoutOrder) {
        this.daysWithoutOrder = daysWithoutOrder;
    }

    public int getDaysWithoutPush() {
        return daysWithoutPush;
    }

    public void setDaysWithoutPush(int daysWithoutPush) {
        this.daysWithoutPush = daysWithoutPush;
    }

    public boolean isPushed() {
        return pushed;
    }

    public void setPushed(boolean pushed) {
        this.pushed = pushed;
    }

    public boolean isLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(boolean lastOrder) {
        this.lastOrder = lastOrder;
    }

    public Long getLastOrderTimestamp() {
        return lastOrderTimestamp;
    }

    public void setLastOrderTimestamp(Long lastOrderTimestamp) {
        this.lastOrderTimestamp = lastOrderTimestamp;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }
}

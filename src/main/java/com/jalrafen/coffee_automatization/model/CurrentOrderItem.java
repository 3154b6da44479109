/*
 * Holds one basket line and the operations the basket needs on it. copyFromProduct fills the line
 * from a menu Product. unitPrice adds Product.modifiersPrice to the base price. key() turns the
 * item id, points and chosen modifiers into a string for telling lines apart. The two static
 * string helpers render the modifiers for display and are reused by OrderHistoryItem for past
 * orders. The Parcel constructor and writeToParcel must read and write the fields in the same
 * order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of the basket: a product with its chosen modifiers and a quantity. price is the price of
 * the product alone; the modifiers are added by CurrentOrder.getFullPrice. id is set instead of
 * itemID on the order gifts that a validation returns.
 */
@JsonObject
public class CurrentOrderItem implements Parcelable {

    /**
     * The first part of key(), so it must be set, from product.getId() in copyFromProduct, before
     * lines are compared.
     */
    @JsonField(name = "item_id")
    private String itemID;

    @JsonField
    private String id;

    @JsonField
    private String title;

    @JsonField
    private String pic;

    @JsonField
    private double price;

    @JsonField
    private int points;

    @JsonField
    private int quantity;

    /**
     * Starts empty so key() and the string helpers can loop over a line built with the no-arg
     * constructor; key() has no null check, so these lists must not be set to null before key() is
     * called.
     */
    @JsonField(name = "group_modifiers")
    private List<GroupModifier> groupModifiers = new ArrayList<>();

    @JsonField(name = "single_modifiers")
    private List<SingleModifier> singleModifiers = new ArrayList<>();

    public CurrentOrderItem() {
    }

    /**
     * Makes this a single unit of the product, sharing its modifier lists with their choices.
     */
    public void copyFromProduct(Product product) {
        pic = product.getPic();
        title = product.getTitle();
        // A fresh line is always one unit; unitPrice leaves the quantity out.
        quantity = 1;
        itemID = product.getId();
        price = product.getPrice();
        points = product.getPoints();
        // These are the product's own list objects, not copies, so changing a selection on the
        // product later also changes this line's price and key, and the reverse.
        groupModifiers = product.getGroupModifiers();
        singleModifiers = product.getSingleModifiers();
    }

    /**
     * The price of one unit with its modifiers.
     */
    public double unitPrice() {
        // Example: price 150, a selected choice at 30 and a single modifier at 20 with count 2
        // gives 150 + 30 + 40 = 220 for one unit.
        return price + Product.modifiersPrice(groupModifiers, singleModifiers);
    }

    /**
     * The product id with its chosen modifiers: lines with equal keys are the same purchase.
     */
    String key() {
        // Points are part of the key, so the same product bought for money (points 0) and for
        // points gives different keys. Example: item "12", points 0, group "g1" on choice "c2",
        // single "s5" with count 2 gives "12/0|g1=c2|s5x2".
        StringBuilder key = new StringBuilder(itemID + "/" + points);
        for (GroupModifier group : groupModifiers) {
            Choice choice = group.chosen();
            // A group whose selected index is out of range still adds an entry with an empty
            // choice, such as "|g1=", so it can't match a line where a real choice is set.
            key.append('|').append(group.getModifierId()).append('=').append(choice == null ? "" : choice.getId());
        }
        for (SingleModifier single : singleModifiers) {
            // Singles at count 0 or below add nothing, so a line whose single modifiers were never
            // touched gets the same key as a line without them.
            if (single.getCount() > 0) {
                key.append('|').append(single.getModifier_id()).append('x').append(single.getCount());
            }
        }
        return key.toString();
    }

    public String singleModifiersToString() {
        return singleModifiersToString(singleModifiers);
    }

    public String groupModifiersToString() {
        return groupModifiersToString(groupModifiers);
    }

    /**
     * Chosen single modifiers as "title" or "title x count", joined by ", "; "" when none.
     */
    static String singleModifiersToString(List<SingleModifier> modifiers) {
        StringBuilder text = new StringBuilder();
        if (modifiers != null) {
            for (SingleModifier single : modifiers) {
                if (single.getCount() > 0) {
                    // The separator goes only between entries, so the text never begins with ", ".
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(single.getTitle());
                    // Example: "Syrup" at count 2 and "Cream" at count 1 give "Syrup x2, Cream".
                    if (single.getCount() > 1) {
                        text.append(" x").append(single.getCount());
                    }
                }
            }
        }
        return text.toString();
    }

    /**
     * Selected choices as "group: choice", joined by ", ", leaving out "nothing" choices; "" when
     * none.
     */
    static String groupModifiersToString(List<GroupModifier> modifiers) {
        StringBuilder text = new StringBuilder();
        if (modifiers != null) {
            for (GroupModifier group : modifiers) {
                Choice choice = group.chosen();
                // An optional group left on its default "nothing" choice adds no text, and neither
                // does an out-of-range index.
                if (choice != null && !GroupModifier.NOTHING.equals(choice.getId())) {
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(group.getTitle()).append(": ").append(choice.getTitle());
                }
            }
        }
        return text.toString();
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<GroupModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<GroupModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public List<SingleModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<SingleModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field needs
     * the same change in both places.
     */
    protected CurrentOrderItem(Parcel in) {
        itemID = in.readString();
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        price = in.readDouble();
        points = in.readInt();
        quantity = in.readInt();
        // createTypedArrayList is the counterpart of writeTypedList, with each element rebuilt by
        // the modifier's CREATOR.
        groupModifiers = in.createTypedArrayList(GroupModifier.CREATOR);
        singleModifiers = in.createTypedArrayList(SingleModifier.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemID);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeDouble(price);
        dest.writeInt(points);
        dest.writeInt(quantity);
        dest.writeTypedList(groupModifiers);
        dest.writeTypedList(singleModifiers);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    /**
     * Android finds this field by name when it unparcels a line, for example from an Intent extra.
     */
    public static final Creator<CurrentOrderItem> CREATOR = new Creator<CurrentOrderItem>() {
        @Override
        public CurrentOrderItem createFromParcel(Parcel in) {
            return new CurrentOrderItem(in);
        }

        @Override
        public CurrentOrderItem[] newArray(int size) {
            return new CurrentOrderItem[size];
        }
    };
}

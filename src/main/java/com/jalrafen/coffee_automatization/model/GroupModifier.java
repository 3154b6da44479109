package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A modifier of which exactly one choice is taken. selectedChoice is an index into choices and is
 * kept in JSON, so a stored basket or product keeps the choice. id and choice are used only by the
 * order gifts of a validation, which name the modifier and its choice directly.
 */
@JsonObject
public class GroupModifier implements Parcelable {

    /**
     * Id of the "nothing" choice that optional groups get in front of their own choices.
     */
    static final String NOTHING = "-1";

    @JsonField(name = "modifier_id")
    private String modifierId;

    @JsonField
    private String title;

    @JsonField
    private boolean required;

    @JsonField
    private List<Choice> choices = new ArrayList<>();

    @JsonField(name = "selected_choice")
    private int selectedChoice;

    @JsonField
    private String id;

    @JsonField
    private String choice;

    public GroupModifier() {
    }

    /**
     * Selects the first choice. An optional group first gets a "-1" choice ("Ничего") at the top,
     * once, so by default nothing is added to it.
     */
    public void setDefaultChoice() {
        if (!required && (choices.isEmpty() || !NOTHING.equals(choices.get(0).getId()))) {
            Choice nothing = new Choice();
            nothing.setId(NOTHING);
            nothing.setTitle("Ничего");
            choices.add(0, nothing);
        }
        selectedChoice = 0;
    }

    /**
     * The selected choice, or null when the index is outside the choices.
     */
    Choice chosen() {
        return selectedChoice >= 0 && selectedChoice < choices.size() ? choices.get(selectedChoice) : null;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public int getSelectedChoice() {
        return selectedChoice;
    }

    public void setSelectedChoice(int selectedChoice) {
        this.selectedChoice = selectedChoice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    protected GroupModifier(Parcel in) {
        modifierId = in.readString();
        title = in.readString();
        required = in.readInt() != 0;
        choices = in.createTypedArrayList(Choice.CREATOR);
        selectedChoice = in.readInt();
        id = in.readString();
        choice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modifierId);
        dest.writeString(title);
        dest.writeInt(required ? 1 : 0);
        dest.writeTypedList(choices);
        dest.writeInt(selectedChoice);
        dest.writeString(id);
        dest.writeString(choice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupModifier> CREATOR = new Creator<GroupModifier>() {
        @Override
        public GroupModifier createFromParcel(Parcel in) {
            return new GroupModifier(in);
        }

        @Override
        public GroupModifier[] newArray(int size) {
            return new GroupModifier[size];
        }
    };
}

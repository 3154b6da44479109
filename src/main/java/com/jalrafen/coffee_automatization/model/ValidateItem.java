/*
 * Result of checking one order item, keyed by product id, with error texts and possible
 * substitutes.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The check result of one product: errors make it unavailable, substitutes offer replacements.
 */
@JsonObject
public class ValidateItem {

    @JsonField
    private String id;

    /**
     * errors starts as an empty list, but substitutes has no initializer and stays null until it
     * is set.
     */
    @JsonField
    private List<String> errors = new ArrayList<>();

    /**
     * Callers must check substitutes for null before iterating over it.
     */
    @JsonField
    private List<Substitute> substitutes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public List<Substitute> getSubstitutes() {
        return substitutes;
    }

    public void setSubstitutes(List<Substitute> substitutes) {
        this.substitutes = substitutes;
    }
}

/*
 * Declares a class with no fields or methods.
 */
package com.jalrafen.coffee_automatization.util;

public class PermissionManager
{
}

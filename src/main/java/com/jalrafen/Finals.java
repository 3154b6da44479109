package com.jalrafen;

/**
 * Build-wide settings.
 */
public class Finals {
    /** The backend address comes from the system property "backend.url" (no trailing slash). */
    public static final String BASE_URL = System.getProperty("backend.url", "");
}

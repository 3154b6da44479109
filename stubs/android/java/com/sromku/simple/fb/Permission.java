// Plain stand-in for the Simple Facebook library (com.sromku:simple-fb), which no registry here serves.
// Only the members the app calls; nothing is sent to Facebook.
package com.sromku.simple.fb;

public enum Permission {
    PUBLISH_ACTION
}

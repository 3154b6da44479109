/*
 * Holds two ModuleType0InfoObject values, menu and screen, that LoganSquare's annotations mark for
 * JSON mapping; the mapper reads and writes them through the getters and setters.
 */
package com.jalrafen.coffee_automatization.model.type0;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ModuleType0Info {

    @JsonField
    public ModuleType0InfoObject menu;

    @JsonField
    public ModuleType0InfoObject screen;

    public ModuleType0InfoObject getMenu() {
        return menu;
    }

    public void setMenu(ModuleType0InfoObject menu) {
        this.menu = menu;
    }

    public ModuleType0InfoObject getScreen() {
        return screen;
    }

    public void setScreen(ModuleType0InfoObject screen) {
        this.screen = screen;
    }
}

/*
 * Base for template entities, supplying neutral geometry defaults (aspect 1, rotation 0, width 1,
 * position 0,0) and setters that do nothing. Subclasses override only the values they actually
 * store. entityIndex is the only state kept here, and createSettings returns a new default
 * Settings each call.
 */
package com.altarel.photo.filter.editor.template.models;

import settings.Settings;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private int entityIndex;

    public int getEntityIndex() {
        return entityIndex;
    }

    public Settings createSettings() {
        return new Settings();
    }

    public float getAspect() {
        return 1f;
    }

    public float getRotation() {
        return 0f;
    }

    public float getWidth() {
        return 1f;
    }

    public float getXPos() {
        return 0f;
    }

    public float getYPos() {
        return 0f;
    }

    public void setAngle(double angle) {
    }

    public void setEntityIndex(int entityIndex) {
        this.entityIndex = entityIndex;
    }

    public void setSettings(Settings s) {
    }

    public void setXPos(double xPos) {
    }

    public void setYPos(double yPos) {
    }
}

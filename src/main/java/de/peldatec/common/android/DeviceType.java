package de.peldatec.common.android;

/**
 * Kinds of devices an activity can run on
 */
public enum DeviceType {
    PHONE,
    TABLET,
    TV
}

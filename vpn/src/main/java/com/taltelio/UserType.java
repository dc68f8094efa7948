/*
 * Lists three user categories as a plain enum without attached values.
 */
package com.taltelio;

public enum UserType {
    INTERNATIONAL, IRANIAN_CONSUMER, IRANIAN_VENDOR
}

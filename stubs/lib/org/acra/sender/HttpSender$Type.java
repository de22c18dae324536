// Stand-in for ACRA's HttpSender.Type, as a top-level class named HttpSender$Type (the code imports it so).
package org.acra.sender;

public enum HttpSender$Type {
    FORM, JSON
}

// Stand-in for ACRA's HttpSender.Method, as a top-level class named HttpSender$Method (the code imports it so).
package org.acra.sender;

public enum HttpSender$Method {
    POST, PUT
}

// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority (library not served by
// Maven Central). Accepted by the request builders; it does not change the order requests run in.
package com.androidnetworking.common;

/**
 * The library's enum also has LOW and IMMEDIATE.
 */
public enum Priority {
    MEDIUM,
    HIGH
}

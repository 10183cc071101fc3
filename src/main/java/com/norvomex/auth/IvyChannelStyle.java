/*
 * Channel styles; TapTap is the only constant.
 */
package com.norvomex.auth;

public enum IvyChannelStyle {
    TapTap
}

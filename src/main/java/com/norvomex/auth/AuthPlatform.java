/*
 * Sign-in platforms a caller can name, four constants in all.
 */
package com.norvomex.auth;

public enum AuthPlatform {
    QQ, WeChat, WeiBo, TapTap
}

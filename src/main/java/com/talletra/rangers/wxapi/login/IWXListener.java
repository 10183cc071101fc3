/*
 * Callback type with one abstract method that receives a single boolean.
 */
package com.talletra.rangers.wxapi.login;

public abstract class IWXListener {
    public abstract void onEvent(boolean b);
}

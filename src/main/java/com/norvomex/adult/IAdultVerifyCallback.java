/*
 * Abstract result hooks where failure and exit are mandatory and both success overloads default to
 * no-ops.
 */
package com.norvomex.adult;

public abstract class IAdultVerifyCallback {

    public abstract void onFail(String msg);

    public abstract void onExitGame();

    public  void onSuccess() {

    }
    public  void onSuccess(String name,String code) {

    }

}

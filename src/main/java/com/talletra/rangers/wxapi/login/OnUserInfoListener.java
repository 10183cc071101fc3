package com.talletra.rangers.wxapi.login;

/**
 * Only onSuccess and onError are required; the other callbacks do nothing unless overridden.
 */
public abstract class OnUserInfoListener {
    /**
     * Reports whether a saved login is still usable.
     * @param isSuccess - true if the saved login is valid, false otherwise.
     */
    public void onPreLogState(boolean isSuccess) {
    }
    
    public abstract void onSuccess(UserInfo info);
    
    public abstract void onError(String errorMsg);

    /**
     *  wxAppRegisterError
     */
    public void onAppRegisterError(){
    }

    public void onWXUninstall() {
    }
}

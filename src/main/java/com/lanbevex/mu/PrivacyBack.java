/*
 * Callbacks through which the privacy dialog reports how the consent check ended.
 */
package com.lanbevex.mu;

public interface PrivacyBack {
    //	同意协议
    public abstract void success();

    //	没同意协议
    public abstract void fail();

    //	杀掉当前app
    public abstract void killapp();
}

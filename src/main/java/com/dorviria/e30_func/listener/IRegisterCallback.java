/*
 * Callback with a success method taking a string and an int, plus a failure method.
 */
package com.dorviria.e30_func.listener;

public interface IRegisterCallback {

    void onSucess(String code,int centreType);

    void onFailed();

}

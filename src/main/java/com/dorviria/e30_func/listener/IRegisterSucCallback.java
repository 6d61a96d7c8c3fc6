/*
 * Callback with argument-free success and failure methods for one outcome.
 */
package com.dorviria.e30_func.listener;

public interface IRegisterSucCallback {

    void onSucess();

    void onFailed();

}

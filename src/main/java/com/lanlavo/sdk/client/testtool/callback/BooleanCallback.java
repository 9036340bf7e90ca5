/*
 * Declares a callback with one method that receives a boolean value.
 */
package com.lanlavo.sdk.client.testtool.callback;

public interface BooleanCallback {

     void onChecked(boolean isSelected);

}

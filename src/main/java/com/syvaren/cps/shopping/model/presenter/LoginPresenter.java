/*
 * Declares an empty presenter class that holds no state or behavior.
 */
package com.syvaren.cps.shopping.model.presenter;

public class LoginPresenter {

}

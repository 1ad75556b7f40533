/*
 * Declares an empty class with no fields or methods yet.
 */
package com.syvaren.cps.shopping.model.presenter;

public class ILoginPresenter  {

}

/*
 * Declares a callback receiving two values of independent types, returning nothing.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

public interface PairCallback<T, R> {

    void accept(T first, R second);
}

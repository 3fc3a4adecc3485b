/*
 * Declares a callback receiving one value of type T, returning nothing.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

public interface SingleCallback<T>
{
    void accept(T arg);
}

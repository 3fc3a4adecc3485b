/*
 * Declares a callback that takes no arguments and returns nothing.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

public interface Action
{
    void run();
}

package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * App control policy of the AUTH reply; nothing in the client reads its fields.
 */
public class appControl {
}

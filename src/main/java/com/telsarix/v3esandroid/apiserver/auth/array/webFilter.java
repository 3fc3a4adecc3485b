package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * Web filter policy of the AUTH reply; nothing in the client reads its fields.
 */
public class webFilter {
}

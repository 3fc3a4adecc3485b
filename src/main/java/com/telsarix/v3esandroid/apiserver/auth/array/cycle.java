package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * The cycle of a scan or update policy in the AUTH reply; the client reads only useYn, so the
 * cycle is kept as the server sends it.
 */
public class cycle {
}

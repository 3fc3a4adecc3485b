/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.telsarix.v3esandroid.permission;

public final class PermissionHolder {}

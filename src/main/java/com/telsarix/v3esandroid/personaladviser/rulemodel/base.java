package com.telsarix.v3esandroid.personaladviser.rulemodel;

/**
 * One entry of the rule file's "base" list: the id an operation's "base" refers to ("1"
 * permissions and features, "2" activity classes) and its name.
 */
public class base
{
    String id;
    String name;
}

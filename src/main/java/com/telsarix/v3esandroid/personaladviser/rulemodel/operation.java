/*
 * A node in a rule tree: name and base strings, an optional list of child operations, an optional
 * list of item strings, and an int bits field that starts at -1. Setters and the four-argument
 * constructor copy the lists they are given; getters return the stored lists, which stay null
 * after the no-argument constructor until set.
 */
package com.telsarix.v3esandroid.personaladviser.rulemodel;

import java.util.ArrayList;

public class operation {
    String name;
    String base;
    ArrayList<operation> operation;
    ArrayList<String> item;
    int bits = -1;
    public operation()
    {

    }
    public String getBase()
    {
        return base;
    }

    public int getBits() { return bits; }

    public ArrayList<String> getItem()
    {
        return item;
    }

    public String getName()
    {
        return name;
    }

    public ArrayList<operation> getOperation()
    {
        return operation;
    }

    public void setBase(String base)
    {
        this.base = base;
    }

    public void setBits(int bit) { this.bits = bit; }

    public void setItem(ArrayList<String> item)
    {
        this.item = new ArrayList<>(item);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOperation(ArrayList<operation> operation)
    {
        this.operation = new ArrayList<>(operation);
    }

    /**
     * Appends one child and creates the list on first use, so a node can gain children without a
     * null check.
     */
    public void setOperation(operation value) {

        if(this.operation == null)
            this.operation = new ArrayList<>();
        this.operation.add(value);
    }

    public operation(String name, String base, ArrayList<operation> operation, ArrayList<String> item)
    {
        this.name = name;
        this.base = base;
        // Both lists must be non-null, because copying a null list throws NullPointerException.
        this.operation = new ArrayList<>(operation);
        this.item = new ArrayList<>(item);
    }
}

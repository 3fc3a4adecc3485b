/*
 * Holds a named group of operation trees; the constructor and setter copy the given list, while
 * the getter returns the stored list itself, so changes made through it change the category.
 */
package com.telsarix.v3esandroid.personaladviser.rulemodel;

import java.util.ArrayList;

public class category
{
    String name;
    ArrayList<operation> operation;

    public category(String name, ArrayList<operation> operation)
    {
        this.name = name;
        this.operation = new ArrayList<>(operation);
    }

    public String getName()
    {
        return name;
    }

    public ArrayList<operation> getOperation()
    {
        return operation;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOperation(ArrayList<operation> operation)
    {
        this.operation = new ArrayList<>(operation);
    }
}

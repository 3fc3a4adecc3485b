/*
 * Converts an operation tree to a flat Gson JsonArray rather than a nested object. createObject
 * walks the tree depth-first: a node that has a child list contributes only the concatenated
 * arrays of its children, and a node without one contributes its item strings as JSON primitives.
 */
package com.telsarix.v3esandroid.personaladviser.rulemodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class operationSerializer implements JsonSerializer<operation> {

    private JsonArray createItemArray(ArrayList<String> item_array) {
        JsonArray jsonData = new JsonArray();
        for(String item : item_array )
        {
            jsonData.add(new JsonPrimitive(item));
        }
        return jsonData;
    }

    private JsonArray createObject(operation operation_obj)
    {
        JsonArray array = new JsonArray();
        JsonObject operationObject = new JsonObject();

        operationObject.addProperty("name", operation_obj.name);
        operationObject.addProperty("base", operation_obj.base);

        if(operation_obj.getOperation() != null) {
            for (operation o : operation_obj.getOperation()) {
                array.addAll(createObject(o));
            }
        }
        else
        {
            // A leaf with no item list adds nothing and yields an empty array; items on a node
            // that has children are not emitted.
            if(operation_obj.getItem() != null)
                array.addAll(createItemArray( operation_obj.getItem()));
        }
        return array;
    }

    @Override
    public JsonElement serialize(operation src, Type typeOfSrc, JsonSerializationContext context) {
        return createObject(src);
    }
}

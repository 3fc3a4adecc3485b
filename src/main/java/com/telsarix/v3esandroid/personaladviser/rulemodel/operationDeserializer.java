/*
 * Builds an operation tree from Gson JSON. Each object must carry string "name" and "base", may
 * carry an "item" array of strings, and may carry an "operation" array whose objects are parsed
 * the same way, recursively. deserialize hands the root object to parseOperation, which fills the
 * node fields through createOpObj and the children through parseSubOperation. bits is never read
 * from JSON, so it stays -1.
 */
package com.telsarix.v3esandroid.personaladviser.rulemodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class operationDeserializer implements JsonDeserializer<operation> {

    private operation createOpObj(JsonObject object)
    {
        String name;
        String base;
        JsonElement _temp;
        operation op_obj = new operation();

        //name Load
        name = object.has("name") ? object.get("name").getAsString() : null;
        // A missing name aborts the whole parse with JsonSyntaxException, and base below follows
        // the same rule.
        if(name == null) {
            throw new JsonSyntaxException("name tag error");
        }
        op_obj.setName(name);

        //base Load
        base = object.has("base") ? object.get("base").getAsString() : null;
        if(base == null) {
            throw new JsonSyntaxException("base tag error");
        }
        op_obj.setBase(base);

        //item Load
        _temp = object.get("item");
        // item is optional; without it the node's item list stays null rather than empty.
        if(_temp != null) {
            JsonArray temparray = _temp.getAsJsonArray();
            ArrayList<String> temp_data = new ArrayList<>();
            for (JsonElement temp : temparray) {
                temp_data.add(temp.getAsString());
            }
            op_obj.setItem(temp_data);
        }
        return op_obj;
    }

    private operation parseOperation(JsonObject object)
    {
        JsonElement _temp;
        operation op_obj = null;
        _temp = object.get("operation");
        op_obj = createOpObj(object);
        if(_temp != null) {
            // For example
            // {"name":"a","base":"b","operation":[{"name":"c","base":"d","item":["x"]}]} yields
            // node a with one child c that holds items [x].
            op_obj.setOperation(parseSubOperation(_temp.getAsJsonArray()));
        }
        return op_obj;
    }

    private ArrayList<operation> parseSubOperation(JsonArray temp_op)
    {
        operation op_obj = null;
        JsonObject _subobj;
        JsonElement _temp;
        ArrayList<operation> temp = new ArrayList<>();
        for(JsonElement json_obj : temp_op)
        {

            // Each array element must be a JSON object, otherwise getAsJsonObject throws
            // IllegalStateException.
            _subobj = json_obj.getAsJsonObject();
            _temp = _subobj.get("operation");
            op_obj = createOpObj(_subobj);
            if(_temp != null) {
                op_obj.setOperation(parseSubOperation(_temp.getAsJsonArray()));
            }
            temp.add(op_obj);
        }
        return temp;
    }


    @Override
    public operation deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = element.getAsJsonObject();
        return parseOperation(jsonObject);
    }
}

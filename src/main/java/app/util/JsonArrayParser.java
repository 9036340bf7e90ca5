/*
 * Turns a JSON array of objects into a list of clz: Gson first parses each element as a JsonObject
 * and then binds each one to clz. Malformed JSON, a non-object element or empty input all end in
 * the catch and give null.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonArrayParser {
    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> clz) {
        try {
            Type type = new TypeToken<ArrayList<JsonObject>>() {
            }.getType();
            ArrayList<JsonObject> jsonObjects = new Gson().fromJson(json, type);
            ArrayList<T> arrayList = new ArrayList<>();
            for (JsonObject jsonObject : jsonObjects) {
                arrayList.add(new Gson().fromJson(jsonObject, clz));
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Stand-in: a relocated copy of Gson under another package name, with Gson called JSON. This thin
 * replacement hands on to the served com.google.gson library and honours this package's SerializedName.
 */
package copy.google.json;

import com.google.gson.Gson;

import copy.google.json.annotations.SerializedName;

public class JSON {
    private final Gson gson;

    public JSON() {
        this(new com.google.gson.GsonBuilder());
    }

    JSON(com.google.gson.GsonBuilder builder) {
        gson = builder.setFieldNamingStrategy(field -> {
            SerializedName name = field.getAnnotation(SerializedName.class);
            return name != null ? name.value() : field.getName();
        }).create();
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}

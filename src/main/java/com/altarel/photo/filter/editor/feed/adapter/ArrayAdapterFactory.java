package com.altarel.photo.filter.editor.feed.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import json.ListTypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * A type adapter factory for {@link java.util.ArrayList} and {@link java.util.List}
 * <p>
 * see {@link com.google.gson.TypeAdapterFactory}
 */
public class ArrayAdapterFactory implements TypeAdapterFactory {

    /**
     * Creates a list type adapter based on the parameterized class type
     *
     * @param <T>       the gson type
     * @param gson      the gson instance
     * @param typeToken the type token
     *
     * @return the type adapter, or null if the type is not a list
     */
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {

        ListTypeAdapter adapter = null;
        try {
            // Only the exact classes ArrayList and List match, because the test uses ==.
            // Subclasses and other List types fall through, and null is returned.
            if (typeToken.getRawType() == ArrayList.class || typeToken.getRawType() == List.class) {
                // A raw or wildcard element type makes one of these casts throw. The catch turns
                // that into a null return, so Gson moves on to other factories for that type.
                ParameterizedType parametrizedType = (ParameterizedType) typeToken.getType();
                Class typeClass = (Class) parametrizedType.getActualTypeArguments()[0];
                adapter = new ListTypeAdapter<>(typeClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }
}

/*
 * Checks how Gson, with ArrayAdapterFactory registered, reads the list at body.storeCategories in
 * a StoreCategories response. A null becomes an empty list and the fields after it are still read.
 * A single object becomes a list with one element.
 */
package com.altarel.photo.filter.editor.feed.adapter;

import static org.junit.Assert.assertEquals;

import com.altarel.photo.filter.editor.models.StoreCategories;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.lang.reflect.Modifier;

/** Gson asks the factory's create(Gson, TypeToken) for list fields; a lone object becomes a list of one. */
public class ArrayAdapterFactoryTest {

    @Test
    public void gsonReadsANullListFieldAsEmptyAndGoesOn() {
        // Static and protected fields are left out of binding. Both tests build the same Gson.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                .registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
        StoreCategories categories = gson.fromJson(
                "{\"body\":{\"storeCategories\":null},\"responseHash\":\"h1\"}", StoreCategories.class);
        assertEquals(0, categories.getCategories().size());
        // responseHash comes after the null list in the JSON, so reading it shows that parsing
        // went on past the null.
        assertEquals("h1", categories.getResponseHash());
    }

    @Test
    public void gsonReadsALoneObjectIntoAListField() {
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                .registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
        StoreCategories categories = gson.fromJson(
                "{\"body\":{\"storeCategories\":{\"displayName\":\"Frames\",\"categoryId\":4}}}", StoreCategories.class);
        assertEquals(1, categories.getCategories().size());
        assertEquals("Frames", categories.getCategories().get(0).getDisplayName());
    }
}

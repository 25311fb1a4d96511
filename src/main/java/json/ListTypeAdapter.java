/*
 * Gson adapter that reads a JSON value into a list of a given element class, taking either a JSON
 * array or a single object. Each element is parsed by its own Gson instance, which has
 * ArrayAdapterFactory registered.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTypeAdapter<T> extends TypeAdapter<List<T>> {

    /**
     * The element class is kept explicitly because type erasure hides T at runtime.
     */
    private Class<T> elementType;

    public ListTypeAdapter(Class<T> elementType) {
        this.elementType = elementType;
    }

    @Override
    public void write(JsonWriter out, List<T> value) {
    }

    @Override
    public List<T> read(JsonReader reader) throws IOException {
        // A lone JSON object becomes a one-element list, and an array is read element by element.
        // Any other token is skipped and returns an empty list.
        List<T> list = new ArrayList<>();
        // A new Gson is built on every read call.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            list.add(gson.fromJson(reader, elementType));
        } else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            // Each fromJson call consumes one whole element, so the loop runs until the array's
            // end.
            while (reader.hasNext()) {
                list.add(gson.fromJson(reader, elementType));
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
        return list;
    }

}

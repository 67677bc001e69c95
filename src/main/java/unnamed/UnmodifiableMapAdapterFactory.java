/*
 * A Gson factory that wraps the delegate adapter so that any Map type is read back as an
 * unmodifiable view, and a JSON null for a Map becomes an empty map. Writing, and reading of types
 * that are not maps, are passed through unchanged.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class UnmodifiableMapAdapterFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> typeToken) {
        // getDelegateAdapter skips this factory, so the wrapper does not call itself again.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }
            @Override
            public T read(JsonReader in) throws IOException {
                T o = delegate.read(in);
                // Decided by the declared raw type of the token, not by the runtime class of the
                // parsed value.
                if (Map.class.isAssignableFrom(typeToken.getRawType())) {
                    if (o == null) {
                        return (T) Collections.<String, String>emptyMap();
                    }
                    // Returns a read-only view over the parsed map rather than a copy.
                    return (T) Collections.unmodifiableMap((Map<String,String>) o);
                }
                return o;
            }
        };
    }
}

/*
 * Contract for encoding a value into an untyped output; may throw IOException.
 */
package app.codec;

import java.io.IOException;

public interface ObjectEncoder {
    void encode(Object value, Object output) throws IOException;
}

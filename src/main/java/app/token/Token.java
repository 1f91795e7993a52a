/*
 * Wraps a token string as a value: two tokens are equal, and hash alike, exactly when their
 * strings are equal, including when both are null.
 */
package app.token;

import com.google.android.gms.common.internal.Objects;

public class Token {
    private String token;

    public Token(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Token)) {
            return false;
        }

        Token t = (Token) o;
        return Objects.equal(token, t.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                          .add("token", token)
                          .toString();
    }
}

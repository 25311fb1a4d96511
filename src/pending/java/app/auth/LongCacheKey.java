package app.auth;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public class LongCacheKey implements Key {
    private final String value;

    public LongCacheKey(long value) {
        this.value = String.valueOf(value);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        try {
            messageDigest.update(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || LongCacheKey.class != obj.getClass())
            return false;
        return value.equals(((LongCacheKey) obj).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }
}

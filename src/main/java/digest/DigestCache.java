/*
 * Turns Glide keys into hex SHA-256 strings, keeping up to 1000 results in an LRU cache and taking
 * MessageDigest instances from a thread-safe pool of up to 10. getDigest looks in the cache under
 * its lock, hashes on a miss outside the lock, then stores the result.
 */
package digest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

import androidx.core.util.Pools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestCache {

    private final LruCache<Key, String> cache = new LruCache<>(1000);
    private final Pools.Pool<DigestHolder> digestPool =
            FactoryPools.threadSafe(10, new FactoryPools.Factory<DigestHolder>() {
                @Override
                public DigestHolder create() {
                    try {
                        return new DigestHolder(MessageDigest.getInstance("SHA-256"));
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException(e);
                    }
                }
            });

    private String computeDigest(Key key) {
        // The pool creates a new holder when none is free, so acquire is expected to return
        // non-null.
        DigestHolder holder = Preconditions.checkNotNull(digestPool.acquire());
        try {
            key.updateDiskCacheKey(holder.digest);
            return Util.sha256BytesToHex(holder.digest.digest());
        } finally {
            // Releasing in finally returns the holder to the pool even when hashing throws; on
            // success digest() has already reset it for the next key.
            digestPool.release(holder);
        }
    }

    public String getDigest(Key key) {
        String digest;
        synchronized (cache) {
            digest = cache.get(key);
        }
        // Hashing outside the lock lets two threads that miss the same key both compute it; the
        // later put stores the same string.
        if (digest == null) {
            digest = computeDigest(key);
        }
        synchronized (cache) {
            cache.put(key, digest);
        }
        return digest;
    }

    private static final class DigestHolder implements FactoryPools.Poolable {

        private final StateVerifier state = StateVerifier.newInstance();
        final MessageDigest digest;

        DigestHolder(MessageDigest digest) {
            this.digest = digest;
        }

        @Override
        public StateVerifier getVerifier() {
            return state;
        }
    }
}

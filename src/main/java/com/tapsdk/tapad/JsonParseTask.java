/*
 * Runs a JSON parse of an animation composition as a Callable so it can be submitted to an
 * executor. call parses the reader with LottieCompositionParser, stores the composition in the
 * shared CompositionCache when a cache key is set, and wraps either the composition or the thrown
 * exception in a Result instead of throwing.
 */
package com.tapsdk.tapad;

import android.util.JsonReader;

import java.io.StringReader;
import java.util.concurrent.Callable;

/** 以 Callable 形式执行 JSON 解析的任务。 */
public final class JsonParseTask implements Callable<Result<AnimationComposition>> {
    public final JsonReader reader;

    /**
     * 缓存键，为 null 时解析结果不写入缓存。
     */
    public final String cacheKey;

    /**
     * Compositions parsed through this constructor are never cached.
     */
    public JsonParseTask(JsonReader reader) {
        this.reader = reader;
        cacheKey = null;
    }

    public JsonParseTask(String json, String cacheKey) {
        this.reader = new JsonReader(new StringReader(json));
        this.cacheKey = cacheKey;
    }

    @Override
    public Result<AnimationComposition> call() {
        return parseJsonFile(reader, cacheKey);
    }

    private static Result<AnimationComposition> parseJsonFile(JsonReader reader, String cacheKey) {
        try {
            AnimationComposition composition = LottieCompositionParser.parse(reader);
            if (cacheKey != null) {
                // Only a successful parse reaches the cache; a failure leaves it untouched and the
                // exception goes into the Result.
                CompositionCache.INSTANCE.cache.put(cacheKey, composition);
            }
            return new Result<>(composition);
        } catch (Exception e) {
            return new Result<>(e);
        }
    }
}

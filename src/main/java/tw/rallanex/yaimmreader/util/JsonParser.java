/*
 * Parses JSON strings into a given class using one Gson instance, created lazily on the first
 * fromJson call.
 */
package tw.rallanex.yaimmreader.util;

import com.google.gson.Gson;

public class JsonParser {
    private static volatile Gson gson = null;
    private static volatile JsonParser instance = null;
    private JsonParser(){}
    public static <T> T fromJson(String jsonLine, Class<T> classOfT){
        // Double-checked locking on the volatile field creates only one Gson even when first calls
        // race.
        if (gson ==null){
            synchronized(JsonParser.class){
                if(gson==null){
                    gson = new Gson();
                }
            }
        }

        return gson.fromJson(jsonLine, classOfT);
    }
    public static JsonParser getInstance(){
        if (instance == null){
            synchronized(JsonParser.class){
                if(instance == null){
                    instance = new JsonParser();
                }
            }
        }
        return instance;
    }

}

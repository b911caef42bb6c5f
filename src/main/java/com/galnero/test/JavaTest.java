/*
 * A runnable main that prints a greeting, parses JSON_DATA into a Foo through GsonToBean, and
 * builds a Listener whose method body is empty.
 */
package com.galnero.test;

import com.google.gson.Gson;

public class JavaTest {

    public interface Listener{
        void success(Class timerLogEntity);
    }

    /**
     * Its keys match Foo's field names, which Gson maps by default. Value has no key, so it stays
     * null, and created_at stays a plain string.
     */
    public static final String JSON_DATA = "{\n" +
            "    \"id\": 100,\n" +
            "    \"body\": \"It is my post\",\n" +
            "    \"number\": 0.13,\n" +
            "    \"created_at\": \"2014-05-22 19:12:38\"\n" +
            "}";

    public static void main(String[] args) {
        System.out.println("Hello World!");

        Foo foo = GsonToBean(JSON_DATA, Foo.class);

        Listener listener = new Listener() {
            @Override
            public void success(Class timerLogEntity) {

            }
        };
    }

    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        Gson gson = new Gson();
        // Stays null unless Gson builds an object from the string.
        T t = null;
        if (gson != null) {
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }
    public class Foo<T> {
        public int id;

        public String body;

        public float number;

        public String created_at;

        public T value;
    }
}

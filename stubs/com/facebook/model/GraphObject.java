package com.facebook.model;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the Facebook SDK 3.x: a Graph object over a JSON object. {@link #cast} views it
 * through another interface, whose getter getXy reads property "xy"; a JSON object read by a
 * getter that returns a GraphObject type is viewed through that type.
 */
public interface GraphObject {

    Object getProperty(String propertyName);

    <T extends GraphObject> T cast(Class<T> graphObjectClass);

    final class Factory {

        private Factory() {
        }

        public static GraphObject create(JSONObject json) {
            return view(GraphObject.class, json);
        }

        private static <T extends GraphObject> T view(Class<T> type, final JSONObject json) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            String name = method.getName();
                            if (name.equals("getProperty")) {
                                return json.opt((String) args[0]);
                            } else if (name.equals("cast")) {
                                return view(((Class<?>) args[0]).asSubclass(GraphObject.class), json);
                            } else if (name.equals("equals")) {
                                return proxy == args[0];
                            } else if (name.equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            } else if (name.equals("toString")) {
                                return json.toString();
                            }
                            // A getter such as getFirstName reads the key "firstName" in this
                            // stub, whereas the Facebook SDK turns the camel case into lowercase
                            // words joined by underscores and reads "first_name".
                            Object value = json.opt(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                            Class<?> result = method.getReturnType();
                            if (value instanceof JSONObject && GraphObject.class.isAssignableFrom(result)) {
                                return view(result.asSubclass(GraphObject.class), (JSONObject) value);
                            }
                            return value;
                        }
                    }));
        }
    }
}

// Stand-in for Appsee, with no analytics service behind it: keeps the key it was started with and the
// events it was given, each as "name" or "name {properties}", for runs and tests to see.
package com.appsee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Appsee {
    public static volatile String apiKey;
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private Appsee() {
    }

    public static void start(String apiKey) {
        Appsee.apiKey = apiKey;
    }

    public static void addEvent(String name) {
        events.add(name);
    }

    public static void addEvent(String name, Map<String, Object> properties) {
        events.add(name + " " + properties);
    }
}

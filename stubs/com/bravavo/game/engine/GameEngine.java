package com.bravavo.game.engine;

import com.bravavo.game.GameActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's native engine (a host program that is not rebuilt here). It receives
 * the messages that Java posts to the engine, prints each as "id msg" and keeps them in order.
 * Its start and stop do nothing; the start's console and the tests drive the engine entries of
 * {@link GameActivity} as the engine would.
 */
public final class GameEngine {

    private static final List<String[]> received = new ArrayList<String[]>();
    private static final Map<String, String> last = new LinkedHashMap<String, String>();

    private GameEngine() {
    }

    public static void start(GameActivity act) {
    }

    public static void stop() {
    }

    public static synchronized void postUIMsgFromJava(String msgId, String msg) {
        received.add(new String[] {msgId, msg});
        last.put(msgId, msg);
        System.out.println(msgId + " " + msg);
    }

    /** Every (id, msg) pair received, oldest first. */
    public static synchronized List<String[]> received() {
        return new ArrayList<String[]>(received);
    }

    /** The last message received under the id, or null. */
    public static synchronized String last(String msgId) {
        return last.get(msgId);
    }

    public static synchronized void clear() {
        received.clear();
        last.clear();
    }
}

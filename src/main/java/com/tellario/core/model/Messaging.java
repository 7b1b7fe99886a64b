/*
 * An in-process publish/subscribe broker held in a single enum constant, plus a helper that adds a
 * jar to the system class loader at runtime. Subscribers register under a class, and sendMessage
 * delivers a message synchronously, on the caller's thread, to the subscribers of its exact
 * runtime class.
 */
package com.tellario.core.model;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Messaging {

    public enum SingletonBroker {
        DEFAULT;

        /**
         * Key is the topic class.
         */
        ConcurrentMap<Class, Set<Subscriber>> subscribers = new ConcurrentHashMap<>();

        public SingletonBroker getDefault(){
            return DEFAULT;
        }

        /**
         * Each call builds a one-element concurrent set and merges it into the map, so
         * registrations for the same class accumulate; registering an equal subscriber twice
         * leaves one entry.
         */
        public <T> void register(Class<T> topicClass, Subscriber<T> subscriber) {
            Set<Subscriber> subs = Collections.newSetFromMap(
                    new ConcurrentHashMap<Subscriber,Boolean>());
            subs.add(subscriber);
            subscribers.merge(topicClass, subs, (currentSubs, newSubs) -> {
                if (currentSubs == null) {
                    return newSubs;
                }
                currentSubs.addAll(newSubs);
                return currentSubs;
            });
        }

        public <T> void sendMessage(T message){

            // Lookup uses the exact runtime class, so a subscriber registered for a supertype or
            // interface of the message is not called; a null message throws NullPointerException.
            Set<Subscriber> subscribers = this.subscribers.get(message.getClass());
            if (subscribers == null) {
                return;
            }
            // A subscriber that throws stops delivery to the rest of the set.
            subscribers.stream().forEach(subscriber -> {
                if (subscriber != null) {
                    subscriber.update(message);
                }
            });
        }

    }


    public interface Subscriber <T>{
        void update(T message);
    }


    public abstract class Publisher {
    }


    public static class JarClassLoading{
        private static final Class<?>[] parameters = new Class[]{URL.class};

        /**
         * Cached per JarClassLoading instance after the first lookup on a URLClassLoader.
         */
        private Method systemAddJar;

        {
            systemAddJar = null;
        }

        /**
         * Adds the jar by reflectively calling the protected URLClassLoader.addURL. From Java 9 the
         * system class loader is not a URLClassLoader, and the jar is appended through the loader's
         * method that instrumentation uses, which needs
         * --add-opens=java.base/jdk.internal.loader=ALL-UNNAMED.
         */
        public void addJarToClasspath(String fileName) throws Exception {

            File f = new File(fileName);
            if (!(ClassLoader.getSystemClassLoader() instanceof URLClassLoader)) {
                Method appendToClassPath = ClassLoader.getSystemClassLoader().getClass()
                        .getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
                appendToClassPath.setAccessible(true);
                appendToClassPath.invoke(ClassLoader.getSystemClassLoader(), f.getPath());
                return;
            }
            URLClassLoader sysloader = (URLClassLoader) ClassLoader
                    .getSystemClassLoader();

            if(systemAddJar == null) {
                Class<?> sysclass = URLClassLoader.class;
                systemAddJar = sysclass.getDeclaredMethod("addURL", parameters);
                systemAddJar.setAccessible(true);
            }

            // Converting through toURI escapes characters such as spaces in the path.
            systemAddJar.invoke(sysloader, f.toURI().toURL());

        }
    }


}

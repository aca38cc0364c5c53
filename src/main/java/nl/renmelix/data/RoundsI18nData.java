/*
 * Looks up display names for round keys in a cached key-to-name map.
 */
package nl.renmelix.data;

/** Round names keyed by round key. */
public class RoundsI18nData extends CachedData<String, String> {
    public RoundsI18nData(String id) {
        super(id);
    }

    public String localizedRoundName(String round) {
        String name = round == null ? null : body().get(round);
        // An unknown round falls back to its own key, and a null round gives an empty string.
        return name != null ? name : (round == null ? "" : round);
    }
}

package nl.renmelix.utils;

public interface Callback<T> {
    void onCallback(T value);
}

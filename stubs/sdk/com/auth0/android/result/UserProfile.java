// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.result;

/**
 * Holds only four fields; the real profile also has email, metadata and identities.
 */
public class UserProfile {
    private final String id;
    private final String name;
    private final String nickname;
    private final String pictureURL;

    public UserProfile(String id, String name, String nickname, String pictureURL) {
        this.id = id;
        this.name = name;
        this.nickname = nickname;
        this.pictureURL = pictureURL;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPictureURL() {
        return pictureURL;
    }
}

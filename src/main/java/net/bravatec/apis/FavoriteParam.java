/*
 * An id and type pair that can be set only through the constructor, with an empty constructor for
 * reflection-based readers.
 */
package net.bravatec.apis;

public class FavoriteParam {

    private String id;

    private String type;

    public FavoriteParam() {
    }

    public FavoriteParam(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}

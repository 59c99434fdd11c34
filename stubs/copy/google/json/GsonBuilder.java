/*
 * Stand-in: the relocated Gson's builder (see JSON); hands on to the served com.google.gson library.
 */
package copy.google.json;

public class GsonBuilder {
    public JSON create() {
        return new JSON(new com.google.gson.GsonBuilder());
    }
}

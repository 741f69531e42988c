// Stand-in of Minecraft's User (the logged-in account): only what Bibliomania calls.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

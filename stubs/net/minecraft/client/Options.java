// Plain stand-in for the game: the client's options; only the language code.
package net.minecraft.client;

public class Options {
    public String languageCode = "en_us";
}

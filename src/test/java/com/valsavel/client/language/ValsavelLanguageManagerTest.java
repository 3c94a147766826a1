/*
 * Checks item lookup by typed text. resolveItem is expected to try an exact id, then a name, a
 * name prefix, a word and a substring, and to return AIR on a miss. It folds text as normalize
 * does and caches results. ItemTrie ranking is tested on its own, and a switch to a language
 * without a file should clear the cache, rebuild the trie and keep English text.
 */
package com.valsavel.client.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valsavel.HostTest;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;

class ValsavelLanguageManagerTest extends HostTest {
    @Test
    void aLanguageWithoutAFileShowsEnglishAndRebuildsTheItemIndex() {
        // A first lookup makes the English trie exist, so it can be compared after the language
        // change.
        ValsavelLanguageManager.resolveItem("diamond");
        ValsavelLanguageManager.ItemTrie englishTrie = ValsavelLanguageManager.getItemTrie();
        client.options.languageCode = "tr_tr";
        try {
            player.interactOn(golem(2.5, 64, 0.5), InteractionHand.MAIN_HAND);
            // Opening the screen under tr_tr should clear the cache and swap in a new trie; the
            // typed wo still resolves to Red Wool.
            assertEquals(0, ValsavelLanguageManager.getQueryCacheSize());
            assertNotSame(englishTrie, ValsavelLanguageManager.getItemTrie());

            client.type("wo");
            clearPrinted();
            client.render();
            String frame = printed();
            for (String text : new String[] {"\"Ask the Copper Golem\"", "\"Item\"", "\"Quantity\"", "\"Request\"", "\"Red Wool\""}) {
                assertTrue(frame.contains("[draw] text " + text), text + " not in\n" + frame);
            }
        } finally {
            client.options.languageCode = "en_us";
        }
    }

    @Test
    void textResolvesByIdThenNameThenPrefixThenWordThenSubstring() {
        assertSame(Items.DIAMOND_SWORD, ValsavelLanguageManager.resolveItem("minecraft:diamond_sword"));
        assertSame(Items.DIAMOND, ValsavelLanguageManager.resolveItem("DIAMOND"));
        assertSame(Items.IRON_AXE, ValsavelLanguageManager.resolveItem(" \u0130RON   AXE "));
        assertSame(Items.DIAMOND, ValsavelLanguageManager.resolveItem("diam"));
        assertSame(Items.TEST_INSTANCE_BLOCK, ValsavelLanguageManager.resolveItem("in"));
        assertSame(Items.LEAD, ValsavelLanguageManager.resolveItem("ead"));
        assertSame(Items.AIR, ValsavelLanguageManager.resolveItem("zzz"));
    }

    @Test
    void aMissIsCachedUnderItsNormalizedText() {
        int before = ValsavelLanguageManager.getQueryCacheSize();
        assertSame(Items.AIR, ValsavelLanguageManager.resolveItem("no such item"));
        assertEquals(before + 1, ValsavelLanguageManager.getQueryCacheSize());
        // The leading space, the double space, the underscore and the upper case all normalize to
        // no such item, so no new cache entry is made.
        assertSame(Items.AIR, ValsavelLanguageManager.resolveItem(" No  Such_ITEM"));
        assertEquals(before + 1, ValsavelLanguageManager.getQueryCacheSize());
    }

    @Test
    void normalizeFoldsTurkishLettersUnderscoresAndSpaces() {
        // Each Turkish letter, in either case, becomes its plain ASCII letter. The tab and the
        // double underscore each become one space, and the ends are trimmed.
        assertEquals("iiigguussoocc red wool",
                ValsavelLanguageManager.normalize("  \u0130I\u0131\u011e\u011f\u00dc\u00fc\u015e\u015f\u00d6\u00f6\u00c7\u00e7\tRED__WOOL "));
    }

    @Test
    void theTriePrefersAnExactNameThenAFullNamePrefixThenAWordSuffix() {
        ValsavelLanguageManager.ItemTrie trie = new ValsavelLanguageManager.ItemTrie();
        trie.insert("diamond sword", Items.DIAMOND_SWORD, true);
        trie.insert("sword", Items.DIAMOND_SWORD, false, false);
        trie.insert("diamond", Items.DIAMOND, true);
        trie.insert("red wool", Items.RED_WOOL, true);
        trie.insert("wool", Items.RED_WOOL, false, false);
        trie.insert("white wool", Items.WHITE_WOOL, true);
        trie.insert("wool", Items.WHITE_WOOL, false, false);

        // An exact name wins here, and w gives White Wool because a full-name prefix beats the
        // wool words. Text that runs past every entry gives null.
        assertSame(Items.DIAMOND, trie.search("diamond"));
        assertSame(Items.DIAMOND_SWORD, trie.search("diam"));
        assertSame(Items.DIAMOND_SWORD, trie.search("sw"));
        assertSame(Items.WHITE_WOOL, trie.search("w"));
        assertSame(Items.RED_WOOL, trie.search("woo"));
        assertNull(trie.search("wool x"));
    }
}

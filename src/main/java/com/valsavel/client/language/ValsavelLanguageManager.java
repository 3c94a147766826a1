/*
 * Loads the mod's own translations and resolves free-typed item text to a registry item.
 * ensureLanguageLoaded reloads strings when the game language changes and rebuilds the search
 * indexes from the item registry. resolveItem then tries, in order, its cache, a direct registry
 * id, an exact display name, a registry path, a prefix and word trie, and finally a linear prefix
 * or substring scan. Each answer, including AIR for a miss, is stored in a 256-entry LRU cache
 * that is emptied on every rebuild. normalize maps both queries and index keys to the same form,
 * so they compare equal.
 */
package com.valsavel.client.language;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ValsavelLanguageManager {
    private static final Map<String, String> translations = new HashMap<>();
    private static String currentLoadedLang = null;

    public static synchronized void ensureLanguageLoaded() {
        // Falls back to English when the client or its options are not available, for example
        // before the game is fully up.
        String selectedLang = "en_us";
        try {
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.options != null && client.options.languageCode != null) {
                selectedLang = client.options.languageCode.toLowerCase(Locale.ROOT);
            }
        } catch (Throwable ignored) {
        }

        // Skips the reload only when the same language is loaded and the indexes are filled, so a
        // first call always builds them.
        if (selectedLang.equals(currentLoadedLang) && !translations.isEmpty() && !searchEntries.isEmpty()) {
            return;
        }

        translations.clear();
        // English loads first and the chosen language loads over it with put, so a key the other
        // language lacks keeps its English text.
        loadLangResource("en_us");

        if (!selectedLang.equals("en_us")) {
            loadLangResource(selectedLang);
        }

        currentLoadedLang = selectedLang;
        rebuildSearchIndex();
    }

    /**
     * Everything is built into locals and then published through the volatile fields. The
     * unsynchronized reader getItemTrie therefore sees either the old structure or the new one,
     * never a half-built one. Cached answers from the old indexes are dropped, and resolveItem
     * holds the same lock, so none is cached again after the change.
     */
    private static synchronized void rebuildSearchIndex() {
        Map<String, Item> newExactIndex = new HashMap<>();
        Map<String, Item> newRegistryPathIndex = new HashMap<>();
        List<SearchEntry> newSearchEntries = new ArrayList<>();
        ItemTrie newItemTrie = new ItemTrie();

        List<Item> sortedItems = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR) {
                sortedItems.add(item);
            }
        }
        
        // Shorter display names first, so they win ties in the indexes
        sortedItems.sort(Comparator.comparingInt(item -> {
            String name = Language.getInstance().getOrDefault(item.getDescriptionId());
            return name != null ? name.length() : 0;
        }));

        for (Item item : sortedItems) {
            Identifier key = BuiltInRegistries.ITEM.getKey(item);
            // The registry path is turned into words, so oak_planks becomes "oak planks" and can
            // match typed names.
            String path = key != null ? normalize(key.getPath().replace('_', ' ')) : "";
            // Display names come from the game's active Language, not from the mod's translations
            // map.
            String hoverName = normalize(Language.getInstance().getOrDefault(item.getDescriptionId()));

            newExactIndex.putIfAbsent(hoverName, item);
            if (key != null) {
                newRegistryPathIndex.putIfAbsent(path, item);
            }

            newSearchEntries.add(new SearchEntry(hoverName, path, item));
            
            if (!hoverName.isEmpty()) {
                // The full name is stored as an exact and prefix entry. Each later word-start
                // suffix is stored as a weaker word entry, so for "oak planks" the text "planks"
                // or "pla" can also find it.
                newItemTrie.insert(hoverName, item, true, true);
                String[] words = hoverName.split(" ");
                for (int i = 1; i < words.length; i++) {
                    String sub = String.join(" ", Arrays.copyOfRange(words, i, words.length));
                    newItemTrie.insert(sub, item, false, false);
                }
            }
            
            // The path is indexed separately only when its words differ from the display name,
            // which avoids inserting the same strings twice.
            if (!path.isEmpty() && !path.equals(hoverName)) {
                newItemTrie.insert(path, item, true, true);
                String[] words = path.split(" ");
                for (int i = 1; i < words.length; i++) {
                    String sub = String.join(" ", Arrays.copyOfRange(words, i, words.length));
                    newItemTrie.insert(sub, item, false, false);
                }
            }
        }

        exactIndex = Collections.unmodifiableMap(newExactIndex);
        registryPathIndex = Collections.unmodifiableMap(newRegistryPathIndex);
        searchEntries = Collections.unmodifiableList(newSearchEntries);
        itemTrie = newItemTrie;
        // The cache is cleared after the new indexes are published, so no answer from the old
        // language outlives the swap.
        queryCache.clear();
    }

    private static void loadLangResource(String langCode) {
        String path = "/assets/valsavel/lang/" + langCode + ".json";
        try (InputStream is = ValsavelLanguageManager.class.getResourceAsStream(path)) {
            if (is != null) {
                // Each JSON key and value goes straight into translations, and a later load
                // overwrites an earlier one.
                Language.loadFromJson(is, translations::put);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * If neither of the mod's files has the key, it falls back to the game's language table.
     */
    public static synchronized String get(String key) {
        ensureLanguageLoaded();
        String val = translations.get(key);
        return val != null ? val : Language.getInstance().getOrDefault(key);
    }

    public static synchronized Item resolveItem(String text) {
        if (text == null || text.isBlank()) return Items.AIR;
        ensureLanguageLoaded();

        if (searchEntries.isEmpty()) {
            // Rebuilds here when the language was already current but the indexes are still empty.
            rebuildSearchIndex();
        }

        String rawQuery = text.trim();
        String normalizedQuery = normalize(rawQuery);

        Item cached = queryCache.get(normalizedQuery);
        // Cached misses are stored as AIR, which is non-null, so a repeated unknown query returns
        // here without searching again.
        if (cached != null) return cached;

        // First tries the text as a registry id, with spaces turned into underscores, so "Oak
        // Planks" becomes oak_planks. A second parse with the minecraft: namespace is tried only
        // if the first one fails.
        String idQuery = rawQuery.toLowerCase(Locale.ROOT).replace(' ', '_');
        Identifier id = Identifier.tryParse(idQuery);
        if (id == null) {
            id = Identifier.tryParse("minecraft:" + idQuery);
        }
        if (id != null) {
            Optional<Holder.Reference<Item>> ref = BuiltInRegistries.ITEM.get(id);
            if (ref.isPresent() && ref.get().value() != Items.AIR) {
                Item item = ref.get().value();
                queryCache.put(normalizedQuery, item);
                return item;
            }
        }

        Item exactItem = exactIndex.get(normalizedQuery);
        if (exactItem != null) {
            queryCache.put(normalizedQuery, exactItem);
            return exactItem;
        }

        Item pathItem = registryPathIndex.get(normalizedQuery);
        if (pathItem != null) {
            queryCache.put(normalizedQuery, pathItem);
            return pathItem;
        }

        // Returns an exact match at the query's node first, then a full-name prefix match, then a
        // word-suffix match.
        Item trieMatch = itemTrie.search(normalizedQuery);
        if (trieMatch != null) {
            queryCache.put(normalizedQuery, trieMatch);
            return trieMatch;
        }
        
        // Fallback: first prefix match wins, otherwise first substring match
        Item bestMatch = null;
        List<SearchEntry> entries = searchEntries;
        // Entries are in shortest-name order. The scan stops at the first prefix match, while a
        // substring match is only kept as a fallback. So a later prefix match still replaces an
        // earlier substring match.
        for (SearchEntry entry : entries) {
            if (entry.normalizedHoverName.startsWith(normalizedQuery) || entry.normalizedPath.startsWith(normalizedQuery)) {
                bestMatch = entry.item;
                break;
            }
            if (bestMatch == null && (entry.normalizedHoverName.contains(normalizedQuery) || entry.normalizedPath.contains(normalizedQuery))) {
                bestMatch = entry.item;
            }
        }
        
        Item result = bestMatch != null ? bestMatch : Items.AIR;
        queryCache.put(normalizedQuery, result);
        return result;
    }

    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    private static final int QUERY_CACHE_CAPACITY = 256;

    private record SearchEntry(String normalizedHoverName, String normalizedPath, Item item) {
    }

    /**
     * Trims and folds dotted and dotless i and the letters ğ, ü, ş, ö and ç, in both cases, to
     * plain ASCII. It then turns underscores into spaces, collapses whitespace runs to single
     * spaces and lowercases. For example, "  Oak_Planks " becomes "oak planks".
     */
    public static String normalize(String s) {
        if (s == null) return "";
        
        String folded = s.trim()
                .replace('\u0130', 'i').replace('I', 'i').replace('\u0131', 'i')
                .replace('\u011f', 'g').replace('\u011e', 'g')
                .replace('\u00fc', 'u').replace('\u00dc', 'u')
                .replace('\u015f', 's').replace('\u015e', 's')
                .replace('\u00f6', 'o').replace('\u00d6', 'o')
                .replace('\u00e7', 'c').replace('\u00c7', 'c')
                .replace('_', ' ');
                
        return WHITESPACE_PATTERN.matcher(folded).replaceAll(" ")
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Character trie where every node on an inserted path remembers the first item seen there.
     * prefixItem is set by full-name inserts and wordItem by word-suffix inserts. exactItem is set
     * only at the node where an exact insert ends.
     */
    public static class ItemTrie {
        private static class Node {
            final Map<Character, Node> children = new HashMap<>();
            Item exactItem;
            Item prefixItem;
            Item wordItem;
        }

        private final Node root = new Node();

        /**
         * Shorthand that uses one flag for both exactness and full-prefix marking.
         */
        public void insert(String text, Item item, boolean isExact) {
            insert(text, item, isExact, isExact);
        }

        public void insert(String text, Item item, boolean isExact, boolean isFullPrefix) {
            // Empty text or a null item is ignored, so the root node never records an item.
            if (text == null || text.isEmpty() || item == null) return;
            Node current = root;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                current = current.children.computeIfAbsent(c, k -> new Node());
                if (isFullPrefix) {
                    if (current.prefixItem == null) {
                        current.prefixItem = item;
                    }
                } else if (current.wordItem == null) {
                    current.wordItem = item;
                }
            }
            if (isExact) {
                // Unlike the prefix and word slots, a later exact insert of the same text replaces
                // the earlier item.
                current.exactItem = item;
            }
        }

        public Item search(String query) {
            // Returns null when no inserted string starts with the query, letting resolveItem go
            // on to its linear scan.
            if (query == null || query.isEmpty()) return null;
            Node current = root;
            for (int i = 0; i < query.length(); i++) {
                char c = query.charAt(i);
                current = current.children.get(c);
                if (current == null) return null;
            }
            if (current.exactItem != null) return current.exactItem;
            if (current.prefixItem != null) return current.prefixItem;
            return current.wordItem;
        }

        public void clear() {
            root.children.clear();
            root.exactItem = null;
            root.prefixItem = null;
            root.wordItem = null;
        }
    }

    private static volatile Map<String, Item> exactIndex = Collections.emptyMap();
    private static volatile Map<String, Item> registryPathIndex = Collections.emptyMap();
    private static volatile List<SearchEntry> searchEntries = Collections.emptyList();
    /**
     * These are volatile so that getItemTrie and other unlocked readers see the most recently
     * published indexes.
     */
    private static volatile ItemTrie itemTrie = new ItemTrie();
    
    // LRU cache of resolved queries
    private static final Map<String, Item> queryCache = Collections.synchronizedMap(new LinkedHashMap<String, Item>(QUERY_CACHE_CAPACITY, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Item> eldest) {
            return size() > QUERY_CACHE_CAPACITY;
        }
    });

    /**
     * Reads the published trie without taking the class lock.
     */
    public static ItemTrie getItemTrie() {
        return itemTrie;
    }

    public static int getQueryCacheSize() {
        return queryCache.size();
    }
}

/*
 * Checks TDF's text settings format: "key: value" lines, "[name]" blocks that nest by indentation
 * and are read as dotted paths, "list_name" lists followed by "+" items, and "#" comments. Each
 * test writes a file to a temporary folder, reads it, and checks get, set with save, and remove
 * against the held lines.
 */
package io.tormelin.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TDFTest {
    @TempDir
    File dir;

    TDF tdf(String... lines) throws Exception {
        File f = new File(dir, "t.txt");
        Files.write(f.toPath(), List.of(lines));
        return new TDF(f);
    }

    @Test
    void readsKeysBlocksListsAndComments() throws Exception {
        // The value of "url: a:b" keeps its second colon.
        TDF t = tdf("# a comment: not a key", "url: a:b", "[a]", "  [b]", "    k: 1", "  j: 2", "  y: 5",
                "x: 3", "list_m", "+ one", "+ two", "list_e");
        // read(File), then read(List) through update()
        for (int pass = 0; pass < 2; pass++, t.update()) {
            assertEquals("a:b", t.get("url"));
            assertNull(t.get("# a comment"));
            assertEquals("1", t.get("a.b.k"));
            assertEquals("2", t.get("a.j"));
            assertEquals("5", t.get("a.y"));
            assertNull(t.get("y"));
            assertEquals("3", t.get("x"));
            // 7 is the index of "x: 3", the first line after block a and its nested block b.
            assertEquals(7, t.blockEnd.get("a"));
            // Each "+" item keeps the text after the plus, leading space included, and ends with a
            // newline.
            assertEquals(" one\n two\n", t.get("m"));
            assertEquals("", t.get("e")); // an empty list at the end
        }
    }

    @Test
    void setWritesEachKindAndSavesIt() throws Exception {
        TDF t = tdf("x: 1", "[a]", "  k: 1", "list_m", "+ one", "list_e", "y: 2", "list_s", "+ @leaves", "+ dirt");
        t.set("x", "2");
        t.set("a.n", "3");
        t.set("a.b.c", "4");
        t.set("top", "5");
        t.set("other.key", "6");
        // A value with newlines is written as one "+" item per line, whether the list already has
        // items (m), is empty (e), has other items that are replaced (s) or is new (l).
        t.set("m", "a\nb\nc");
        t.set("e", "p\nq");
        t.set("s", "x\ny");
        t.set("l", "u\nv");
        t.save();
        TDF back = new TDF(t.source);
        assertEquals("2", back.get("x"));
        assertEquals("3", back.get("a.n"));
        assertEquals("4", back.get("a.b.c"));
        assertEquals("5", back.get("top"));
        assertEquals("6", back.get("other.key"));
        assertEquals("1", back.get("a.k"));
        assertEquals("2", back.get("y"));
        assertEquals(" a\n b\n c\n", back.get("m"));
        assertEquals(" p\n q\n", back.get("e"));
        assertEquals(" x\n y\n", back.get("s"));
        assertEquals(" u\n v\n", back.get("l"));
    }

    @Test
    void removesAKeyAListAndABlock() throws Exception {
        TDF t = tdf("x: 1", "list_m", "+ one", "+ two", "brutal mode: false", "[a]", "  k: 1", "  j: 2");
        t.remove("x");
        t.remove("m");
        t.remove("a");
        // Removing a list takes its "+" lines with it, and removing a block takes its indented
        // lines.
        assertEquals(List.of("brutal mode: false"), t.lines);

        // Blocks still open at the end of the file
        t = tdf("x: 1", "[a]", "  [b]", "    k: 1");
        t.set("a.n", "1");
        assertEquals("1", t.get("a.n"));
        t.remove("a");
        assertEquals(List.of("x: 1"), t.lines);

        // A list that ends where its block ends
        t = tdf("[a]", "  list_w", "  + w", "x: 1");
        t.remove("a.w");
        assertEquals(List.of("[a]", "x: 1"), t.lines);
    }

    @Test
    void badPathsAndMissingFilesChangeNothing() throws Exception {
        TDF t = tdf("x: 1");
        for (String path : new String[]{" ", ".x", "x."})
            assertFalse(t.set(path, "2"));
        assertEquals(List.of("x: 1"), t.lines);

        TDF missing = new TDF(new File(dir, "none.txt"));
        // A missing file reads as empty instead of failing.
        assertTrue(missing.content.isEmpty() && missing.index.isEmpty());
    }
}

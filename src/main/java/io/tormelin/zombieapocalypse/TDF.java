/*
 * Parses an indented text format of [block] headers, key: value lines, list_ headers with +
 * element lines and # comments into maps keyed by dotted paths, and edits it by changing the raw
 * lines and parsing them again. The raw lines are the source of truth: set and remove insert or
 * delete entries in lines using the positions held in index, listEnd, blockEnd and blockLevels,
 * then call update. update clears every map and re-reads the kept lines, so all positions match
 * again. Both read methods append to the existing state, so they run on a cleared object, as the
 * constructor, update and updateFF ensure. Edits reach the file only through save.
 */
package io.tormelin.zombieapocalypse;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class TDF {

    /**
     * Maps each dotted path, such as "a.b.k" for key k inside block b nested in block a, to its
     * value. A list maps to its elements, each followed by "\n", and an empty list maps to "".
     * Blocks have no entry here.
     */
    public Map<String, String> content = new HashMap<>();

    /**
     * 0-based position in lines of each key line, list header and block header.
     */
    public Map<String, Integer> index = new HashMap<>();
    /**
     * Position of the last line of each list, inclusive; it equals the header's position when the
     * list has no elements.
     */
    public Map<String, Integer> listEnd = new HashMap<>();
    /**
     * Position of the first line after each block, exclusive: the line that closed it, or the line
     * count when the block ran to the end of input. set uses its keys to test whether a block
     * exists.
     */
    public Map<String, Integer> blockEnd = new HashMap<>();

    /**
     * Raw text, comments and blank lines included; set, remove and save work on this, and update
     * rebuilds every map from it.
     */
    List<String> lines = new ArrayList<>();

    /**
     * Leading spaces of a block's header plus one; a later line stays inside the block only while
     * it has more leading spaces than this.
     */
    Map<String, Integer> blockLevels = new HashMap<>();

    File source = null;

    /**
     * Reads f right away; a missing or unreadable file leaves every map empty, since read catches
     * the exception.
     */
    public TDF(File f) {
        source = f;
        read(f);
    }

    /**
     * source is kept, so updateFF and save still use the same file afterwards.
     */
    public void clear() {
        content.clear();
        index.clear();
        listEnd.clear();
        blockEnd.clear();
        lines.clear();
        blockLevels.clear();
    }

    /**
     * Scans line by line, keeping the open block path with a trailing dot, the pending list's path
     * and its gathered elements. Any exception, such as a missing file or a header without ']',
     * stops the scan and is printed, leaving what was parsed so far.
     */
    public void read(File f) {
        try (Scanner sc = new Scanner(f)) {
            String currentBlock = "", currentList = "";
            String listContent = "";
            int currentLine = -1, currentBlockLevel = 0;
            while (sc.hasNextLine()) {
                currentLine++;
                String ln = sc.nextLine();
                lines.add(ln);
                if (!ln.isBlank() && ln.trim().charAt(0) != '#') { // if is not a comment

                    // Only ' ' is counted, so a tab ends the count.
                    int blankSpace = 0;
                    for (int i = 0; i < ln.length(); i++) {
                        char c = ln.charAt(i);
                        if (c != ' ')
                            break;
                        blankSpace++;
                    }
                    // A line no deeper than the current block's level closes that block at this
                    // line. The loop then walks up the parents, closing each one deeper than this
                    // line, until one keeps it. Example: "[a]" at column 0 has level 1 and "  [b]"
                    // has level 3; a later "  x: 1" has 2 spaces, so a.b ends here, a (level 1)
                    // keeps the line, and the key becomes "a.x".
                    if (blankSpace <= currentBlockLevel && !currentBlock.isEmpty()) {
                        blockEnd.put(currentBlock.substring(0, currentBlock.length() - 1), currentLine);
                        while (true) {
                            int blockLevel = 0;
                            String temp = currentBlock.substring(0, currentBlock.length() - 1);
                            if (temp.contains(".")) {
                                temp = temp.substring(0, temp.lastIndexOf('.'));
                                blockLevel = blockLevels.get(temp);
                                currentBlock = temp + ".";
                            } else {
                                currentBlock = "";
                            }
                            // A top-level parent leaves blockLevel at 0, so the loop always stops
                            // once currentBlock is empty; the parent left open sets the level.
                            if (blockLevel <= blankSpace) {
                                currentBlockLevel = blockLevel;
                                break;
                            } else {
                                blockEnd.put(temp, currentLine);
                            }
                        }
                    }

                    // Element lines are handled before the pending list is closed, so they gather
                    // into listContent. The text after '+' is kept untrimmed, so "+ a" adds " a".
                    if (ln.trim().charAt(0) == '+') { // append element to list
                        if (ln.trim().substring(1).isBlank()) 
                            continue; // disregard empty elements
                        String element = ln.trim().substring(1);
                        if (listContent.isEmpty()) {
                            listContent = element + "\n";
                        } else {
                            element += "\n";
                            listContent += element;
                        }
                        continue;
                    }

                    // Any other non-comment line ends the pending list, whose last line is the one
                    // just before it; the list keeps the full path of its header.
                    if (!currentList.isEmpty()) {
                        content.put(currentList, listContent);
                        listEnd.put(currentList, currentLine - 1);
                        currentList = "";
                        listContent = "";
                    }

                    // Opens a list under the current block; its elements come from the following
                    // '+' lines.
                    if (ln.trim().startsWith("list_")) {
                        currentList = currentBlock + ln.trim().substring("list_".length());
                        index.put(currentList, currentLine);
                        continue;
                    }
                    if (ln.trim().charAt(0) == '[') { // block starts
                        // The name runs from after '[' to the first ']'; it is added with a
                        // trailing dot so nested headers extend the path.
                        String blockName = ln.trim().substring(1, ln.trim().indexOf("]"));
                        currentBlock += (blockName + ".");

                        blockLevels.put(currentBlock.substring(0, currentBlock.length() - 1), blankSpace + 1);
                        currentBlockLevel = blankSpace + 1;
                        index.put(currentBlock.substring(0, currentBlock.length() - 1), currentLine);
                        continue;
                    }
                    // The key is the text before the first colon and the value is the trimmed
                    // rest, so "url: a:b" gives key "url" and value "a:b". Lines of no known form
                    // are ignored, apart from closing blocks and lists above.
                    if (ln.contains(":")) {
                        String key = "", value = "";

                        key = ln.trim().split(":")[0];
                        value = ln.trim().substring(key.length() + 1).trim();

                        content.put(currentBlock + key, value);
                        index.put(currentBlock + key, currentLine);
                        continue;
                    }
                }
            }
            // Every block still open at end of input ends after the last line
            for (String b = currentBlock; !b.isEmpty(); b = b.substring(0, b.lastIndexOf('.', b.length() - 2) + 1))
                blockEnd.put(b.substring(0, b.length() - 1), currentLine + 1);
            // A list still open, empty or not, ends at the last line
            if (!currentList.isEmpty()) {
                content.put(currentList, listContent);
                listEnd.put(currentList, currentLine);
            }
        } catch (Exception e) {  
            e.printStackTrace(System.out);
        }
    }

    /**
     * Same scan as read(File) over lines already in memory; unlike that method, spaces after
     * "list_" are dropped from the list name here.
     */
    public void read(List<String> text) {
        try {
            String currentBlock = "", currentList = "";
            String listContent = "";
            int currentLine = -1, currentBlockLevel = 0;
            for (String ln : text) {
                currentLine++;
                lines.add(ln);
                if (!ln.isBlank() && ln.trim().charAt(0) != '#') { // if is not a comment

                    int blankSpace = 0;
                    for (int i = 0; i < ln.length(); i++) {
                        char c = ln.charAt(i);
                        if (c != ' ')
                            break;
                        blankSpace++;
                    }
                    if (blankSpace <= currentBlockLevel && !currentBlock.isEmpty()) {
                        blockEnd.put(currentBlock.substring(0, currentBlock.length() - 1), currentLine);
                        while (true) {
                            int blockLevel = 0;
                            String temp = currentBlock.substring(0, currentBlock.length() - 1);
                            if (temp.contains(".")) {
                                temp = temp.substring(0, temp.lastIndexOf('.'));
                                blockLevel = blockLevels.get(temp);
                                currentBlock = temp + ".";
                            } else {
                                currentBlock = "";
                            }
                            if (blockLevel <= blankSpace) {
                                currentBlockLevel = blockLevel;
                                break;
                            } else {
                                blockEnd.put(temp, currentLine);
                            }
                        }
                    }

                    if (ln.trim().charAt(0) == '+') { // append element to list
                        if (ln.trim().substring(1).isBlank()) 
                            continue; // disregard empty elements
                        String element = ln.trim().substring(1);
                        if (listContent.isEmpty()) {
                            listContent = element + "\n";
                        } else {
                            element += "\n";
                            listContent += element;
                        }
                        continue;
                    }

                    if (!currentList.isEmpty()) {
                        content.put(currentList, listContent);
                        listEnd.put(currentList, currentLine - 1);
                        currentList = "";
                        listContent = "";
                    }

                    if (ln.trim().startsWith("list_")) {
                        currentList = currentBlock + ln.trim().substring("list_".length()).trim();
                        index.put(currentList, currentLine);
                        continue;
                    }
                    if (ln.trim().charAt(0) == '[') { // block starts
                        String blockName = ln.trim().substring(1, ln.trim().indexOf("]"));
                        currentBlock += (blockName + ".");

                        blockLevels.put(currentBlock.substring(0, currentBlock.length() - 1), blankSpace + 1);
                        currentBlockLevel = blankSpace + 1;
                        index.put(currentBlock.substring(0, currentBlock.length() - 1), currentLine);
                        continue;
                    }
                    if (ln.contains(":")) {
                        String key = "", value = "";

                        key = ln.trim().split(":")[0];
                        value = ln.trim().substring(key.length() + 1).trim();

                        content.put(currentBlock + key, value);
                        index.put(currentBlock + key, currentLine);
                        continue;
                    }
                }
            }
            for (String b = currentBlock; !b.isEmpty(); b = b.substring(0, b.lastIndexOf('.', b.length() - 2) + 1))
                blockEnd.put(b.substring(0, b.length() - 1), currentLine + 1);
            if (!currentList.isEmpty()) {
                content.put(currentList, listContent);
                listEnd.put(currentList, currentLine);
            }
        } catch (Exception e) {  
            e.printStackTrace(System.out);
        }
    }

    /**
     * The copy is needed because clear empties lines, which read then refills.
     */
    public void update() { // re-parse from the lines in memory
        List<String> copy = new ArrayList<>(lines);
        clear();
        read(copy);
    }

    /**
     * Discards edits in lines that were never saved; with a missing file everything ends empty.
     */
    public void updateFF() { // full update from original file
        clear();
        read(source);
    }

    /**
     * Returns null for an unknown path and for a block path, which has no value; a list gives its
     * elements, each followed by "\n".
     */
    public String get(String path) {
		return content.get(path);
	}

    /**
     * Set path to newValue, 
     * if path exists replace it,
     * if not creates the new path and value
     * @param path Target path for the value
     * @param newValue New value
     * @return false if the path is blank or starts or ends with '.', true otherwise
     */
	public boolean set(String path, String newValue) {
        if (path.trim().endsWith(".") || path.trim().startsWith(".") || path.isBlank()) 
            return false;
        if (!content.containsKey(path)) { // create new path
            String level = "";
            int nIndex = 0;

            String name = path;
            if (path.contains(".")) {
                
                name = path.substring(path.lastIndexOf('.') + 1);

                // Path segments before the name; the loop below walks the blocks that already
                // exist, stops at the first missing one, and the remaining segments become new
                // blocks.
                String[] blocks = path.substring(0, Math.max(0, path.lastIndexOf('.'))).split("\\.");
                
                String currentBlock = "";
                int i;
                for (i = 0; i < blocks.length; i++) {
                    currentBlock += blocks[i];
                    if (!blockEnd.containsKey(currentBlock)) {
                        break;
                    }
                    currentBlock += ".";
                }
                List<String> newBlocks = new ArrayList<>();
                for (; i < blocks.length; i++) {
                    newBlocks.add(blocks[i]);
                }
                if (!newBlocks.isEmpty()) {
                    // Trims currentBlock to the deepest existing block. For "a.x.k" with only a
                    // present, "a.x" becomes "a"; with none present it becomes ""; when all exist,
                    // only the trailing dot is dropped.
                    currentBlock = currentBlock.substring(0, Math.max(0, currentBlock.lastIndexOf('.')));
                } else {
                    currentBlock = currentBlock.substring(0, currentBlock.length()-1);
                }

                // When no block of the path exists, the new blocks go to the top of the file, as
                // new top-level keys do.
                nIndex = currentBlock.isEmpty() ? 0 : index.get(currentBlock) + 1;

                if (!newBlocks.isEmpty()) {
                    String  bLevel = "";
                    // New headers go one below another just after the parent's header, indented
                    // two past the parent's level and two more per depth. Example: under "[a]" at
                    // column 0 (level 1), set("a.x.k", "v") inserts "   [x]" with 3 spaces and
                    // then "k: v" with 7, each deeper than the level that re-parsing gives its
                    // parent.
                    for (int j = 0; !currentBlock.isEmpty() && j < blockLevels.get(currentBlock)+2; j++) {
                        bLevel += " ";
                    }
                    for (String nBlock : newBlocks) {
                        lines.add(nIndex++, bLevel + "[" + nBlock + "]");
                        bLevel += "  ";
                    }
                    level = bLevel + "  ";
                }else {
                    // When every block already exists, the key goes right after the parent's
                    // header, indented to the parent's level plus two, e.g. 3 spaces under a
                    // header at column 0.
                    for (i = 0; i < blockLevels.get(currentBlock); i++) {
                        level += " ";
                    }
                    level += "  ";
                }
                
            } else {
                // A top-level key gets no indent and goes at the very first line, before any
                // block.
                name = path;
            }

            // A value with more than one line becomes a list, its elements in order under the header
            if (newValue.split("\n").length > 1) { // new value is a list
                List<String> elements = new ArrayList<>(Arrays.asList(newValue.split("\n")));
                lines.add(nIndex, level + "list_" + name);
                for (String element : elements) {
                    lines.add(++nIndex, level + "+ " + element);
                }
            }else {
                // An empty value gives the line "k: ", which re-parses to the value "".
                lines.add(nIndex, level + name + ": " + newValue);
            }
        }else { // path exists
            String level = "";
            // Indentation for the rewritten lines: the parent block's level plus two spaces, or
            // none at top level.
            if (path.contains(".")) {
                String block = path.substring(0, path.lastIndexOf("."));
                for (int i = 0; i < blockLevels.get(block); i++) {
                    level += " ";
                }
                level += "  ";
            }
            

            // A list stays a list whatever newValue holds; a value without newlines gives a single
            // element.
            if (listEnd.containsKey(path)) { // path currently refers to a list
                List<String> elements = new ArrayList<>(Arrays.asList(newValue.split("\n")));
                int at = index.get(path) + 1; // elements go in order right after the header
                if (listEnd.get(path).equals(index.get(path))) { // empty list
                    for (String element : elements) {
                        lines.add(at++, level + "+ " + element);
                    }
                }else { // list has elements
                    // index is not refreshed until update, so each removal at the same position
                    // drops the next old line. Everything from just after the header through
                    // listEnd goes, comments among the elements included.
                    for (int i = index.get(path)+1; i <= listEnd.get(path); i++)
                        lines.remove(index.get(path)+1);
                    for (String element : elements) {
                        lines.add(at++, level + "+ " + element);
                    }
                }

            }else { // path does not refers to a list
                String name = path;
                if (path.contains("."))
                    name = path.substring(path.lastIndexOf('.') + 1);
                // Replaces the key line at the same position.
                lines.remove((int)index.get(path));
                lines.add(index.get(path), level + name + ": " + newValue);
            }
        }
        // Re-parse so index and the end maps match the edited lines before the next call uses
        // them.
        update();
        return true;
	}

    /**
     * For a list, this removes the header through its last element. For a block, it removes the
     * header through the line before blockEnd, nested blocks included; for a key, its one line.
     * Lists are tested first because they also sit in content. An unknown path removes nothing and
     * still re-parses.
     */
    public void remove(String path) {
        if (listEnd.containsKey(path)) { // path currently refers to a list
            // The maps stay unchanged until update, so every pass removes at the same position.
            for (int i = index.get(path); i <= listEnd.get(path); i++) {
                lines.remove((int)index.get(path));
            }
        }else if (blockEnd.containsKey(path)) { // path refers to a block
            for (int i = index.get(path); i < blockEnd.get(path); i++) {
                lines.remove((int)index.get(path));
            }
        }else if (content.containsKey(path)) { // path refers to a key:value pair
            lines.remove((int)index.get(path));
        }
        update();
    }

    public void save() {
        // Does nothing when the object was built with a null file.
        if (source != null) {
            save(source);
        }
    }

    public void save(File f) {
        try {
            // Opening the PrintWriter truncates the file; each line is then written followed by
            // "\n", so the output ends with a newline.
            PrintWriter pw = new PrintWriter(f);

            pw.print("");
            for (String ln : lines) {
                pw.append(ln).append("\n");
            }
            pw.flush();

            pw.close();
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }
}

/*
 * Plain holder for one file browser row: its type code and its display name.
 */
package com.meldevo.beam;

public class FileEntry {
    public int type;
    public String name;
}

package com.ixlatra.kazakhurdutranslator.model;

/**
 * One row of the lesson table: its id, name and the bare file name of its icon.
 */
public class Lesson {
    public int id;
    public String name;
    public String iconFileName;
}

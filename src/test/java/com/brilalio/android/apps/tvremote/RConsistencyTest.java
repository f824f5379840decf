/*
 * Reads the resource symbol list that aapt wrote to target/R.txt and checks every id against the
 * committed R class. For each plain int entry, it finds the same-named static field in the
 * matching nested class of R by reflection and asserts that both values are equal. It prints how
 * many ids were checked.
 */
package com.brilalio.android.apps.tvremote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;

/**
 * Every resource that aapt packaged has the id the committed R class gives it (public.xml pins
 * them); an unpinned resource would get another's id and the code would load the wrong thing.
 */
public class RConsistencyTest {
    @Test
    public void packagedIdsMatchCommittedR() throws Exception {
        BufferedReader in = new BufferedReader(new FileReader("target/R.txt"));
        String line;
        int checked = 0;
        while ((line = in.readLine()) != null) {
            String[] part = line.split(" ");
            // Lines have the form "int type name value". Array lines start with "int[]" and are
            // skipped, and so are styleable indices, so part[1] is always a resource type such as
            // drawable or string.
            if (!part[0].equals("int") || part[1].equals("styleable")) {
                continue;
            }
            Field field = Class.forName(R.class.getName() + "$" + part[1]).getField(part[2]);
            // Long.decode accepts the 0x hex form, and the int cast keeps the low 32 bits. An id
            // above 0x7fffffff therefore compares as the same negative int that R holds.
            assertEquals(part[1] + "/" + part[2], (int) Long.decode(part[3]).longValue(), field.getInt(null));
            checked++;
        }
        in.close();
        System.out.println(checked + " resource ids checked");
    }
}

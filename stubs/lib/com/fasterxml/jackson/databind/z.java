// Stand-in for Jackson's MappingJsonFactory (obfuscated name z), handing on to the real one.
package com.fasterxml.jackson.databind;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.a.l;

public class z {
    private final MappingJsonFactory factory = new MappingJsonFactory();

    /** createParser */
    public l a(InputStream in) throws IOException {
        return new l(factory.createParser(in));
    }
}

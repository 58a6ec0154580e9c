/*
 * Contract for a binary XML chunk that reads and writes itself through int streams and exposes its
 * type and size.
 */
package com.misaren.tomatoaspect.data.axml.decode;

import java.io.IOException;

public interface IAXMLSerialize {
    void read(IntReader reader) throws IOException;

    void write(IntWriter writer) throws IOException;

    int getType();

    void setType(int type);

    int getSize();

    void setSize(int size);
}

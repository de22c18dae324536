// Stand-in for the image loader's ModelLoader (obfuscated name s).
package com.a.a.d.c;

public interface s<T, Y> {
    com.a.a.d.a.c_2<Y> getResourceFetcher(T model, int width, int height);
}
